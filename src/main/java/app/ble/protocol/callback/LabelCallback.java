/*
 * Adds nothing to LockCallback; ServiceLocator ends it with onSuccess() or onError.
 */
package app.ble.protocol.callback;

public interface LabelCallback extends LockCallback {
}
