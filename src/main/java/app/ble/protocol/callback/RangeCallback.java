/*
 * Empty TextCallback subtype; its onSuccess(String) receives the reply text from ServiceLocator.
 */
package app.ble.protocol.callback;

public interface RangeCallback extends TextCallback {
}
