/*
 * Records its start time when constructed and reports the session's length once, in whole seconds,
 * when end() is called.
 */
package session;

import config.AppConfig;

/**
 * One app session: started when the shared AppConfig is initialised, ended when MainActivity is destroyed.
 */
public class SessionState {
    public static int counter = 0;
    private final long startedAt = System.currentTimeMillis();
    private boolean ended = false;

    public void end() {
        // Makes end() safe to call more than once: only the first call sends the event. For
        // example, 90 500 ms becomes "90".
        if (ended) return;
        ended = true;
        AppConfig.trackEvent("Session", "ended", String.valueOf((System.currentTimeMillis() - startedAt) / 1000), true);
    }
}
