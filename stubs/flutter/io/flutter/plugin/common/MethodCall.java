package io.flutter.plugin.common;

/**
 * Stand-in for Flutter's method call: the method name and its argument.
 */
public class MethodCall {
    public final String method;
    private final Object arguments;

    public MethodCall(String method, Object arguments) {
        this.method = method;
        this.arguments = arguments;
    }

    /**
     * Returns Object; Flutter's arguments() is generic.
     */
    public Object arguments() {
        return arguments;
    }
}
