package app.TalviVo;

import c.a.j;

import f.a.c.a_2;
import f.a.e.a.l;

import io.flutter.plugins.firebase.messaging.FlutterFirebaseMessagingService;

public class Application extends a_2 implements l.c_2 {
    
    /**
     * Passes the plugin registry unchanged to j.b.
     */
    @Override
    public void a(l registry) {
        j.b(registry);
    }
    
    @Override
    public void onCreate() {
        super.onCreate();
        new FlutterFirebaseMessagingService();
    }
    
}
