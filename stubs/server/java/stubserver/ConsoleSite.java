// Stands in for: https://console.example/app-console/get-learn-series-apps-list-api.php, the course list
// MainActivity.fetchCourseList stores as pref "courseVisibility" (?appname=list + AppConfig "&" query + &appname=list).
// Data: courses.json.
package stubserver;

import com.google.gson.JsonElement;
import java.util.Map;

/**
 * courses.json: [{name, package_name, lang?, ...}]. appname=list answers the courses for the request's language as
 * a JSON array (DietListFragment reads name and package_name); appname=<a course's package_name> answers that one
 * course in an array; another appname gives [].
 */
final class ConsoleSite {
    private ConsoleSite() {}

    static void register(Map<String, StubServer.Route> r) {
        r.put("console.example/app-console/get-learn-series-apps-list-api.php", ConsoleSite::courses);
    }

    static Answer courses(Request req) throws java.io.IOException {
        JsonElement data = Data.read("courses.json");
        if (data == null) return Answer.notFound("no courses.json");
        String appname = req.param("appname", "list");
        com.google.gson.JsonArray out = new com.google.gson.JsonArray();
        for (JsonElement c : Data.forLanguage(Data.array(data, "courses"), req.param("lang", "en"))) {
            if (appname.equals("list") || Data.matches(c.getAsJsonObject().get("package_name"), appname)) out.add(Data.clean(c));
        }
        return Answer.json(Data.GSON.toJson(out));
    }
}
