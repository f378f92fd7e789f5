/*
 * Package-private fields with no accessors. GroupingAdapter, in the same package, reads them
 * directly.
 */
package appgroups;

import java.util.ArrayList;

/**
 * One group of the app-groups feed: id, name, short description, image and its apps (never null
 * here: a group without apps gets an empty list).
 */
public class GroupItem {

    String id;
    String name;
    String shortDescription;
    String imageUrl;
    ArrayList<AppItem> apps;

    public GroupItem(String id, String name, String shortDescription, String imageUrl, ArrayList<AppItem> apps) {
        this.id = id;
        this.name = name;
        this.shortDescription = shortDescription;
        this.imageUrl = imageUrl;
        // A null list becomes an empty one, so AppRowAdapter can call apps.size() without a null
        // check.
        this.apps = apps != null ? apps : new ArrayList<AppItem>();
    }
}
