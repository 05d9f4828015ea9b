/*
 * Builds fixed-layout payloads for outgoing commands and appends them to a CommandPacket. Digit
 * strings become one byte per digit value, and numbers become big-endian bytes or ByteUtils
 * conversions. Only sendDigitsCommand creates a packet, writes a leading byte and sends it through
 * BleManager; the other methods append to the packet they are given, so the caller decides the
 * order and the sending.
 */
package app.ble.protocol.command;

import app.ble.protocol.util.ByteUtils;

public class CommandBuilder {

    public static void sendDigitsCommand(int i, String str, int i2) {
        CommandPacket commandPacket = new CommandPacket(i);
        commandPacket.writeByte((byte) 73);
        // 30 digit values followed by i2 as two bytes.
        byte[] bArr = new byte[32];
        // each of the first 30 characters is sent as its digit value
        for (int i3 = 0; i3 < 30; i3++) {
            // str must hold at least 30 characters or charAt throws; a non-digit becomes its
            // offset from '0', so 'A' gives 17.
            bArr[i3] = (byte) (str.charAt(i3) - '0');
        }
        // Only the low 16 bits of i2 are sent, high byte first: 0x1234 gives 0x12 then 0x34.
        bArr[30] = (byte) ((i2 >> 8) & 255);
        bArr[31] = (byte) (i2 & 255);
        commandPacket.writeBytes(bArr);
        BleManager.getInstance().send(commandPacket.build());
    }

    public static void writeEncodedText(CommandPacket commandPacket, String str) {
        commandPacket.writeBytes(ByteUtils.hexToBytes(str));
    }

    public static void writeTimedDigits(CommandPacket commandPacket, String str, int i) {
        byte[] bytes = str.getBytes();
        byte[] bArr = new byte[13];
        // The read index walks back through the text while the write index walks down from 9, so
        // "123" ends as seven zeros then 1, 2, 3; text over ten bytes drives the index below zero
        // and throws.
        int length = bytes.length - 1;
        int i2 = 9;
        // digits are right-aligned in the first 10 bytes, zero-padded on the left
        while (length >= 0) {
            bArr[i2] = (byte) (bytes[length] - 48);
            length--;
            i2--;
        }
        while (i2 >= 0) {
            bArr[i2] = 0;
            i2--;
        }
        // Low 24 bits of i, high byte first: 0x010203 gives 1, 2, 3.
        bArr[10] = (byte) (i >> 16);
        bArr[11] = (byte) (i >> 8);
        bArr[12] = (byte) i;
        commandPacket.writeBytes(bArr);
    }

    public static void writeNumberPair(CommandPacket commandPacket, String str, String str2) {
        byte[] bArr = new byte[14];
        int length = str.length() - 1;
        int i = 9;
        while (length >= 0) {
            bArr[i] = (byte) (str.charAt(length) - '0');
            length--;
            i--;
        }
        while (i >= 0) {
            bArr[i] = 0;
            i--;
        }
        // str2 is parsed as a decimal int, throwing NumberFormatException otherwise, and the first
        // four bytes from ByteUtils.intToBytes fill positions 10 to 13.
        System.arraycopy(ByteUtils.intToBytes(Integer.valueOf(Integer.valueOf(str2).intValue())), 0, bArr, 10, 4);
        commandPacket.writeBytes(bArr);
    }

    public static void writeCombinedDigits(CommandPacket commandPacket, String str, String str2, int i) {
        byte[] bArr = new byte[13];
        // The concatenated text must decode to at least ten bytes or arraycopy throws; bytes past
        // ten are dropped.
        System.arraycopy(ByteUtils.hexToBytes(str + str2), 0, bArr, 0, 10);
        bArr[10] = (byte) ((i >> 16) & 255);
        bArr[11] = (byte) ((i >> 8) & 255);
        bArr[12] = (byte) (i & 255);
        commandPacket.writeBytes(bArr);
    }

    public static void writeFixedDigits(CommandPacket commandPacket, String str) {
        byte[] bArr = new byte[10];
        // "12" gives 1, 2 and then eight 0xFF bytes; more than ten characters throws.
        int length = str.length();
        for (int i = 0; i < length; i++) {
            bArr[i] = (byte) (str.charAt(i) - '0');
        }
        // unused positions are filled with 0xFF
        while (length < 10) {
            bArr[length] = -1;
            length++;
        }
        commandPacket.writeBytes(bArr);
    }

    /**
     * Same ten-byte layout as writeFixedDigits.
     */
    public static void writeFixedDigitsAlt(CommandPacket commandPacket, String str) {
        byte[] bArr = new byte[10];
        int length = str.length();
        for (int i = 0; i < length; i++) {
            bArr[i] = (byte) (str.charAt(i) - '0');
        }
        while (length < 10) {
            bArr[length] = -1;
            length++;
        }
        commandPacket.writeBytes(bArr);
    }

    public static void writeIntValue(CommandPacket commandPacket, String str) {
        byte[] bArr = new byte[5];
        // Four bytes of the parsed value, then one zero byte; a non-numeric string throws
        // NumberFormatException.
        System.arraycopy(ByteUtils.intToBytes(Integer.valueOf(str)), 0, bArr, 0, 4);
        bArr[4] = 0;
        commandPacket.writeBytes(bArr);
    }
}
