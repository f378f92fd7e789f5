// Stands in for: https://recipes.example/otherapps/videoFeeds/makeup_json.php, where SignupActivity POSTs its
// form (action=signup, email, categoryRequest, newsletter 1/0, appname; header "bolton"). Records each POST in
// <stub.records>/makeup_json.jsonl (the real server's list of sign-ups) and answers as JSON.
package stubserver;

import com.google.gson.JsonObject;
import java.io.IOException;
import java.util.List;
import java.util.Map;

/**
 * POST: a form with a valid email and action=signup is recorded and answered {"status":"ok", "action", "email",
 * "newsletter", "count": sign-ups so far for that app}; anything else is answered 400 {"status":"error", "error"}
 * and recorded too (the server's log). GET: 404.
 */
final class RecipesSite {
    private RecipesSite() {}

    static void register(Map<String, StubServer.Route> r) {
        r.put("recipes.example/otherapps/videoFeeds/makeup_json.php", RecipesSite::signup);
    }

    static Answer signup(Request req) throws IOException {
        if (!req.method.equals("POST")) return null;
        JsonObject entry = new JsonObject();
        entry.addProperty("time", System.currentTimeMillis());
        entry.addProperty("bolton", req.headers.getOrDefault("bolton", ""));
        JsonObject form = new JsonObject();
        for (Map.Entry<String, List<String>> f : req.form.entrySet()) form.addProperty(f.getKey(), String.join(",", f.getValue()));
        entry.add("form", form);
        String email = req.param("email", "").trim();
        boolean ok = "signup".equals(req.param("action")) && email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
        entry.addProperty("accepted", ok);
        Data.record("makeup_json", entry);
        JsonObject out = new JsonObject();
        out.addProperty("status", ok ? "ok" : "error");
        if (!ok) {
            out.addProperty("error", "signup needs action=signup and a valid email");
            return Answer.json(400, Data.GSON.toJson(out));
        }
        out.addProperty("action", "signup");
        out.addProperty("email", email);
        out.addProperty("newsletter", "1".equals(req.param("newsletter")));
        out.addProperty("count", count(req.param("appname", "")));
        return Answer.json(Data.GSON.toJson(out));
    }

    private static long count(String appname) throws IOException {
        java.nio.file.Path f = Data.recordsFolder().resolve("makeup_json.jsonl");
        if (!java.nio.file.Files.exists(f)) return 0;
        return java.nio.file.Files.readAllLines(f).stream()
            .map(l -> com.google.gson.JsonParser.parseString(l).getAsJsonObject())
            .filter(o -> o.get("accepted").getAsBoolean() && appname.equals(Data.text(o.getAsJsonObject("form"), "appname")))
            .count();
    }
}
