/*
 * A TextCallback adding nothing; success hands over the reply as a String.
 */
package app.ble.protocol.callback;

public interface HistoryCallback extends TextCallback {
}
