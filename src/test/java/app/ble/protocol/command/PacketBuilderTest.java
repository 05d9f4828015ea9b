/*
 * Drives each command writer on a fresh CommandPacket and compares the payload bytes, decrypting
 * first for the keyed writers. One test sends real commands to a connected LockStandIn and reads
 * back what it received. The last test feeds ScheduleParser hand-built masks and slot bytes. Each
 * expected array is the layout contract the writers must keep.
 */
package app.ble.protocol.command;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import app.ble.protocol.model.Attribute;
import app.ble.protocol.model.RepeatDay;
import app.ble.protocol.model.TimeSlot;
import app.ble.protocol.model.Weekday;
import lockstub.LockStandIn;

/**
 * The packet builders' byte layouts and ScheduleParser's masks and minutes.
 */
@RunWith(RobolectricTestRunner.class)
public class PacketBuilderTest {
    /**
     * These are 16 ASCII bytes, so the key is AES-128. The same key is given to the keyed writers
     * and to decrypt, so any change must be made in both places.
     */
    private static final byte[] KEY = "0123456789abcdef".getBytes();
    /**
     * The value -1 is the byte 0xFF, which the digit layouts use as filler after the last digit.
     */
    private static final byte F = -1;

    /**
     * Reverses the keyed writers' encryption with AES/ECB/PKCS5Padding. doFinal strips the
     * padding, so the lengths compared are plaintext lengths. A wrong key or bad padding throws,
     * which fails the test.
     */
    private static byte[] decrypt(byte[] data) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY, "AES"));
        return cipher.doFinal(data);
    }

    /**
     * Drops byte 0 of the built packet. The sent packets show that byte 0 is the command type
     * given to the constructor, so the assertions cover only the payload.
     */
    private static byte[] built(CommandPacket packet) {
        byte[] bytes = packet.build();
        return Arrays.copyOfRange(bytes, 1, bytes.length);
    }

    @Test
    public void sendersReachTheConnectedLock() throws Exception {
        BluetoothAdapter.getDefaultAdapter().enable();
        LockFacade.getInstance().startService(RuntimeEnvironment.getApplication());
        LockStandIn lock = new LockStandIn("C4:7E:11:20:3A:01", "Front door");
        LockFacade.getInstance().unlock(AttributeParser.toLockData(new Attribute(lock.address, -1L, lock.name)), lock.address, new LockFacadeTest.Results());
        shadowOf(Looper.getMainLooper()).idle();

        String digits = "123456789012345678901234567890";
        // These are 32 digits with 0x1012C (65836). The test expects 34 bytes starting 70, 73, 1,
        // 2 and ending 0x00 0x01 0x2C, which is 300, the low 16 bits. The 0x10000 bit does not
        // appear in the last three bytes.
        CommandBuilder.sendDigitsCommand(70, digits + "99", 0x1012C);
        byte[] sent = lock.received.get(1);
        assertArrayEquals(new byte[]{70, 73, 1, 2}, Arrays.copyOf(sent, 4));
        assertEquals(34, sent.length);
        assertArrayEquals(new byte[]{0, 0x01, 0x2C}, Arrays.copyOfRange(sent, 31, 34));

        byte[] key28 = new byte[30];
        key28[27] = 9;
        // Only the header 71, 73 goes out in the clear. The decrypted rest is 30 bytes: byte 27
        // still holds key28's 9, followed by 300 low byte first (0x2C, 0x01).
        KeyedCommandBuilder.sendKeyedCommand(71, key28, 300, KEY);
        sent = lock.received.get(2);
        assertArrayEquals(new byte[]{71, 73}, Arrays.copyOf(sent, 2));
        byte[] plain = decrypt(Arrays.copyOfRange(sent, 2, sent.length));
        assertEquals(30, plain.length);
        assertArrayEquals(new byte[]{9, 0x2C, 0x01}, Arrays.copyOfRange(plain, 27, 30));

        TextCommandBuilder.sendSimpleCommand(72);
        assertArrayEquals(new byte[]{72, 87}, lock.received.get(3));
        LockFacade.getInstance().clearAll();
    }

    @Test
    public void digitWritersAlignAndFill() {
        CommandPacket packet = new CommandPacket(1);
        // "1234" gives 1, 2, 3, 4 followed by six 0xFF, for a fixed 10 bytes. The Alt writer with
        // ten digits fills the whole field and needs no filler.
        CommandBuilder.writeFixedDigits(packet, "1234");
        assertArrayEquals(new byte[]{1, 2, 3, 4, F, F, F, F, F, F}, built(packet));
        packet = new CommandPacket(1);
        CommandBuilder.writeFixedDigitsAlt(packet, "9876543210");
        assertArrayEquals(new byte[]{9, 8, 7, 6, 5, 4, 3, 2, 1, 0}, built(packet));
        packet = new CommandPacket(1);
        // Digits are right-aligned in 10 bytes, padded on the left with zeros. The number follows
        // in 3 bytes as 0x01 0x11 0x70, which is 70000, so the 0x7000000 bits above 24 are
        // dropped.
        CommandBuilder.writeTimedDigits(packet, "123", 70000 | 0x7000000);
        assertArrayEquals(new byte[]{0, 0, 0, 0, 0, 0, 0, 1, 2, 3, 0x01, 0x11, 0x70}, built(packet));
        packet = new CommandPacket(1);
        // "12" is right-aligned in 10 bytes, and 300 follows as four big-endian bytes: 0, 0, 1,
        // 0x2C.
        CommandBuilder.writeNumberPair(packet, "12", "300");
        assertArrayEquals(new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 1, 2, 0, 0, 1, 0x2C}, built(packet));
        packet = new CommandPacket(1);
        // Both strings are read as hex pairs. The second contributes only its first five pairs, so
        // 0x0B is cut off, and 5 follows in 3 bytes.
        CommandBuilder.writeCombinedDigits(packet, "0102030405", "060708090A0B", 5);
        assertArrayEquals(new byte[]{1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 0, 0, 5}, built(packet));
        packet = new CommandPacket(1);
        CommandBuilder.writeIntValue(packet, "300");
        // 300 is written as four big-endian bytes plus one trailing zero.
        assertArrayEquals(new byte[]{0, 0, 1, 0x2C, 0}, built(packet));
        packet = new CommandPacket(1);
        // Hex pairs are decoded regardless of case, so "0a" gives 10 and "FF" gives 0xFF.
        CommandBuilder.writeEncodedText(packet, "0aFF");
        assertArrayEquals(new byte[]{10, F}, built(packet));
    }

    @Test
    public void textWritersLayOutTheirBytes() {
        CommandPacket packet = new CommandPacket(1);
        // The text is zero-padded to 10 bytes and then followed by a space and '1'.
        TextCommandBuilder.writeTextWithFlag(packet, "abc");
        assertArrayEquals(new byte[]{'a', 'b', 'c', 0, 0, 0, 0, 0, 0, 0, ' ', '1'}, built(packet));
        packet = new CommandPacket(1);
        // The first text is cut to 10 characters, so "xyz" is lost, and a single space joins it to
        // the second.
        TextCommandBuilder.writePairedText(packet, "0123456789xyz", "abcdefghij");
        assertEquals("0123456789 abcdefghij", new String(built(packet)));
        packet = new CommandPacket(1);
        // Writers on one packet append in call order: "door" as ASCII, then "01" and "02" as hex,
        // then "7f".
        TextCommandBuilder.writeRawText(packet, "door");
        TextCommandBuilder.writeEncodedConcat(packet, "01", "02");
        TextCommandBuilder.writeEncodedText(packet, "7f");
        assertArrayEquals(new byte[]{'d', 'o', 'o', 'r', 1, 2, 0x7F}, built(packet));
    }

    /**
     * After decryption, every keyed writer must produce the same bytes as its plain counterpart.
     * The empty string and 0 arguments are the values under which the time writers match
     * writeTimedDigits and writeCombinedDigits.
     */
    @Test
    public void keyedWritersEncryptTheSameLayouts() throws Exception {
        CommandPacket packet = new CommandPacket(1);
        KeyedCommandBuilder.writeKeyedDigits(packet, "1234", KEY);
        assertArrayEquals(new byte[]{1, 2, 3, 4, F, F, F, F, F, F}, decrypt(built(packet)));
        packet = new CommandPacket(1);
        KeyedCommandBuilder.writeKeyedDigitsAlt(packet, "12", KEY);
        // With only two digits, the Alt layout also fills the remaining eight bytes with 0xFF.
        assertArrayEquals(new byte[]{1, 2, F, F, F, F, F, F, F, F}, decrypt(built(packet)));
        packet = new CommandPacket(1);
        KeyedCommandBuilder.writeKeyedTime(packet, "123", "", 70000 | 0x7000000, KEY, 0);
        assertArrayEquals(new byte[]{0, 0, 0, 0, 0, 0, 0, 1, 2, 3, 0x01, 0x11, 0x70}, decrypt(built(packet)));
        packet = new CommandPacket(1);
        KeyedCommandBuilder.writeKeyedTimeCombined(packet, "0102030405", "060708090A", "", 5, KEY, 0);
        assertArrayEquals(new byte[]{1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 0, 0, 5}, decrypt(built(packet)));
        packet = new CommandPacket(1);
        KeyedCommandBuilder.writeKeyedNumber(packet, "12", "300", KEY);
        assertArrayEquals(new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 1, 2, 0, 0, 1, 0x2C}, decrypt(built(packet)));
        packet = new CommandPacket(1);
        KeyedCommandBuilder.writeKeyedInt(packet, "300", KEY);
        assertArrayEquals(new byte[]{0, 0, 1, 0x2C, 0}, decrypt(built(packet)));
        packet = new CommandPacket(1);
        KeyedCommandBuilder.writeKeyedText(packet, "0aff", KEY);
        assertArrayEquals(new byte[]{10, F}, decrypt(built(packet)));
    }

    @Test
    public void scheduleParserReadsMasksAndMinutes() {
        // 0x05 sets bits 0 and 2, which gives MONDAY and WEDNESDAY, so bit 0 is Monday. A zero
        // mask gives an empty list.
        assertEquals(Arrays.asList(Weekday.MONDAY, Weekday.WEDNESDAY), ScheduleParser.weekdaysOf((byte) 0x05));
        assertTrue(ScheduleParser.weekdaysOf((byte) 0).isEmpty());
        // The first byte is the count (2), and each slot takes three bytes. The hour byte reads as
        // decimal digits, so 0x17 gives 17, not 23. minutes is 60 times the next byte plus the one
        // after: 1, 30 gives 90 and 0, 5 gives 5.
        java.util.List<TimeSlot> slots = ScheduleParser.parseTimeSlots(new byte[]{2, 0x08, 1, 30, 0x17, 0, 5});
        assertEquals(2, slots.size());
        assertEquals(8, slots.get(0).hour);
        assertEquals(90, slots.get(0).minutes);
        assertEquals(17, slots.get(1).hour);
        assertEquals(5, slots.get(1).minutes);
        assertTrue(ScheduleParser.parseTimeSlots(null).isEmpty());
        // Only the second byte's bits are expected to count. 0x41 sets bits 0 and 6, which gives
        // MONDAY and SUNDAY, and 0x7F in the first byte adds no days.
        assertEquals(Arrays.asList(RepeatDay.MONDAY, RepeatDay.SUNDAY), ScheduleParser.parseRepeatDays(new byte[]{0x7F, 0x41}));
        assertEquals(Collections.emptyList(), ScheduleParser.parseRepeatDays(new byte[0]));
    }
}
