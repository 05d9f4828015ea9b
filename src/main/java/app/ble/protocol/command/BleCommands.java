/*
 * Turns each high-level request into one packet and hands it to BleManager. Every packet starts
 * with the type byte the ServiceLocator registry holds at that moment, so the caller must register
 * the pending type before calling; the methods here choose only the payload. The private send
 * writes its arguments in order through write, which picks a byte form by runtime type; one method
 * writes its text through TextCommandBuilder instead.
 */
package app.ble.protocol.command;

import android.content.Context;

import java.util.List;

import app.ble.protocol.model.Attribute;
import app.ble.protocol.model.ChannelInfo;
import app.ble.protocol.model.DataItem;
import app.ble.protocol.model.DeviceAddress;
import app.ble.protocol.model.ServiceInfo;
import app.ble.protocol.model.TimeRange;
import app.ble.protocol.model.TimeSlot;
import app.ble.protocol.util.ByteUtils;

/**
 * Builds each request in a packet of the registry's current type and hands it to BleManager. The
 * arguments are written in order; the attribute only names the device and is not sent.
 */
public class BleCommands {

    /**
     * Stores the context in BleManager; until this runs BleManager has no adapter, so scans and
     * connects report BLE_SERVER_NOT_INIT.
     */
    public void initContext(Context context) {
        BleManager.getInstance().init(context);
    }

    /**
     * Asks the adapter of the given context directly, so it answers even before initContext.
     */
    public boolean checkReady(Context context) {
        return BleManager.getInstance().isEnabled(context);
    }

    /**
     * Starts a BLE scan; each result reaches the registry's ListenerCallback as a ConnectCommand.
     */
    public void notifyListeners() {
        BleManager.getInstance().startScan();
    }

    public void stopManager() {
        BleManager.getInstance().stopScan();
    }

    public void releaseManager() {
        BleManager.getInstance().disconnect();
    }

    /**
     * Ends the current command without a lock reply; only a LockCallback is told, through
     * onSuccess().
     */
    public void notifyOne() {
        ServiceLocator.get().notifyOne();
    }

    /**
     * The init request of a lock that was just connected for registration.
     */
    public void onConnect(ConnectCommand command) {
        // Only the type byte goes out; nothing from the command is written.
        send();
    }

    /**
     * Here the attribute's counter is the payload, written according to its runtime type.
     */
    public void sendLegacy(Attribute attribute) {
        send(attribute.counter);
    }

    public void dispatchCommand(int state, Attribute attribute) {
        // The state int goes first as four bytes, then the attribute's flags according to their
        // own runtime type.
        send(state, attribute.getFlags());
    }

    public void sendString(String text, Attribute attribute) {
        send(text);
    }

    /**
     * time stays a long, so write sends it as whole seconds: 90000 ms goes out as 90.
     */
    public void sendRangeTimeOp(TimeRange range, long time, Attribute attribute) {
        send(range, time);
    }

    public void sendRangeTime(TimeRange range, long mode, Attribute attribute) {
        // The cast keeps mode out of the long branch, so it goes as four plain bytes rather than
        // divided by 1000; a mode beyond int range loses its high bits.
        send(range, (int) mode);
    }

    /**
     * A key of 1 to 10 digits goes as fixed digits, otherwise as raw text, and the name the same
     * way; start and end go as seconds.
     */
    public void sendNamedPair(String key, String name, long start, long end, Attribute attribute) {
        send(key, name, start, end);
    }

    public void sendRaw(Attribute attribute) {
        send();
    }

    public void sendCodeOnly(Attribute attribute) {
        send();
    }

    public void sendLockMode(int mode, Attribute attribute) {
        send(mode);
    }

    public void sendAddress(DeviceAddress address, Attribute attribute) {
        send(address.payload);
    }

    public void sendDeviceAddress(DeviceAddress address, Attribute attribute) {
        send(address.type, address.hour, address.minute, address.second, address.weekdayMask, address.text);
    }

