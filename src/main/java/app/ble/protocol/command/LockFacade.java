/*
 * Turns app-level lock requests into protocol commands, with one public method per operation,
 * reached through one shared LockFacade. Nearly every method parses deviceName into an Attribute
 * and reports DATA_FORMAT_ERROR when that, or a required argument, is missing. It then asks the
 * commands object from ServiceLocator whether the command number is blocked, and for some
 * operations it checks device capability through checkLockSupported. If LockSession reports the
 * attribute's deviceKey as the session device, the method updates the session frame's attribute
 * and calls the matching store method at once. Otherwise it stores the arguments on a new Frame,
 * installs that as the session frame, and only then calls bindDevice or connect.
 */
package app.ble.protocol.command;

import android.content.Context;
import android.text.TextUtils;

import app.ble.protocol.callback.AlarmCallback;
import app.ble.protocol.callback.ChangeCodeCallback;
import app.ble.protocol.callback.ConfigCallback;
import app.ble.protocol.callback.DeviceCallback;
import app.ble.protocol.callback.EnabledCallback;
import app.ble.protocol.callback.EncodedCallback;
import app.ble.protocol.callback.FlagCallback;
import app.ble.protocol.callback.HistoryCallback;
import app.ble.protocol.callback.IncrementCallback;
import app.ble.protocol.callback.ItemCallback;
import app.ble.protocol.callback.LabelCallback;
import app.ble.protocol.callback.LockModeCallback;
import app.ble.protocol.callback.LockNowCallback;
import app.ble.protocol.callback.LockOptionCallback;
import app.ble.protocol.callback.ListenerCallback;
import app.ble.protocol.callback.MediaCallback;
import app.ble.protocol.callback.MessageCallback;
import app.ble.protocol.callback.ModeCallback;
import app.ble.protocol.callback.PolicyCallback;
import app.ble.protocol.callback.RangeCallback;
import app.ble.protocol.callback.RecordCallback;
import app.ble.protocol.callback.RecordsCallback;
import app.ble.protocol.callback.RefreshCallback;
import app.ble.protocol.callback.RegisterCallback;
import app.ble.protocol.callback.RemoveCallback;
import app.ble.protocol.callback.ReplySink;
import app.ble.protocol.callback.ResetCallback;
import app.ble.protocol.callback.ResultCallback;
import app.ble.protocol.callback.ScheduleCallback;
import app.ble.protocol.callback.SendBatchAltCallback;
import app.ble.protocol.callback.SendBatchCallback;
import app.ble.protocol.callback.SendIdsCallback;
import app.ble.protocol.callback.SettingsCallback;
import app.ble.protocol.callback.StatusCallback;
import app.ble.protocol.callback.StatusRequestCallback;
import app.ble.protocol.callback.TextCallback;
import app.ble.protocol.callback.TimeCallback;
import app.ble.protocol.callback.TimeSlotCallback;
import app.ble.protocol.callback.TimeoutCallback;
import app.ble.protocol.callback.TimestampCallback;
import app.ble.protocol.callback.UnlockCallback;
import app.ble.protocol.callback.ValueCallback;
import app.ble.protocol.callback.VerifyCallback;
import app.ble.protocol.model.Attribute;
import app.ble.protocol.model.ChannelInfo;
import app.ble.protocol.model.DataItem;
import app.ble.protocol.model.DeviceAddress;
import app.ble.protocol.model.ErrorCode;
import app.ble.protocol.model.Frame;
import app.ble.protocol.model.MediaData;
import app.ble.protocol.model.RepeatDay;
import app.ble.protocol.model.ServiceInfo;
import app.ble.protocol.model.TimeParts;
import app.ble.protocol.model.TimeRange;
import app.ble.protocol.model.TimeSlot;
import app.ble.protocol.model.Weekday;
import app.ble.protocol.util.ByteUtils;
import app.ble.protocol.util.CapabilityChecker;
import app.ble.protocol.util.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * Its methods keep no per-call state of their own. Apart from pendingFlags and store, everything
 * they read or write lives in LockSession and in the commands object from ServiceLocator. Each
 * request for a device not in session hands LockSession a fresh Frame through setFrame.
 */
public final class LockFacade {

    /**
     * One-shot flags read only by setState. When the parsed attribute's flags are 0 and this value
     * is non-zero, setState copies it onto the attribute and resets it to 0. Zero means nothing is
     * pending. Being public, it can be set from outside this class.
     */
    public int pendingFlags;
    /**
     * Sends the protocol commands when the device is already in session, and backs startService,
     * registerListener, startSync, stopSync and isReady. One store is created per LockFacade, so
     * every caller of getInstance shares the same store.
     */
    public BleCommands store = new BleCommands();

    /**
     * The constructor is public, so code can build extra instances, each with its own store and
     * pendingFlags. getInstance, by contrast, always returns the single object held by
     * InstanceHolder.
     */
    public LockFacade() {
    }

    /**
     * Every call returns the same object, InstanceHolder.instance, so state on it such as
     * pendingFlags is seen by all callers.
     */
    public static LockFacade getInstance() {
        return InstanceHolder.get();
    }

    /**
     * The time argument is the value actually sent. On a device in session it goes to
     * store.sendString, and otherwise it is stored as the new frame's name. Unlike
     * updateDeviceTime, an empty time is not rejected here.
     */
    public void addDevice(String time, String deviceName, String deviceKey, DeviceCallback callback) {
        Attribute attribute = AttributeParser.parseAttribute(deviceName);
        if (attribute == null) {
            // parseAttribute signals an unusable deviceName by returning null. The error goes to
            // this method's callback, and neither the block check nor the session is touched.
            callback.onError(ErrorCode.DATA_FORMAT_ERROR);
            return;
        }
        // Asks the shared commands object whether this command number may run now. On true the
        // method returns without sending or binding. What, if anything, reaches callback in that
        // case is up to isBlocked, which receives the callback.
        if (ServiceLocator.getCommands().isBlocked(32, callback)) {
            return;
        }
        //如果之前是这个分类下的设备
        // 直接发送命令
        if (LockSession.getInstance().checkDevice(attribute.deviceKey)) {
            // Only the attribute on the existing session frame is replaced. The arguments of this
            // call go straight to store instead of onto the frame.
            LockSession.getInstance().getFrame().setAttribute(attribute);
            // The command is sent immediately because LockSession already reports this deviceKey
            // as the session device.
            store.sendString(time, attribute);
        } else {
            //如果连接的不是这个分类下的设备
            Frame frame = new Frame();
            // This path records the request on a new frame instead of sending it, with time kept
            // as the frame's name.
            frame.setAttribute(attribute);
            frame.setName(time);
            // The frame is installed before bindDevice runs, so it is already the session frame
            // when binding starts.
            LockSession.getInstance().setFrame(frame);
            LockSession.getInstance().bindDevice(attribute.deviceKey);
        }
    }

    /**
     * An empty or null time gives DATA_FORMAT_ERROR. A non-numeric time such as "12a" passes that
     * check, and Long.valueOf then throws NumberFormatException out of this method. Example:
     * "1700" becomes 1700L, which is passed to sendRangeTimeOp or stored with frame.setTimeValue,
     * together with timeFormat.
     */
    public void updateDeviceTime(TimeRange timeFormat, String time, String deviceName, TimeCallback callback) {
        Attribute attribute = AttributeParser.parseAttribute(deviceName);
        if (attribute == null || TextUtils.isEmpty(time)) {
            callback.onError(ErrorCode.DATA_FORMAT_ERROR);
            return;
        }
        if (ServiceLocator.getCommands().isBlocked(37, callback)) {
            return;
        }
        //如果之前是这个分类下的设备
        // 直接发送命令
        if (LockSession.getInstance().checkDevice(attribute.deviceKey)) {
            LockSession.getInstance().getFrame().setAttribute(attribute);
            // Sends through sendRangeTimeOp. updateDeviceMode, given the same inputs, uses
            // sendRangeTime, so the two methods differ only in this call and in the command number
            // checked.
            store.sendRangeTimeOp(timeFormat, Long.valueOf(time), attribute);
        } else {
            //如果连接的不是这个分类下的设备
            Frame frame = new Frame();
            frame.setAttribute(attribute);
            frame.setRangeTimeValue(timeFormat);
            // The parsed number and the TimeRange are stored separately on the frame, as the time
            // value and the range time value.
            frame.setTimeValue(Long.valueOf(time));
            LockSession.getInstance().setFrame(frame);
            LockSession.getInstance().bindDevice(attribute.deviceKey);
        }
    }

