package f.a.e.a;

/**
 * Stand-in for Flutter's method channel.
 */
public class j {
    private final b messenger;
    private final String name;

    public j(b messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    public void e(c handler) {
        messenger.setHandler(name, handler);
    }

    public interface c {
        void a(i call, d_2 result);
    }

    /**
     * The reply to one call.
     */
    public interface d_2 {
        void b(Object result);
    }
}
