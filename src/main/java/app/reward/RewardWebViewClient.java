/*
 * Once the page has loaded, looks up the day threshold in MILESTONES. It builds a JSON object for
 * that reward and passes it to the page's showReward. Whether the reward is unlocked comes from
 * pref "VideoStreakCount" at that moment. The page only gets data when the page load finishes, so
 * showReward must already exist by then.
 */
package app.reward;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.json.JSONObject;

import java.util.Arrays;
import java.util.List;

/**
 * Fills the share card page once it has loaded: it passes the reward for the given day threshold
 * (title, share text, badge image, and whether the recorded streak has reached it) to the page's
 * showReward(...) function.
 */
public final class RewardWebViewClient extends WebViewClient {
    // Same order as StreakFragment and MainActivity: the badge of the i-th threshold is (i+1).png.
    private static final List<Integer> MILESTONES = Arrays.asList(1, 2, 3, 5, 7, 10, 30, 45, 60, 90, 120, 180, 250, 300, 365);
    /**
     * Index-aligned with MILESTONES: both hold 15 entries, and the i-th title belongs to the i-th
     * threshold.
     */
    private static final List<String> TITLES = Arrays.asList("Radiant Beginnings", "Joyful Success Duet",
            "Triumphant Harmony", "Ascending Bliss", "Lucky Streak Symphony", "Perfect Ten Euphoria",
            "Marvelous Month Milestone", "Fortune Flourish Fiesta", "Endurance Odyssey of Joy",
            "Quarter Quest Jubilation", "Century of Cheerful Dedication", "Half-Year Heroic Highs",
            "Tenacious Trail of Happiness", "Triple Century Jubilance", "Yearlong Victory Voyage");

    private final Context context;
    private final Activity activity;
    private final SharedPreferences prefs;
    private final int days;

    public RewardWebViewClient(Context context, Activity activity, SharedPreferences prefs, int days) {
        this.context = context;
        this.activity = activity;
        this.prefs = prefs;
        this.days = days;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        try {
            // A days value that is not a threshold, such as 4, returns without calling the page.
            // So does a finishing activity.
            int index = MILESTONES.indexOf(days);
            if (index < 0 || activity.isFinishing()) {
                return;
            }
            // The number is 1-based. For example, 30 days is index 6, so number 7 gives "7.png"
            // and string "share_Desc_7".
            int number = index + 1;
            // Without prefs the streak counts as 0, so the reward shows as locked.
            int streak = prefs != null ? prefs.getInt("VideoStreakCount", 0) : 0;
            // getIdentifier returns 0 when no such string exists. The description is then "".
            int textId = context.getResources().getIdentifier("share_Desc_" + number, "string", context.getPackageName());
            JSONObject reward = new JSONObject();
            reward.put("days", days);
            reward.put("title", TITLES.get(index));
            // The string is formatted with days as its argument.
            reward.put("description", textId != 0 ? context.getString(textId, days) : "");
            reward.put("imageName", number + ".png");
            reward.put("unlocked", streak >= days);
            // JSONObject.toString yields a JavaScript object literal with its strings quoted and
            // escaped. The result callback is null because the return value is not read.
            view.evaluateJavascript("showReward(" + reward + ");", null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
