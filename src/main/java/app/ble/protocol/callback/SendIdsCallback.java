/*
 * A LockCallback that adds nothing; its onSuccess() takes no arguments.
 */
package app.ble.protocol.callback;

public interface SendIdsCallback extends LockCallback {
}
