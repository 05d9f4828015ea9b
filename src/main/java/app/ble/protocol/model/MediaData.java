/*
 * Wraps a byte array for sendMedia and keeps the caller's array itself.
 */
package app.ble.protocol.model;

public class MediaData {
    public byte[] data;

    public MediaData(byte[] data) {
        this.data = data;
    }
}
