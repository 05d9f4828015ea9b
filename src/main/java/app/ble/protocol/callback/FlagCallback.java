/*
 * A LockCallback that adds nothing; it succeeds without any value.
 */
package app.ble.protocol.callback;

public interface FlagCallback extends LockCallback {
}
