/*
 * Holds one plan's fields as given at construction, plus the plan's full JSON text. getChapters
 * and getLessons parse that text again on every call. The two counts are derived from those
 * arrays. If planJson fails to parse, both arrays come back empty and both counts are zero.
 */
package pd;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One diet plan (a card in the plan list). planJson is the plan object's whole JSON text as the
 * server sent it; its "chapters" (each with "lessons") and "lessons" give the plan's counts.
 * Serializable so the card can hand it to the plan screen (DietExploreActivity, extra "dietItem").
 */
public class DietItem implements Serializable {
    private final String name;
    private final String packageName;
    private final String coverImage;
    private final String description;
    private final String badgeLabel;
    private final String timeTaken;
    private final String quote;
    private final ArrayList<String> goals;
    /**
     * Kept as text and parsed on each use. Arrays returned by the accessors are therefore new
     * every time, and any edits to them are lost.
     */
    private final String planJson;

    public DietItem(String name, String packageName, String coverImage, String description, String badgeLabel,
                    String timeTaken, String quote, ArrayList<String> goals, String planJson) {
        this.name = name;
        this.packageName = packageName;
        this.coverImage = coverImage;
        this.description = description;
        this.badgeLabel = badgeLabel;
        this.timeTaken = timeTaken;
        this.quote = quote;
        // A null list becomes an empty one, so callers can iterate over goals without a null
        // check.
        this.goals = goals != null ? goals : new ArrayList<String>();
        this.planJson = planJson;
    }

    public String getName() { return name; }
    public String getPackageName() { return packageName; }
    public String getCoverImage() { return coverImage; }
    public String getDescription() { return description; }
    public String getBadgeLabel() { return badgeLabel; }
    public String getTimeTaken() { return timeTaken; }
    public String getQuote() { return quote; }
    public ArrayList<String> getGoals() { return goals; }
    public String getPlanJson() { return planJson; }

    /** The plan's "chapters" array, or an empty one. */
    public JSONArray getChapters() {
        try {
            JSONArray chapters = new JSONObject(planJson).optJSONArray("chapters");
            return chapters != null ? chapters : new JSONArray();
        } catch (Exception e) {
            return new JSONArray();
        }
    }

    /** The plan's own "lessons" array (lessons outside any chapter), or an empty one. */
    public JSONArray getLessons() {
        try {
            JSONArray lessons = new JSONObject(planJson).optJSONArray("lessons");
            return lessons != null ? lessons : new JSONArray();
        } catch (Exception e) {
            return new JSONArray();
        }
    }

    public int getChaptersCount() {
        return getChapters().length();
    }

    /** Every lesson of the plan: those of each chapter plus the plan's own. */
    public int getLessonsCount() {
        int count = getLessons().length();
        JSONArray chapters = getChapters();
        for (int i = 0; i < chapters.length(); i++) {
            JSONObject chapter = chapters.optJSONObject(i);
            JSONArray lessons = chapter != null ? chapter.optJSONArray("lessons") : null;
            if (lessons != null) count += lessons.length();
        }
        return count;
    }
}