    public void sendAddressFlagged(DeviceAddress address, Attribute attribute) {
        // Unlike the other requests, the text goes through TextCommandBuilder.writeEncodedText
        // rather than through the digit or raw-text choice that write makes.
        CommandPacket packet = new CommandPacket(ServiceLocator.get().getCurrentType());
        TextCommandBuilder.writeEncodedText(packet, address.text);
        BleManager.getInstance().send(packet.build());
    }

    public void sendAddressOnly(DeviceAddress address, Attribute attribute) {
        send(address.media.data);
    }

    public void sendBoolMode(boolean flag, Attribute attribute) {
        send(flag);
    }

    public void sendBoolFlag(boolean flag, Attribute attribute) {
        send(flag);
    }

    public void sendEnabledFlag(boolean flag, Attribute attribute) {
        send(flag);
    }

    public void sendChannelFlag(ChannelInfo channel, boolean flag, Attribute attribute) {
        send(channel, flag);
    }

    public void sendChannel(ChannelInfo channel, Attribute attribute) {
        send(channel);
    }

    public void sendLongValue(long timestamp, Attribute attribute) {
        send(timestamp);
    }

    /**
     * Only the item's weekdays are sent here; sendDataItem sends only its timeSlots.
     */
    public void sendDataItemOp(DataItem dataItem, Attribute attribute) {
        send(dataItem.weekdays);
    }

    public void sendDataItem(DataItem dataItem, Attribute attribute) {
        send(dataItem.timeSlots);
    }

    public void sendServiceInfo(ServiceInfo serviceInfo, Attribute attribute) {
        send(serviceInfo.value);
    }

    public void sendServiceInfoOp(ServiceInfo serviceInfo, Attribute attribute) {
        send(serviceInfo.value);
    }

    public void sendBoolPair(boolean flag, Attribute attribute) {
        send(flag);
    }

    /**
     * The ids go one by one, each Integer as four bytes, then the timestamp as seconds.
     */
    public void sendTimestampList(List<Integer> ids, long timestamp, Attribute attribute) {
        send(ids, timestamp);
    }

    public void sendRangeOp(TimeRange range, Attribute attribute) {
        send(range);
    }

    public void sendRange(TimeRange range, Attribute attribute) {
        send(range);
    }

    public void sendSimple(Attribute attribute) {
        send();
    }

    public void sendEmpty(Attribute attribute) {
        send();
    }

    public void sendNamedTimed(String key, long start, long end, Attribute attribute) {
        send(key, start, end);
    }

    /**
     * This method and the two after it cast to int, so value goes as four bytes and not as
     * seconds.
     */
    public void sendLongOp(long value, Attribute attribute) {
        send((int) value);
    }

    public void sendLongFlag(long value, Attribute attribute) {
        send((int) value);
    }

    public void sendLongSimple(long value, Attribute attribute) {
        send((int) value);
    }

    public void sendNamedValue(String key, Attribute attribute) {
        send(key);
    }

    public void sendNamedCode(String text, int index, Attribute attribute) {
        send(text, index);
    }

    public void sendNamedRange(String name, int time, long start, long end, Attribute attribute) {
        send(name, time, start, end);
    }

    public void sendFlagged(String tag, boolean tagFlag, Attribute attribute) {
        send(tag, tagFlag);
    }

    public void sendIntPairFlag(int value, Attribute attribute) {
        send(value);
    }

    public void sendSetting(int value, Attribute attribute) {
        send(value);
    }

    public void sendRequest(int value, Attribute attribute) {
        send(value);
    }

    public void applyMode(int mode, Attribute attribute) {
        send(mode);
    }

    /**
     * This and each request below send the type byte alone; which request it is depends only on
     * the type registered beforehand, not on the method's name.
     */
    public void sendEnable(Attribute attribute) {
        send();
    }

    public void sendStart(Attribute attribute) {
        send();
    }

    public void sendStatusOne(Attribute attribute) {
        send();
    }

