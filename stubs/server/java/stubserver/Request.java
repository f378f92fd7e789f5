// Stands in for: nothing of the app's servers; one HTTP request as the stand-in endpoints read it
// (host, path, query and form parameters, headers), the way the PHP behind them reads $_GET/$_POST.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A request. Parameters keep every value in order; {@link #param} gives the first, because the app repeats some
 * keys and means the first (VideoSlidingFragment sends {@code lurl=Cat&versionCode=1Cat&versionCode=1&...}).
 */
public final class Request {
    public final String method;
    public final String host;
    public final String path;
    public final Map<String, List<String>> query;
    public final Map<String, List<String>> form;
    public final Map<String, String> headers = new LinkedHashMap<>();
    public final String body;

    Request(HttpExchange ex) throws IOException {
        method = ex.getRequestMethod();
        host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "").toLowerCase();
        path = ex.getRequestURI().getRawPath();
        query = parse(ex.getRequestURI().getRawQuery());
        ex.getRequestHeaders().forEach((k, v) -> headers.put(k.toLowerCase(), v.isEmpty() ? "" : v.get(0)));
        byte[] bytes;
        try (InputStream in = ex.getRequestBody()) { bytes = in.readAllBytes(); }
        body = new String(bytes, StandardCharsets.UTF_8);
        String type = headers.getOrDefault("content-type", "");
        form = type.startsWith("application/x-www-form-urlencoded") ? parse(body) : new LinkedHashMap<>();
    }

    /** The first value of a query (or else form) parameter, or null. A key without "=" (e.g. "dataAPI") has "". */
    public String param(String name) {
        List<String> v = query.containsKey(name) ? query.get(name) : form.get(name);
        return v == null || v.isEmpty() ? null : v.get(0);
    }

    public String param(String name, String fallback) {
        String v = param(name);
        return v == null || v.isEmpty() ? fallback : v;
    }

    static Map<String, List<String>> parse(String raw) {
        Map<String, List<String>> m = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) return m;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = decode(eq < 0 ? pair : pair.substring(0, eq));
            String v = eq < 0 ? "" : decode(pair.substring(eq + 1));
            // Every value of a repeated key is kept in arrival order and param takes the first
            // one. PHP's $_GET and $_POST keep the last value instead. PHP also turns dots and
            // spaces in a key into underscores, and this parse does not.
            m.computeIfAbsent(k, x -> new ArrayList<>()).add(v);
        }
        return m;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {  // a stray '%' as a browser would send it
            return s;
        }
    }
}
