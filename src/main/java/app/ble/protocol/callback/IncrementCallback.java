/*
 * Empty TextCallback subtype: onSuccess(String) gets the reply text, onError the failure.
 */
package app.ble.protocol.callback;

public interface IncrementCallback extends TextCallback {
}
