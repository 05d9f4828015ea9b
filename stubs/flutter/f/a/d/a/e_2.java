package f.a.d.a;

import android.app.Activity;
import android.os.Bundle;

import f.a.d.b.a_2;

/**
 * Stand-in for Flutter's activity: it builds an engine and hands it to z, where the app adds its
 * channels. No Dart code runs; the Dart side's calls come through the engine's messenger.
 */
public class e_2 extends Activity {
    private a_2 engine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        engine = new a_2();
        z(engine);
    }

    public void z(a_2 flutterEngine) {
        c.a.j.b(flutterEngine.p());
    }

    public a_2 E() {
        return engine;
    }
}
