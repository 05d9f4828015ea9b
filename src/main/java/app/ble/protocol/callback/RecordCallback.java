/*
 * TextCallback with no members of its own; its success carries one String.
 */
package app.ble.protocol.callback;

public interface RecordCallback extends TextCallback {
}
