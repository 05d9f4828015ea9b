/*
 * Robolectric starts MainActivity and checks the wiring around the lock code. Each of the nine
 * platform channels must answer a call, and enableBluetooth must switch the adapter on. A
 * permission result must be passed on to d.q.b.a_2, and the Application must register that plugin
 * into a given PluginRegistry. Replies arrive through the callback given to the binary messenger's
 * send and are collected in a list.
 */
package app.TalviVo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.PluginRegistry;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    private static final String[] CHANNELS = {"enableBluetooth", "TTLock/resetPassCode", "TTLock/deletePassCode",
            "TTLock/addPassCode", "TTLock/deleteLock", "TTLock/initLock", "TTLock/scanLocks", "TTLock", "TTLock/Lock"};

    /**
     * JUnit makes a new test instance for each method, so each test gets a freshly set up
     * activity.
     */
    private final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

    @Test
    public void appStartsAndServesItsNineChannels() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof Application);
        BluetoothAdapter.getDefaultAdapter().disable();
        // The lockData is malformed and Bluetooth is off, so the test counts the replies rather
        // than checking what they say.
        String argument = "{\"passCode\":\"1\",\"startDate\":\"1\",\"endDate\":\"2\",\"lockData\":\"not lockData\"}";
        List<Object> replies = new ArrayList<>();
        for (String channel : CHANNELS) {
            // The method name carries an address and the argument carries the JSON; each channel
            // name is the common prefix plus the channel's own name.
            activity.getFlutterEngine().getDartExecutor().getBinaryMessenger().send("samples.flutter.dev/" + channel, new MethodCall("AA:BB:CC:DD:EE:FF", argument), replies::add);
        }
        // scanLocks finds no lock, so it alone stays silent
        assertEquals(8, replies.size());
    }

    @Test
    public void enableBluetoothTurnsItOn() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        adapter.disable();
        List<Object> replies = new ArrayList<>();
        activity.getFlutterEngine().getDartExecutor().getBinaryMessenger().send("samples.flutter.dev/enableBluetooth", new MethodCall("enable", null), replies::add);
        assertTrue(adapter.isEnabled());
        assertEquals("Success", replies.get(0));
        // A second call, with the adapter already on, still answers Success.
        activity.getFlutterEngine().getDartExecutor().getBinaryMessenger().send("samples.flutter.dev/enableBluetooth", new MethodCall("enable", null), replies::add);
        assertEquals(Arrays.asList("Success", "Success"), replies);
    }

    @Test
    public void permissionResultReachesThePlugin() {
        int[] grants = {0};
        // assertSame below needs the very array passed here to reach the plugin.
        activity.onRequestPermissionsResult(7, new String[]{"android.permission.BLUETOOTH_SCAN"}, grants);
        d.q.b.a_2 plugin = (d.q.b.a_2) activity.getFlutterEngine().getPlugins().get(d.q.b.a_2.class);
        assertEquals(7, plugin.requestCode);
        assertSame(grants, plugin.grantResults);
    }

    @Test
    public void applicationRegistersPluginsIntoTheGivenRegistry() {
        PluginRegistry registry = new PluginRegistry();
        // A fresh registry starts without the plugin, so the later assertion proves that
        // registerWith added it.
        assertNull(registry.get(d.q.b.a_2.class));
        ((Application) RuntimeEnvironment.getApplication()).registerWith(registry);
        assertTrue(registry.get(d.q.b.a_2.class) instanceof d.q.b.a_2);
    }
}