    /**
     * Follows the same flow as updateDeviceTime, with mode in place of time. mode must be a
     * non-empty decimal string, because it is parsed with Long.valueOf. When the device is not in
     * session, the parsed value is stored as the frame's time value, not under any mode setter.
     */
    public void updateDeviceMode(TimeRange timeFormat, String mode, String deviceName, ModeCallback callback) {
        Attribute attribute = AttributeParser.parseAttribute(deviceName);
        if (attribute == null || TextUtils.isEmpty(mode)) {
            callback.onError(ErrorCode.DATA_FORMAT_ERROR);
            return;
        }
        if (ServiceLocator.getCommands().isBlocked(35, callback)) {
            return;
        }
        //如果之前是这个分类下的设备
        // 直接发送命令
        if (LockSession.getInstance().checkDevice(attribute.deviceKey)) {
            LockSession.getInstance().getFrame().setAttribute(attribute);
            store.sendRangeTime(timeFormat, Long.valueOf(mode), attribute);
        } else {
            //如果连接的不是这个分类下的设备
            Frame frame = new Frame();
            frame.setAttribute(attribute);
            frame.setRangeTimeValue(timeFormat);
            frame.setTimeValue(Long.valueOf(mode));
            LockSession.getInstance().setFrame(frame);
            LockSession.getInstance().bindDevice(attribute.deviceKey);
        }
    }

    /**
     * The only deviceName check here is the attribute parse. schedule and time are passed through
     * without empty checks, and start and end are passed through as longs without any ordering
     * check.
     */
    public void updateDeviceSchedule(String schedule, String time, long start, long end, String deviceName, String deviceKey, ScheduleCallback callback) {
        Attribute attribute = AttributeParser.parseAttribute(deviceName);
        if (attribute == null) {
            callback.onError(ErrorCode.DATA_FORMAT_ERROR);
            return;
        }
        if (ServiceLocator.getCommands().isBlocked(27, callback)) {
            return;
        }
        // The capability check comes after the block check. If the device lacks the capability,
        // checkLockSupported reports LOCK_IS_NOT_SUPPORT through the commands object's current
        // callback, and this method returns without touching the session.
        if (!checkLockSupported(attribute)) return;
        //如果之前是这个分类下的设备
        // 直接发送命令
        if (LockSession.getInstance().checkDevice(attribute.deviceKey)) {
            LockSession.getInstance().getFrame().setAttribute(attribute);
            // sendNamedPair receives the values in call order: schedule, time, start, end. The
            // other path maps the same values to itemId, name, rangeStart and rangeEnd.
            store.sendNamedPair(schedule, time, start, end, attribute);
        } else {
            //如果连接的不是这个分类下的设备
            Frame frame = new Frame();
            frame.setAttribute(attribute);
            frame.setRangeStart(start);
            frame.setRangeEnd(end);
            frame.setItemId(schedule);
            frame.setName(time);
            LockSession.getInstance().setFrame(frame);
            LockSession.getInstance().bindDevice(attribute.deviceKey);
        }
    }

    /**
     * Only forwards the Context to store.initContext. No state in this class changes.
     */
    public void startService(Context context) {
        store.initContext(context);
    }

    /**
     * Follows the same parse, block check and session pattern as the other requests. The only
     * difference is that the attribute's counter is raised by one before anything is sent.
     */
    public void incrementCounter(String deviceName, String deviceKey, IncrementCallback callback) {
        Attribute attribute = AttributeParser.parseAttribute(deviceName);
        if (attribute == null) {
            callback.onError(ErrorCode.DATA_FORMAT_ERROR);
            return;
        }
        // The counter is raised on the parsed attribute before the block check runs, so it is
        // incremented even when the command is then blocked. Example: a parsed counter of 5 is
        // sent as 6 through sendLegacy, or stored as 6 on the new frame.
        attribute.counter++;
        if (ServiceLocator.getCommands().isBlocked(5, callback)) {
            return;
        }
        //如果之前是这个分类下的设备
        // 直接发送命令
        if (LockSession.getInstance().checkDevice(attribute.deviceKey)) {
            LockSession.getInstance().getFrame().setAttribute(attribute);
            store.sendLegacy(attribute);
        } else {
            //如果连接的不是这个分类下的设备
            Frame frame = new Frame();
            frame.setAttribute(attribute);
            LockSession.getInstance().setFrame(frame);
            LockSession.getInstance().bindDevice(attribute.deviceKey);
        }
    }

    /**
     * The request carries nothing beyond the device. The bound path calls store.sendRaw with the
     * attribute alone, and the other path stores a frame that holds only the attribute.
     */
    public void queryStatus(String deviceName, String deviceKey, StatusCallback callback) {
        Attribute attribute = AttributeParser.parseAttribute(deviceName);
        if (attribute == null) {
            callback.onError(ErrorCode.DATA_FORMAT_ERROR);
            return;
        }
        if (ServiceLocator.getCommands().isBlocked(3, callback)) {
            return;
        }
        //如果之前是这个分类下的设备
        // 直接发送命令
        if (LockSession.getInstance().checkDevice(attribute.deviceKey)) {
            LockSession.getInstance().getFrame().setAttribute(attribute);
            this.store.sendRaw(attribute);
        } else {
            //如果连接的不是这个分类下的设备
            Frame frame = new Frame();
            frame.setAttribute(attribute);
            LockSession.getInstance().setFrame(frame);
            LockSession.getInstance().bindDevice(attribute.deviceKey);
        }
    }

    /**
     * Like queryStatus, the only data sent is the attribute, here through sendCodeOnly, under
     * command number 29.
     */
    public void queryHistory(String deviceName, String deviceKey, HistoryCallback callback) {
        Attribute attribute = AttributeParser.parseAttribute(deviceName);
        if (attribute == null) {
            callback.onError(ErrorCode.DATA_FORMAT_ERROR);
            return;
        }
        if (ServiceLocator.getCommands().isBlocked(29, callback)) {
            return;
        }
        //如果之前是这个分类下的设备
        // 直接发送命令
        if (LockSession.getInstance().checkDevice(attribute.deviceKey)) {
            LockSession.getInstance().getFrame().setAttribute(attribute);
            this.store.sendCodeOnly(attribute);
        } else {
            //如果连接的不是这个分类下的设备
            Frame frame = new Frame();
            frame.setAttribute(attribute);
            LockSession.getInstance().setFrame(frame);
            LockSession.getInstance().bindDevice(attribute.deviceKey);
        }
    }

