/*
 * LockCallback adding no methods; its success carries no value.
 */
package app.ble.protocol.callback;

public interface TimeCallback extends LockCallback {
}
