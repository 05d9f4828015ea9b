package io.flutter.plugin.common;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Flutter's plugin registry: plugins by class.
 */
public class PluginRegistry {
    private final Map<Class<?>, Object> plugins = new HashMap<>();

    public void add(Object plugin) {
        // Adding a second plugin of the same class replaces the first; Flutter's engine keeps the
        // first.
        plugins.put(plugin.getClass(), plugin);
    }

    public Object get(Class<?> type) {
        return plugins.get(type);
    }

    /**
     * Called with a registry to fill, as Flutter's background isolates do.
     */
    public interface PluginRegistrantCallback {
        void registerWith(PluginRegistry registry);
    }
}
