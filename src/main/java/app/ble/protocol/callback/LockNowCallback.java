/*
 * Empty LockCallback subtype, finished by onSuccess() or onError(ErrorCode).
 */
package app.ble.protocol.callback;

public interface LockNowCallback extends LockCallback {
}
