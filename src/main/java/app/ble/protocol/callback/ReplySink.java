/*
 * Status receiver: ServiceLocator.onResponse checks for it before TextCallback and LockCallback.
 */
package app.ble.protocol.callback;

import app.ble.protocol.model.StatusEvent;

public interface ReplySink extends ResultCallback {
    void onStatus(StatusEvent status);
}