    /**
     * mode is passed through as an int with no range check. It goes to store.sendLockMode, or is
     * recorded with frame.setMode when the device is not in session.
     */
    public void setLockMode(int mode, String deviceName, String deviceKey, LockModeCallback callback) {
        Attribute attribute = AttributeParser.parseAttribute(deviceName);
        if (attribute == null) {
            callback.onError(ErrorCode.DATA_FORMAT_ERROR);
            return;
        }
        if (ServiceLocator.getCommands().isBlocked(26, callback)) {
            return;
        }
        if (!checkLockSupported(attribute)) return;
        //如果之前是这个分类下的设备
        // 直接发送命令
        if (LockSession.getInstance().checkDevice(attribute.deviceKey)) {
            LockSession.getInstance().getFrame().setAttribute(attribute);
            this.store.sendLockMode(mode, attribute);
        } else {
            //如果连接的不是这个分类下的设备
            Frame frame = new Frame();
            frame.setAttribute(attribute);
            frame.setMode(mode);
            LockSession.getInstance().setFrame(frame);
            LockSession.getInstance().bindDevice(attribute.deviceKey);
        }
    }

    /**
     * No empty check is made on message, unlike sendEncodedMessage. The bytes that go out are
     * whatever ByteUtils.toBytes returns for it.
     */
    public void sendTextMessage(String message, String deviceName, TextCallback callback) {
        Attribute attribute = AttributeParser.parseAttribute(deviceName);
        if (attribute == null) {
            callback.onError(ErrorCode.DATA_FORMAT_ERROR);
            return;
        }
        if (ServiceLocator.getCommands().isBlocked(52, callback)) {
            return;
        }
        // A fresh DeviceAddress is built after the block check and carries only the payload bytes.
        // All other address fields keep the values a new DeviceAddress starts with.
        DeviceAddress deviceAddress = new DeviceAddress();
        deviceAddress.payload = ByteUtils.toBytes(message);
        //如果之前是这个分类下的设备
        // 直接发送命令
        if (LockSession.getInstance().checkDevice(attribute.deviceKey)) {
            LockSession.getInstance().getFrame().setAttribute(attribute);
            store.sendAddress(deviceAddress, attribute);
        } else {
            //如果连接的不是这个分类下的设备
            Frame frame = new Frame();
            frame.setAddress(deviceAddress);
            frame.setAttribute(attribute);
            LockSession.getInstance().setFrame(frame);
            LockSession.getInstance().bindDevice(attribute.deviceKey);
        }
    }

    /**
     * Both deviceAddress and the attribute must be non-null. The caller's DeviceAddress object
     * itself is later filled in with time fields and sent, not a copy of it.
     */
    public void sendMessage(DeviceAddress deviceAddress, String deviceName, MessageCallback callback) {
        Attribute attribute = AttributeParser.parseAttribute(deviceName);
        if (attribute == null || deviceAddress == null) {
            callback.onError(ErrorCode.DATA_FORMAT_ERROR);
            return;
        }
        if (ServiceLocator.getCommands().isBlocked(56, callback)) {
            return;
        }
        // parseTime reads hour, minute and second from the address's encoded field. The results
        // are written back onto the caller's DeviceAddress in place. This runs after the block
        // check, so a blocked call leaves the object unchanged.
        try {
            TimeParts timeFormat = ByteUtils.parseTime(deviceAddress.encoded);
            deviceAddress.hour = timeFormat.hour;
            deviceAddress.minute = timeFormat.minute;
            deviceAddress.second = timeFormat.second;
        } catch (Exception e) {
            Logger.log("exception:" + e);
            callback.onError(ErrorCode.DATA_FORMAT_ERROR);
            return;
        }
        //如果之前是这个分类下的设备
        // 直接发送命令
        if (LockSession.getInstance().checkDevice(attribute.deviceKey)) {
            LockSession.getInstance().getFrame().setAttribute(attribute);
            store.sendDeviceAddress(deviceAddress, attribute);
        } else {
            //如果连接的不是这个分类下的设备
            Frame frame = new Frame();
            frame.setAddress(deviceAddress);
            frame.setAttribute(attribute);
            LockSession.getInstance().setFrame(frame);
            LockSession.getInstance().bindDevice(attribute.deviceKey);
        }
    }

    /**
     * Rejects a null or empty message. The text is encoded before the block check, so encoding
     * happens even when the command is then blocked. The result is sent through
     * sendAddressFlagged, where sendTextMessage uses sendAddress.
     */
    public void sendEncodedMessage(String message, String deviceName, EncodedCallback callback) {
        Attribute attribute = AttributeParser.parseAttribute(deviceName);
        if (attribute == null || TextUtils.isEmpty(message)) {
            callback.onError(ErrorCode.DATA_FORMAT_ERROR);
            return;
        }
        DeviceAddress deviceAddress = new DeviceAddress();
        deviceAddress.text = ByteUtils.encodeText(message);
        if (ServiceLocator.getCommands().isBlocked(57, callback)) {
            return;
        }
        //如果之前是这个分类下的设备
        // 直接发送命令
        if (LockSession.getInstance().checkDevice(attribute.deviceKey)) {
            LockSession.getInstance().getFrame().setAttribute(attribute);
            store.sendAddressFlagged(deviceAddress, attribute);
        } else {
            //如果连接的不是这个分类下的设备
            Frame frame = new Frame();
            frame.setAddress(deviceAddress);
            frame.setAttribute(attribute);
            LockSession.getInstance().setFrame(frame);
            LockSession.getInstance().bindDevice(attribute.deviceKey);
        }
    }

    /**
     * mediaData must be non-null. It is attached to a new DeviceAddress by reference, so later
     * changes the caller makes to that object are visible through the address and any frame
     * holding it.
     */
    public void sendMedia(MediaData mediaData, String deviceName, MediaCallback callback) {
        Attribute attribute = AttributeParser.parseAttribute(deviceName);
        if (attribute == null || mediaData == null) {
            callback.onError(ErrorCode.DATA_FORMAT_ERROR);
            return;
        }
        DeviceAddress deviceAddress = new DeviceAddress();
        deviceAddress.media = mediaData;
        // The block check runs after the address is built. A blocked call therefore has created
        // the DeviceAddress but sends and stores nothing.
        if (ServiceLocator.getCommands().isBlocked(58, callback)) {
            return;
        }
        //如果之前是这个分类下的设备
        // 直接发送命令
        if (LockSession.getInstance().checkDevice(attribute.deviceKey)) {
            LockSession.getInstance().getFrame().setAttribute(attribute);
            store.sendAddressOnly(deviceAddress, attribute);
        } else {
            //如果连接的不是这个分类下的设备
            Frame frame = new Frame();
            frame.setAddress(deviceAddress);
            frame.setAttribute(attribute);
            LockSession.getInstance().setFrame(frame);
            LockSession.getInstance().bindDevice(attribute.deviceKey);
        }


    }

    /**
     * channelFlag is interpreted per channel only on the bound path. The other path stores channel
     * and flag as given, with setChannel and setEnabled.
     */
    public void setLockOption(ChannelInfo channelInfo, boolean channelFlag, String deviceName, LockOptionCallback callback) {
        Attribute attribute = AttributeParser.parseAttribute(deviceName);
        if (attribute == null) {
            callback.onError(ErrorCode.DATA_FORMAT_ERROR);
            return;
        }
        if (ServiceLocator.getCommands().isBlocked(54, callback)) {
            return;
        }
        //如果之前是这个分类下的设备
        // 直接发送命令
        if (LockSession.getInstance().checkDevice(attribute.deviceKey)) {
            LockSession.getInstance().getFrame().setAttribute(attribute);
            // Each channel selects its own store method. PRIVACY_LOCK, TAMPER_ALERT and
            // RESET_BUTTON share sendChannelFlag, which also receives the channel value itself.
            switch (channelInfo) {
                case PASSCODE_VISIBLE:
                    store.sendBoolMode(channelFlag, attribute);
                    break;
                case LOCK_FREEZE:
                    store.sendBoolFlag(channelFlag, attribute);
                    break;
                case LOCK_SOUND:
                    // LOCK_SOUND sends the inverse of channelFlag, so true is sent as false. The
                    // unbound path stores channelFlag uninverted with setEnabled.
                    store.sendEnabledFlag(!channelFlag, attribute);
                    break;
                case PRIVACY_LOCK:
                case TAMPER_ALERT:
                case RESET_BUTTON:
                    store.sendChannelFlag(channelInfo, channelFlag, attribute);
                    break;
                // Any other channel value sends nothing and calls no callback, even though the
                // session frame's attribute has already been replaced above.
                default:
            }
        } else {
            //如果连接的不是这个分类下的设备
            Frame frame = new Frame();
            frame.setAttribute(attribute);
            frame.setChannel(channelInfo);
            frame.setEnabled(channelFlag);
            LockSession.getInstance().setFrame(frame);
            LockSession.getInstance().bindDevice(attribute.deviceKey);
        }
    }

