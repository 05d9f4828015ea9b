package app.ble.protocol.model;

/**
 * Hour and minutes of one slot as uploadTimeSlots takes them, for example 8 and 30.
 */
public class TimeSlot {
    public int hour;
    public int minutes;

    public void setHour(int hour) {
        this.hour = hour;
    }

    public void setMinutes(int minutes) {
        this.minutes = minutes;
    }
}
