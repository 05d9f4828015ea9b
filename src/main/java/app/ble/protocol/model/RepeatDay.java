/*
 * Days become bits by declaration order: MONDAY is 1, FRIDAY 16 and SUNDAY 64.
 */
package app.ble.protocol.model;

public enum RepeatDay {
    MONDAY,
    TUESDAY,
    WEDNESDAY,
    THURSDAY,
    FRIDAY,
    SATURDAY,
    SUNDAY;

    public int getMask() {
        return 1 << ordinal();
    }
}
