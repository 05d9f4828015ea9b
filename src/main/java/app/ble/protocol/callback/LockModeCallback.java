/*
 * A LockCallback with no members of its own; its success carries nothing.
 */
package app.ble.protocol.callback;

public interface LockModeCallback extends LockCallback {
}
