/*
 * An empty LockCallback subtype, ended by onSuccess() or onError(ErrorCode).
 */
package app.ble.protocol.callback;

public interface SendBatchAltCallback extends LockCallback {
}
