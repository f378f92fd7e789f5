// Stands in for: nothing of the app's servers; the status, type and body one stand-in endpoint sends back.
package stubserver;

import java.nio.charset.StandardCharsets;

public final class Answer {
    public final int status;
    public final String contentType;
    public final byte[] body;

    public Answer(int status, String contentType, byte[] body) {
        this.status = status;
        this.contentType = contentType;
        this.body = body;
    }

    public static Answer json(int status, String json) {
        return new Answer(status, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
    }

    public static Answer json(String json) {
        return json(200, json);
    }

    public static Answer html(String html) {
        return new Answer(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    public static Answer notFound(String why) {
        return json(404, Data.error(why));
    }
}