    /**
     * timestamp is passed as a long with no range check. It goes to sendLongValue on a device in
     * session, or is kept with frame.setTimestamp otherwise.
     */
    public void setTimestamp(long timestamp, String deviceName, String deviceKey, TimestampCallback callback) {
        Attribute attribute = AttributeParser.parseAttribute(deviceName);
        if (attribute == null) {
            callback.onError(ErrorCode.DATA_FORMAT_ERROR);
            return;
        }
        if (ServiceLocator.getCommands().isBlocked(16, callback)) {
            return;
        }
        //如果之前是这个分类下的设备
        // 直接发送命令
        if (LockSession.getInstance().checkDevice(attribute.deviceKey)) {
            LockSession.getInstance().getFrame().setAttribute(attribute);
            store.sendLongValue(timestamp, attribute);
        } else {
            //如果连接的不是这个分类下的设备
            Frame frame = new Frame();
            frame.setAttribute(attribute);
            frame.setTimestamp(timestamp);
            LockSession.getInstance().setFrame(frame);
            LockSession.getInstance().bindDevice(attribute.deviceKey);
        }

    }

    /**
     * Only a null list is rejected. An empty weekday list is wrapped in the DataItem and goes out
     * like any other. The DataItem is built before the block check and the capability check.
     */
    public void uploadRecords(List<Weekday> weekdays, String deviceName, RecordsCallback callback) {
        Attribute attribute = AttributeParser.parseAttribute(deviceName);
        if (attribute == null || weekdays == null) {
            callback.onError(ErrorCode.DATA_FORMAT_ERROR);
            return;
        }
        DataItem dataItem = new DataItem();
        dataItem.setWeekdays(weekdays);
        if (ServiceLocator.getCommands().isBlocked(64, callback)) {
            return;
        }
        if (!checkLockSupported(attribute)) return;
        //如果之前是这个分类下的设备
        // 直接发送命令
        if (LockSession.getInstance().checkDevice(attribute.deviceKey)) {
            LockSession.getInstance().getFrame().setAttribute(attribute);
            // Sends through sendDataItemOp. uploadTimeSlots uses sendDataItem for its DataItem, so
            // the two uploads differ in store method and command number as well as content.
            store.sendDataItemOp(dataItem, attribute);
        } else {
            //如果连接的不是这个分类下的设备
            Frame frame = new Frame();
            frame.setDataItem(dataItem);
            frame.setAttribute(attribute);
            LockSession.getInstance().setFrame(frame);
            LockSession.getInstance().bindDevice(attribute.deviceKey);
        }

    }

    /**
     * Like uploadRecords, only a null timeSlots list is rejected. An empty list is wrapped and
     * sent, and the capability check follows the block check.
     */
    public void uploadTimeSlots(List<TimeSlot> timeSlots, String deviceName, TimeSlotCallback callback) {
        Attribute attribute = AttributeParser.parseAttribute(deviceName);
        if (attribute == null || timeSlots == null) {
            callback.onError(ErrorCode.DATA_FORMAT_ERROR);
            return;
        }
        DataItem dataItem = new DataItem();
        dataItem.setTimeSlots(timeSlots);
        if (ServiceLocator.getCommands().isBlocked(62, callback)) {
            return;
        }
        if (!checkLockSupported(attribute)) return;
        //如果之前是这个分类下的设备
        // 直接发送命令
        if (LockSession.getInstance().checkDevice(attribute.deviceKey)) {
            LockSession.getInstance().getFrame().setAttribute(attribute);
            store.sendDataItem(dataItem, attribute);
        } else {
            //如果连接的不是这个分类下的设备
            Frame frame = new Frame();
            frame.setDataItem(dataItem);
            frame.setAttribute(attribute);
            LockSession.getInstance().setFrame(frame);
            LockSession.getInstance().bindDevice(attribute.deviceKey);
        }
    }

    /**
     * serviceInfo must be non-null. It is then sent unchanged through sendServiceInfo, or stored
     * with frame.setServiceInfo, after the capability check passes.
     */
    public void sendConfig(ServiceInfo serviceInfo, String deviceName, String deviceKey, ConfigCallback callback) {
        Attribute attribute = AttributeParser.parseAttribute(deviceName);
        if (attribute == null || serviceInfo == null) {
            callback.onError(ErrorCode.DATA_FORMAT_ERROR);
            return;
        }
        if (ServiceLocator.getCommands().isBlocked(12, callback)) {
            return;
        }
        if (!checkLockSupported(attribute)) return;
        //如果之前是这个分类下的设备
        // 直接发送命令
        if (LockSession.getInstance().checkDevice(attribute.deviceKey)) {
            LockSession.getInstance().getFrame().setAttribute(attribute);
            store.sendServiceInfo(serviceInfo, attribute);
        } else {
            //如果连接的不是这个分类下的设备
            Frame frame = new Frame();
            frame.setAttribute(attribute);
            frame.setServiceInfo(serviceInfo);
            LockSession.getInstance().setFrame(frame);
            LockSession.getInstance().bindDevice(attribute.deviceKey);
        }
    }

    /**
     * Shares command number 56 and store.sendDeviceAddress with sendMessage and sendItems. The
     * three differ in which DeviceAddress fields they fill.
     */
    public void sendSettings(String address, String deviceName, SettingsCallback callback) {
        Attribute attribute = AttributeParser.parseAttribute(deviceName);
        if (attribute == null) {
            callback.onError(ErrorCode.DATA_FORMAT_ERROR);
            return;
        }
        // An empty or null address falls back to the attribute's own name. Example: address ""
        // with an attribute named "A1" sends "A1", while address "B2" sends "B2".
        String actualValue = TextUtils.isEmpty(address) ? attribute.getName() : address;
        DeviceAddress deviceAddress = new DeviceAddress();
        deviceAddress.setText(actualValue);
        // type is set to 8 here and to 7 in sendItems. sendMessage leaves type as the caller's
        // object holds it.
        deviceAddress.type = 8;
        if (ServiceLocator.getCommands().isBlocked(56, callback)) {

            return;
        }
        if (!checkLockSupported(attribute)) return;
        //如果之前是这个分类下的设备
        // 直接发送命令
        if (LockSession.getInstance().checkDevice(attribute.deviceKey)) {
            LockSession.getInstance().getFrame().setAttribute(attribute);
            store.sendDeviceAddress(deviceAddress, attribute);
        } else {
            //如果连接的不是这个分类下的设备
            Frame frame = new Frame();
            frame.setAddress(deviceAddress);
            frame.setAttribute(attribute);
            LockSession.getInstance().setFrame(frame);
            LockSession.getInstance().bindDevice(attribute.deviceKey);
        }
    }

    /**
     * A null repeatDay gives an empty list rather than an error, so sendItems still runs and
     * encodes zero days.
     */
    public void sendItem(RepeatDay repeatDay, String deviceName, ItemCallback callback) {
        List<RepeatDay> days = new ArrayList<>();
        if (repeatDay != null) {
            days.add(repeatDay);
        }
        // Passes the same callback through, so every error and capability report for this call
        // comes from sendItems.
        this.sendItems(days, deviceName, callback);
    }

