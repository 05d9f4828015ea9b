/*
 * Decodes schedule data received from the device. A mask byte becomes a list of weekdays or repeat
 * days, and a byte array becomes time slots.
 */
package app.ble.protocol.command;

import java.util.ArrayList;
import java.util.List;

import app.ble.protocol.model.RepeatDay;
import app.ble.protocol.model.TimeSlot;
import app.ble.protocol.model.TimeUtils;
import app.ble.protocol.model.Weekday;

public class ScheduleParser {

    /**
     * Keeps every Weekday whose mask shares a bit with b, in Weekday.values() order; a zero byte
     * gives an empty list.
     */
    public static List<Weekday> weekdaysOf(byte b) {
        List<Weekday> arrayList = new ArrayList<>();
        for (Weekday next : Weekday.values()) {
            if ((next.getMask() & b) != 0) {
                arrayList.add(next);
            }
        }
        return arrayList;
    }

    public static List<TimeSlot> parseTimeSlots(byte[] bArr) {
        List<TimeSlot> arrayList = new ArrayList<>();
        if (bArr != null && bArr.length != 0) {
            // Byte 0 is skipped; a null or empty array gives an empty list.
            int i = 1;
            // each entry is three bytes following the leading byte
            while (i < bArr.length) {
                TimeSlot timeSlot = new TimeSlot();
                int i2 = i + 1;
                timeSlot.setHour(TimeUtils.fromBcd(bArr[i]));
                int i3 = i2 + 1;
                // Bytes are signed, so values from 0x80 become negative; for example 0x01 and 0x1E
                // give 60 + 30 = 90 minutes.
                timeSlot.setMinutes((bArr[i2] * 60) + bArr[i3]);
                arrayList.add(timeSlot);
                i = i3 + 1;
            }
        }
        return arrayList;
    }

    public static List<RepeatDay> parseRepeatDays(byte[] bArr) {
        List<RepeatDay> arrayList = new ArrayList<>();
        if (bArr != null && bArr.length != 0) {
            // Only byte 1 is read; a one-byte array throws ArrayIndexOutOfBoundsException.
            byte b2 = bArr[1];
            for (RepeatDay next : RepeatDay.values()) {
                if ((next.getMask() & b2) != 0) {
                    arrayList.add(next);
                }
            }
        }
        return arrayList;
    }
}