    public void sendStatusQuery(Attribute attribute) {
        send();
    }

    public void sendQuery18(Attribute attribute) {
        send();
    }

    public void sendQuery27(Attribute attribute) {
        send();
    }

    public void sendQuery28(Attribute attribute) {
        send();
    }

    public void sendQuery37(Attribute attribute) {
        send();
    }

    public void sendQuery38(Attribute attribute) {
        send();
    }

    public void sendQuery45(Attribute attribute) {
        send();
    }

    public void sendQuery46(Attribute attribute) {
        send();
    }

    public void sendQuery47(Attribute attribute) {
        send();
    }

    public void sendQuery49(Attribute attribute) {
        send();
    }

    public void sendQuery54(Attribute attribute) {
        send();
    }

    public void sendQuery55(Attribute attribute) {
        send();
    }

    public void sendQuery57(Attribute attribute) {
        send();
    }

    public void sendQuery59(Attribute attribute) {
        send();
    }

    public void sendQuery63(Attribute attribute) {
        send();
    }

    public void sendQuery64(Attribute attribute) {
        send();
    }

    public void sendQuery70(Attribute attribute) {
        send();
    }

    public void sendQuery73(Attribute attribute) {
        send();
    }

    public void sendQuery75(Attribute attribute) {
        send();
    }

    /**
     * Each call makes a fresh packet, so nothing carries over between requests; the packet is sent
     * whether or not any value wrote bytes.
     */
    private void send(Object... values) {
        // This is -1 before any type is registered, which the packet's one-byte write turns into
        // 0xFF.
        CommandPacket packet = new CommandPacket(ServiceLocator.get().getCurrentType());
        for (Object value : values) {
            write(packet, value);
        }
        // BleManager drops the packet when no link is ready, so a request before the connection
        // completes has no effect.
        BleManager.getInstance().send(packet.build());
    }

    /**
     * Digit strings go out as CommandBuilder's fixed digits, other text as raw bytes, ints as four
     * bytes, a long time as its seconds in four bytes, booleans as one byte 1 or 0.
     */
    private void write(CommandPacket packet, Object value) {
        if (value instanceof String) {
            String text = (String) value;
            // Up to ten digits only: "0042" takes the fixed-digit path, while "12345678901" or
            // "12a" go as raw text.
            if (text.matches("\\d{1,10}")) {
                CommandBuilder.writeFixedDigits(packet, text);
            } else {
                TextCommandBuilder.writeRawText(packet, text);
            }
        } else if (value instanceof Integer) {
            // Boxed Integers only; a Short or Byte matches no branch and writes nothing.
            packet.writeBytes(ByteUtils.intToBytes((Integer) value));
        } else if (value instanceof Long) {
            // Milliseconds become whole seconds, truncated: 90999 becomes 90. Above 2147483647999
            // ms the int cast wraps.
            packet.writeBytes(ByteUtils.intToBytes((int) ((Long) value / 1000)));
        } else if (value instanceof Boolean) {
            packet.writeByte((byte) ((Boolean) value ? 1 : 0));
        } else if (value instanceof byte[]) {
            packet.writeBytes((byte[]) value);
        } else if (value instanceof Enum) {
            // An enum goes as its ordinal, so reordering its constants changes the bytes sent;
            // ordinals above 255 keep only their low byte.
            packet.writeByte((byte) ((Enum<?>) value).ordinal());
        } else if (value instanceof TimeRange) {
            TimeRange range = (TimeRange) value;
            // Type, start and end each go through write again, so their own types decide the
            // format; long times, for example, go as seconds.
            write(packet, range.getType());
            write(packet, range.start);
            write(packet, range.end);
        } else if (value instanceof TimeSlot) {
            write(packet, ((TimeSlot) value).hour);
            write(packet, ((TimeSlot) value).minutes);
        } else if (value instanceof List) {
            // Items go in list order; null, and any type without a branch, adds no bytes.
            for (Object item : (List<?>) value) {
                write(packet, item);
            }
        }
    }
}
