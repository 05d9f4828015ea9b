/*
 * Success carries text: the reply as UTF-8, or a lockData for request types 2 and 5.
 */
package app.ble.protocol.callback;

public interface TextCallback extends ResultCallback {
    void onSuccess(String text);
}
