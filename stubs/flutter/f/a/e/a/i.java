package f.a.e.a;

/**
 * Stand-in for Flutter's method call: the method name and its argument.
 */
public class i {
    public final String a;
    private final Object arguments;

    public i(String method, Object arguments) {
        this.a = method;
        this.arguments = arguments;
    }

    public Object b() {
        return arguments;
    }
}
