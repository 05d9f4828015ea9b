/*
 * Owns the single Bluetooth LE link to a lock and the scanner. connect closes any earlier link,
 * opens a GATT connection, discovers the lock's service and turns on notifications. Only then does
 * it record the address and hand the ConnectCommand to the registry's CommandListener. send writes
 * a packet to the write characteristic and marks the link busy until the next notification, which
 * goes to ServiceLocator.onResponse; any step that fails drops the link and reports
 * LOCK_CONNECT_FAIL.
 */
package app.ble.protocol.command;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;

import java.util.UUID;

import app.ble.protocol.callback.CommandListener;
import app.ble.protocol.callback.ListenerCallback;
import app.ble.protocol.model.ErrorCode;
import app.ble.protocol.response.CommandResponse;

/**
 * The Bluetooth LE transport: one GATT link at a time, one request awaiting its reply at a time.
 */
public class BleManager {
    /**
     * The lock must offer this service; without it, service discovery ends in fail().
     */
    public static final UUID SERVICE_UUID = UUID.fromString("00001910-0000-1000-8000-00805f9b34fb");
    public static final UUID WRITE_UUID = UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb");
    public static final UUID NOTIFY_UUID = UUID.fromString("0000fff4-0000-1000-8000-00805f9b34fb");
    /**
     * The standard Client Characteristic Configuration descriptor; writing
     * ENABLE_NOTIFICATION_VALUE to it makes the lock send notifications.
     */
    public static final UUID CLIENT_CONFIG_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private static final BleManager INSTANCE = new BleManager();

    /**
     * Application context from init; it is null until then, which makes adapter() return null.
     */
    private Context context;
    /**
     * The current link; callbacks from any other link are ignored.
     */
    private BluetoothGatt gatt;
    /**
     * Set at service discovery; until then send drops every packet.
     */
    private BluetoothGattCharacteristic writeCharacteristic;
    /**
     * Set only after notifications are on, so checkDevice is true only for a fully ready link.
     */
    private String connectedAddress;
    /**
     * Set by send and cleared by the next notification or by disconnect; ServiceLocator refuses
     * non-cacheable commands while it is set.
     */
    private boolean busy;

    private final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            // Every result, including repeats from one device, becomes a new ConnectCommand; with
            // no listener registered it is dropped.
            ListenerCallback listener = ServiceLocator.get().getListenerCallback();
            if (listener != null) {
                listener.onScan(new ConnectCommand(result));
            }
        }
    };

    public static BleManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    public boolean isEnabled(Context context) {
        BluetoothAdapter adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        return adapter != null && adapter.isEnabled();
    }

    /**
     * An address-only command has no manufacturer data, so its isSettingMode is false.
     */
    public void bind(String address) {
        connect(new ConnectCommand(address));
    }

    /**
     * Opens a link to the command's device; once notifications are on, the command goes to the
     * registered CommandListener.
     */
    public void connect(ConnectCommand command) {
        BluetoothAdapter adapter = adapter();
        if (adapter == null) {
            ServiceLocator.get().getListener().onError(ErrorCode.BLE_SERVER_NOT_INIT);
            return;
        }
        // Only one link at a time: the old one is closed before the new one opens.
        disconnect();
        // autoConnect false asks for a direct connection; getRemoteDevice throws on text that is
        // not a valid Bluetooth address.
        gatt = adapter.getRemoteDevice(command.getDeviceId()).connectGatt(context, false, new LinkCallback(command));
    }

    public boolean checkDevice(String address) {
        return address != null && address.equals(connectedAddress);
    }

    public boolean isBusy() {
        return busy;
    }

    public void send(byte[] packet) {
        // Before discovery completes, or after disconnect, the packet is silently dropped and busy
        // stays as it was.
        if (gatt == null || writeCharacteristic == null) {
            return;
        }
        // Set even if the write is not accepted; only a notification or a disconnect clears it.
        busy = true;
        writeCharacteristic.setValue(packet);
        gatt.writeCharacteristic(writeCharacteristic);
    }

    public void disconnect() {
        BluetoothGatt link = gatt;
        // Fields are cleared before the link closes, so late callbacks from the old link fail the
        // link != gatt test.
        gatt = null;
        writeCharacteristic = null;
        connectedAddress = null;
        busy = false;
        if (link != null) {
            link.disconnect();
            link.close();
        }
    }

    public void startScan() {
        BluetoothAdapter adapter = adapter();
        BluetoothLeScanner scanner = adapter == null ? null : adapter.getBluetoothLeScanner();
        // Without init or an adapter, the scan listener gets BLE_SERVER_NOT_INIT instead of
        // results.
        if (scanner == null) {
            ListenerCallback listener = ServiceLocator.get().getListenerCallback();
            if (listener != null) {
                listener.onError(ErrorCode.BLE_SERVER_NOT_INIT);
            }
            return;
        }
        scanner.startScan(scanCallback);
    }

    public void stopScan() {
        BluetoothAdapter adapter = adapter();
        BluetoothLeScanner scanner = adapter == null ? null : adapter.getBluetoothLeScanner();
        if (scanner != null) {
            scanner.stopScan(scanCallback);
        }
    }

    private BluetoothAdapter adapter() {
        return context == null ? null : ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
    }

    private void fail() {
        // The link is dropped before the listener hears of the failure, so a reconnect started
        // from onError begins clean.
        disconnect();
        CommandListener listener = ServiceLocator.get().getListener();
        if (listener != null) {
            listener.onError(ErrorCode.LOCK_CONNECT_FAIL);
        }
    }

    /**
     * Callbacks of a link that was since closed are ignored.
     */
    private class LinkCallback extends BluetoothGattCallback {
        /**
         * Kept per link so that the ready link hands the listener the very command it was opened
         * for.
         */
        private final ConnectCommand command;

        LinkCallback(ConnectCommand command) {
            this.command = command;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt link, int status, int newState) {
            if (link != gatt) {
                return;
            }
            // Any state other than connected-with-success or still connecting fails the link,
            // including a connected state with an error status.
            if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED) {
                link.discoverServices();
            } else if (newState != BluetoothProfile.STATE_CONNECTING) {
                fail();
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt link, int status) {
            if (link != gatt) {
                return;
            }
            BluetoothGattService service = link.getService(SERVICE_UUID);
            if (status != BluetoothGatt.GATT_SUCCESS || service == null) {
                fail();
                return;
            }
            writeCharacteristic = service.getCharacteristic(WRITE_UUID);
            BluetoothGattCharacteristic notify = service.getCharacteristic(NOTIFY_UUID);
            // Notifications need both the local flag and the descriptor write; the write's result
            // arrives in onDescriptorWrite.
            link.setCharacteristicNotification(notify, true);
            BluetoothGattDescriptor descriptor = notify.getDescriptor(CLIENT_CONFIG_UUID);
            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            link.writeDescriptor(descriptor);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt link, BluetoothGattDescriptor descriptor, int status) {
            if (link != gatt) {
                return;
            }
            if (status != BluetoothGatt.GATT_SUCCESS) {
                fail();
                return;
            }
            // The link counts as ready only here, after notifications are on.
            connectedAddress = command.getDeviceId();
            ServiceLocator.get().getListener().onCommand(command);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt link, BluetoothGattCharacteristic characteristic) {
            if (link != gatt) {
                return;
            }
            // Any notification ends the wait, whatever its content.
            busy = false;
            // The reply carries the sending device's address, which ServiceLocator uses to build
            // the lockData for type 2.
            ServiceLocator.get().onResponse(new CommandResponse(link.getDevice().getAddress(), characteristic.getValue()));
        }
    }
}
