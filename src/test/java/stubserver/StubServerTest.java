/*
 * Checks the stub content server against URLs the app itself builds. splashUrl appends AppConfig's
 * query parameters and apppage=home to the splash endpoint, and get asserts the status and reads
 * the body. The server is started once for the class and reads its data from the folder named by
 * the stub.data system property. One test points that property at a temporary folder and restores
 * it afterwards; the other covers a 404 for an unknown path and image serving.
 */
package stubserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import config.AppConfig;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The stand-in answers the app's own splash request (URL as MainActivity builds it) from its data folder. */
@RunWith(RobolectricTestRunner.class)
public class StubServerTest {
    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start();
    }

    private static String splashUrl() {
        Context ctx = RuntimeEnvironment.getApplication();
        return "https://splash.example/splash.php" + new AppConfig(ctx, null, null).getUrlParameters(ctx) + "&apppage=home";
    }

    private static String get(String url, int expectedStatus) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(url, expectedStatus, c.getResponseCode());
        // HttpURLConnection throws from getInputStream for statuses of 400 and above, so error
        // bodies are read from getErrorStream instead.
        try (InputStream in = expectedStatus < 400 ? c.getInputStream() : c.getErrorStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void splashAnswersFromItsDataAndSeesAChange() throws Exception {
        JSONObject shipped = new JSONObject(get(splashUrl(), 200));
        // With the shipped data, the single splash object carries the same message as the first
        // entry of the splashes array.
        assertEquals(shipped.getJSONArray("splashes").getJSONObject(0).getString("message"),
            shipped.getJSONObject("splash").getString("message"));

        Path data = Files.createTempDirectory("stub-data");
        String old = System.getProperty("stub.data");
        try {
            Files.write(data.resolve("splash.json"), ("{\"showAds\":true,\"splashes\":["
                + "{\"lang\":\"fr\",\"message\":\"Bonjour\",\"image\":\"\",\"button\":\"OK\",\"type\":\"display\"},"
                + "{\"lang\":\"en\",\"message\":\"Changed by the test\",\"image\":\"\",\"button\":\"OK\",\"type\":\"display\"}]}")
                .getBytes(StandardCharsets.UTF_8));
            // The test relies on the server reading this property on each request: the next call
            // returns the new file's content without a restart.
            System.setProperty("stub.data", data.toString());
            JSONObject changed = new JSONObject(get(splashUrl(), 200));
            assertEquals(1, changed.getJSONArray("splashes").length());  // lang=en from the app's query
            assertEquals("Changed by the test", changed.getJSONArray("splashes").getJSONObject(0).getString("message"));
            assertTrue(changed.getBoolean("showAds"));
            get("https://api.example/languages/" + RuntimeEnvironment.getApplication().getPackageName(), 404);  // not in this data
        } finally {
            // Restores the earlier value, or stubs/www-data when none was set, so later tests in
            // the JVM read the shipped data again.
            System.setProperty("stub.data", old != null ? old : Paths.get("stubs/www-data").toString());
        }
    }

    @Test
    public void unknownPathIs404AndImagesAreServed() throws Exception {
        get("https://content.example/no-such-endpoint.php", 404);
        HttpURLConnection c = (HttpURLConnection) new URL("https://content.example/img/any/picture.jpg").openConnection();
        assertEquals(200, c.getResponseCode());
        assertTrue(c.getContentType().startsWith("image/"));
    }
}
