/*
 * Appends the same fixed payload layouts as CommandBuilder, but each write passes a second byte
 * array to CommandPacket.writeBytes along with the payload. sendKeyedCommand is the only method
 * that creates and sends its own packet, through the BleManager singleton; the rest append to the
 * packet the caller supplies. Digit strings map to one byte per digit, numbers map to fixed-width
 * byte runs, and text is decoded through ByteUtils.hexToBytes.
 */
package app.ble.protocol.command;

import app.ble.protocol.util.ByteUtils;

public class KeyedCommandBuilder {

    public static void sendKeyedCommand(int i, byte[] bArr, int i2, byte[] bArr2) {
        CommandPacket commandPacket = new CommandPacket(i);
        commandPacket.writeByte((byte) 73);
        // 28 bytes taken from bArr, then two bytes of i2.
        byte[] bArr3 = new byte[30];
        // bArr must hold at least 28 bytes or the copy throws.
        for (int i3 = 0; i3 < 28; i3++) {
            bArr3[i3] = bArr[i3];
        }
        // the value is appended low byte first
        bArr3[28] = (byte) i2;
        // With i2 = 0x1234, position 28 gets 0x34 and position 29 gets 0x12; bits above 16 are
        // dropped.
        bArr3[29] = (byte) (i2 >> 8);
        commandPacket.writeBytes(bArr3, bArr2);
        BleManager.getInstance().send(commandPacket.build());
    }

    public static void writeKeyedTime(CommandPacket commandPacket, String str, String str2, int i, byte[] bArr, int i2) {
        byte[] bArr2 = new byte[13];
        byte[] bytes = str.getBytes();
        // Right-aligns the digits in positions 0 to 9, so "45" gives eight zeros then 4, 5; more
        // than ten bytes of text throws.
        int length = bytes.length - 1;
        int i3 = 9;
        while (length >= 0) {
            bArr2[i3] = (byte) (bytes[length] - 48);
            length--;
            i3--;
        }
        while (i3 >= 0) {
            bArr2[i3] = 0;
            i3--;
        }
        // Low 24 bits of i, high byte first.
        bArr2[10] = (byte) (i >> 16);
        bArr2[11] = (byte) (i >> 8);
        bArr2[12] = (byte) i;
        commandPacket.writeBytes(bArr2, bArr);
    }

    public static void writeKeyedTimeCombined(CommandPacket commandPacket, String str, String str2, String str3, int i, byte[] bArr, int i2) {
        byte[] bArr2 = new byte[13];
        // str and str2 together must decode to at least ten bytes, and only the first ten are
        // kept.
        System.arraycopy(ByteUtils.hexToBytes(str + str2), 0, bArr2, 0, 10);
        bArr2[10] = (byte) ((i >> 16) & 255);
        bArr2[11] = (byte) ((i >> 8) & 255);
        bArr2[12] = (byte) (i & 255);
        commandPacket.writeBytes(bArr2, bArr);
    }

    public static void writeKeyedNumber(CommandPacket commandPacket, String str, String str2, byte[] bArr) {
        byte[] bArr2 = new byte[14];
        // Same right-aligned, zero-padded digit layout as writeKeyedTime.
        int length = str.length() - 1;
        int i = 9;
        while (length >= 0) {
            bArr2[i] = (byte) (str.charAt(length) - '0');
            length--;
            i--;
        }
        while (i >= 0) {
            bArr2[i] = 0;
            i--;
        }
        // str2 must be a decimal integer; four bytes of it fill positions 10 to 13.
        System.arraycopy(ByteUtils.intToBytes(Integer.valueOf(Integer.valueOf(str2).intValue())), 0, bArr2, 10, 4);
        commandPacket.writeBytes(bArr2, bArr);
    }

    public static void writeKeyedText(CommandPacket commandPacket, String str, byte[] bArr) {
        commandPacket.writeBytes(ByteUtils.hexToBytes(str), bArr);
    }

    public static void writeKeyedDigits(CommandPacket commandPacket, String str, byte[] bArr) {
        byte[] bArr2 = new byte[10];
        // Left-aligned digits padded with 0xFF to ten bytes; "7" gives 7 then nine 0xFF bytes.
        int length = str.length();
        for (int i = 0; i < length; i++) {
            bArr2[i] = (byte) (str.charAt(i) - '0');
        }
        while (length < 10) {
            bArr2[length] = -1;
            length++;
        }
        commandPacket.writeBytes(bArr2, bArr);
    }

    public static void writeKeyedDigitsAlt(CommandPacket commandPacket, String str, byte[] bArr) {
        // Same layout as writeKeyedDigits.
        byte[] bArr2 = new byte[10];
        int length = str.length();
        for (int i = 0; i < length; i++) {
            bArr2[i] = (byte) (str.charAt(i) - '0');
        }
        while (length < 10) {
            bArr2[length] = -1;
            length++;
        }
        commandPacket.writeBytes(bArr2, bArr);
    }

    public static void writeKeyedInt(CommandPacket commandPacket, String str, byte[] bArr) {
        byte[] bArr2 = new byte[5];
        byte[] intToBytes = ByteUtils.intToBytes(Integer.valueOf(str));
        // Copies every byte intToBytes returns, so it must give at most five or arraycopy throws;
        // position 4 is then forced to zero.
        System.arraycopy(intToBytes, 0, bArr2, 0, intToBytes.length);
        bArr2[4] = 0;
        commandPacket.writeBytes(bArr2, bArr);
    }
}