    public final void sendItems(List<RepeatDay> totalDays, String deviceName, ItemCallback callback) {
        Attribute attribute = AttributeParser.parseAttribute(deviceName);
        if (attribute == null) {
            callback.onError(ErrorCode.DATA_FORMAT_ERROR);
            return;
        }
        DeviceAddress deviceAddress = new DeviceAddress();
        deviceAddress.type = 7;
        // All days are folded into a single weekdayMask by encodeRepeatDays. The address goes out
        // through command number 56 and sendDeviceAddress, like those of sendMessage and
        // sendSettings.
        deviceAddress.weekdayMask = ByteUtils.encodeRepeatDays(totalDays);
        if (ServiceLocator.getCommands().isBlocked(56, callback)) {
            return;
        }
        if (!checkLockSupported(attribute)) return;
        //如果之前是这个分类下的设备
        // 直接发送命令
        if (LockSession.getInstance().checkDevice(attribute.deviceKey)) {
            LockSession.getInstance().getFrame().setAttribute(attribute);
            store.sendDeviceAddress(deviceAddress, attribute);
        } else {
            //如果连接的不是这个分类下的设备
            Frame frame = new Frame();
            frame.setAddress(deviceAddress);
            frame.setAttribute(attribute);
            LockSession.getInstance().setFrame(frame);
            LockSession.getInstance().bindDevice(attribute.deviceKey);
        }
    }

    /**
     * channelFlag goes to store.sendBoolPair on a device in session, and to frame.setEnabled
     * otherwise. setLockOption uses that same setter for its flag, but it also sets a channel.
     */
    public void setEnabled(boolean channelFlag, String deviceName, String deviceKey, EnabledCallback callback) {
        Attribute attribute = AttributeParser.parseAttribute(deviceName);
        if (attribute == null) {
            callback.onError(ErrorCode.DATA_FORMAT_ERROR);
            return;
        }
        if (ServiceLocator.getCommands().isBlocked(9, callback)) {
            return;
        }
        if (!checkLockSupported(attribute)) return;
        //如果之前是这个分类下的设备
        // 直接发送命令
        if (LockSession.getInstance().checkDevice(attribute.deviceKey)) {
            LockSession.getInstance().getFrame().setAttribute(attribute);
            store.sendBoolPair(channelFlag, attribute);
        } else {
            //如果连接的不是这个分类下的设备
            Frame frame = new Frame();
            frame.setAttribute(attribute);
            frame.setEnabled(channelFlag);
            LockSession.getInstance().setFrame(frame);
            LockSession.getInstance().bindDevice(attribute.deviceKey);
        }
    }

    /**
     * Adds callback to the shared commands object first, then has store notify listeners. The new
     * listener is therefore registered before that notification is triggered.
     */
    public void registerListener(ListenerCallback callback) {
        ServiceLocator.getCommands().addListener(callback);
        store.notifyListeners();
    }

    /**
     * Calls store.stopManager and nothing else. No session or listener state in this class
     * changes.
     */
    public void startSync() {
        store.stopManager();
    }

    /**
     * Releases the manager through store before removing the listener from the shared commands
     * object. removeListener takes no argument here.
     */
    public void stopSync() {
        store.releaseManager();
        ServiceLocator.getCommands().removeListener();
    }

    /**
     * Rejects a null or empty values list. Example: an empty list gives DATA_FORMAT_ERROR before
     * the block check runs. timestampLevel travels with the ids through sendTimestampList, or is
     * stored as the frame's timestamp.
     */
    public void sendIds(List<Integer> values, long timestampLevel, String deviceName, SendIdsCallback callback) {
        Attribute attribute = AttributeParser.parseAttribute(deviceName);
        if (attribute == null || values == null || values.size() == 0) {
            callback.onError(ErrorCode.DATA_FORMAT_ERROR);
            return;
        }
        if (ServiceLocator.getCommands().isBlocked(68, callback)) {
            return;
        }
        //如果之前是这个分类下的设备
        // 直接发送命令
        if (LockSession.getInstance().checkDevice(attribute.deviceKey)) {
            LockSession.getInstance().getFrame().setAttribute(attribute);
            store.sendTimestampList(values, timestampLevel, attribute);
        } else {
            //如果连接的不是这个分类下的设备
            Frame frame = new Frame();
            frame.setIds(values);
            frame.setTimestamp(timestampLevel);
            frame.setAttribute(attribute);
            LockSession.getInstance().setFrame(frame);
            LockSession.getInstance().bindDevice(attribute.deviceKey);
        }
    }

    public void sendBatch(TimeRange timeRange, String deviceName, SendBatchCallback callback) {
        Attribute attribute = AttributeParser.parseAttribute(deviceName);
        // The null check comes first, so isValid is never called on a null range. An invalid range
        // is reported the same way as an unparsable deviceName.
        if (attribute == null || timeRange == null || !timeRange.isValid()) {
            callback.onError(ErrorCode.DATA_FORMAT_ERROR);
            return;
        }
        // The command number depends on the range type: type 4 checks 61, and any other type
        // checks 36. In isCapabilitySupported's table, 61 maps to capability 34 and 36 maps to
        // capability 2.
        if (ServiceLocator.getCommands().isBlocked(timeRange.getType() == 4 ? 61 : 36, callback)) {
            return;
        }
        if (!checkLockSupported(attribute)) return;
        //如果之前是这个分类下的设备
        // 直接发送命令
        if (LockSession.getInstance().checkDevice(attribute.deviceKey)) {
            LockSession.getInstance().getFrame().setAttribute(attribute);
            // Sends with sendRangeOp. sendBatchAlt uses sendRange with otherwise the same flow.
            store.sendRangeOp(timeRange, attribute);
        } else {
            //如果连接的不是这个分类下的设备
            Frame frame = new Frame();
            frame.setAttribute(attribute);
            frame.setRangeTimeValue(timeRange);
            LockSession.getInstance().setFrame(frame);
            LockSession.getInstance().bindDevice(attribute.deviceKey);
        }
    }

    public void sendBatchAlt(TimeRange timeRange, String deviceName, SendBatchAltCallback callback) {
        Attribute attribute = AttributeParser.parseAttribute(deviceName);
        if (attribute == null || timeRange == null || !timeRange.isValid()) {
            callback.onError(ErrorCode.DATA_FORMAT_ERROR);
            return;
        }
        // Type 4 checks 60, and any other type checks 34. In isCapabilitySupported, 60 maps to
        // capability 34 and 34 maps to capability 1.
        if (ServiceLocator.getCommands().isBlocked(timeRange.getType() == 4 ? 60 : 34, callback)) {
            return;
        }
        if (!checkLockSupported(attribute)) return;
        //如果之前是这个分类下的设备
        // 直接发送命令
        if (LockSession.getInstance().checkDevice(attribute.deviceKey)) {
            LockSession.getInstance().getFrame().setAttribute(attribute);
            store.sendRange(timeRange, attribute);
        } else {
            //如果连接的不是这个分类下的设备
            Frame frame = new Frame();
            frame.setAttribute(attribute);
            frame.setRangeTimeValue(timeRange);
            LockSession.getInstance().setFrame(frame);
            LockSession.getInstance().bindDevice(attribute.deviceKey);
        }
    }

    /**
     * Only calls notifyOne on the shared commands object. No session, store or field state here
     * changes.
     */
    public void release() {
        ServiceLocator.getCommands().notifyOne();
    }

