/*
 * Holds a named group of sub-sections; a null list is replaced by an empty one, so getSubSections
 * never returns null and such a row simply gets no tiles.
 */
package home;

import java.util.ArrayList;

/** A group of sub-sections shown as one "otherCategories" row of the home tab. */
public class SuperCategory {
    private final String name;
    private final String image;
    private final ArrayList<SubSection> subSections;

    public SuperCategory(String name, String image, ArrayList<SubSection> subSections) {
        this.name = name;
        this.image = image;
        this.subSections = subSections != null ? subSections : new ArrayList<>();
    }

    public String getName() { return name; }
    public String getImage() { return image; }
    public ArrayList<SubSection> getSubSections() { return subSections; }
}
