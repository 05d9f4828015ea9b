/*
 * A Flutter application class that registers the generated plugins on any registry it is given,
 * and on startup builds one messaging service object after the base setup.
 */
package app.TalviVo;

import io.flutter.plugins.GeneratedPluginRegistrant;

import io.flutter.app.FlutterApplication;
import io.flutter.plugin.common.PluginRegistry;

import io.flutter.plugins.firebase.messaging.FlutterFirebaseMessagingService;

public class Application extends FlutterApplication implements PluginRegistry.PluginRegistrantCallback {
    
    /**
     * Passes the plugin registry unchanged to GeneratedPluginRegistrant.registerWith.
     */
    @Override
    public void registerWith(PluginRegistry registry) {
        GeneratedPluginRegistrant.registerWith(registry);
    }
    
    @Override
    public void onCreate() {
        super.onCreate();
        // The instance is not stored; only its constructor runs.
        new FlutterFirebaseMessagingService();
    }
    
}
