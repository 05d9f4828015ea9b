/*
 * LockCallback adding nothing; notifyOne ends it with onSuccess() even without a reply.
 */
package app.ble.protocol.callback;

public interface LockOptionCallback extends LockCallback {
}
