/*
 * An empty LockCallback subtype, finished with onSuccess() or onError.
 */
package app.ble.protocol.callback;

public interface TimeSlotCallback extends LockCallback {
}
