package app.TalviVo;

import android.bluetooth.BluetoothAdapter;

import d.h.d.z.a_2;
import app.ble.protocol.command.c_2;
import app.ble.protocol.command.f_2;
import d.q.a.a.b.a1;
import d.q.a.a.b.b1;
import d.q.a.a.b.p0;
import d.q.a.a.b.z0;
import d.q.a.a.e.n;

import f.a.d.a.e_2;
import f.a.e.a.i;
import f.a.e.a.j;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

/**
 * Each channel below sends every call to one fixed handler. Handlers reply with plain strings, and
 * callers can tell success from failure only by the text.
 */
public class MainActivity extends e_2 {
    public c_2 currentLock;
    public Long endDateMillis, startDateMillis;
    
    /**
     * The argument is cast to String before it goes to I, so the caller must send a string. call.a
     * is passed on unchanged.
     */
    private void resetPassCode(i call, final j.d_2 result) {
        
        // Passing the application context means whatever f_2.p() keeps refers to the app, not to
        // this activity.
        f_2.p().F(getApplicationContext());
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        
        // enable() only starts turning Bluetooth on and returns at once, so the adapter may still
        // be off when the command below begins.
        if (!mBluetoothAdapter.isEnabled()) {
            mBluetoothAdapter.enable();
        }
        
        f_2.p().I((String) call.b(), call.a, new a1() {
            @Override
            public void a(n currentCode) {
                // Y is called before every reply, on success and on failure alike.
                f_2.p().Y();
                result.b("error" + currentCode.c());
            }
            
            @Override
            public void w0(String records) {
                f_2.p().Y();
                result.b(records);
            }
            
        });
    }
    
    private void deletePassCode(i call, final j.d_2 result) {
        
        f_2.p().F(getApplicationContext());
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        
        if (!mBluetoothAdapter.isEnabled()) {
            mBluetoothAdapter.enable();
        }
        
        Type type = new a_2<HashMap<String, Object>>() {
        }.getType();
        d.h.d.f_2 gson = new d.h.d.f_2();
        // The argument must be a JSON object, and its text form is what gets parsed into the map.
        Map<String, Object> map = gson.j(call.b().toString(), type);
        // passCode and lockData must be present. A missing key throws here, before any lock
        // command is sent.
        String mPassCode = map.get("passCode").toString();
        String lockData = map.get("lockData").toString();
        
        f_2.p().k(mPassCode, lockData, call.a, new d.q.a.a.b.n() {
            @Override
            public void i() {
                f_2.p().Y();
                result.b("success");
            }
            
            @Override
            public void a(n currentCode) {
                f_2.p().Y();
                result.b("error " + currentCode.c());
            }
            
        });
    }
    
    private void addPassCode(i call, final j.d_2 result) {
        
        f_2.p().F(getApplicationContext());
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        
        if (!mBluetoothAdapter.isEnabled()) {
            mBluetoothAdapter.enable();
        }
        
        Type type = new a_2<HashMap<String, Object>>() {
        }.getType();
        d.h.d.f_2 gson = new d.h.d.f_2();
        Map<String, Object> map = gson.j(call.b().toString(), type);
        // Long.parseLong takes only a plain whole number, so each value must print like 1500. A
        // decimal or exponent form throws NumberFormatException. The range stays in these fields
        // after the call.
        startDateMillis = Long.parseLong(map.get("startDate").toString());
        endDateMillis = Long.parseLong(map.get("endDate").toString());
        String mPassCode = map.get("passCode").toString();
        String lockData = map.get("lockData").toString();
        
        f_2.p().h(mPassCode, startDateMillis, endDateMillis, lockData, call.a, new d.q.a.a.b.j() {
            @Override
            public void q0(String pass) {
                f_2.p().Y();
                result.b("success");
            }
            
            @Override
            public void a(n currentCode) {
                f_2.p().Y();
                result.b("error " + currentCode.c());
            }
            
        });
        
        
    }
    
    private void deleteLock(i call, final j.d_2 result) {
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        f_2.p().F(getApplicationContext());
        
        if (!mBluetoothAdapter.isEnabled()) {
            mBluetoothAdapter.enable();
        }
        
        f_2.p().H((String) call.b(), call.a, new z0() {
            @Override
            public void u0() {
                f_2.p().Y();
                result.b("Success");
            }
            
            @Override
            public void a(n currentCode) {
                f_2.p().Y();
                result.b("Fail");
            }
        });
        
    }
    
    private void initLock(i call, final j.d_2 result) {
        
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        f_2.p().F(getApplicationContext());
        
        if (!mBluetoothAdapter.isEnabled()) {
            mBluetoothAdapter.enable();
        }
        
        if (currentLock != null) {
            // Only the lock remembered by scanLocks qualifies, and only while its a() equals
            // call.a and g() holds. Any mismatch answers Error.
            if (currentLock.a().equals(call.a) && currentLock.g()) {
                f_2.p().x(currentLock, new p0() {
                    @Override
                    public void y(String lockData) {
                        f_2.p().Y();
                        // Cleared after success, so another initLock needs a fresh scan first.
                        currentLock = null;
                        result.b(lockData);
                    }
                    
                    @Override
                    public void a(n currentCode) {
                        f_2.p().Y();
                        result.b("Error");
                    }
                });
            } else {
                f_2.p().Y();
                result.b("Error");
            }
        }
        
    }
    
