package f.a.e.a;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Flutter's binary messenger: it keeps each channel's handler, and send plays the
 * Dart side's call of a channel method.
 */
public class b {
    private final Map<String, j.c> handlers = new HashMap<>();

    void setHandler(String channel, j.c handler) {
        handlers.put(channel, handler);
    }

    public void send(String channel, i call, j.d_2 result) {
        handlers.get(channel).a(call, result);
    }
}
