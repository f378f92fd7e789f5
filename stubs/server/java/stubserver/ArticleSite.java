// Stands in for: https://content-host.example/otherapps/videoFeeds/article_json.php, the article feed
// ArticleSlidingFragment reads (?id=<id>&lang=.. for one article, AppConfig "?" query for the whole feed).
// Data: articles.json.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import java.io.IOException;
import java.util.Map;

/**
 * articles.json: [{id, Title, Author, img:[main, paragraph images..], hastags:[..], decsription:[paragraphs..],
 * appname?, lang?}] (the misspelled keys are the app's). Answers a JSON array: with id, the article(s) of that id
 * (in the request's language when there is one, else any); without, the feed for the request's language and, when
 * given and the data names one, appname. The app shows the array reversed.
 */
final class ArticleSite {
    private ArticleSite() {}

    static void register(Map<String, StubServer.Route> r) {
        r.put("content-host.example/otherapps/videoFeeds/article_json.php", ArticleSite::articles);
    }

    static Answer articles(Request req) throws IOException {
        JsonElement data = Data.read("articles.json");
        if (data == null) return Answer.notFound("no articles.json");
        JsonArray all = Data.array(data, "articles");
        String id = req.param("id"), appname = req.param("appname");
        JsonArray out = new JsonArray();
        if (id != null) {
            for (JsonElement a : Data.forLanguage(all, req.param("lang", "en"))) {
                if (Data.matches(a.getAsJsonObject().get("id"), id)) out.add(Data.clean(a));
            }
            if (out.size() == 0) {
                for (JsonElement a : all) if (Data.matches(a.getAsJsonObject().get("id"), id)) out.add(Data.clean(a));
            }
        } else {
            for (JsonElement a : Data.forLanguage(all, req.param("lang", "en"))) {
                if (appname == null || !a.getAsJsonObject().has("appname") || Data.matches(a.getAsJsonObject().get("appname"), appname)) {
                    JsonElement c = Data.clean(a);
                    c.getAsJsonObject().remove("appname");
                    out.add(c);
                }
            }
        }
        return Answer.json(Data.GSON.toJson(out));
    }
}
