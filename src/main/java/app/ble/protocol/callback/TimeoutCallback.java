/*
 * Adds nothing to LockCallback; its success is a bare onSuccess().
 */
package app.ble.protocol.callback;

public interface TimeoutCallback extends LockCallback {
}
