/*
 * Carries a lock's Bluetooth address plus any advertised manufacturer data, for BleManager to
 * connect to and for listeners to inspect. Scan results keep their first manufacturer entry;
 * address-only commands have none, so isSettingMode is always false for them.
 */
package app.ble.protocol.command;

import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.util.SparseArray;

import app.ble.protocol.response.ReceivedCommand;
import app.ble.protocol.util.ByteUtils;

/**
 * A lock to connect to: one seen in a scan, with its advertised manufacturer data, or one named by
 * its address for binding.
 */
public class ConnectCommand implements ReceivedCommand {
    private final String deviceId;
    private final byte[] manufacturerData;

    public ConnectCommand(String deviceId) {
        this.deviceId = deviceId;
        this.manufacturerData = new byte[0];
    }

    public ConnectCommand(ScanResult result) {
        this.deviceId = result.getDevice().getAddress();
        ScanRecord record = result.getScanRecord();
        SparseArray<byte[]> data = record == null ? null : record.getManufacturerSpecificData();
        // Only the entry at index 0 is kept, which is the lowest company id in the SparseArray; no
        // record or no data gives an empty array.
        this.manufacturerData = data == null || data.size() == 0 ? new byte[0] : data.valueAt(0);
    }

    public String getDeviceId() {
        return deviceId;
    }

    /**
     * A lock in setting mode advertises 1 as the first byte of its manufacturer data.
     */
    public boolean isSettingMode() {
        return manufacturerData.length > 0 && manufacturerData[0] == 1;
    }

    public String getManufacturerData() {
        return ByteUtils.toHex(manufacturerData);
    }
}