    /**
     * Sends only the attribute, through store.sendSimple under command number 40. There is no
     * capability check.
     */
    public void requestRecord(String deviceName, String deviceKey, RecordCallback callback) {
        Attribute attribute = AttributeParser.parseAttribute(deviceName);
        if (attribute == null) {
            callback.onError(ErrorCode.DATA_FORMAT_ERROR);
            return;
        }
        if (ServiceLocator.getCommands().isBlocked(40, callback)) {
            return;
        }
        //如果之前是这个分类下的设备
        // 直接发送命令
        if (LockSession.getInstance().checkDevice(attribute.deviceKey)) {
            LockSession.getInstance().getFrame().setAttribute(attribute);
            store.sendSimple(attribute);
        } else {
            //如果连接的不是这个分类下的设备
            Frame frame = new Frame();
            frame.setAttribute(attribute);
            LockSession.getInstance().setFrame(frame);
            LockSession.getInstance().bindDevice(attribute.deviceKey);
        }
    }

    /**
     * Sends only the attribute, through store.sendEmpty under command number 14. There is no
     * capability check.
     */
    public void requestStatus(String deviceName, String deviceKey, StatusRequestCallback callback) {
        Attribute attribute = AttributeParser.parseAttribute(deviceName);
        if (attribute == null) {
            callback.onError(ErrorCode.DATA_FORMAT_ERROR);
            return;
        }
        if (ServiceLocator.getCommands().isBlocked(14, callback)) {
            return;
        }
        //如果之前是这个分类下的设备
        // 直接发送命令
        if (LockSession.getInstance().checkDevice(attribute.deviceKey)) {
            LockSession.getInstance().getFrame().setAttribute(attribute);
            store.sendEmpty(attribute);
        } else {
            //如果连接的不是这个分类下的设备
            Frame frame = new Frame();
            frame.setAttribute(attribute);
            LockSession.getInstance().setFrame(frame);
            LockSession.getInstance().bindDevice(attribute.deviceKey);
        }
    }

    /**
     * Errors go to a ReplySink instead of a typed callback. The block check here is the only use
     * in this file of the isBlockedWithFlag variant.
     */
    public void setState(int state, String deviceName, String deviceKey, ReplySink sink) {
        Attribute attribute = AttributeParser.parseAttribute(deviceName);
        if (attribute == null) {
            sink.onError(ErrorCode.DATA_FORMAT_ERROR);
            return;
        }
        // cacheable is true only for state 1, 2, 4 or 8. States 0, 3 and 16, for example, give
        // false. The value is passed to isBlockedWithFlag with command number 4.
        boolean cacheable = (state == 1 ||
                state == 2 || state == 4 || state == 8);
        if (ServiceLocator.getCommands().isBlockedWithFlag(4, sink, cacheable)) {
            return;
        }
        // pendingFlags is consumed only when the parsed attribute carries no flags. Example:
        // pendingFlags 5 with attribute flags 0 leaves the attribute with 5 and pendingFlags at 0.
        // With attribute flags 2, pendingFlags stays 5 for a later call. A blocked call returns
        // before this step and keeps pendingFlags.
        if (attribute.getFlags() == 0 && this.pendingFlags != 0) {
            attribute.setFlags(this.pendingFlags);
            this.pendingFlags = 0;
        }
        //如果之前是这个分类下的设备
        // 直接发送命令
        if (LockSession.getInstance().checkDevice(attribute.deviceKey)) {
            LockSession.getInstance().getFrame().setAttribute(attribute);
            // dispatchCommand receives the raw state. The other path records the same value with
            // frame.setState.
            store.dispatchCommand(state, attribute);
        } else {
            //如果连接的不是这个分类下的设备
            Frame frame = new Frame();
            frame.setAttribute(attribute);
            frame.setState(state);
            LockSession.getInstance().setFrame(frame);
            LockSession.getInstance().bindDevice(attribute.deviceKey);
        }
    }

    public void setRange(String passCode, long startDate, long endDate, String deviceName, String deviceKey, RangeCallback callback) {
        Attribute attribute = AttributeParser.parseAttribute(deviceName);
        if (attribute == null) {
            callback.onError(ErrorCode.DATA_FORMAT_ERROR);
            return;
        }
        if (ServiceLocator.getCommands().isBlocked(24, callback)) {
            return;
        }
        //如果之前是这个分类下的设备
        // 直接发送命令
        if (LockSession.getInstance().checkDevice(attribute.deviceKey)) {
            LockSession.getInstance().getFrame().setAttribute(attribute);
            // sendNamedTimed receives passCode, startDate and endDate in that order. There is no
            // empty or range check on any of them.
            store.sendNamedTimed(passCode, startDate, endDate, attribute);
        } else {
            //如果连接的不是这个分类下的设备
            Frame frame = new Frame();
            frame.setAttribute(attribute);
            // The startDate and endDate arguments travel as the frame's range start and end, and
            // passCode as its item id. This mirrors how updateDeviceSchedule stores start, end
            // and schedule.
            frame.setRangeStart(startDate);
            frame.setRangeEnd(endDate);
            frame.setItemId(passCode);
            LockSession.getInstance().setFrame(frame);
            LockSession.getInstance().bindDevice(attribute.deviceKey);
        }
    }

    /**
     * value must be a non-empty decimal string. Example: "42" becomes 42L, sent through sendLongOp
     * or stored as the frame's time value. A non-numeric value makes Long.valueOf throw
     * NumberFormatException out of this method.
     */
    public void setValue(String value, String deviceName, String deviceKey, ValueCallback callback) {
        Attribute attribute = AttributeParser.parseAttribute(deviceName);
        if (attribute == null || TextUtils.isEmpty(value)) {
            callback.onError(ErrorCode.DATA_FORMAT_ERROR);
            return;
        }
        if (ServiceLocator.getCommands().isBlocked(42, callback)) {
            return;
        }
        //如果之前是这个分类下的设备
        // 直接发送命令
        if (LockSession.getInstance().checkDevice(attribute.deviceKey)) {
            LockSession.getInstance().getFrame().setAttribute(attribute);
            store.sendLongOp(Long.valueOf(value), attribute);
        } else {
            //如果连接的不是这个分类下的设备
            Frame frame = new Frame();
            frame.setAttribute(attribute);
            frame.setTimeValue(Long.valueOf(value));
            LockSession.getInstance().setFrame(frame);
            LockSession.getInstance().bindDevice(attribute.deviceKey);
        }
    }

    /**
     * Uses the same checks and parsing as setValue. It differs in command number 39 and in sending
     * through sendLongFlag, and both store the parsed number with setTimeValue when the device is
     * not in session.
     */
    public void setLabel(String value, String deviceName, String deviceKey, LabelCallback callback) {
        Attribute attribute = AttributeParser.parseAttribute(deviceName);
        if (attribute == null || TextUtils.isEmpty(value)) {
            callback.onError(ErrorCode.DATA_FORMAT_ERROR);
            return;
        }
        if (ServiceLocator.getCommands().isBlocked(39, callback)) {
            return;
        }
        //如果之前是这个分类下的设备
        // 直接发送命令
        if (LockSession.getInstance().checkDevice(attribute.deviceKey)) {
            LockSession.getInstance().getFrame().setAttribute(attribute);
            store.sendLongFlag(Long.valueOf(value), attribute);
        } else {
            //如果连接的不是这个分类下的设备
            Frame frame = new Frame();
            frame.setAttribute(attribute);
            frame.setTimeValue(Long.valueOf(value));
            LockSession.getInstance().setFrame(frame);
            LockSession.getInstance().bindDevice(attribute.deviceKey);
        }
    }

