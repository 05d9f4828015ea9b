package io.flutter.embedding.android;

import android.app.Activity;
import android.os.Bundle;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugins.GeneratedPluginRegistrant;

/**
 * Stand-in for Flutter's activity: it builds an engine and hands it to configureFlutterEngine,
 * where the app adds its channels. No Dart code runs; the Dart side's calls come through the
 * engine's messenger.
 */
public class FlutterActivity extends Activity {
    private FlutterEngine engine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        engine = new FlutterEngine();
        configureFlutterEngine(engine);
    }

    public void configureFlutterEngine(FlutterEngine flutterEngine) {
        GeneratedPluginRegistrant.registerWith(flutterEngine.getPlugins());
    }

    public FlutterEngine getFlutterEngine() {
        return engine;
    }
}
