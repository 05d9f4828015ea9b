/*
 * Drives the lock channels through the Flutter messenger against a LockStandIn at ADDRESS. The
 * tests check the exact reply strings and the state the lock is left in. Most tests first scan and
 * initialise to get lockData, then pass it as the argument, either alone or inside a passcode
 * JSON. Each call must answer exactly once within one simulated second.
 */
package app.TalviVo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.ble.protocol.command.AttributeParser;
import app.ble.protocol.model.Attribute;
import app.ble.protocol.model.ErrorCode;
import io.flutter.plugin.common.MethodCall;
import lockstub.LockStandIn;

/**
 * Each lock channel called as the Dart side calls it, on the lock stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class LockChannelsTest {
    private static final String ADDRESS = "C4:7E:11:20:3A:01";

    private final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    private final LockStandIn lock = new LockStandIn(ADDRESS, "Front door");

    /**
     * Runs the main looper for one simulated second so queued and delayed work finishes, then
     * requires exactly one reply and returns it as a String.
     */
    private String call(String channel, String method, String argument) {
        List<Object> replies = new ArrayList<>();
        activity.getFlutterEngine().getDartExecutor().getBinaryMessenger().send("samples.flutter.dev/" + channel, new MethodCall(method, argument), replies::add);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, replies.size());
        return (String) replies.get(0);
    }

    private String initLock() {
        // The scan must come first, because initLock answers Error for a lock that was not
        // scanned.
        assertEquals(ADDRESS, call("TTLock/scanLocks", "scan", null));
        return call("TTLock/initLock", ADDRESS, null);
    }

    private String passCode(String channel, String passCode, String lockData) {
        // Dates go as millisecond strings here; addedPassCodeIsKeptAndDeletedOnce also sends them
        // as JSON numbers.
        return call(channel, ADDRESS, "{\"passCode\":\"" + passCode + "\",\"startDate\":\"1765843200000\","
                + "\"endDate\":\"1797379200000\",\"lockData\":\"" + lockData + "\"}");
    }

    @Test
    public void scanAnswersTheAddressInSettingModeAndTheDataOnceInitialised() {
        initLock();
        // Once initialised, the lock has left setting mode, so scan answers with this text instead
        // of the address.
        assertEquals("Device already configured: 00", call("TTLock/scanLocks", "scan", null));
    }

    @Test
    public void initLockAnswersLockDataForTheScannedLockOnly() {
        assertEquals("Error", call("TTLock/initLock", ADDRESS, null));
        assertEquals(ADDRESS, call("TTLock/scanLocks", "scan", null));
        assertEquals("Error", call("TTLock/initLock", "C4:7E:11:20:3A:02", null));
        // 0x50 sets bits 4 and 6, and the lockData must carry them back unchanged.
        lock.features = 0x50;
        Attribute attribute = AttributeParser.parseAttribute(call("TTLock/initLock", ADDRESS, null));
        assertEquals(ADDRESS, attribute.deviceKey);
        assertEquals(0x50, attribute.features);
        assertEquals("Front door", attribute.getName());
        assertFalse(lock.settingMode);
        // A second initLock on the same lock answers Error, because the lock has left setting
        // mode.
        assertEquals("Error", call("TTLock/initLock", ADDRESS, null));
    }

    @Test
    public void unlockAndLockReportTheBattery() {
        String lockData = initLock();
        lock.battery = 64;
        // The battery level set on the lock is echoed in the reply text.
        assertEquals("Unlock successfully \n  Battery is 64", call("TTLock", ADDRESS, lockData));
        assertFalse(lock.locked);
        assertEquals("Lock Locked successfully \n  Battery is 64", call("TTLock/Lock", ADDRESS, lockData));
        assertTrue(lock.locked);
    }

    @Test
    public void addedPassCodeIsKeptAndDeletedOnce() {
        String lockData = initLock();
        assertEquals("success", passCode("TTLock/addPassCode", "482913", lockData));
        assertTrue(lock.passcodes.contains("482913"));
        assertEquals("success", passCode("TTLock/deletePassCode", "482913", lockData));
        assertTrue(lock.passcodes.isEmpty());
        // The second delete finds no passcode, so the reply carries the error description.
        assertEquals("error " + ErrorCode.LOCK_OPERATE_FAILED.getDescription(), passCode("TTLock/deletePassCode", "482913", lockData));
        // Numeric dates are accepted too, and the activity keeps the end date in milliseconds.
        assertEquals("success", call("TTLock/addPassCode", ADDRESS, "{\"passCode\":\"7\",\"startDate\":1765843200000,"
                + "\"endDate\":1797379200000,\"lockData\":\"" + lockData + "\"}"));
        assertEquals(1797379200000L, (long) activity.endDateMillis);
    }

    @Test
    public void resetPassCodeRaisesTheCounterAndClearsPassCodes() {
        String lockData = initLock();
        passCode("TTLock/addPassCode", "1234", lockData);
        String newLockData = call("TTLock/resetPassCode", ADDRESS, lockData);
        // Reset answers new lockData whose counter is one higher than before.
        assertEquals(AttributeParser.parseAttribute(lockData).counter + 1, AttributeParser.parseAttribute(newLockData).counter);
        assertTrue(lock.passcodes.isEmpty());
    }

    @Test
    public void deleteLockPutsItBackInSettingMode() {
        String lockData = initLock();
        // Deleting returns the lock to setting mode, so a scan finds it by address again.
        assertEquals("Success", call("TTLock/deleteLock", ADDRESS, lockData));
        assertTrue(lock.settingMode);
        assertEquals(ADDRESS, call("TTLock/scanLocks", "scan", null));
    }

    @Test
    public void malformedLockDataIsReportedWithNothingSent() {
        // Unlock and lock word their format errors differently, and only the lock reply appends
        // the description.
        assertEquals("Error..\nUnlock failed", call("TTLock", ADDRESS, "not lockData"));
        assertEquals("Error..\nLock failed" + ErrorCode.DATA_FORMAT_ERROR.getDescription(), call("TTLock/Lock", ADDRESS, "not lockData"));
        // Malformed lockData is refused before anything is sent.
        assertTrue(lock.received.isEmpty());
    }
}
