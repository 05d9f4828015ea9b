/*
 * LockCallback adding nothing; its onSuccess() hands no value to the caller.
 */
package app.ble.protocol.callback;

public interface ValueCallback extends LockCallback {
}
