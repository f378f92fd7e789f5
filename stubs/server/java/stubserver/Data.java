// Stands in for: the content databases behind the app's servers. Each kind of content is one JSON file in the
// data folder (-Dstub.data, default stubs/www-data), read afresh on every request; see stubs/README.md.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.Locale;

/** Data-folder access and the filters every endpoint shares (language, field match). */
public final class Data {
    private Data() {}

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    /** Keys of the data files that steer the stand-in and are not sent to the app. */
    private static final String[] INTERNAL = {"_about", "lang", "packages", "course", "page", "apppage", "firstLaunchOnly"};

    public static Path folder() {
        return Paths.get(System.getProperty("stub.data", "stubs/www-data"));
    }

    public static Path recordsFolder() {
        return Paths.get(System.getProperty("stub.records", "target/stub-records"));
    }

    /** The parsed data file, or null when the data folder has none (the endpoint then answers 404). */
    public static JsonElement read(String file) throws IOException {
        Path f = folder().resolve(file);
        if (!Files.isRegularFile(f)) return null;
        return JsonParser.parseString(new String(Files.readAllBytes(f), StandardCharsets.UTF_8));
    }

    public static JsonArray array(JsonElement e, String member) {
        if (e == null) return null;
        if (e.isJsonArray()) return e.getAsJsonArray();
        JsonElement m = e.isJsonObject() ? e.getAsJsonObject().get(member) : null;
        return m != null && m.isJsonArray() ? m.getAsJsonArray() : new JsonArray();
    }

    /**
     * The items for the request's language: those whose "lang" (a code or a list of codes) names it, plus those
     * without "lang". When none is in that language, the English ones, as the real feeds fall back.
     */
    public static JsonArray forLanguage(JsonArray items, String lang) {
        JsonArray out = pick(items, lang == null || lang.isEmpty() ? "en" : lang);
        return out.size() > 0 || "en".equals(lang) ? out : pick(items, "en");
    }

    private static JsonArray pick(JsonArray items, String lang) {
        JsonArray out = new JsonArray();
        for (JsonElement e : items) {
            if (!e.isJsonObject() || !e.getAsJsonObject().has("lang") || matches(e.getAsJsonObject().get("lang"), lang)) out.add(e);
        }
        return out;
    }

    /** True when the value (a string or an array of strings) holds the wanted text, ignoring case. */
    public static boolean matches(JsonElement value, String wanted) {
        if (value == null || wanted == null || value.isJsonNull()) return false;
        if (value.isJsonArray()) {
            for (JsonElement v : value.getAsJsonArray()) if (matches(v, wanted)) return true;
            return false;
        }
        return value.isJsonPrimitive() && value.getAsString().trim().equalsIgnoreCase(wanted.trim());
    }

    public static String text(JsonObject o, String key) {
        JsonElement v = o.get(key);
        return v == null || v.isJsonNull() ? "" : v.isJsonPrimitive() ? v.getAsString() : v.toString();
    }

    /** A copy of each item without the stand-in's own steering keys. */
    public static JsonArray clean(JsonArray items) {
        JsonArray out = new JsonArray();
        for (JsonElement e : items) out.add(clean(e));
        return out;
    }

    public static JsonElement clean(JsonElement e) {
        if (!e.isJsonObject()) return e;
        JsonObject copy = e.getAsJsonObject().deepCopy();
        for (String k : INTERNAL) copy.remove(k);
        return copy;
    }

    /** Copies the file's top-level flags (every key but the list and the "_" notes) into an answer. */
    public static void addFlags(JsonElement data, String listKey, JsonObject answer) {
        for (java.util.Map.Entry<String, JsonElement> flag : data.getAsJsonObject().entrySet()) {
            if (!flag.getKey().equals(listKey) && !flag.getKey().startsWith("_")) answer.add(flag.getKey(), flag.getValue());
        }
    }

    public static String error(String why) {
        JsonObject o = new JsonObject();
        o.addProperty("error", why);
        return GSON.toJson(o);
    }

    /** Appends one JSON line to records/<name>.jsonl: what the real server would have stored. */
    public static synchronized void record(String name, JsonObject entry) throws IOException {
        Files.createDirectories(recordsFolder());
        Files.write(recordsFolder().resolve(name + ".jsonl"), (GSON.toJson(entry) + "\n").getBytes(StandardCharsets.UTF_8),
            StandardOpenOption.CREATE, StandardOpenOption.APPEND);
    }

    static String lower(String s) {
        return s == null ? "" : s.toLowerCase(Locale.ROOT);
    }
}
