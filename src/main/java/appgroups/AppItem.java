/*
 * Package-private fields with no accessors. GroupingAdapter, in the same package, reads them
 * directly.
 */
package appgroups;

/**
 * One app of a group in the app-groups feed: its id, name, package, the two card images and the
 * card colour (all strings as the feed gives them, "" when missing).
 */
public class AppItem {

    String id;
    String name;
    String packageName;
    String frontImageUrl;
    String backImageUrl;
    /**
     * Kept as text. GroupingAdapter parses it with Color.parseColor and uses light grey when
     * parsing fails.
     */
    String color;

    public AppItem(String id, String name, String packageName, String frontImageUrl, String backImageUrl, String color) {
        this.id = id;
        this.name = name;
        this.packageName = packageName;
        this.frontImageUrl = frontImageUrl;
        this.backImageUrl = backImageUrl;
        this.color = color;
    }
}
