/*
 * A TextCallback adding nothing; success hands over the reply decoded as text.
 */
package app.ble.protocol.callback;

public interface StatusCallback extends TextCallback {
}
