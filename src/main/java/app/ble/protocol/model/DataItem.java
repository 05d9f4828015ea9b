/*
 * Weekday and time-slot lists that both start empty; each setter stores the caller's list itself,
 * not a copy.
 */
package app.ble.protocol.model;

import java.util.ArrayList;
import java.util.List;

public class DataItem {
    public List<Weekday> weekdays = new ArrayList<>();
    public List<TimeSlot> timeSlots = new ArrayList<>();

    public void setWeekdays(List<Weekday> weekdays) {
        this.weekdays = weekdays;
    }

    public void setTimeSlots(List<TimeSlot> timeSlots) {
        this.timeSlots = timeSlots;
    }
}
