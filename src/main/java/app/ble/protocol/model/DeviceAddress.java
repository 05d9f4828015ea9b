/*
 * Public fields carry the message payload, and only text has a setter.
 */
package app.ble.protocol.model;

/**
 * Payload of the message commands: raw bytes, text, a time of day, a weekday mask or media.
 */
public class DeviceAddress {
    public int type;
    public byte[] payload;
    public String text;
    /**
     * The tests put an HH:mm:ss time here for sendMessage, and "08:30" is refused as a format
     * error.
     */
    public String encoded;
    public int hour;
    public int minute;
    public int second;
    public int weekdayMask;
    public MediaData media;

    public void setText(String text) {
        this.text = text;
    }
}
