/*
 * Holds one story; TrackHomeAdapter shows it as a tile framed in its border colour, and a tap
 * opens the video list by id, or by name when the id is empty, so the id must be non-null.
 */
package home;

/** One story circle of the home tab's stories row (from get-stories-api.php). */
public class Story {
    private final String id;
    private final String name;
    private final String iconUrl;
    private final String cornerImageUrl;
    private final String borderColor;

    public Story(String id, String name, String iconUrl, String cornerImageUrl, String borderColor) {
        this.id = id;
        this.name = name;
        this.iconUrl = iconUrl;
        this.cornerImageUrl = cornerImageUrl;
        this.borderColor = borderColor;
    }

    public String getId() { return id; }
    public String getName() { return name; }
    public String getIconUrl() { return iconUrl; }
    public String getCornerImageUrl() { return cornerImageUrl; }
    public String getBorderColor() { return borderColor; }
}
