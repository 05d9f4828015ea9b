/*
 * A LockCallback with no extra methods; its success carries no data.
 */
package app.ble.protocol.callback;

public interface VerifyCallback extends LockCallback {
}
