/*
 * LockCallback with no extra members; its success is onSuccess() alone.
 */
package app.ble.protocol.callback;

public interface ItemCallback extends LockCallback {
}
