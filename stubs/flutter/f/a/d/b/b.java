package f.a.d.b;

/**
 * Stand-in for Flutter's Dart executor: it only gives out the messenger the channels use.
 */
public class b {
    private final f.a.e.a.b messenger = new f.a.e.a.b();

    public f.a.e.a.b i() {
        return messenger;
    }
}
