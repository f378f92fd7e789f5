/*
 * Tests the brush-properties sheet through its listener. show() hosts the sheet in a bare
 * FragmentActivity and idles the main looper so its view exists. Each test then moves the opacity
 * and size SeekBars and taps a colour swatch through tapColour, while the events list records, in
 * order, what the listener heard. The second test leaves the listener unset and expects no events
 * and a sheet that stays added.
 */
package sheets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.os.Looper;
import android.widget.SeekBar;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import couples.relationship.coach.advice.R;

/**
 * The brush-properties sheet. Nothing in the app opens it (no screen creates a PropertiesSheet), so it is
 * shown the way its javadoc tells a caller to: from a plain FragmentActivity, with a listener.
 */
@RunWith(RobolectricTestRunner.class)
public class PropertiesSheetTest {
    /**
     * Each callback appends one line here. JUnit 4 makes a new instance for every test method, so
     * the list starts empty in each test.
     */
    private final List<String> events = new ArrayList<>();

    private PropertiesSheet show(boolean withListener) {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        PropertiesSheet sheet = new PropertiesSheet();
        if (withListener) {
            sheet.setListener(new PropertiesSheet.PropertiesListener() {
                @Override public void onColorSelected(int color) { events.add("color " + Integer.toHexString(color)); }
                @Override public void onOpacityChanged(int opacity) { events.add("opacity " + opacity); }
                @Override public void onSizeChanged(int size) { events.add("size " + size); }
            });
        }
        sheet.show(host.getSupportFragmentManager(), "properties");
        // Idling runs the pending show transaction, so requireView() works as soon as show
        // returns.
        shadowOf(Looper.getMainLooper()).idle();
        return sheet;
    }

    /** Taps the colour swatch at the position in the sheet's colour row. */
    static void tapColour(RecyclerView row, int position) {
        // A RecyclerView binds no children until it is measured and laid out. The 1080×200 box
        // gives the row room to bind the swatch at the position; otherwise
        // findViewHolderForAdapterPosition returns null and assertNotNull fails.
        row.measure(0, 0);
        row.layout(0, 0, 1080, 200);
        RecyclerView.ViewHolder swatch = row.findViewHolderForAdapterPosition(position);
        assertNotNull(swatch);
        swatch.itemView.performClick();
        // Whatever the click queued on the main looper, such as the sheet's dismissal, has run
        // before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void slidersAndAColourTapReachTheListenerAndTheTapClosesTheSheet() {
        PropertiesSheet sheet = show(true);
        ((SeekBar) sheet.requireView().findViewById(R.id.sbOpacity)).setProgress(40);
        ((SeekBar) sheet.requireView().findViewById(R.id.sbSize)).setProgress(70);
        tapColour(sheet.requireView().findViewById(R.id.rvColors), 2);
        // Progress changes reach the listener as they are set, so the expected order is opacity,
        // size, then the colour of the swatch at position 2.
        assertEquals(List.of("opacity 40", "size 70", "color " + Integer.toHexString(Color.parseColor("#E53935"))), events);
        assertTrue("a colour tap closes the sheet", !sheet.isAdded());
    }

    @Test
    public void withoutAListenerAColourTapLeavesTheSheetOpen() {
        PropertiesSheet sheet = show(false);
        ((SeekBar) sheet.requireView().findViewById(R.id.sbOpacity)).setProgress(40);
        tapColour(sheet.requireView().findViewById(R.id.rvColors), 0);
        assertTrue(sheet.isAdded());
        // The opacity change made before the tap is not reported either, because no listener was
        // set.
        assertEquals(List.of(), events);
    }
}
