/*
 * Byte helpers for building packets: hex and text conversion, big-endian ints, HH:mm:ss parsing
 * and day masks.
 */
package app.ble.protocol.util;

import java.nio.charset.StandardCharsets;
import java.util.List;

import app.ble.protocol.model.RepeatDay;
import app.ble.protocol.model.TimeParts;

public class ByteUtils {

    /**
     * "0A1b" gives 0x0A, 0x1B.
     */
    public static byte[] hexToBytes(String hex) {
        // An odd length drops the last character, so "ABC" gives one byte, 0xAB; a pair that is
        // not hex throws NumberFormatException.
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            // parseInt gives 0 to 255 and the cast wraps it, so "FF" becomes -1.
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    public static String toHex(byte[] bytes) {
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            // A negative byte prints as its unsigned value, so -1 gives "FF"; the output is always
            // twice as long as the input.
            hex.append(String.format("%02X", b));
        }
        return hex.toString();
    }

    /**
     * Four bytes, high byte first.
     */
    public static byte[] intToBytes(int value) {
        // 0x01020304 gives 01 02 03 04, and -1 gives four FF bytes.
        return new byte[]{(byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value};
    }

    public static byte[] toBytes(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }

    public static String encodeText(String text) {
        return toHex(toBytes(text));
    }

    /**
     * Parses "HH:mm:ss"; anything else throws.
     */
    public static TimeParts parseTime(String time) {
        String[] parts = time.split(":");
        // Only the number of parts is checked, so "08:30" throws while "25:99:00" parses as given.
        if (parts.length != 3) {
            throw new IllegalArgumentException("not HH:mm:ss: " + time);
        }
        TimeParts timeParts = new TimeParts();
        timeParts.hour = Integer.parseInt(parts[0]);
        timeParts.minute = Integer.parseInt(parts[1]);
        timeParts.second = Integer.parseInt(parts[2]);
        return timeParts;
    }

    public static int encodeRepeatDays(List<RepeatDay> days) {
        int mask = 0;
        for (RepeatDay day : days) {
            // OR makes duplicates harmless: MONDAY with FRIDAY gives 17, and an empty list gives
            // 0.
            mask |= day.getMask();
        }
        return mask;
    }
}
