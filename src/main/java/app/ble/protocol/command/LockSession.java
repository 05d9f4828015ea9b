/*
 * Singleton listener that turns each received command into the next outgoing request and routes
 * failures to the current result callback. ServiceLocator holds the shared state: the current
 * request type, the callback, and whether it is ready. The Frame set by callers supplies the
 * arguments for most types. onCommand arms a 500 ms timeout and then, chosen by the current type,
 * calls one BleCommands method. onError either passes the error to the callback or, once, rebinds
 * the stored device and re-queues the request through sendPending.
 */
package app.ble.protocol.command;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import app.ble.protocol.callback.CommandListener;
import app.ble.protocol.callback.LockCallback;
import app.ble.protocol.callback.ReplySink;
import app.ble.protocol.callback.ResultCallback;
import app.ble.protocol.model.ErrorCode;
import app.ble.protocol.model.Frame;
import app.ble.protocol.model.StatusEvent;
import app.ble.protocol.response.CommandResponse;
import app.ble.protocol.response.ReceivedCommand;
import app.ble.protocol.util.Logger;

public class LockSession implements CommandListener {
    /**
     * Built with the no-argument constructor, so it runs tasks on the Looper of the thread that
     * first calls getInstance.
     */
    public Handler handler = new Handler();
    // reports a data format error unless cancelled before it runs
    public Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            ResultCallback callback = ServiceLocator.get().getCallback();
            if (callback != null) {
                callback.onError(ErrorCode.DATA_FORMAT_ERROR);
            }
        }
    };
    /**
     * Receives every outgoing request that onCommand selects.
     */
    public BleCommands commandHandler = new BleCommands();
    /**
     * Set by bindDevice and cleared by sendPending; while non-empty, onError may re-queue a failed
     * request once.
     */
    public String deviceId;
    /**
     * Arguments for the pending request; every case except types 2 and 20 reads it, so it must be
     * set before the command arrives.
     */
    public Frame frame = null;

    public LockSession() {
    }

    /**
     * Holder idiom: INSTANCE is created only when get is first called, and class initialization
     * makes that creation happen once.
     */
    public static class SingletonHolder {
        public static final LockSession INSTANCE = new LockSession();

        public static LockSession get() {
            return INSTANCE;
        }
    }

    public static LockSession getInstance() {
        return SingletonHolder.get();
    }

    /**
     * Static accessor used by the anonymous Runnable in reportStatusEvent to read the frame when
     * the Runnable runs rather than when it is posted.
     */
    public static Frame frameOf(LockSession lockSession) {
        return lockSession.frame;
    }

    public void connect(ConnectCommand connectCommand) {
        // Registers this listener with ServiceLocator before asking BleManager to connect.
        ServiceLocator.get().register(this);
        BleManager.getInstance().connect(connectCommand);
    }

    public void setFrame(Frame frame) {
        this.frame = frame;
    }

    public void bindDevice(String deviceId) {
        // Stores the id first so that a later onError can rebind the same device.
        this.deviceId = deviceId;
        ServiceLocator.get().register(this);
        BleManager.getInstance().bind(deviceId);
    }

    public Frame getFrame() {
        return this.frame;
    }

    public boolean checkDevice(String deviceId) {
        return BleManager.getInstance().checkDevice(deviceId);
    }

    /**
     * Removes a pending timeoutTask; if it is not called within 500 ms of startTimeout, the
     * callback receives DATA_FORMAT_ERROR.
     */
    public void cancelTimeout() {
        this.handler.removeCallbacks(this.timeoutTask);
    }

    public final boolean isRetryable() {
        // True only when a frame exists, the current type is 4, and the frame code is 1, 2, 4 or
        // 8; in every other case it is false.
        if (this.frame == null || ServiceLocator.get().getCurrentType() != 4) {
            return false;
        }
        int code = this.frame.getCode();
        return code == 1 || code == 2 || code == 4 || code == 8;
    }

    public final void reportStatusEvent() {
        // Posted to the main Looper so the callback runs on the UI thread whatever thread
        // delivered the command.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                ResultCallback callback = ServiceLocator.get().getCallback();
                // The frame is read again inside the Runnable and may have become null since
                // posting; the callback must implement ReplySink or the cast throws
                // ClassCastException.
                if (callback != null && LockSession.frameOf(LockSession.this) != null) {
                    ((ReplySink) callback).onStatus(new StatusEvent(LockSession.frameOf(LockSession.this).getCode(), -1, -1, -1L));
                }
            }
        });
    }

    public final void startTimeout() {
        // Each call posts the task again, so two starts without a cancel can report the error
        // twice.
        this.handler.postDelayed(this.timeoutTask, 500);
    }

    @Override
    public void onError(ErrorCode errorCode) {
        // Acts only while ServiceLocator reports not ready; otherwise the error is dropped here.
        if (!ServiceLocator.get().isReady()) {
            int currentType = ServiceLocator.get().getCurrentType();
            if (currentType == -1) {
                Logger.log("unknown type");
                return;
            }
            ResultCallback callback = ServiceLocator.get().getCallback();
            if (callback != null) {
                // The error reaches the callback directly when no device id is stored, when the
                // error is BLE_SERVER_NOT_INIT, or when isRetryable holds. In any other case the
                // request is re-queued: for example, a first failure after bindDevice("x") goes to
                // sendPending, which clears the id, so a second failure is reported.
                if (TextUtils.isEmpty(this.deviceId) || errorCode == ErrorCode.BLE_SERVER_NOT_INIT || isRetryable()) {
                    callback.onError(errorCode);
                } else {
                    sendPending(currentType, callback);
                }
            }
        }
    }

    @Override
    public void onCommand(ReceivedCommand received) {
        int currentType = ServiceLocator.get().getCurrentType();
        // Type 53 needs no outgoing request and only reports success on the main thread; the
        // callback must implement LockCallback.
        if (currentType == 53) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    ResultCallback callback = ServiceLocator.get().getCallback();
                    if (callback != null) {
                        ((LockCallback) callback).onSuccess();
                    }
                }
            });
        } else if (currentType == -1) {
            Logger.log("unknown type");
        } else {
            // The timeout is armed before dispatch for every type except 53 and -1, including
            // types that have no case below and therefore send nothing.
            startTimeout();
            // Types 2 and 20 do not read the frame, so they may run without one; any other type
            // with a null frame is dropped.
            if (this.frame != null || currentType == 2 || currentType == 20) {
                switch (currentType) {
                    case 2:
                        // Here the received command must be a ConnectCommand or the cast throws.
                        this.commandHandler.onConnect((ConnectCommand) received);
                        return;
                    case 3:
                        this.commandHandler.sendRaw(this.frame.getAttribute());
                        return;
                    case 4:
                        this.commandHandler.dispatchCommand(this.frame.getCode(), this.frame.getAttribute());
                        // After a type 4 dispatch whose frame code is 1, 2, 4 or 8, a StatusEvent
                        // carrying that code is also posted.
                        if (isRetryable()) {
                            reportStatusEvent();
                            return;
                        }
                        return;
                    case 5:
                        this.commandHandler.sendLegacy(this.frame.getAttribute());
                        return;
                    case 6:
                        this.commandHandler.sendStatusOne(this.frame.getAttribute());
                        return;
                    case 7:
                        this.commandHandler.sendEnabledFlag(this.frame.getFlag(), this.frame.getAttribute());
                        return;
                    case 8:
                        this.commandHandler.sendEnable(this.frame.getAttribute());
                        return;
                    case 9:
                        this.commandHandler.sendBoolPair(this.frame.getFlag(), this.frame.getAttribute());
                        return;
                    case 10:
                        this.commandHandler.sendStart(this.frame.getAttribute());
                        return;
                    case 11:
                        this.commandHandler.sendBoolMode(this.frame.getFlag(), this.frame.getAttribute());
                        return;
                    case 12:
                        this.commandHandler.sendServiceInfo(this.frame.getService(), this.frame.getAttribute());
                        return;
                    case 13:
                        this.commandHandler.sendServiceInfoOp(this.frame.getService(), this.frame.getAttribute());
                        return;
                    case 14:
                        this.commandHandler.sendEmpty(this.frame.getAttribute());
                        return;
                    case 15:
                        this.commandHandler.sendQuery59(this.frame.getAttribute());
                        return;
                    case 16:
                        this.commandHandler.sendLongValue(this.frame.getLong(), this.frame.getAttribute());
                        return;
                    case 17:
                        this.commandHandler.sendQuery18(this.frame.getAttribute());
                        return;
                    case 18:
                        this.commandHandler.applyMode(this.frame.getIntValue(), this.frame.getAttribute());
                        return;
                    case 19:
                        this.commandHandler.sendQuery49(this.frame.getAttribute());
                        return;
                    case 20:
                        this.commandHandler.notifyOne();
                        return;
                    case 21:
                        this.commandHandler.sendQuery27(this.frame.getAttribute());
                        return;
                    case 22:
                        this.commandHandler.sendNamedCode(this.frame.getText(), this.frame.getIndex(), this.frame.getAttribute());
                        return;
                    case 23:
                        this.commandHandler.sendQuery55(this.frame.getAttribute());
                        return;
                    case 24:
                        this.commandHandler.sendNamedTimed(this.frame.getKey(), this.frame.getStartTime(), this.frame.getEndTime(), this.frame.getAttribute());
                        return;
                    case 25:
                        this.commandHandler.sendQuery54(this.frame.getAttribute());
                        return;
                    case 26:
                        this.commandHandler.sendLockMode(this.frame.getCount(), this.frame.getAttribute());
                        return;
                    case 27:
                        this.commandHandler.sendNamedPair(this.frame.getKey(), this.frame.getName(), this.frame.getStartTime(), this.frame.getEndTime(), this.frame.getAttribute());
                        return;
                    case 28:
                        this.commandHandler.sendNamedValue(this.frame.getKey(), this.frame.getAttribute());
                        return;
                    case 29:
                        this.commandHandler.sendCodeOnly(this.frame.getAttribute());
                        return;
                    case 30:
                        this.commandHandler.sendQuery47(this.frame.getAttribute());
                        return;
                    case 31:
                        this.commandHandler.sendQuery45(this.frame.getAttribute());
                        return;
                    case 32:
                        this.commandHandler.sendString(this.frame.getName(), this.frame.getAttribute());
                        return;
                    case 33:
                        this.commandHandler.sendQuery57(this.frame.getAttribute());
                        return;
                    case 34:
                    // Types 34 and 60 share the same request, as do 36 and 61 below.
                    case 60:
                        this.commandHandler.sendRange(this.frame.getRange(), this.frame.getAttribute());
                        return;
                    case 35:
                        this.commandHandler.sendRangeTime(this.frame.getRange(), this.frame.getTime(), this.frame.getAttribute());
                        return;
                    case 36:
                    case 61:
                        this.commandHandler.sendRangeOp(this.frame.getRange(), this.frame.getAttribute());
                        return;
                    case 37:
                        this.commandHandler.sendRangeTimeOp(this.frame.getRange(), this.frame.getTime(), this.frame.getAttribute());
                        return;
                    case 38:
                        this.commandHandler.sendQuery28(this.frame.getAttribute());
                        return;
                    case 39:
                        this.commandHandler.sendLongFlag(this.frame.getTime(), this.frame.getAttribute());
                        return;
                    case 40:
                        this.commandHandler.sendSimple(this.frame.getAttribute());
                        return;
                    case 41:
                        this.commandHandler.sendQuery46(this.frame.getAttribute());
                        return;
                    case 42:
                        this.commandHandler.sendLongOp(this.frame.getTime(), this.frame.getAttribute());
                        return;
                    case 43:
                        this.commandHandler.sendQuery37(this.frame.getAttribute());
                        return;
                    case 44:
                        // The long from getTime is cast to int, so only its low 32 bits are
                        // passed.
                        this.commandHandler.sendNamedRange(this.frame.getName(), (int) this.frame.getTime(), this.frame.getStartTime(), this.frame.getEndTime(), this.frame.getAttribute());
                        return;
                    case 45:
                        this.commandHandler.sendStatusQuery(this.frame.getAttribute());
                        return;
                    case 46:
                        this.commandHandler.sendFlagged(this.frame.getTag(), this.frame.getTagFlag(), this.frame.getAttribute());
                        return;
                    case 47:
                        // The received command must be a CommandResponse; it is forwarded together
                        // with the current frame.
                        Bootstrap.forwardToPacketSender((CommandResponse) received, this.frame);
                        return;
                    case 48:
                        this.commandHandler.sendQuery63(this.frame.getAttribute());
                        return;
                    case 49:
                        this.commandHandler.sendBoolFlag(this.frame.getFlag(), this.frame.getAttribute());
                        return;
                    case 50:
                        this.commandHandler.sendQuery64(this.frame.getAttribute());
                        return;
                    case 51:
                        this.commandHandler.sendIntPairFlag(this.frame.getPairValue(), this.frame.getAttribute());
                        return;
                    case 52:
                        this.commandHandler.sendAddress(this.frame.getAddress(), this.frame.getAttribute());
                        return;
                    case 54:
                        // Type 54 sets a flag whose kind comes from the frame. LOCK_SOUND sends
                        // the inverted flag, while the channel kinds share sendChannelFlag. A null
                        // flag type makes the enum switch throw NullPointerException.
                        switch (this.frame.getFlagType()) {
                            case LOCK_SOUND:
                                this.commandHandler.sendEnabledFlag(!this.frame.getFlag(), this.frame.getAttribute());
                                return;
                            case PASSCODE_VISIBLE:
                                this.commandHandler.sendBoolMode(this.frame.getFlag(), this.frame.getAttribute());
                                return;
                            case LOCK_FREEZE:
                                this.commandHandler.sendBoolFlag(this.frame.getFlag(), this.frame.getAttribute());
                                return;
                            case PRIVACY_LOCK:
                            case TAMPER_ALERT:
                            case RESET_BUTTON:
                                this.commandHandler.sendChannelFlag(this.frame.getFlagType(), this.frame.getFlag(), this.frame.getAttribute());
                                return;
                            default:
                                return;
                        }
                    case 55:
                        // Type 55 reads back the same flag kinds that type 54 sets, each through
                        // its own query.
                        switch (this.frame.getFlagType()) {
                            case LOCK_SOUND:
                                this.commandHandler.sendStatusOne(this.frame.getAttribute());
                                return;
                            case PASSCODE_VISIBLE:
                                this.commandHandler.sendStart(this.frame.getAttribute());
                                return;
                            case LOCK_FREEZE:
                                this.commandHandler.sendQuery63(this.frame.getAttribute());
                                return;
                            case PRIVACY_LOCK:
                            case TAMPER_ALERT:
                            case RESET_BUTTON:
                                this.commandHandler.sendChannel(this.frame.getFlagType(), this.frame.getAttribute());
                                return;
                            default:
                                return;
                        }
                    case 56:
                        this.commandHandler.sendDeviceAddress(this.frame.getAddress(), this.frame.getAttribute());
                        return;
                    case 57:
                        this.commandHandler.sendAddressFlagged(this.frame.getAddress(), this.frame.getAttribute());
                        return;
                    case 58:
                        this.commandHandler.sendAddressOnly(this.frame.getAddress(), this.frame.getAttribute());
                        return;
                    case 59:
                        this.commandHandler.sendQuery38(this.frame.getAttribute());
                        return;
                    case 62:
                        this.commandHandler.sendDataItem(this.frame.getDataItem(), this.frame.getAttribute());
                        return;
                    case 63:
                        this.commandHandler.sendQuery73(this.frame.getAttribute());
                        return;
                    case 64:
                        this.commandHandler.sendDataItemOp(this.frame.getDataItem(), this.frame.getAttribute());
                        return;
                    case 65:
                        this.commandHandler.sendQuery75(this.frame.getAttribute());
                        return;
                    case 67:
                        this.commandHandler.sendLongSimple(this.frame.getTime(), this.frame.getAttribute());
                        return;
                    case 68:
                        this.commandHandler.sendTimestampList(this.frame.getItems(), this.frame.getLong(), this.frame.getAttribute());
                        return;
                    case 69:
                        this.commandHandler.sendSetting(this.frame.getValue(), this.frame.getAttribute());
                        return;
                    case 70:
                        this.commandHandler.sendQuery70(this.frame.getAttribute());
                        return;
                    case 71:
                        this.commandHandler.sendRequest(this.frame.getRequestValue(), this.frame.getAttribute());
                        return;
                    default:
                        return;
                }
            }
        }
    }

    public void stop() {
        // Only disconnects; it does not cancel a pending timeout or clear the frame or the device
        // id.
        BleManager.getInstance().disconnect();
    }

    // rebinds the stored device and queues the failed request again
    public final void sendPending(int type, ResultCallback callback) {
        // Calling bindDevice registers the listener again and stores deviceId, which is then
        // cleared below so that the next failure is reported rather than re-queued.
        bindDevice(this.deviceId);
        ServiceLocator.get().setPending(type, callback);
        this.deviceId = "";
    }
}
