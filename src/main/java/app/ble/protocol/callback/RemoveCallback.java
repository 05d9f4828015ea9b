/*
 * Empty LockCallback subtype whose success carries no value back.
 */
package app.ble.protocol.callback;

public interface RemoveCallback extends LockCallback {
}
