/*
 * A TextCallback adding nothing; ServiceLocator passes it the reply decoded as text.
 */
package app.ble.protocol.callback;

public interface PolicyCallback extends TextCallback {
}
