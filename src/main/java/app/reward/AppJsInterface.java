/*
 * Lets a web page open the Android share sheet. share moves to the UI thread and builds an
 * ACTION_SEND intent with the text. It then asks badgeUri for the picture. badgeUri copies the
 * asset into a cache folder and returns a FileProvider content uri. When it returns null, only the
 * text is shared.
 */
package app.reward;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.JavascriptInterface;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import couples.relationship.coach.advice.R;

/**
 * Bridge for the share card page (window.appInterface). The page calls share(text, imageName) to
 * share the reward: the badge picture from assets/shareCard/assets with the text, or the text
 * alone when the picture cannot be attached.
 */
public final class AppJsInterface {
    private final Activity activity;

    public AppJsInterface(Activity activity) {
        this.activity = activity;
    }

    @JavascriptInterface
    public void share(final String text, final String imageName) {
        // WebView calls JavascriptInterface methods on a background thread, so starting the
        // chooser is moved to the UI thread.
        activity.runOnUiThread(() -> {
            try {
                Intent send = new Intent(Intent.ACTION_SEND);
                // A null text from the page is sent as an empty string.
                send.putExtra(Intent.EXTRA_TEXT, text != null ? text : "");
                Uri imageUri = badgeUri(imageName);
                if (imageUri != null) {
                    send.setType("image/png");
                    send.putExtra(Intent.EXTRA_STREAM, imageUri);
                    // Lets the app chosen in the sheet read the content uri. Without this flag it
                    // could not open the picture.
                    send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                } else {
                    send.setType("text/plain");
                }
                activity.startActivity(Intent.createChooser(send, activity.getString(R.string.share_with_friends)));
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    /** Copies the badge asset into the cache and returns a FileProvider uri for it, or null. */
    private Uri badgeUri(String imageName) {
        // Accepts only a single file name ending in ".png", made of letters, digits, dot,
        // underscore and hyphen. With no slash allowed, the name cannot point outside
        // shareCard/assets or the cache folder.
        if (imageName == null || !imageName.matches("[A-Za-z0-9_.-]+\\.png")) {
            return null;
        }
        try {
            // Uses the external cache, or the internal cache when getExternalCacheDir returns
            // null.
            File dir = activity.getExternalCacheDir() != null ? activity.getExternalCacheDir() : activity.getCacheDir();
            File folder = new File(dir, "my_images");
            folder.mkdirs();
            // The copy is overwritten each time the same badge is shared. If the folder could not
            // be created, FileOutputStream throws and the method returns null.
            File out = new File(folder, imageName);
            try (InputStream in = activity.getAssets().open("shareCard/assets/" + imageName);
                 OutputStream os = new FileOutputStream(out)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    os.write(buffer, 0, n);
                }
            }
            // getUriForFile throws when the authority or folder is not configured for a
            // FileProvider. The catch then returns null and the share falls back to text only.
            return FileProvider.getUriForFile(activity, activity.getPackageName() + ".my.package.name.provider", out);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
