/*
 * Checks that an unlock request fails with BLE_SERVER_NOT_INIT when LockFacade.startService has
 * never been called. The failure is expected exactly once in the request's own results and exactly
 * once in a listener registered after the request.
 */
package app.ble.protocol.command;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import app.ble.protocol.model.Attribute;
import lockstub.LockStandIn;

/**
 * Runs in a JVM of its own (surefire reuses no fork), where startService has never run.
 */
@RunWith(RobolectricTestRunner.class)
public class NotStartedTest {

    @Test
    public void withoutStartServiceTheLibraryReportsBleServerNotInit() {
        // The adapter is enabled just as in the tests that do start the service, so the missing
        // startService is the only difference in this run.
        BluetoothAdapter.getDefaultAdapter().enable();
        LockStandIn lock = new LockStandIn("C4:7E:11:20:3A:01", "Front door");
        LockFacadeTest.Results results = new LockFacadeTest.Results();
        LockFacade.getInstance().unlock(AttributeParser.toLockData(new Attribute(lock.address, -1L, lock.name)), lock.address, results);
        LockFacadeTest.Texts listener = new LockFacadeTest.Texts();
        // The listener is registered only after unlock, yet it is still expected to hear the
        // error. The test therefore relies on the report being queued and delivered only when the
        // main looper idles on the next line.
        LockFacade.getInstance().registerListener(listener);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("BLE_SERVER_NOT_INIT"), results.events);
        assertEquals(Arrays.asList("BLE_SERVER_NOT_INIT"), listener.events);
    }
}
