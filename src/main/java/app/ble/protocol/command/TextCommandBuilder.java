/*
 * Appends text payloads to a caller's CommandPacket as raw bytes in the platform default charset
 * or as hex-decoded bytes. sendSimpleCommand alone creates and sends a packet, made of a single
 * leading byte, through BleManager.
 */
package app.ble.protocol.command;

import app.ble.protocol.util.ByteUtils;

public class TextCommandBuilder {

    public static void sendSimpleCommand(int i) {
        CommandPacket commandPacket = new CommandPacket(i);
        commandPacket.writeByte((byte) 87);
        BleManager.getInstance().send(commandPacket.build());
    }

    public static void writeEncodedText(CommandPacket commandPacket, String str) {
        commandPacket.writeBytes(ByteUtils.hexToBytes(str));
    }

    public static void writePairedText(CommandPacket commandPacket, String str, String str2) {
        byte[] bArr = new byte[21];
        // Each string must encode to at least ten bytes or arraycopy throws; bytes past ten are
        // dropped.
        System.arraycopy(str.getBytes(), 0, bArr, 0, 10);
        // the two 10-byte texts are separated by a space
        bArr[10] = 32;
        System.arraycopy(str2.getBytes(), 0, bArr, 11, 10);
        commandPacket.writeBytes(bArr);
    }

    public static void writeRawText(CommandPacket commandPacket, String str) {
        commandPacket.writeBytes(str.getBytes());
    }

    public static void writeEncodedConcat(CommandPacket commandPacket, String str, String str2) {
        commandPacket.writeBytes(ByteUtils.hexToBytes(str + str2));
    }

    public static void writeTextWithFlag(CommandPacket commandPacket, String str) {
        byte[] bArr = new byte[12];
        // Copies as many bytes as the string has characters, so text must be at most ten
        // characters for the suffix to survive, and unused positions before it stay zero.
        System.arraycopy(str.getBytes(), 0, bArr, 0, str.length());
        // followed by " 1"
        bArr[10] = 32;
        bArr[11] = 49;
        commandPacket.writeBytes(bArr);
    }
}
