// Stands in for: https://apps.example/wellness/terms.php and /privacy.php, the HTML pages PrivacyAndTerms shows in
// its WebView (AppConfig "?" query + &apptitle=<app name>). Data: legal.json.
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.io.IOException;
import java.util.Map;

/**
 * legal.json: {"terms": {"title", "paragraphs":[..]}, "privacy": {...}}, optionally per language
 * ({"terms": {"en": {...}, "es": {...}}}). Answers an HTML page; "{app}" in the text becomes the request's
 * apptitle (else its package).
 */
final class AppsSite {
    private AppsSite() {}

    static void register(Map<String, StubServer.Route> r) {
        r.put("apps.example/wellness/terms.php", req -> page(req, "terms"));
        r.put("apps.example/wellness/privacy.php", req -> page(req, "privacy"));
    }

    static Answer page(Request req, String which) throws IOException {
        JsonElement data = Data.read("legal.json");
        if (data == null || !data.getAsJsonObject().has(which)) return Answer.notFound("no " + which + " in legal.json");
        JsonObject doc = data.getAsJsonObject().getAsJsonObject(which);
        if (!doc.has("title")) {  // per language
            String lang = req.param("lang", "en");
            doc = doc.has(lang) ? doc.getAsJsonObject(lang) : doc.getAsJsonObject("en");
            if (doc == null) return Answer.notFound("no " + which + " for " + lang);
        }
        String app = escape(req.param("apptitle", req.param("package", "")));
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
            + "<meta name=\"viewport\" content=\"width=device-width\"><title>");
        html.append(escape(Data.text(doc, "title")).replace("{app}", app)).append("</title></head><body><h1>")
            .append(escape(Data.text(doc, "title")).replace("{app}", app)).append("</h1>");
        if (doc.has("paragraphs")) {
            for (JsonElement p : doc.getAsJsonArray("paragraphs")) html.append("<p>").append(escape(p.getAsString()).replace("{app}", app)).append("</p>");
        }
        return Answer.html(html.append("</body></html>").toString());
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
