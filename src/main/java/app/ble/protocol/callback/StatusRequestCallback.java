/*
 * TextCallback with no extra members; onSuccess(String) gets the reply text.
 */
package app.ble.protocol.callback;

public interface StatusRequestCallback extends TextCallback {
}
