/*
 * A LockCallback adding no methods; its result is onSuccess() or onError(ErrorCode).
 */
package app.ble.protocol.callback;

public interface AlarmCallback extends LockCallback {
}
