/*
 * LockCallback adding no methods; it ends in onSuccess() or onError.
 */
package app.ble.protocol.callback;

public interface RefreshCallback extends LockCallback {
}
