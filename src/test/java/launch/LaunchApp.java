/*
 * Runs the app screen by screen under Robolectric. Runner picks the graphics mode through a system
 * property before the superclass is built, and launch() reads that same property to decide whether
 * PNGs are written. launch() creates the manifest's providers and gets the first intent from
 * firstIntent(); for each screen it moves the previous activity to the background, builds and
 * resumes the next, lets run() drive the main looper until another activity is started, and
 * records the view tree and any showing dialog with dump(), plus a screenshot(). The intent run()
 * returns becomes the next screen, so the chain ends when a screen starts nothing within the wait
 * or the maximum is reached.
 */
package launch;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Locale;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import stubserver.StubServer;

/**
 * Starts the app the way Android does, under Robolectric, with the content-server stand-in up:
 * creates the manifest's content providers (Robolectric leaves them out), starts the manifest's MAIN/LAUNCHER
 * activity, follows each activity it starts (at most -Dlaunch.max, default 12), and for every screen prints the
 * visible view tree (class, #id, "text", [description]) and saves target/launch/NN-Activity.png (+ .txt).
 * It creates none of the app's own classes itself.
 *
 * Run: mvn -q test -Dtest=LaunchApp      (not matched by surefire's default includes, so `mvn test` skips it)
 * Options: -Dlaunch.wait=SECONDS per screen (default 3), -Dlaunch.max=N, -Dlaunch.activity=<class> to start from
 * another manifest activity, -Dlaunch.extras=key=value,key=value (string extras for that first intent).
 * Screenshots need Robolectric's native graphics; the pinned nativeruntime has none for Linux on Arm, so there the
 * launcher runs in LEGACY graphics and prints the screens without PNGs.
 */
@RunWith(LaunchApp.Runner.class)
@Config(qualifiers = "w360dp-h740dp-xhdpi")
public class LaunchApp {
    /** Chooses the graphics mode before Robolectric reads its configuration (robolectric.graphicsMode). */
    public static class Runner extends RobolectricTestRunner {
        public Runner(Class<?> testClass) throws InitializationError {
            // chooseGraphics runs as the argument to super, the only place code can run before the
            // superclass constructor.
            super(chooseGraphics(testClass));
        }

        private static Class<?> chooseGraphics(Class<?> testClass) {
            // A value already given with -Drobolectric.graphicsMode is kept.
            if (System.getProperty("robolectric.graphicsMode") == null) {
                System.setProperty("robolectric.graphicsMode", nativeGraphics() ? "NATIVE" : "LEGACY");
            }
            return testClass;
        }
    }

    static boolean nativeGraphics() {
        String os = System.getProperty("os.name", "").toLowerCase(Locale.ROOT);
        String arch = System.getProperty("os.arch", "").toLowerCase(Locale.ROOT);
        // Only macOS on any architecture, or Linux and Windows on x86-64, count as native; Linux
        // with os.arch aarch64, for example, gives false and so LEGACY.
        boolean x86 = arch.equals("amd64") || arch.equals("x86_64");
        return os.contains("mac") || (x86 && (os.contains("linux") || os.contains("windows")));
    }

