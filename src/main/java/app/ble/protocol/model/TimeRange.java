/*
 * Immutable time window with a type code.
 */
package app.ble.protocol.model;

public class TimeRange {
    public final int type;
    public final long start;
    public final long end;

    public TimeRange(int type, long start, long end) {
        this.type = type;
        this.start = start;
        this.end = end;
    }

    public int getType() {
        return type;
    }

    /**
     * The start must be strictly earlier: start 1000 with end 1000 is invalid, and sendBatch
     * refuses it as a format error.
     */
    public boolean isValid() {
        return start < end;
    }
}
