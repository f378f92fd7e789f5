/*
 * Shows the shapes sheet in a bare FragmentActivity with a recording listener. The test then moves
 * its opacity and size SeekBars and taps the swatch at position 6 through
 * PropertiesSheetTest.tapColour. It checks the whole sequence of callbacks and that the tap
 * dismissed the sheet.
 */
package sheets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.os.Looper;
import android.widget.SeekBar;

import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import couples.relationship.coach.advice.R;
import shape.ShapeType;

/**
 * The shapes sheet. Nothing in the app opens it, so it is shown from a plain FragmentActivity with a listener
 * set before show(), as the sheet requires.
 */
@RunWith(RobolectricTestRunner.class)
public class ShapesSheetTest {
    @Test
    public void reportsTheDefaultShapeThenSlidersAndAColourTap() {
        List<String> events = new ArrayList<>();
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ShapesSheet sheet = new ShapesSheet();
        sheet.setListener(new ShapesSheet.ShapesListener() {
            // Records only whether the reported shape is ShapeType.Default.INSTANCE, so the
            // expected "shape true" means the sheet announced its default shape.
            @Override public void onShapePicked(ShapeType shapeType) { events.add("shape " + (shapeType == ShapeType.Default.INSTANCE)); }
            @Override public void onShapeColorChanged(int colorCode) { events.add("color " + Integer.toHexString(colorCode)); }
            @Override public void onShapeOpacityChanged(int opacity) { events.add("opacity " + opacity); }
            @Override public void onShapeSizeChanged(int size) { events.add("size " + size); }
        });
        sheet.show(host.getSupportFragmentManager(), "shapes");
        // After this idle the default-shape callback is already in events, ahead of any slider
        // change.
        shadowOf(Looper.getMainLooper()).idle();

        ((SeekBar) sheet.requireView().findViewById(R.id.shapeOpacity)).setProgress(25);
        ((SeekBar) sheet.requireView().findViewById(R.id.shapeSize)).setProgress(60);
        PropertiesSheetTest.tapColour(sheet.requireView().findViewById(R.id.shapeColors), 6);
        assertEquals(List.of("shape true", "opacity 25", "size 60", "color " + Integer.toHexString(Color.parseColor("#1E88E5"))), events);
        assertFalse("a colour tap closes the sheet", sheet.isAdded());
    }
}