    @Test
    public void launch() throws Exception {
        // The server is up before any provider or activity is created.
        StubServer.start();
        boolean pngs = "NATIVE".equals(System.getProperty("robolectric.graphicsMode"));
        if (!pngs) System.out.println("=== no native graphics here (" + System.getProperty("os.arch") + "): texts only, no PNGs");
        Application app = RuntimeEnvironment.getApplication();
        PackageManager pm = app.getPackageManager();
        // Android creates the manifest's content providers before any activity; Robolectric does not
        PackageInfo pkg = pm.getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS);
        // providers is null when the manifest declares none.
        if (pkg.providers != null) {
            for (ProviderInfo p : pkg.providers) {
                // Each provider is created with its manifest ProviderInfo, so it gets its declared
                // authority.
                Robolectric.buildContentProvider(Class.forName(p.name).asSubclass(ContentProvider.class)).create(p);
            }
        }
        Intent intent = firstIntent(app, pm);
        File out = new File("target/launch");
        out.mkdirs();
        // The wait is given in seconds and may be fractional: 1.5 becomes 1500 ms.
        long waitMs = (long) (Double.parseDouble(System.getProperty("launch.wait", "3")) * 1000);
        int max = Integer.getInteger("launch.max", 12);
        ActivityController<? extends Activity> screen = null;
        for (int n = 1; intent != null && n <= max; n++) {
            if (screen != null) {  // the previous screen goes to the back, or away if it finished
                screen.pause().stop();
                // Only a finished activity is destroyed; one still running stays stopped, as if on
                // the back stack.
                if (screen.get().isFinishing()) screen.destroy();
            }
            String name = intent.getComponent().getClassName();
            Class<? extends Activity> cls;
            try {
                cls = Class.forName(name).asSubclass(Activity.class);
            } catch (ClassNotFoundException e) {
                throw new AssertionError("screen " + n + ": " + name + " is not in the build (still WAITING in pom.xml?)");
            }
            System.out.println("=== screen " + n + ": " + cls.getName() + "  " + intent);
            screen = Robolectric.buildActivity(cls, intent).setup();  // create, start, post-create, resume, visible
            // run gives the intent the screen started, or null, which ends the loop once this
            // screen is recorded.
            intent = run(screen.get(), waitMs);
            // Files get a two-digit number, so screen 3 showing MainActivity becomes
            // 03-MainActivity.
            String file = String.format("%02d-%s", n, cls.getSimpleName());
            StringBuilder tree = new StringBuilder();
            dump(screen.get().getWindow().getDecorView(), "", tree);
            Dialog dialog = ShadowDialog.getLatestDialog();
            // Only the latest dialog is added, and only while it still shows, each of its lines
            // marked with the [dialog] prefix.
            if (dialog != null && dialog.isShowing()) dump(dialog.getWindow().getDecorView(), "[dialog] ", tree);
            System.out.print(tree);
            Files.write(new File(out, file + ".txt").toPath(), tree.toString().getBytes(StandardCharsets.UTF_8));
            String next = intent != null ? "  (it started " + intent.getComponent().getShortClassName() + ")" : "";
            if (pngs) {
                File png = new File(out, file + ".png");
                screenshot(screen.get().getWindow().getDecorView(), png);
                System.out.println("=== screenshot " + png + next);
            } else {
                System.out.println("=== end of screen " + n + next);
            }
        }
    }

    /** The manifest's MAIN/LAUNCHER activity, or -Dlaunch.activity with -Dlaunch.extras. */
    static Intent firstIntent(Application app, PackageManager pm) {
        String cls = System.getProperty("launch.activity", "");
        // Without -Dlaunch.activity the package's launch intent is used and -Dlaunch.extras is
        // ignored.
        if (cls.isEmpty()) {
            Intent launcher = pm.getLaunchIntentForPackage(app.getPackageName());
            if (launcher == null) throw new AssertionError("no MAIN/LAUNCHER activity in the manifest");
            return launcher;
        }
        Intent intent = new Intent().setClassName(app, cls);
        // Pairs split at the first =, so a value may hold more = signs; an item with no key, such
        // as =x, or with no = is skipped, and an empty property yields one empty item that is
        // skipped too.
        for (String kv : System.getProperty("launch.extras", "").split(",")) {
            int eq = kv.indexOf('=');
            if (eq > 0) intent.putExtra(kv.substring(0, eq), kv.substring(eq + 1));
        }
        return intent;
    }

    /** Runs the main looper 100 ms of app time per step (timers fire) until the activity starts another or waitMs of real time pass. */
    static Intent run(Activity activity, long waitMs) throws InterruptedException {
        // The deadline is real time, so a slow machine gets fewer 100 ms steps of app time within
        // it.
        long end = System.currentTimeMillis() + waitMs;
        while (System.currentTimeMillis() < end) {
            // idleFor moves the looper's clock forward 100 ms and runs what falls due, so posted
            // delays and timers fire.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent next = shadowOf(activity).getNextStartedActivity();
            // Intents without a component, such as an implicit chooser, are consumed and passed
            // over, because the loop needs a class to build.
            if (next != null && next.getComponent() != null) return next;
            Thread.sleep(20);  // let network and background threads answer
        }
        return null;
    }

    static void dump(View v, String indent, StringBuilder sb) {
        // A view that is not VISIBLE is left out together with its whole subtree.
        if (v.getVisibility() != View.VISIBLE) return;
        sb.append(indent).append(v.getClass().getSimpleName());
        if (v.getId() != View.NO_ID) {
            try {
                // Ids with no resource entry, such as generated ones, throw here and fall back to
                // the number.
                sb.append(" #").append(v.getResources().getResourceEntryName(v.getId()));
            } catch (RuntimeException e) {
                sb.append(" #").append(v.getId());
            }
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) sb.append(" \"").append(((TextView) v).getText()).append('"');
        if (v.getContentDescription() != null) sb.append(" [").append(v.getContentDescription()).append(']');
        sb.append('\n');
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            // Each level of children is indented two more spaces.
            for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), indent + "  ", sb);
        }
    }

    static void screenshot(View root, File png) throws Exception {
        // A window not laid out has no size, and Bitmap.createBitmap rejects a zero dimension, so
        // the screenshot is skipped.
        if (root.getWidth() <= 0 || root.getHeight() <= 0) {
            System.out.println("=== (no screenshot: the window has no size)");
            return;
        }
        // The decor view is drawn into a bitmap of its own size and written as a lossless PNG.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream os = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
    }
}
