/*
 * Adds nothing to LockCallback, so it ends with a plain onSuccess() or onError.
 */
package app.ble.protocol.callback;

public interface ChangeCodeCallback extends LockCallback {
}
