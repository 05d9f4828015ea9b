/*
 * An empty LockCallback subtype; notifyOne and onResponse both end it with onSuccess().
 */
package app.ble.protocol.callback;

public interface EncodedCallback extends LockCallback {
}
