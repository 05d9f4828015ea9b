/*
 * Failures reported to callbacks. The test recorders write name(), while channel replies show
 * getDescription(), as in "error lock operation failed".
 */
package app.ble.protocol.model;

public enum ErrorCode {
    DATA_FORMAT_ERROR("data format error"),
    LOCK_IS_NOT_SUPPORT("lock does not support this operation"),
    BLE_SERVER_NOT_INIT("bluetooth service is not started"),
    LOCK_IS_BUSY("lock is busy with another command"),
    LOCK_CONNECT_FAIL("lock connection failed"),
    LOCK_OPERATE_FAILED("lock operation failed");

    private final String description;

    ErrorCode(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }
}
