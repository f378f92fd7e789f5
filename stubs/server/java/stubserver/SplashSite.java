// Stands in for: https://splash.example/splash.php, the promo/news server MainActivity.SplashTask asks at start
// (GET, AppConfig query + &apppage=home [+ &pass=1 on the first launch], header "bolton"). Data: splash.json.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.util.Map;

/**
 * splash.json: {"_about"?, "splashes":[{message, unlimited, image, button, type, url, fragment, lang?, apppage?,
 * firstLaunchOnly?}], "showAds", "showAssistant", "showNewAndHot"}. The answer keeps the messages for the request's
 * language and page (firstLaunchOnly ones only with pass=1), in order, plus "splash" (the first of them, the
 * app's fallback) and the three flags: {"splashes":[...], "splash":{...}, "showAds":..}.
 */
final class SplashSite {
    private SplashSite() {}

    static void register(Map<String, StubServer.Route> r) {
        r.put("splash.example/splash.php", SplashSite::splash);
    }

    static Answer splash(Request req) throws java.io.IOException {
        JsonElement data = Data.read("splash.json");
        if (data == null || !data.isJsonObject()) return Answer.notFound("no splash.json");
        String page = req.param("apppage", "home");
        boolean firstLaunch = "1".equals(req.param("pass"));
        JsonArray chosen = new JsonArray();
        for (JsonElement e : Data.forLanguage(Data.array(data, "splashes"), req.param("lang", "en"))) {
            JsonObject s = e.getAsJsonObject();
            if (s.has("apppage") && !Data.matches(s.get("apppage"), page)) continue;
            if (s.has("firstLaunchOnly") && s.get("firstLaunchOnly").getAsBoolean() && !firstLaunch) continue;
            chosen.add(Data.clean(s));
        }
        JsonObject out = new JsonObject();
        out.add("splashes", chosen);
        if (chosen.size() > 0) out.add("splash", chosen.get(0));
        Data.addFlags(data, "splashes", out);
        return Answer.json(Data.GSON.toJson(out));
    }
}
