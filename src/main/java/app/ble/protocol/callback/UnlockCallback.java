/*
 * Empty LockCallback subtype; onSuccess() or onError(ErrorCode) ends it.
 */
package app.ble.protocol.callback;

public interface UnlockCallback extends LockCallback {
}
