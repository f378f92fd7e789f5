/*
 * Test helpers for reaching SecondMainActivity the way the app does and for giving a test its own
 * content data. ownData copies the data folder to a temporary one and points stub.data at it;
 * write changes a file there, and shippedData points the property back. linkIntoMain starts
 * MainActivity with a link extra and uses started to catch the SecondMainActivity intent it fires.
 * open then starts that intent, and screen returns the fragment its NavHost shows.
 */
package testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;

import com.ixnonor.crafts.activity.MainActivity;
import com.ixnonor.crafts.activity.SecondMainActivity;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Stream;

import couples.relationship.coach.advice.R;

/** The app's own ways into SecondMainActivity's screens, and a data folder of the content server a test can change. */
public final class AppScreens {
    private static String shippedData;

    private AppScreens() {
    }

    /** Points the content server at a fresh copy of its data folder, which the test may then change. */
    public static Path ownData() throws IOException {
        // The folder is remembered only on the first call, before the property is overwritten.
        // Later ownData calls therefore copy from that folder and not from an earlier copy.
        if (shippedData == null) shippedData = System.getProperty("stub.data", "stubs/www-data");
        Path dir = Files.createTempDirectory("stub-data");
        try (Stream<Path> files = Files.list(Paths.get(shippedData))) {
            for (Path f : (Iterable<Path>) files::iterator) {
                // Only top-level regular files are copied; subfolders are skipped.
                if (Files.isRegularFile(f)) Files.copy(f, dir.resolve(f.getFileName()));
            }
        }
        System.setProperty("stub.data", dir.toString());
        return dir;
    }

    /** Back to the shipped data folder. */
    public static void shippedData() {
        // If ownData was never called, the property is left as it is.
        if (shippedData != null) System.setProperty("stub.data", shippedData);
    }

    public static void write(Path dir, String file, String json) throws IOException {
        Files.write(dir.resolve(file), json.getBytes(StandardCharsets.UTF_8));
    }

    /** The next activity of that class the app starts (from any screen), within the time; null if none. */
    public static Intent started(Activity from, Class<? extends Activity> cls, long millis) throws InterruptedException {
        Intent[] found = new Intent[1];
        AppRun.waitFor(() -> {
            Intent i;
            // Drains the queue of started activities, discarding intents for other classes until
            // one matches. A discarded intent is not seen again by later calls.
            while (found[0] == null && (i = shadowOf(from).getNextStartedActivity()) != null) {
                if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) found[0] = i;
            }
            return found[0] != null;
        }, millis);
        return found[0];
    }

    /** A push/deep link given to MainActivity as its "link" extra: the intent of the SecondMainActivity it opens. */
    public static Intent linkIntoMain(String link) throws InterruptedException {
        MainActivity main = AppRun.start(MainActivity.class, AppRun.intent(MainActivity.class).putExtra("link", link)).get();
        // MainActivity has ten seconds to start SecondMainActivity. If it never does, null comes
        // back, which open turns into an AssertionError.
        return started(main, SecondMainActivity.class, 10000);
    }

    /** SecondMainActivity started with the intent the app built. */
    public static SecondMainActivity open(Intent intent) {
        if (intent == null) throw new AssertionError("the app started no SecondMainActivity");
        return AppRun.start(SecondMainActivity.class, intent).get();
    }

    /** The screen SecondMainActivity shows now. */
    @SuppressWarnings("unchecked")
    public static <T extends Fragment> T screen(SecondMainActivity second) {
        NavHostFragment host = (NavHostFragment) second.getSupportFragmentManager().findFragmentById(R.id.main_content_fragment2);
        // Pending navigation transactions run first, so the fragment returned is the current
        // destination.
        host.getChildFragmentManager().executePendingTransactions();
        // The cast is unchecked: asking for the wrong fragment type fails with ClassCastException
        // where the caller assigns it.
        return (T) host.getChildFragmentManager().getPrimaryNavigationFragment();
    }
}
