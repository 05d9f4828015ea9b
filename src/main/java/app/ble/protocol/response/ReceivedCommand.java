package app.ble.protocol.response;

/**
 * What the transport hands to a CommandListener: a connection that is up, or a reply.
 */
public interface ReceivedCommand {
}
