/*
 * Adds nothing to LockCallback; it succeeds with no data returned.
 */
package app.ble.protocol.callback;

public interface ScheduleCallback extends LockCallback {
}
