/*
 * Adds no methods to LockCallback; its success brings back no value.
 */
package app.ble.protocol.callback;

public interface MessageCallback extends LockCallback {
}
