package io.flutter.plugin.common;

/**
 * Stand-in for Flutter's method channel.
 */
public class MethodChannel {
    private final BinaryMessenger messenger;
    private final String name;

    public MethodChannel(BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    public void setMethodCallHandler(MethodCallHandler handler) {
        messenger.setHandler(name, handler);
    }

    public interface MethodCallHandler {
        void onMethodCall(MethodCall call, Result result);
    }

    /**
     * The reply to one call.
     */
    public interface Result {
        /**
         * Only success here; Flutter's Result also has error and notImplemented.
         */
        void success(Object result);
    }
}
