/*
 * A data-less LockCallback: ServiceLocator reports its success through onSuccess() alone.
 */
package app.ble.protocol.callback;

public interface ConfigCallback extends LockCallback {
}
