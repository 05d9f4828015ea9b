/*
 * LockCallback with no members of its own; its success carries no data.
 */
package app.ble.protocol.callback;

public interface DeviceCallback extends LockCallback {
}
