/*
 * Holds one reward's data, fixed at construction. Every field is final and set once, so a change
 * in the streak needs a new StreakItem rather than an update.
 */
package app.reward;

/**
 * One streak reward: its day threshold, title, description and the two asset names under
 * shareCard/assets. Plain value holder; the accessors are methods so Kotlin calls them as
 * reward.title(), reward.count() and so on.
 */
public final class StreakItem {
    private final int count;
    private final String title;
    private final String description;
    private final boolean unlocked;
    private final String imageName;
    private final String icon;

    /**
     * @param count       the day threshold (1, 2, 3, 5 ... 365)
     * @param imageName   the picture shown in the grid: the badge ("N.png") when unlocked,
     *                    "lock-old.png" while locked
     * @param icon        the badge itself ("N.png"), kept while locked so the sample dialog can
     *                    preview it
     */
    public StreakItem(int count, String title, String description, boolean isUnlocked,
                      String imageName, String icon) {
        this.count = count;
        this.title = title;
        this.description = description;
        // Nothing here ties this flag to imageName or icon. All three are stored as the caller
        // passes them.
        this.unlocked = isUnlocked;
        this.imageName = imageName;
        this.icon = icon;
    }

    public int count() {
        return count;
    }

    public String title() {
        return title;
    }

    public String description() {
        return description;
    }

    public boolean isUnlocked() {
        return unlocked;
    }

    /**
     * While the reward is locked, icon and imageName differ. Code that wants the real badge must
     * read icon, not imageName.
     */
    public String icon() {
        return icon;
    }

    /**
     * imageName is the name for the grid as built.
     */
    public String imageName() {
        return imageName;
    }
}
