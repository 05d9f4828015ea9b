/*
 * Success without data; ServiceLocator.onResponse and notifyOne call onSuccess() on any
 * LockCallback.
 */
package app.ble.protocol.callback;

public interface LockCallback extends ResultCallback {
    void onSuccess();
}
