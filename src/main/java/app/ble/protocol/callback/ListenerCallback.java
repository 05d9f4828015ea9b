/*
 * Scan listener: BleManager passes every scan result to onScan as a ConnectCommand.
 */
package app.ble.protocol.callback;

import app.ble.protocol.command.ConnectCommand;

public interface ListenerCallback extends ResultCallback {
    void onScan(ConnectCommand command);
}
