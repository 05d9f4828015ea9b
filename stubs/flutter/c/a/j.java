package c.a;

import f.a.e.a.l;

/**
 * Stand-in for Flutter's generated plugin registrant: the app's one plugin here is the permission
 * plugin.
 */
public final class j {

    public static void b(l registry) {
        registry.add(new d.q.b.a_2());
    }
}
