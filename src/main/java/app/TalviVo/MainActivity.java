/*
 * Connects Flutter method channels to a Bluetooth lock library. configureFlutterEngine binds one
 * channel name per operation to a private handler. Each handler starts the LockFacade service with
 * the application context, turns Bluetooth on if it is off, then calls the matching LockFacade
 * operation. Every reply goes back through result.success, failures included, as text such as
 * "Error" or "Fail" rather than as channel errors. scanLocks and initLock share currentLock: a
 * scan keeps the last device found in setting mode, and initLock registers only that device.
 */
package app.TalviVo;

import android.bluetooth.BluetoothAdapter;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;
import com.google.gson.reflect.TypeToken;
import app.ble.protocol.callback.IncrementCallback;
import app.ble.protocol.callback.ListenerCallback;
import app.ble.protocol.callback.RangeCallback;
import app.ble.protocol.callback.RegisterCallback;
import app.ble.protocol.callback.RemoveCallback;
import app.ble.protocol.callback.ReplySink;
import app.ble.protocol.callback.ResetCallback;
import app.ble.protocol.command.ConnectCommand;
import app.ble.protocol.command.LockFacade;
import app.ble.protocol.model.ErrorCode;
import app.ble.protocol.model.StatusEvent;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class MainActivity extends FlutterActivity {
    /**
     * scanLocks sets this, and initLock clears it after a successful registration. A failed
     * registration leaves it set, so a retry reaches the same device.
     */
    public ConnectCommand currentLock;
    /**
     * addPassCode writes both on each call, in whatever unit the caller sends; within this class
     * nothing else reads them.
     */
    public Long endDateMillis, startDateMillis;
    
    /**
     * The argument is cast to String before it goes to incrementCounter, so the caller must send a string. call.method
     * is passed on unchanged.
     */
    private void resetPassCode(MethodCall call, final MethodChannel.Result result) {
        
        // Passing the application context means whatever LockFacade.getInstance() keeps refers to the app, not to
        // this activity.
        LockFacade.getInstance().startService(getApplicationContext());
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        
        if (!mBluetoothAdapter.isEnabled()) {
            mBluetoothAdapter.enable();
        }
        
        // On success the reply is the records string; on failure it is "error" joined to the
        // description with no space, unlike the other handlers, which add one.
        LockFacade.getInstance().incrementCounter((String) call.arguments(), call.method, new IncrementCallback() {
            @Override
            public void onError(ErrorCode currentCode) {
                // stopSync is called before every reply, on success and on failure alike.
                LockFacade.getInstance().stopSync();
                result.success("error" + currentCode.getDescription());
            }
            
            @Override
            public void onSuccess(String records) {
                LockFacade.getInstance().stopSync();
                result.success(records);
            }
            
        });
    }
    
    /**
     * The argument's toString must be a JSON object with passCode and lockData keys, e.g.
     * {"passCode":"123456","lockData":"abc"}. A missing key gives null from map.get, and toString
     * on it throws before the lock is contacted.
     */
    private void deletePassCode(MethodCall call, final MethodChannel.Result result) {
        
        LockFacade.getInstance().startService(getApplicationContext());
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        
        if (!mBluetoothAdapter.isEnabled()) {
            mBluetoothAdapter.enable();
        }
        
        Type type = new TypeToken<HashMap<String, Object>>() {
        }.getType();
        // A plain Gson reads whole JSON numbers into an Object map as Double, so a numeric
        // passCode 123456 becomes the string "123456.0". Sending it as a JSON string keeps it
        // exact.
        Gson gson = new Gson();
        Map<String, Object> map = gson.fromJson(call.arguments().toString(), type);
        String mPassCode = map.get("passCode").toString();
        String lockData = map.get("lockData").toString();
        
        // The reply is "success", or "error " followed by the description; stopSync runs first in
        // both cases.
        LockFacade.getInstance().removeItem(mPassCode, lockData, call.method, new RemoveCallback() {
            @Override
            public void onSuccess() {
                LockFacade.getInstance().stopSync();
                result.success("success");
            }
            
            @Override
            public void onError(ErrorCode currentCode) {
                LockFacade.getInstance().stopSync();
                result.success("error " + currentCode.getDescription());
            }
            
        });
    }
    
    /**
     * This expects JSON with startDate, endDate, passCode and lockData. Both dates must be whole
     * numbers or numeric strings: a value such as 1.5 is read as a Double, and
     * Long.parseLong("1.5") throws NumberFormatException.
     */
    private void addPassCode(MethodCall call, final MethodChannel.Result result) {
        
        LockFacade.getInstance().startService(getApplicationContext());
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        
        if (!mBluetoothAdapter.isEnabled()) {
            mBluetoothAdapter.enable();
        }
        
        Type type = new TypeToken<HashMap<String, Object>>() {
        }.getType();
        // Whole JSON numbers are read as Long, so a date sent as a number or as a string prints like
        // 1500 for Long.parseLong. The range stays in these fields after the call.
        Gson gson = new GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create();
        Map<String, Object> map = gson.fromJson(call.arguments().toString(), type);
        // The fields are assigned one at a time, so if endDate fails to parse, startDateMillis has
        // already been overwritten.
        startDateMillis = Long.parseLong(map.get("startDate").toString());
        endDateMillis = Long.parseLong(map.get("endDate").toString());
        String mPassCode = map.get("passCode").toString();
        String lockData = map.get("lockData").toString();
        
        // The pass value handed to onSuccess is not used; the caller gets only "success".
        LockFacade.getInstance().setRange(mPassCode, startDateMillis, endDateMillis, lockData, call.method, new RangeCallback() {
            @Override
            public void onSuccess(String pass) {
                LockFacade.getInstance().stopSync();
                result.success("success");
            }
            
            @Override
            public void onError(ErrorCode currentCode) {
                LockFacade.getInstance().stopSync();
                result.success("error " + currentCode.getDescription());
            }
            
        });
        
        
    }
    
    /**
     * This takes the lock data as a string argument and answers only "Success" or "Fail"; the
     * error description is not passed back.
     */
    private void deleteLock(MethodCall call, final MethodChannel.Result result) {
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        LockFacade.getInstance().startService(getApplicationContext());
        
        if (!mBluetoothAdapter.isEnabled()) {
            mBluetoothAdapter.enable();
        }
        
        LockFacade.getInstance().reset((String) call.arguments(), call.method, new ResetCallback() {
            @Override
            public void onSuccess() {
                LockFacade.getInstance().stopSync();
                result.success("Success");
            }
            
            @Override
            public void onError(ErrorCode currentCode) {
                LockFacade.getInstance().stopSync();
                result.success("Fail");
            }
        });
        
    }
    
    /**
     * The device id to match comes from call.method, not from the arguments. The caller must
     * therefore invoke this channel with the id that scanLocks returned as the method name.
     */
    private void initLock(MethodCall call, final MethodChannel.Result result) {
        
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        LockFacade.getInstance().startService(getApplicationContext());
        
        if (!mBluetoothAdapter.isEnabled()) {
            mBluetoothAdapter.enable();
        }
        
        // Only the lock remembered by scanLocks qualifies, and only while its getDeviceId()
        // equals call.method and isSettingMode() holds. No such lock, or any mismatch, answers Error.
        if (currentLock != null && currentLock.getDeviceId().equals(call.method) && currentLock.isSettingMode()) {
            // currentLock is set to null only in onSuccess, so after an error a later call with
            // the same id tries the same device again.
            LockFacade.getInstance().registerDevice(currentLock, new RegisterCallback() {
                @Override
                public void onSuccess(String lockData) {
                    LockFacade.getInstance().stopSync();
                    currentLock = null;
                    result.success(lockData);
                }
                
                @Override
                public void onError(ErrorCode currentCode) {
                    LockFacade.getInstance().stopSync();
                    result.success("Error");
                }
            });
        } else {
            // stopSync runs here too, so this path ends the same way as a failed registration.
            LockFacade.getInstance().stopSync();
            result.success("Error");
        }
        
    }
    
    /**
     * For a device in setting mode the reply is its id, which initLock expects as its method name;
     * otherwise the reply is a message with the manufacturer data. call is not read.
     */
    private void scanLocks(MethodCall call, final MethodChannel.Result result) {
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        LockFacade.getInstance().startService(getApplicationContext());
        
        if (!mBluetoothAdapter.isEnabled()) {
            mBluetoothAdapter.enable();
        }
        
        LockFacade.getInstance().registerListener(new ListenerCallback() {
            @Override
            public void onScan(ConnectCommand scanModel) {
                
                if (scanModel.isSettingMode()) {
                    // Kept for initLock. Only scan results with isSettingMode() true are remembered.
                    currentLock = scanModel;
                    result.success(scanModel.getDeviceId());
                } else {
                    String mfrData = scanModel.getManufacturerData();
                    result.success("Device already configured: " + mfrData);
                }
                // startSync follows a reported device whether or not it was kept. On failure,
                // stopSync runs instead.
                LockFacade.getInstance().startSync();
            }
            
            @Override
            public void onError(ErrorCode currentCode) {
                LockFacade.getInstance().stopSync();
                result.success("Failed : " + currentCode.getDescription());
                
            }
        });
    }
    
    /**
     * This takes the lock data as a string argument. On success the reply includes status.battery;
     * on failure it is a fixed text without the error description.
     */
    private void unlockLock(MethodCall call, final MethodChannel.Result result) {
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        LockFacade.getInstance().startService(getApplicationContext());
        
        if (!mBluetoothAdapter.isEnabled()) {
            mBluetoothAdapter.enable();
        }
        
        // lockLock differs from this only in the first argument to setState (3 here, 6 there) and in the
        // reply text.
        LockFacade.getInstance().setState(3, (String) call.arguments(), call.method, new ReplySink() {
            @Override
            public void onStatus(StatusEvent status) {
                LockFacade.getInstance().stopSync();
                result.success("Unlock successfully \n  Battery is " + status.battery);
            }
            
            @Override
            public void onError(ErrorCode currentCode) {
                LockFacade.getInstance().stopSync();
                result.success("Error..\nUnlock failed");
            }
        });
    }
    
    private void lockLock(MethodCall call, final MethodChannel.Result result) {
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        LockFacade.getInstance().startService(getApplicationContext());
        
        if (!mBluetoothAdapter.isEnabled()) {
            mBluetoothAdapter.enable();
        }
        
        LockFacade.getInstance().setState(6, (String) call.arguments(), call.method, new ReplySink() {
            @Override
            public void onStatus(StatusEvent status) {
                LockFacade.getInstance().stopSync();
                result.success("Lock Locked successfully \n  Battery is " + status.battery);
            }
            
            @Override
            public void onError(ErrorCode currentCode) {
                LockFacade.getInstance().stopSync();
                // The description follows "Lock failed" with no space or newline between them.
                result.success("Error..\nLock failed" + currentCode.getDescription());
            }
        });
    }
    
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The plugin is looked up by its class in the engine's plugin registry; if it is not
        // registered, the permission result goes nowhere.
        d.q.b.a_2 plugin = (d.q.b.a_2) getFlutterEngine().getPlugins()
                                                 .get(d.q.b.a_2.class);
        if (plugin != null) {
            plugin.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
    
    @Override
    public void configureFlutterEngine(FlutterEngine flutterEngine) {
        // The base call lets FlutterActivity set up the engine first; the channels below are added
        // after it.
        super.configureFlutterEngine(flutterEngine);
        // None of the handlers branches on call.method, so any method name invoked on a channel
        // runs that channel's operation. Only initLock reads the name, and only as a device id.
        new MethodChannel(flutterEngine.getDartExecutor()
                                           .getBinaryMessenger(), "samples.flutter.dev/enableBluetooth")
                .setMethodCallHandler((call, result) -> {
                    BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                    // Success is sent as soon as enabling is requested, before the adapter has
                    // finished turning on, or at once when it is already on.
                    if (!mBluetoothAdapter.isEnabled()) {
                        mBluetoothAdapter.enable();
                    }
                    result.success("Success");
                });
        
        new MethodChannel(flutterEngine.getDartExecutor()
                                           .getBinaryMessenger(), "samples.flutter.dev/TTLock/resetPassCode")
                .setMethodCallHandler((call, result) -> resetPassCode(call, result));
        
        new MethodChannel(flutterEngine.getDartExecutor()
                                           .getBinaryMessenger(), "samples.flutter.dev/TTLock/deletePassCode")
                .setMethodCallHandler((call, result) -> deletePassCode(call, result));
        
        new MethodChannel(flutterEngine.getDartExecutor()
                                           .getBinaryMessenger(), "samples.flutter.dev/TTLock/addPassCode")
                .setMethodCallHandler((call, result) -> addPassCode(call, result));
        
        new MethodChannel(flutterEngine.getDartExecutor()
                                           .getBinaryMessenger(), "samples.flutter.dev/TTLock/deleteLock")
                .setMethodCallHandler((call, result) -> deleteLock(call, result));
        
        new MethodChannel(flutterEngine.getDartExecutor()
                                           .getBinaryMessenger(), "samples.flutter.dev/TTLock/initLock")
                .setMethodCallHandler((call, result) -> initLock(call, result));
        
        
        new MethodChannel(flutterEngine.getDartExecutor()
                                           .getBinaryMessenger(), "samples.flutter.dev/TTLock/scanLocks")
                .setMethodCallHandler((call, result) -> scanLocks(call, result));
        
        // The bare base name runs unlock, and the name ending in /Lock runs lock.
        new MethodChannel(flutterEngine.getDartExecutor()
                                           .getBinaryMessenger(), "samples.flutter.dev/TTLock")
                .setMethodCallHandler((call, result) -> unlockLock(call, result));
        
        new MethodChannel(flutterEngine.getDartExecutor()
                                           .getBinaryMessenger(), "samples.flutter.dev/TTLock/Lock")
                .setMethodCallHandler((call, result) -> lockLock(call, result));
        
    }
}
