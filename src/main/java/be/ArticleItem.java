/*
 * Immutable: each field is final, set once in the constructor and only read back through a getter.
 */
package be;

/**
 * One related-article teaser from the textMagic feed (heading, page url, picture, summary sentences),
 * shown in the articles row of the video list. Missing fields arrive as "".
 */
public class ArticleItem {
    private final String title;
    private final String url;
    private final String img;
    /**
     * The summary sentences stay in one string, exactly as given.
     */
    private final String sentences;

    public ArticleItem(String title, String url, String img, String sentences) {
        this.title = title;
        this.url = url;
        this.img = img;
        this.sentences = sentences;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public String getImg() {
        return img;
    }

    public String getSentences() {
        return sentences;
    }
}
