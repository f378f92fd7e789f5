/*
 * Holds one article's data as plain getters and setters with no checks, so every field is null
 * until it is set.
 */
package com.ixnonor.crafts.others;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One article of the article reader: the title, author and main image, the paragraphs (also the
 * sentences read aloud) with their images, and the short link made for sharing it.
 */
public class Article implements Serializable {
    private String id;
    private String title;
    private String author;
    private String image;
    private String hashtags;
    /**
     * Kept as ArrayList so the whole object stays Serializable. description and images are read in
     * parallel by index.
     */
    private ArrayList<String> description;
    private ArrayList<String> images;
    /**
     * Null until set; nothing here derives it from id or title.
     */
    private String shareLink;

    public Article() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    /** The main image's URL. */
    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    /** The hashtags as the JSON array text the server sent. */
    public void setHashtags(String hashtags) {
        this.hashtags = hashtags;
    }

    /** The paragraphs, in order; null when the server sent none. */
    public ArrayList<String> getDescription() {
        return description;
    }

    public void setDescription(ArrayList<String> description) {
        this.description = description;
    }

    /** The paragraph images: the i-th belongs to paragraph i. */
    public ArrayList<String> getImages() {
        return images;
    }

    public void setImages(ArrayList<String> images) {
        this.images = images;
    }

    public String getShareLink() {
        return shareLink;
    }

    public void setShareLink(String shareLink) {
        this.shareLink = shareLink;
    }
}