    /**
     * passCode is not checked for null or empty. It is sent with sendNamedValue, or stored as the
     * frame's item id.
     */
    public void removeItem(String passCode, String deviceName, String deviceKey, RemoveCallback callback) {
        Attribute attribute = AttributeParser.parseAttribute(deviceName);
        if (attribute == null) {
            callback.onError(ErrorCode.DATA_FORMAT_ERROR);
            return;
        }
        if (ServiceLocator.getCommands().isBlocked(28, callback)) {
            return;
        }
        //如果之前是这个分类下的设备
        // 直接发送命令
        if (LockSession.getInstance().checkDevice(attribute.deviceKey)) {
            LockSession.getInstance().getFrame().setAttribute(attribute);
            store.sendNamedValue(passCode, attribute);
        } else {
            //如果连接的不是这个分类下的设备
            Frame frame = new Frame();
            frame.setAttribute(attribute);
            frame.setItemId(passCode);
            LockSession.getInstance().setFrame(frame);
            LockSession.getInstance().bindDevice(attribute.deviceKey);
        }
    }

    /**
     * Delegates to LockSession.stop. store and pendingFlags are left as they are.
     */
    public void clearAll() {
        LockSession.getInstance().stop();
    }

    /**
     * Sends only the attribute, after both the block check and the capability check pass. Neither
     * the flag callback nor deviceKey is passed on to store.
     */
    public void setFlag(String deviceName, String deviceKey, FlagCallback callback) {
        Attribute attribute = AttributeParser.parseAttribute(deviceName);
        if (attribute == null) {
            callback.onError(ErrorCode.DATA_FORMAT_ERROR);
            return;
        }
        if (ServiceLocator.getCommands().isBlocked(33, callback)) {
            return;
        }
        if (!checkLockSupported(attribute)) return;
        //如果之前是这个分类下的设备
        // 直接发送命令
        if (LockSession.getInstance().checkDevice(attribute.deviceKey)) {
            LockSession.getInstance().getFrame().setAttribute(attribute);
            store.sendQuery57(attribute);
        } else {
            //如果连接的不是这个分类下的设备
            Frame frame = new Frame();
            frame.setAttribute(attribute);
            LockSession.getInstance().setFrame(frame);
            LockSession.getInstance().bindDevice(attribute.deviceKey);
        }
    }

    /**
     * Like requestRecord, but with command number 59 and store.sendQuery38. There is no capability
     * check.
     */
    public void refresh(String deviceName, RefreshCallback callback) {
        Attribute attribute = AttributeParser.parseAttribute(deviceName);
        if (attribute == null) {
            callback.onError(ErrorCode.DATA_FORMAT_ERROR);
            return;
        }
        if (ServiceLocator.getCommands().isBlocked(59, callback)) {
            return;
        }
        //如果之前是这个分类下的设备
        // 直接发送命令
        if (LockSession.getInstance().checkDevice(attribute.deviceKey)) {
            LockSession.getInstance().getFrame().setAttribute(attribute);
            store.sendQuery38(attribute);
        } else {
            //如果连接的不是这个分类下的设备
            Frame frame = new Frame();
            frame.setAttribute(attribute);
            LockSession.getInstance().setFrame(frame);
            LockSession.getInstance().bindDevice(attribute.deviceKey);
        }
    }

    /**
     * Sends only the attribute, through sendQuery49 under command number 19. There is no
     * capability check.
     */
    public void reset(String deviceName, String deviceKey, ResetCallback callback) {
        Attribute attribute = AttributeParser.parseAttribute(deviceName);
        if (attribute == null) {
            callback.onError(ErrorCode.DATA_FORMAT_ERROR);
            return;
        }
        if (ServiceLocator.getCommands().isBlocked(19, callback)) {
            return;
        }
        //如果之前是这个分类下的设备
        // 直接发送命令
        if (LockSession.getInstance().checkDevice(attribute.deviceKey)) {
            LockSession.getInstance().getFrame().setAttribute(attribute);
            store.sendQuery49(attribute);
        } else {
            //如果连接的不是这个分类下的设备
            Frame frame = new Frame();
            frame.setAttribute(attribute);
            LockSession.getInstance().setFrame(frame);
            LockSession.getInstance().bindDevice(attribute.deviceKey);
        }
    }

    /**
     * Unlike setLockOption, a null channelInfo is rejected with DATA_FORMAT_ERROR, and no flag is
     * taken. The bound path maps the channel straight to a store method.
     */
    public void setPolicy(ChannelInfo channelInfo, String deviceName, PolicyCallback callback) {
        Attribute attribute = AttributeParser.parseAttribute(deviceName);
        if (attribute == null || channelInfo == null) {
            callback.onError(ErrorCode.DATA_FORMAT_ERROR);
            return;
        }
        if (ServiceLocator.getCommands().isBlocked(55, callback)) {
            return;
        }
        //如果之前是这个分类下的设备
        // 直接发送命令
        if (LockSession.getInstance().checkDevice(attribute.deviceKey)) {
            LockSession.getInstance().getFrame().setAttribute(attribute);
            // The first three channels each call a store method that takes only the attribute. The
            // last three share sendChannel, which also gets the channel.
            switch (channelInfo) {
                case PASSCODE_VISIBLE:
                    store.sendStart(attribute);
                    break;
                case LOCK_FREEZE:
                    store.sendQuery63(attribute);
                    break;
                case LOCK_SOUND:
                    store.sendStatusOne(attribute);
                    break;
                case PRIVACY_LOCK:
                case TAMPER_ALERT:
                case RESET_BUTTON:
                    store.sendChannel(channelInfo, attribute);
                    break;
                // Any other channel value sends nothing and calls no callback, after the session
                // frame's attribute has already been replaced.
                default:
            }
        } else {
            //如果连接的不是这个分类下的设备
            Frame frame = new Frame();
            frame.setAttribute(attribute);
            frame.setChannel(channelInfo);
            LockSession.getInstance().setFrame(frame);
            LockSession.getInstance().bindDevice(attribute.deviceKey);
        }
    }

    /**
     * Sends only the attribute, through sendQuery54 under command number 25. There is no
     * capability check.
     */
    public void unlock(String deviceName, String deviceKey, UnlockCallback callback) {
        Attribute attribute = AttributeParser.parseAttribute(deviceName);
        if (attribute == null) {
            callback.onError(ErrorCode.DATA_FORMAT_ERROR);
            return;
        }
        if (ServiceLocator.getCommands().isBlocked(25, callback)) {
            return;
        }
        //如果之前是这个分类下的设备
        // 直接发送命令
        if (LockSession.getInstance().checkDevice(attribute.deviceKey)) {
            LockSession.getInstance().getFrame().setAttribute(attribute);
            store.sendQuery54(attribute);
        } else {
            //如果连接的不是这个分类下的设备
            Frame frame = new Frame();
            frame.setAttribute(attribute);
            LockSession.getInstance().setFrame(frame);
            LockSession.getInstance().bindDevice(attribute.deviceKey);
        }
    }

    /**
     * Sends only the attribute, through sendQuery18 under command number 17. There is no
     * capability check.
     */
    public void lockNow(String deviceName, String deviceKey, LockNowCallback callback) {
        Attribute attribute = AttributeParser.parseAttribute(deviceName);
        if (attribute == null) {
            callback.onError(ErrorCode.DATA_FORMAT_ERROR);
            return;
        }
        if (ServiceLocator.getCommands().isBlocked(17, callback)) {
            return;
        }
        //如果之前是这个分类下的设备
        // 直接发送命令
        if (LockSession.getInstance().checkDevice(attribute.deviceKey)) {
            LockSession.getInstance().getFrame().setAttribute(attribute);
            store.sendQuery18(attribute);
        } else {
            //如果连接的不是这个分类下的设备
            Frame frame = new Frame();
            frame.setAttribute(attribute);
            LockSession.getInstance().setFrame(frame);
            LockSession.getInstance().bindDevice(attribute.deviceKey);
        }
    }

