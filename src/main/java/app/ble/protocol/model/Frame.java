/*
 * Holds one parked command's arguments behind setters and getters whose names often differ from
 * the field they touch, so pair them by field, not by name. Each setter only stores its argument
 * and checks nothing; an object argument is kept by reference. A field never set reads as null, 0
 * or false.
 */
package app.ble.protocol.model;

import java.util.List;

/**
 * The arguments of a command parked while its device is being bound; LockSession reads them back
 * when the connection is up.
 */
public class Frame {
    private Attribute attribute;
    private int code;
    private String name;
    private TimeRange range;
    private long time;
    private long startTime;
    private long endTime;
    private String key;
    private int mode;
    private DeviceAddress address;
    private ChannelInfo channel;
    private boolean flag;
    private long timestamp;
    private DataItem dataItem;
    private ServiceInfo serviceInfo;
    private List<Integer> ids;
    private int timeout;
    // read by request types that no LockFacade command starts
    private String text;
    private int index;
    private String tag;
    private boolean tagFlag;
    private int pairValue;
    private int value;
    private int requestValue;

    public Attribute getAttribute() {
        return attribute;
    }

    public void setAttribute(Attribute attribute) {
        this.attribute = attribute;
    }

    public int getCode() {
        return code;
    }

    /**
     * Stores the state code that getCode returns.
     */
    public void setState(int code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public TimeRange getRange() {
        return range;
    }

    /**
     * Pairs with getRange; the TimeRange is stored as given, without calling isValid.
     */
    public void setRangeTimeValue(TimeRange range) {
        this.range = range;
    }

    public long getTime() {
        return time;
    }

    public void setTimeValue(long time) {
        this.time = time;
    }

    public long getStartTime() {
        return startTime;
    }

    /**
     * Start and end are kept apart from range and are read back by getStartTime and getEndTime.
     */
    public void setRangeStart(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setRangeEnd(long endTime) {
        this.endTime = endTime;
    }

    public String getKey() {
        return key;
    }

    /**
     * The item id is read back through getKey.
     */
    public void setItemId(String key) {
        this.key = key;
    }

    /**
     * Returns the value stored by setMode.
     */
    public int getCount() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public DeviceAddress getAddress() {
        return address;
    }

    public void setAddress(DeviceAddress address) {
        this.address = address;
    }

    /**
     * Returns the option stored by setChannel.
     */
    public ChannelInfo getFlagType() {
        return channel;
    }

    public void setChannel(ChannelInfo channel) {
        this.channel = channel;
    }

    /**
     * Returns what setEnabled stored.
     */
    public boolean getFlag() {
        return flag;
    }

    public void setEnabled(boolean flag) {
        this.flag = flag;
    }

    /**
     * Returns the value stored by setTimestamp, which is separate from time.
     */
    public long getLong() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public DataItem getDataItem() {
        return dataItem;
    }

    public void setDataItem(DataItem dataItem) {
        this.dataItem = dataItem;
    }

    /**
     * Pairs with setServiceInfo.
     */
    public ServiceInfo getService() {
        return serviceInfo;
    }

    public void setServiceInfo(ServiceInfo serviceInfo) {
        this.serviceInfo = serviceInfo;
    }

    /**
     * Returns the very list given to setIds, so a change made to it by either side is shared.
     */
    public List<Integer> getItems() {
        return ids;
    }

    public void setIds(List<Integer> ids) {
        this.ids = ids;
    }

    /**
     * Returns the value stored by setTimeout.
     */
    public int getIntValue() {
        return timeout;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public String getText() {
        return text;
    }

    public int getIndex() {
        return index;
    }

    public String getTag() {
        return tag;
    }

    public boolean getTagFlag() {
        return tagFlag;
    }

    public int getPairValue() {
        return pairValue;
    }

    public int getValue() {
        return value;
    }

    public int getRequestValue() {
        return requestValue;
    }
}
