/*
 * Holds one sub-section; TrackHomeAdapter tiles it with its name, short description and image, and
 * opens the video list by packageName, or by name when packageName is empty.
 */
package home;

/** One entry of a super category (from get-sub-sections-api.php's "sub_sections"). */
public class SubSection {
    private final String name;
    private final String image;
    private final String shortDescription;
    private final String packageName;

    public SubSection(String name, String image, String shortDescription, String packageName) {
        this.name = name;
        this.image = image;
        this.shortDescription = shortDescription;
        this.packageName = packageName;
    }

    public String getName() { return name; }
    public String getImage() { return image; }
    public String getShortDescription() { return shortDescription; }
    public String getPackageName() { return packageName; }
}
