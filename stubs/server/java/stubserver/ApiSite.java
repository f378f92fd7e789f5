// Stands in for: https://api.example, four services of it:
//   /languages/<package>                          the app's language list (MainActivity.fetchAppLanguages,
//                                                  fetchAerobicLanguages)                         languages.json
//   /RIA/textMagic/neo/textMagic.php?q=           related reading for a video category
//                                                  (VideoSlidingFragment)                          textmagic.json
//   /app-console/get-learn-series-api.php         the plans of a course (DietListFragment)        plans.json
//   /apps-grouping-console/get-apps-api.php       groups of the maker's other apps (GroupingFragment) groups.json
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.io.IOException;
import java.util.Map;

final class ApiSite {
    private ApiSite() {}

    static void register(Map<String, StubServer.Route> r) {
        r.put("api.example/languages/", ApiSite::languages);
        r.put("api.example/RIA/textMagic/neo/textMagic.php", ApiSite::textMagic);
        r.put("api.example/app-console/get-learn-series-api.php", ApiSite::plans);
        r.put("api.example/apps-grouping-console/get-apps-api.php", ApiSite::groups);
    }

    /**
     * languages.json: {"languages":[{code, name, nativeName, packages?}]}. Answers {"languages":[...]} for the
     * package named in the path: the entries whose "packages" name it, or, when none does, those without
     * "packages" (the default list); 404 when there are none. The file's other keys (the remote switches
     * "introductoryshow" and "courseLangs") go into the answer as they stand.
     */
    static Answer languages(Request req) throws IOException {
        JsonElement data = Data.read("languages.json");
        String pkg = req.path.substring("/languages/".length());
        if (data == null || pkg.isEmpty() || pkg.contains("/")) return Answer.notFound("no languages for " + pkg);
        JsonArray own = new JsonArray(), shared = new JsonArray();
        for (JsonElement l : Data.array(data, "languages")) {
            JsonObject o = l.getAsJsonObject();
            if (!o.has("packages")) shared.add(Data.clean(o));
            else if (Data.matches(o.get("packages"), pkg)) own.add(Data.clean(o));
        }
        JsonArray out = own.size() > 0 ? own : shared;
        if (out.size() == 0) return Answer.notFound("no languages for " + pkg);
        JsonObject answer = new JsonObject();
        answer.add("languages", out);
        Data.addFlags(data, "languages", answer);
        return Answer.json(Data.GSON.toJson(answer));
    }

    /**
     * textmagic.json: [{heading, url, img, sentences, topics:[..], lang?}]. Answers the array of the entries whose
     * topics (or heading) hold the query q, ignoring case; [] when none does.
     */
    static Answer textMagic(Request req) throws IOException {
        JsonElement data = Data.read("textmagic.json");
        if (data == null) return Answer.notFound("no textmagic.json");
        String q = Data.lower(req.param("q", "")).trim();
        JsonArray out = new JsonArray();
        for (JsonElement e : Data.forLanguage(Data.array(data, "entries"), req.param("lang", "en"))) {
            JsonObject o = e.getAsJsonObject();
            boolean hit = !q.isEmpty() && (Data.matches(o.get("topics"), q) || Data.lower(Data.text(o, "heading")).contains(q));
            if (hit) {
                JsonObject copy = Data.clean(o).getAsJsonObject();
                copy.remove("topics");
                out.add(copy);
            }
        }
        return Answer.json(Data.GSON.toJson(out));
    }

    /**
     * plans.json: [{course, name, package_name, coverImage, description, quote, goals:[..], lang?}]. Answers
     * {"home":{"plans":[...]}} with the plans of the course named by appname (the course's package_name in
     * courses.json); without appname, the plans of the first course that has any in the request's language.
     */
    static Answer plans(Request req) throws IOException {
        JsonElement data = Data.read("plans.json");
        if (data == null) return Answer.notFound("no plans.json");
        JsonArray all = Data.forLanguage(Data.array(data, "plans"), req.param("lang", "en"));
        String course = req.param("appname");
        if ((course == null || course.isEmpty()) && all.size() > 0) course = Data.text(all.get(0).getAsJsonObject(), "course");
        JsonArray out = new JsonArray();
        for (JsonElement p : all) if (Data.matches(p.getAsJsonObject().get("course"), course)) out.add(Data.clean(p));
        JsonObject home = new JsonObject();
        home.add("plans", out);
        JsonObject answer = new JsonObject();
        answer.add("home", home);
        return Answer.json(Data.GSON.toJson(answer));
    }

    /**
     * groups.json: [{id, name, shortDescription, imageUrl, apps:[{id, name, packageName, frontImageUrl,
     * backImageUrl, color}], lang?}]. Answers {"home":{"groups":[...]}} for the request's language, leaving out
     * the asking app itself from each group (package).
     */
    static Answer groups(Request req) throws IOException {
        JsonElement data = Data.read("groups.json");
        if (data == null) return Answer.notFound("no groups.json");
        String self = req.param("package", "");
        JsonArray out = new JsonArray();
        for (JsonElement g : Data.forLanguage(Data.array(data, "groups"), req.param("lang", "en"))) {
            JsonObject group = Data.clean(g).getAsJsonObject();
            if (group.has("apps") && group.get("apps").isJsonArray()) {
                JsonArray apps = new JsonArray();
                for (JsonElement a : group.getAsJsonArray("apps")) {
                    if (!Data.matches(a.getAsJsonObject().get("packageName"), self)) apps.add(a);
                }
                group.add("apps", apps);
            }
            out.add(group);
        }
        JsonObject home = new JsonObject();
        home.add("groups", out);
        JsonObject answer = new JsonObject();
        answer.add("home", home);
        return Answer.json(Data.GSON.toJson(answer));
    }
}
