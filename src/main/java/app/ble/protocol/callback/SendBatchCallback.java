/*
 * LockCallback with no members of its own; its success carries nothing back.
 */
package app.ble.protocol.callback;

public interface SendBatchCallback extends LockCallback {
}
