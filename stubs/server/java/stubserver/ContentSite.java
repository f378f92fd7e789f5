// Stands in for: https://content.example, the home feed server:
//   /home.php (R.string.homeurl; also /home-categories)   without lurl/tag: the home categories
//        (HomeBannerFragment, NewHome)                                                     categories.json
//        with ?lurl=<category> or ?tag=<tag>: that category's / tag's videos (VideoSlidingFragment)  videos.json
//   /home.php_shorts (homeurl + "_shorts")          the shorts categories (NewTrackHomeFragment)  shorts-categories.json
//        with lurl/tag: the shorts videos ("shorts": true in videos.json)
//   /festival-api.php                               the festival banner and card (NewTrackHomeFragment)  festival.json
//   /story-console/get-stories-api.php              the story circles (NewTrackHomeFragment)           stories.json
//   /sub-section-console/get-sub-sections-api.php   super categories and their sub-sections            sections.json
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.io.IOException;
import java.util.Map;

final class ContentSite {
    private ContentSite() {}

    static void register(Map<String, StubServer.Route> r) {
        for (String home : new String[] {"/home.php", "/home-categories"}) {
            r.put("content.example" + home, req -> home(req, false));
            r.put("content.example" + home + "_shorts", req -> home(req, true));
        }
        r.put("content.example/festival-api.php", ContentSite::festival);
        r.put("content.example/story-console/get-stories-api.php", ContentSite::stories);
        r.put("content.example/sub-section-console/get-sub-sections-api.php", ContentSite::sections);
    }

    /**
     * Categories: categories.json [{category, imgurl, deeplinkurl?, lang?}] (shorts: shorts-categories.json
     * [{category, imgurl, docked, difficulty, lang?}]) as a JSON array for the request's language.
     * Videos: videos.json [{id, title, channelname, "high thumbnail", tags:[..], viewcount, category, shorts?, lang?}]
     * as a JSON array: lurl matches "category", tag matches one of "tags" (ignoring case); [] when none does.
     */
    static Answer home(Request req, boolean shorts) throws IOException {
        String lang = req.param("lang", "en");
        String lurl = req.param("lurl"), tag = req.param("tag");
        if (lurl == null && tag == null) {
            JsonElement data = Data.read(shorts ? "shorts-categories.json" : "categories.json");
            if (data == null) return Answer.notFound("no categories");
            return Answer.json(Data.GSON.toJson(Data.clean(Data.forLanguage(Data.array(data, "categories"), lang))));
        }
        JsonElement data = Data.read("videos.json");
        if (data == null) return Answer.notFound("no videos.json");
        JsonArray out = new JsonArray();
        for (JsonElement e : Data.forLanguage(Data.array(data, "videos"), lang)) {
            JsonObject v = e.getAsJsonObject();
            if (shorts && !(v.has("shorts") && v.get("shorts").getAsBoolean())) continue;
            boolean hit = lurl != null ? Data.matches(v.get("category"), lurl) : Data.matches(v.get("tags"), tag);
            if (hit) out.add(Data.clean(v));
        }
        return Answer.json(Data.GSON.toJson(out));
    }

    /** festival.json: the festival object ({festivalTopShow, festivalTop{..}, festivalCardShow, festivalCard{..}}), or a list of them by "lang". */
    static Answer festival(Request req) throws IOException {
        JsonElement data = Data.read("festival.json");
        if (data == null) return Answer.notFound("no festival.json");
        if (data.isJsonArray()) {
            JsonArray forLang = Data.forLanguage(data.getAsJsonArray(), req.param("lang", "en"));
            if (forLang.size() == 0) return Answer.json("{}");
            data = forLang.get(0);
        }
        return Answer.json(Data.GSON.toJson(Data.clean(data)));
    }

    /** stories.json: [{id, name, iconUrl, cornerImageUrl, borderColor, page?, lang?}] -> {"home":{"stories":[...]}} for the request's page and language. */
    static Answer stories(Request req) throws IOException {
        JsonElement data = Data.read("stories.json");
        if (data == null) return Answer.notFound("no stories.json");
        String page = req.param("page", "home");
        JsonArray out = new JsonArray();
        for (JsonElement s : Data.forLanguage(Data.array(data, "stories"), req.param("lang", "en"))) {
            JsonObject o = s.getAsJsonObject();
            if (!o.has("page") || Data.matches(o.get("page"), page)) out.add(Data.clean(o));
        }
        JsonObject home = new JsonObject();
        home.add(page, new JsonObject());
        home.getAsJsonObject(page).add("stories", out);
        return Answer.json(Data.GSON.toJson(home));
    }

    /** sections.json: [{name, image, sub_sections:[{name, image, short_description, package_name}], lang?}] -> {"super_categories":[...]}. */
    static Answer sections(Request req) throws IOException {
        JsonElement data = Data.read("sections.json");
        if (data == null) return Answer.notFound("no sections.json");
        JsonObject out = new JsonObject();
        out.add("super_categories", Data.clean(Data.forLanguage(Data.array(data, "super_categories"), req.param("lang", "en"))));
        return Answer.json(Data.GSON.toJson(out));
    }
}
