/*
 * Same contract as LockCallback: onSuccess() with no data, or onError(ErrorCode).
 */
package app.ble.protocol.callback;

public interface EnabledCallback extends LockCallback {
}
