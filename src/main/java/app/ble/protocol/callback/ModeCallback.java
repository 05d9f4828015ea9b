/*
 * LockCallback with nothing added; results arrive as onSuccess() or onError(ErrorCode).
 */
package app.ble.protocol.callback;

public interface ModeCallback extends LockCallback {
}