    private void scanLocks(i call, final j.d_2 result) {
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        f_2.p().F(getApplicationContext());
        
        if (!mBluetoothAdapter.isEnabled()) {
            mBluetoothAdapter.enable();
        }
        
        f_2.p().X(new b1() {
            @Override
            public void I(c_2 scanModel) {
                
                if (scanModel.g()) {
                    // Kept for initLock. Only scan results with g() true are remembered.
                    currentLock = scanModel;
                    result.b(scanModel.a());
                } else {
                    String mfrData = scanModel.e();
                    result.b("Device already configured: " + mfrData);
                }
                // Z follows a reported device whether or not it was kept. On failure, Y runs
                // instead.
                f_2.p().Z();
            }
            
            @Override
            public void a(n currentCode) {
                f_2.p().Y();
                result.b("Failed : " + currentCode.c());
                
            }
        });
    }
    
    private void unlockLock(i call, final j.d_2 result) {
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        f_2.p().F(getApplicationContext());
        
        if (!mBluetoothAdapter.isEnabled()) {
            mBluetoothAdapter.enable();
        }
        
        // lockLock differs from this only in the first argument to g (3 here, 6 there) and in the
        // reply text.
        f_2.p().g(3, (String) call.b(), call.a, new d.q.a.a.b.i() {
            @Override
            public void j(d.q.a.a.e.e_2 status) {
                f_2.p().Y();
                result.b("Unlock successfully \n  Battery is " + status.c);
            }
            
            @Override
            public void a(n currentCode) {
                f_2.p().Y();
                result.b("Error..\nUnlock failed");
            }
        });
    }
    
    private void lockLock(i call, final j.d_2 result) {
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        f_2.p().F(getApplicationContext());
        
        if (!mBluetoothAdapter.isEnabled()) {
            mBluetoothAdapter.enable();
        }
        
        f_2.p().g(6, (String) call.b(), call.a, new d.q.a.a.b.i() {
            @Override
            public void j(d.q.a.a.e.e_2 status) {
                f_2.p().Y();
                result.b("Lock Locked successfully \n  Battery is " + status.c);
            }
            
            @Override
            public void a(n currentCode) {
                f_2.p().Y();
                result.b("Error..\nLock failed" + currentCode.c());
            }
        });
    }
    
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Permission results reach the plugin only when the engine has it registered. Otherwise
        // they go nowhere.
        d.q.b.a_2 plugin = (d.q.b.a_2) E().p()
                                                 .a(d.q.b.a_2.class);
        if (plugin != null) {
            plugin.W(requestCode, permissions, grantResults);
        }
    }
    
    @Override
    public void z(f.a.d.b.a_2 flutterEngine) {
        super.z(flutterEngine);
        new j(flutterEngine.h()
                                           .i(), "samples.flutter.dev/enableBluetooth")
                .e((call, result) -> {
                    BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                    // Success is sent as soon as enabling is requested, before the adapter has
                    // finished turning on.
                    if (!mBluetoothAdapter.isEnabled()) {
                        mBluetoothAdapter.enable();
                        result.b("Success");
                    }
                });
        
        new j(flutterEngine.h()
                                           .i(), "samples.flutter.dev/TTLock/resetPassCode")
                .e((call, result) -> resetPassCode(call, result));
        
        new j(flutterEngine.h()
                                           .i(), "samples.flutter.dev/TTLock/deletePassCode")
                .e((call, result) -> deletePassCode(call, result));
        
        new j(flutterEngine.h()
                                           .i(), "samples.flutter.dev/TTLock/addPassCode")
                .e((call, result) -> addPassCode(call, result));
        
        new j(flutterEngine.h()
                                           .i(), "samples.flutter.dev/TTLock/deleteLock")
                .e((call, result) -> deleteLock(call, result));
        
        new j(flutterEngine.h()
                                           .i(), "samples.flutter.dev/TTLock/initLock")
                .e((call, result) -> initLock(call, result));
        
        
        new j(flutterEngine.h()
                                           .i(), "samples.flutter.dev/TTLock/scanLocks")
                .e((call, result) -> scanLocks(call, result));
        
        // The bare channel name runs unlockLock. Locking uses its own /Lock channel.
        new j(flutterEngine.h()
                                           .i(), "samples.flutter.dev/TTLock")
                .e((call, result) -> unlockLock(call, result));
        
        new j(flutterEngine.h()
                                           .i(), "samples.flutter.dev/TTLock/Lock")
                .e((call, result) -> lockLock(call, result));
        
    }
}
