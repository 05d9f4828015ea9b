/*
 * Empty LockCallback subtype; ServiceLocator reports its success through onSuccess() only.
 */
package app.ble.protocol.callback;

public interface SettingsCallback extends LockCallback {
}
