/*
 * Hour, minute and second that ByteUtils.parseTime fills from an HH:mm:ss string.
 */
package app.ble.protocol.model;

public class TimeParts {
    public int hour;
    public int minute;
    public int second;
}
