package f.a.d.b;

import f.a.e.a.l;

/**
 * Stand-in for Flutter's engine: a Dart executor with its messenger, and a plugin registry.
 */
public class a_2 {
    private final b executor = new b();
    private final l plugins = new l();

    public b h() {
        return executor;
    }

    public l p() {
        return plugins;
    }
}
