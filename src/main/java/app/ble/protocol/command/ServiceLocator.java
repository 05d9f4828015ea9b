/*
 * Holds the one pending request: its type, which also heads every outgoing packet, and the
 * callback its reply goes to. Requests are admitted through isBlocked or isBlockedWithFlag, which
 * refuse them while BleManager is busy. BleManager's notifications then arrive at onResponse,
 * which picks the callback method by the callback's interface, and notifyOne ends a request
 * without a reply. One session listener and one scan listener are kept alongside.
 */
package app.ble.protocol.command;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

import app.ble.protocol.callback.CommandListener;
import app.ble.protocol.callback.ListenerCallback;
import app.ble.protocol.callback.LockCallback;
import app.ble.protocol.callback.ReplySink;
import app.ble.protocol.callback.ResultCallback;
import app.ble.protocol.callback.TextCallback;
import app.ble.protocol.model.Attribute;
import app.ble.protocol.model.ErrorCode;
import app.ble.protocol.model.StatusEvent;
import app.ble.protocol.response.CommandResponse;

/**
 * The one command registry: the current request type and its callback, the session listener and
 * the scan listener.
 */
public class ServiceLocator {
    private static final ServiceLocator INSTANCE = new ServiceLocator();

    /**
     * This is -1 until the first request; CommandPacket writes it as the byte 0xFF.
     */
    private int currentType = -1;
    private ResultCallback callback;
    /**
     * False from admission until a reply or notifyOne arrives.
     */
    private boolean ready;
    private CommandListener listener;
    private ListenerCallback listenerCallback;

    public static ServiceLocator get() {
        return INSTANCE;
    }

    /**
     * Returns the same instance as get().
     */
    public static ServiceLocator getCommands() {
        return INSTANCE;
    }

    public boolean isBlocked(int type, ResultCallback callback) {
        return isBlockedWithFlag(type, callback, false);
    }

    /**
     * While a reply is awaited only a cacheable command goes through; any other gets LOCK_IS_BUSY.
     */
    public boolean isBlockedWithFlag(int type, ResultCallback callback, boolean cacheable) {
        if (BleManager.getInstance().isBusy() && !cacheable) {
            callback.onError(ErrorCode.LOCK_IS_BUSY);
            return true;
        }
        // Only one request is pending at a time: admitting one replaces the type and callback held
        // before it.
        setPending(type, callback);
        return false;
    }

    public void setPending(int type, ResultCallback callback) {
        this.currentType = type;
        this.callback = callback;
        this.ready = false;
    }

    public int getCurrentType() {
        return currentType;
    }

    public ResultCallback getCallback() {
        return callback;
    }

    public boolean isReady() {
        return ready;
    }

    public void register(CommandListener listener) {
        this.listener = listener;
    }

    public CommandListener getListener() {
        return listener;
    }

    public void addListener(ListenerCallback listenerCallback) {
        this.listenerCallback = listenerCallback;
    }

    public void removeListener() {
        this.listenerCallback = null;
    }

    public ListenerCallback getListenerCallback() {
        return listenerCallback;
    }

    /**
     * Ends the current command; only a LockCallback hears of it.
     */
    public void notifyOne() {
        ready = true;
        // TextCallback and ReplySink callbacks are not told here.
        if (callback instanceof LockCallback) {
            ((LockCallback) callback).onSuccess();
        }
    }

    public void onResponse(CommandResponse response) {
        // The timeout is cancelled and ready is set before the callback check, so a reply with no
        // callback still ends the wait.
        LockSession.getInstance().cancelTimeout();
        ready = true;
        if (callback == null) {
            return;
        }
        byte[] data = response.getData();
        // A failed reply becomes LOCK_OPERATE_FAILED whatever the callback type. Otherwise a
        // callback implementing several interfaces gets only the first match, in the order
        // ReplySink, TextCallback, LockCallback; a ReplySink reply needs at least two data bytes.
        if (!response.isSuccess()) {
            callback.onError(ErrorCode.LOCK_OPERATE_FAILED);
        } else if (callback instanceof ReplySink) {
            ((ReplySink) callback).onStatus(new StatusEvent(data[0], data[1], -1, -1L));
        } else if (callback instanceof TextCallback) {
            ((TextCallback) callback).onSuccess(replyText(response, data));
        } else if (callback instanceof LockCallback) {
            ((LockCallback) callback).onSuccess();
        }
    }

    private String replyText(CommandResponse response, byte[] data) {
        if (currentType == 2) {
            // Type 2: the first eight bytes are a big-endian long and the rest is UTF-8 text. A
            // 12-byte reply gives that long plus a 4-byte name, and the lockData is built with the
            // reply's address.
            long features = ByteBuffer.wrap(data).getLong();
            String name = new String(data, 8, data.length - 8, StandardCharsets.UTF_8);
            return AttributeParser.toLockData(new Attribute(response.getAddress(), features, name));
        }
        // Type 5 replies are not decoded; the lockData comes from LockSession's current frame.
        if (currentType == 5) {
            return AttributeParser.toLockData(LockSession.getInstance().getFrame().getAttribute());
        }
        // Every other type returns the data as UTF-8 text.
        return new String(data, StandardCharsets.UTF_8);
    }
}
