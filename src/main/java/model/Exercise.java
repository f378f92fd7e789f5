/*
 * Holds one exercise's fields in final references; it is Serializable so it can travel inside a
 * Pack's exercise list through an Intent extra.
 */
package model;

import java.io.Serializable;

/** One exercise of a Pack: its name, picture URL (may be null) and length in seconds. */
public class Exercise implements Serializable {
    private final String name;
    private final String image;
    private final int duration;

    public Exercise(String name, String image, int duration) {
        this.name = name;
        this.image = image;
        this.duration = duration;
    }

    public String getName() { return name; }
    public String getImage() { return image; }
    public int getDuration() { return duration; }
}
