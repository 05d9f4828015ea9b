/*
 * An empty LockCallback subtype: a data-less onSuccess() or an onError.
 */
package app.ble.protocol.callback;

public interface MediaCallback extends LockCallback {
}
