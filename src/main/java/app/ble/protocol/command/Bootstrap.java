/*
 * Echoes a lock reply's data back to the lock, prefixed with the registry's current type byte.
 */
package app.ble.protocol.command;

import app.ble.protocol.model.Frame;
import app.ble.protocol.response.CommandResponse;

public class Bootstrap {

    /**
     * Sends the reply's data back to the lock in a packet of the current type.
     */
    public static void forwardToPacketSender(CommandResponse response, Frame frame) {
        CommandPacket packet = new CommandPacket(ServiceLocator.get().getCurrentType());
        packet.writeBytes(response.getData());
        // BleManager drops this packet when no link is ready.
        BleManager.getInstance().send(packet.build());
    }
}
