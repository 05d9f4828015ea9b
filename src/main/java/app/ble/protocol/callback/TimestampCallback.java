/*
 * A LockCallback with no members of its own; it succeeds without data.
 */
package app.ble.protocol.callback;

public interface TimestampCallback extends LockCallback {
}