    /**
     * Block check with 65, then capability check. In isCapabilitySupported, type 65 is one of 62
     * to 65, which map to capability 39.
     */
    public void changeCode(String deviceName, ChangeCodeCallback callback) {
        Attribute attribute = AttributeParser.parseAttribute(deviceName);
        if (attribute == null) {
            callback.onError(ErrorCode.DATA_FORMAT_ERROR);
            return;
        }
        if (ServiceLocator.getCommands().isBlocked(65, callback)) {
            return;
        }
        if (!checkLockSupported(attribute)) return;
        //如果之前是这个分类下的设备
        // 直接发送命令
        if (LockSession.getInstance().checkDevice(attribute.deviceKey)) {
            LockSession.getInstance().getFrame().setAttribute(attribute);
            store.sendQuery75(attribute);
        } else {
            //如果连接的不是这个分类下的设备
            Frame frame = new Frame();
            frame.setAttribute(attribute);
            LockSession.getInstance().setFrame(frame);
            LockSession.getInstance().bindDevice(attribute.deviceKey);
        }
    }

    /**
     * Block check with 63, then capability check. verify sends through sendQuery73, where
     * changeCode uses sendQuery75, and 63 also maps to capability 39.
     */
    public void verify(String deviceName, VerifyCallback callback) {
        Attribute attribute = AttributeParser.parseAttribute(deviceName);
        if (attribute == null) {
            callback.onError(ErrorCode.DATA_FORMAT_ERROR);
            return;
        }
        if (ServiceLocator.getCommands().isBlocked(63, callback)) {
            return;
        }
        if (!checkLockSupported(attribute)) return;
        //如果之前是这个分类下的设备
        // 直接发送命令
        if (LockSession.getInstance().checkDevice(attribute.deviceKey)) {
            LockSession.getInstance().getFrame().setAttribute(attribute);
            store.sendQuery73(attribute);
        } else {
            //如果连接的不是这个分类下的设备
            Frame frame = new Frame();
            frame.setAttribute(attribute);
            LockSession.getInstance().setFrame(frame);
            LockSession.getInstance().bindDevice(attribute.deviceKey);
        }
    }

    /**
     * The same int goes to store.applyMode on a device in session, and is stored with
     * frame.setTimeout otherwise.
     */
    public void setTimeout(int flag, String deviceName, String deviceKey, TimeoutCallback callback) {
        Attribute attribute = AttributeParser.parseAttribute(deviceName);
        if (attribute == null) {
            callback.onError(ErrorCode.DATA_FORMAT_ERROR);
            return;
        }
        if (ServiceLocator.getCommands().isBlocked(18, callback)) {
            return;
        }
        //如果之前是这个分类下的设备
        // 直接发送命令
        if (LockSession.getInstance().checkDevice(attribute.deviceKey)) {
            LockSession.getInstance().getFrame().setAttribute(attribute);
            store.applyMode(flag, attribute);
        } else {
            //如果连接的不是这个分类下的设备
            Frame frame = new Frame();
            frame.setAttribute(attribute);
            frame.setTimeout(flag);
            LockSession.getInstance().setFrame(frame);
            LockSession.getInstance().bindDevice(attribute.deviceKey);
        }
    }

    /**
     * Sends only the attribute, through sendEnable, after the block check with 8 and the
     * capability check both pass.
     */
    public void enableAlarm(String deviceName, String deviceKey, AlarmCallback callback) {
        Attribute attribute = AttributeParser.parseAttribute(deviceName);
        if (attribute == null) {
            callback.onError(ErrorCode.DATA_FORMAT_ERROR);
            return;
        }
        if (ServiceLocator.getCommands().isBlocked(8, callback)) {
            return;
        }
        if (!checkLockSupported(attribute)) return;
        //如果之前是这个分类下的设备
        // 直接发送命令
        if (LockSession.getInstance().checkDevice(attribute.deviceKey)) {
            LockSession.getInstance().getFrame().setAttribute(attribute);
            store.sendEnable(attribute);
        } else {
            //如果连接的不是这个分类下的设备
            Frame frame = new Frame();
            frame.setAttribute(attribute);
            LockSession.getInstance().setFrame(frame);
            LockSession.getInstance().bindDevice(attribute.deviceKey);
        }
    }

    /**
     * Unlike the other requests, it parses no deviceName and makes no capability check. The device
     * id comes from the ConnectCommand.
     */
    public void registerDevice(ConnectCommand command, RegisterCallback callback) {
        if (ServiceLocator.getCommands().isBlocked(2, callback)) {
            return;
        }
        String deviceKey = command.getDeviceId();
        //如果处于连接这个设备
        // 直接发送命令
        if (LockSession.getInstance().checkDevice(deviceKey)) {
            // A device already in session gets the command through store.onConnect, and the
            // session frame is left untouched.
            store.onConnect(command);
        } else {
            //如果连接的不是这个分类下的设备
            Frame frame = new Frame();
            // An empty Frame with no attribute becomes the session frame.
            // LockSession.connect(command) is then used here instead of bindDevice.
            LockSession.getInstance().setFrame(frame);
            LockSession.getInstance().connect(command);
        }
    }

    /**
     * Delegates entirely to store.checkReady with the given context.
     */
    public boolean isReady(Context context) {
        return store.checkReady(context);
    }

    /**
     * Reads the command type from the shared commands object rather than from its caller, so the
     * result depends on that object's state at the moment of the call.
     */
    public final boolean checkLockSupported(Attribute attribute) {
        boolean supported = isCapabilitySupported(ServiceLocator.getCommands().getCurrentType(), attribute);
        if (!supported) {
            // The failure goes to the commands object's current callback, not to the calling
            // method's own callback. When that callback is null, the only sign of failure is the
            // false return.
            ResultCallback currentResultCallback = ServiceLocator.getCommands().getCallback();
            if (currentResultCallback != null) {
                currentResultCallback.onError(ErrorCode.LOCK_IS_NOT_SUPPORT);
            }
        }
        return supported;
    }

    /**
     * Maps a command type to a capability index, then asks CapabilityChecker whether the attribute
     * has it. Example: type 63 falls in the 62 to 65 group, so cap is 39 and the result is
     * CapabilityChecker.check(attribute, 39).
     */
    public static boolean isCapabilitySupported(int commandType, Attribute attribute) {
        int cap;
        switch (commandType) {
            case 6:
            case 7:
                cap = 15;
                break;
            case 8:
            case 9:
                cap = 14;
                break;
            case 10:
            case 11:
                cap = 9;
                break;
            // Types 12 and 15 reach the same capability, 22, through separate cases.
            case 12:
                cap = 22;
                break;
            case 15:
                cap = 22;
                break;
            // Type 24 maps to capability 0, the lowest index in this table.
            case 24:
                cap = 0;
                break;
            case 26:
                cap = 4;
                break;
            case 27:
                cap = 7;
                break;
            case 33:
                cap = 18;
                break;
            case 34:
                cap = 1;
                break;
            case 36:
                cap = 2;
                break;
            case 46:
                cap = 16;
                break;
            case 48:
            case 49:
                cap = 11;
                break;
            case 50:
            case 51:
                cap = 25;
                break;
            case 60:
            case 61:
                cap = 34;
                break;
            case 62:
            case 63:
            case 64:
            case 65:
                cap = 39;
                break;
            case 69:
            case 70:
                cap = 36;
                break;
            case 71:
                cap = 42;
                break;
            // Any type not listed, such as 5, uses capability 1, the same value that type 34 gets
            // explicitly.
            default:
                cap = 1;
                break;
        }
        return CapabilityChecker.check(attribute, cap);
    }

    /**
     * 保持 {@link LockFacade#getInstance()} 始终返回相同的实例
     */
    public static class InstanceHolder {
        /**
         * Created when InstanceHolder is first initialized. The JVM runs class initialization once
         * even when threads race, so every caller of getInstance gets this one object.
         */
        public static final LockFacade instance = new LockFacade();

        /**
         * Reading the field here is what triggers that initialization on first use.
         */
        public static LockFacade get() {
            return instance;
        }
    }
}
