/*
 * Wraps one reply packet with the address it came from. The status byte and the data bytes are
 * read at fixed offsets.
 */
package app.ble.protocol.response;

import java.util.Arrays;

/**
 * A reply from the lock, laid out as [type][status][data...].
 */
public class CommandResponse implements ReceivedCommand {
    public static final byte STATUS_SUCCESS = 1;

    private final String address;
    private final byte[] value;

    public CommandResponse(String address, byte[] value) {
        this.address = address;
        this.value = value;
    }

    public String getAddress() {
        return address;
    }

    public boolean isSuccess() {
        // A packet of one byte or less has no status byte, so it counts as failed.
        return value.length > 1 && value[1] == STATUS_SUCCESS;
    }

    public byte[] getData() {
        // Math.min stops short packets from throwing: a packet of one byte gives an empty array,
        // and the result never shares value's storage.
        return Arrays.copyOfRange(value, Math.min(2, value.length), value.length);
    }
}
