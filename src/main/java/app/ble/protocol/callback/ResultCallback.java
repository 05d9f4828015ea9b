/*
 * Root of every callback here: onError(ErrorCode) is the failure path all share.
 */
package app.ble.protocol.callback;

import app.ble.protocol.model.ErrorCode;

public interface ResultCallback {
    void onError(ErrorCode errorCode);
}
