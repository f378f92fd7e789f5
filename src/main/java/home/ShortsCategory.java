/*
 * Holds one shorts category; TrackHomeAdapter shows it as a tile titled by its name and subtitled
 * by its difficulty, and a tap opens the video list using the name as the code.
 */
package home;

/** One category of short videos (from the homeurl_shorts list): its name, image, docked flag and difficulty. */
public class ShortsCategory {
    private final String name;
    private final String imgUrl;
    private final int docked;
    private final String difficulty;

    public ShortsCategory(String name, String imgUrl, int docked, String difficulty) {
        this.name = name;
        this.imgUrl = imgUrl;
        this.docked = docked;
        this.difficulty = difficulty;
    }

    public String getName() { return name; }
    public String getImgUrl() { return imgUrl; }
    public int getDocked() { return docked; }
    public String getDifficulty() { return difficulty; }
}
