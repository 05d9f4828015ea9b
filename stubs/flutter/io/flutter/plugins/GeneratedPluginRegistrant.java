package io.flutter.plugins;

import io.flutter.plugin.common.PluginRegistry;

/**
 * Stand-in for Flutter's generated plugin registrant: the app's one plugin here is the permission
 * plugin.
 */
public final class GeneratedPluginRegistrant {

    public static void registerWith(PluginRegistry registry) {
        registry.add(new d.q.b.a_2());
    }
}
