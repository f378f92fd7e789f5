/*
 * Keeps a pack's fields in final references; as a Serializable object, it and every Exercise in
 * its list are written into the Intent extra together.
 */
package model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A workout pack, handed to PackListActivity as the Serializable extra "pack_extra": its title
 * (the name the workout screens go by, e.g. ExerciseFinishActivity's "pack_name"), header image
 * URL (may be null) and exercises.
 */
public class Pack implements Serializable {
    private final String title;
    private final String image;
    private final ArrayList<Exercise> exercises;

    public Pack(String title, String image, ArrayList<Exercise> exercises) {
        this.title = title;
        this.image = image;
        // A null list becomes an empty one, so getExercises never returns null; a non-null list is
        // kept as given and returned itself, so callers share it.
        this.exercises = exercises != null ? exercises : new ArrayList<Exercise>();
    }

    public String getTitle() { return title; }
    public String getImage() { return image; }
    public ArrayList<Exercise> getExercises() { return exercises; }
}
