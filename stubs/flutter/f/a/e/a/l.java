package f.a.e.a;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Flutter's plugin registry: plugins by class.
 */
public class l {
    private final Map<Class<?>, Object> plugins = new HashMap<>();

    public void add(Object plugin) {
        plugins.put(plugin.getClass(), plugin);
    }

    public Object a(Class<?> type) {
        return plugins.get(type);
    }

    /**
     * Called with a registry to fill, as Flutter's background isolates do.
     */
    public interface c_2 {
        void a(l registry);
    }
}
