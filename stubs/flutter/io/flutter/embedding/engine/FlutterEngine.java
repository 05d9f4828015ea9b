/*
 * Builds with no Context, unlike Flutter's engine.
 */
package io.flutter.embedding.engine;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.PluginRegistry;

/**
 * Stand-in for Flutter's engine: a Dart executor with its messenger, and a plugin registry.
 */
public class FlutterEngine {
    private final DartExecutor executor = new DartExecutor();
    private final PluginRegistry plugins = new PluginRegistry();

    public DartExecutor getDartExecutor() {
        return executor;
    }

    public PluginRegistry getPlugins() {
        return plugins;
    }
}
