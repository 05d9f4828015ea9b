/*
 * Session listener: gets each ready link's ConnectCommand, or an ErrorCode when linking fails.
 */
package app.ble.protocol.callback;

import app.ble.protocol.model.ErrorCode;
import app.ble.protocol.response.ReceivedCommand;

public interface CommandListener {
    void onError(ErrorCode errorCode);

    void onCommand(ReceivedCommand received);
}
