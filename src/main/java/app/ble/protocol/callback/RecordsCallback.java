/*
 * A plain LockCallback; its onSuccess() carries no data at all.
 */
package app.ble.protocol.callback;

public interface RecordsCallback extends LockCallback {
}
