/*
 * A TextCallback with nothing added; its success is the reply as a String.
 */
package app.ble.protocol.callback;

public interface RegisterCallback extends TextCallback {
}
