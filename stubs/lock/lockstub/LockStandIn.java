/*
 * Public fields are the test's controls and record: setting features, battery, settingMode,
 * locked, refuseConnections or silent before a packet shapes the reply, while received keeps every
 * written packet in order and carriedOut the type of each packet answered with status 1. Each
 * connection to the address is intercepted: a refused one reports status 133 and disconnection,
 * otherwise the app's GATT callback is wrapped so that each characteristic write is answered after
 * the app hears of the write. Every reply and advertisement is posted to the main looper, so
 * nothing arrives until the test runs that looper. A setup packet of type 2 succeeds only while
 * settingMode is true and clears it; type 19 clears the passcodes and sets it again.
 */
package lockstub;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.shadows.ShadowBluetoothGatt;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import app.ble.protocol.command.BleManager;

/**
 * Stand-in for the door lock, a Bluetooth LE device, on Robolectric's Bluetooth shadows. It
 * advertises every 100 ms of the main looper's clock to the adapter's scan callbacks, takes GATT
 * connections to its address, reads each packet the app writes ([type][payload...]) and posts its
 * reply ([type][status][data...]) as a notification on the main looper.
 */
public class LockStandIn {
    private static final byte OK = 1;
    private static final byte FAILED = 0;

    public final String address;
    public final String name;
    public long features = -1L;
    public int battery = 87;
    public boolean settingMode = true;
    public boolean locked = true;
    /** The next this many connections fail, as when the lock is out of reach. */
    public int refuseConnections;
    /** Takes requests but answers none. */
    public boolean silent;
    public final Set<String> passcodes = new LinkedHashSet<>();
    public final List<byte[]> received = new ArrayList<>();
    public final List<Integer> carriedOut = new ArrayList<>();

    private final Handler main = new Handler(Looper.getMainLooper());
    private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    private final BluetoothDevice device;
    private final BluetoothGattService service = new BluetoothGattService(BleManager.SERVICE_UUID, BluetoothGattService.SERVICE_TYPE_PRIMARY);
    private final BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(BleManager.NOTIFY_UUID, BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);

    private final Runnable beacon = new Runnable() {
        @Override
        public void run() {
            BluetoothLeScanner scanner = adapter.getBluetoothLeScanner();
            if (scanner != null) {
                ScanResult result = new ScanResult(device, ScanRecord.parseFromBytes(advertisement()), -60, SystemClock.elapsedRealtimeNanos());
                for (ScanCallback callback : new ArrayList<>(shadowOf(scanner).getScanCallbacks())) {
                    callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
                }
            }
            main.postDelayed(this, 100);
        }
    };

    public LockStandIn(String address, String name) {
        this.address = address;
        this.name = name;
        service.addCharacteristic(new BluetoothGattCharacteristic(BleManager.WRITE_UUID, BluetoothGattCharacteristic.PROPERTY_WRITE, 0));
        notify.addDescriptor(new BluetoothGattDescriptor(BleManager.CLIENT_CONFIG_UUID, BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(notify);
        device = adapter.getRemoteDevice(address);
        shadowOf(device).setGattConnectionInterceptor(this::onConnection);
        main.post(beacon);
    }

    private byte[] advertisement() {
        byte[] nameBytes = name.getBytes(StandardCharsets.UTF_8);
        ByteArrayOutputStream record = new ByteArrayOutputStream();
        record.write(nameBytes.length + 1);
        record.write(0x09);
        record.write(nameBytes, 0, nameBytes.length);
        record.write(4);
        record.write(0xFF);
        record.write(0x34);
        record.write(0x12);
        record.write(settingMode ? 1 : 0);
        return record.toByteArray();
    }

    private void onConnection(BluetoothGatt gatt) {
        ShadowBluetoothGatt shadow = shadowOf(gatt);
        BluetoothGattCallback app = shadow.getGattCallback();
        if (refuseConnections > 0) {
            refuseConnections--;
            main.post(() -> app.onConnectionStateChange(gatt, 133, BluetoothProfile.STATE_DISCONNECTED));
            return;
        }
        shadow.addDiscoverableService(service);
        shadow.allowCharacteristicNotification(notify);
        shadow.setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
                app.onConnectionStateChange(gatt, status, newState);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt gatt, int status) {
                app.onServicesDiscovered(gatt, status);
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
                app.onDescriptorWrite(gatt, descriptor, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
                app.onCharacteristicWrite(gatt, characteristic, status);
                byte[] reply = answer(characteristic.getValue());
                if (!silent) {
                    main.post(() -> {
                        notify.setValue(reply);
                        app.onCharacteristicChanged(gatt, notify, reply);
                    });
                }
            }
        });
        main.post(gatt::connect);
    }

    private byte[] answer(byte[] packet) {
        received.add(packet);
        byte type = packet[0];
        byte[] payload = Arrays.copyOfRange(packet, 1, packet.length);
        switch (type) {
            case 2:
                if (!settingMode) {
                    return reply(type, FAILED, new byte[0]);
                }
                settingMode = false;
                ByteBuffer init = ByteBuffer.allocate(8 + name.getBytes(StandardCharsets.UTF_8).length);
                init.putLong(features).put(name.getBytes(StandardCharsets.UTF_8));
                return done(type, init.array());
            case 4:
                int action = ByteBuffer.wrap(payload).getInt();
                if (action == 3 || action == 6) {
                    locked = action == 6;
                }
                return done(type, new byte[]{(byte) action, (byte) battery});
            case 24:
                String passcode = digits(payload);
                passcodes.add(passcode);
                return done(type, passcode.getBytes(StandardCharsets.UTF_8));
            case 28:
                return passcodes.remove(digits(payload)) ? done(type, new byte[0]) : reply(type, FAILED, new byte[0]);
            case 5:
                passcodes.clear();
                return done(type, new byte[0]);
            case 19:
                passcodes.clear();
                settingMode = true;
                return done(type, new byte[0]);
            case 3:
            case 14:
                return done(type, (locked ? "locked" : "unlocked").getBytes(StandardCharsets.UTF_8));
            case 29:
            case 40:
                return done(type, carriedOut.toString().getBytes(StandardCharsets.UTF_8));
            default:
                return done(type, payload);
        }
    }

    /** A passcode goes out as one digit a byte, 0xFF after its last digit. */
    private static String digits(byte[] payload) {
        StringBuilder digits = new StringBuilder();
        for (int i = 0; i < Math.min(10, payload.length) && payload[i] != -1; i++) {
            digits.append(payload[i]);
        }
        return digits.toString();
    }

    private byte[] done(byte type, byte[] data) {
        carriedOut.add((int) type);
        return reply(type, OK, data);
    }

    private static byte[] reply(byte type, byte status, byte[] data) {
        byte[] reply = new byte[data.length + 2];
        reply[0] = type;
        reply[1] = status;
        System.arraycopy(data, 0, reply, 2, data.length);
        return reply;
    }
}
