/*
 * Data holder for one card in which several setters write the same field, so whichever alias is
 * called last wins. For example, setThumbUrl after setThumbnail replaces the thumbnail. Identity
 * is code plus title only, so lists can compare or deduplicate cards whatever their images,
 * colours or views.
 */
package com.ixnonor.crafts.others;

import org.json.JSONArray;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A video or category card. Callers name some fields two ways: id is the code, channelName the channel,
 * thumbUrl the thumbnail, imageUrl the large thumbnail, color1/color2 the start and end colours.
 */
public class Article2 implements Serializable {
    private String code;
    private String title;
    private String category;
    private String channel;
    private String thumbnail;
    private String imageUrl;
    private String startColor;
    private String endColor;
    private String views;
    private String deepLink;
    /**
     * Starts as an empty list, and setTags always assigns a new one, so getTags never returns
     * null.
     */
    private ArrayList<String> tags = new ArrayList<>();

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getId() {
        return code;
    }

    public void setId(String id) {
        this.code = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannelName(String channel) {
        this.channel = channel;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbnail = thumbUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setLargeThumbnail(String largeThumbnail) {
        this.imageUrl = largeThumbnail;
    }

    public String getStartColor() {
        return startColor;
    }

    public void setStartColor(String startColor) {
        this.startColor = startColor;
    }

    public void setColor1(String color) {
        this.startColor = color;
    }

    public String getEndColor() {
        return endColor;
    }

    public void setEndColor(String endColor) {
        this.endColor = endColor;
    }

    public void setColor2(String color) {
        this.endColor = color;
    }

    public String getViews() {
        return views;
    }

    public void setViews(String views) {
        this.views = views;
    }

    public String getDeepLink() {
        return deepLink;
    }

    public void setDeepLink(String deepLink) {
        this.deepLink = deepLink;
    }

    public ArrayList<String> getTags() {
        // Returns the live list, so callers that change it change this card.
        return tags;
    }

    public void setTags(JSONArray tags) {
        // Replaces the previous list rather than appending to it, and converts each element with
        // optString, so a number 5 becomes "5".
        this.tags = new ArrayList<>();
        for (int i = 0; i < tags.length(); i++) this.tags.add(tags.optString(i));
    }

    @Override
    public boolean equals(Object o) {
        // String.valueOf turns null into "null", so two cards with null codes and the same title
        // are equal; images, colours, views and tags are ignored.
        return o instanceof Article2 && String.valueOf(code).equals(String.valueOf(((Article2) o).code))
                && String.valueOf(title).equals(String.valueOf(((Article2) o).title));
    }

    @Override
    public int hashCode() {
        // Built from the same two String.valueOf values as equals, so equal cards always hash
        // alike.
        return String.valueOf(code).hashCode() * 31 + String.valueOf(title).hashCode();
    }
}
