/*
 * Helper for decoding BCD bytes.
 */
package app.ble.protocol.model;

public class TimeUtils {

    /**
     * Reads a binary-coded decimal byte: 0x23 gives 23.
     */
    public static int fromBcd(byte value) {
        // Masking the high nibble undoes sign extension, so (byte)0x95 gives 9*10+5 = 95.
        return ((value >> 4) & 0x0F) * 10 + (value & 0x0F);
    }
}
