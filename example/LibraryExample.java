/*
 * Calls the lock library directly under Robolectric against a LockStandIn, without the app's
 * activity. Bluetooth is switched on and the facade's service is started first. One lockData built
 * locally is then reused for unlock, queryStatus and setRange, and the main looper is idled after
 * each so that call's queued work runs before the next. A setState with text that is not lockData,
 * a raw packet, a schedule decode and a parcel round trip follow, each printing what comes back.
 */
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import a.a.a.c.b_2;
import app.ble.protocol.callback.RangeCallback;
import app.ble.protocol.callback.ReplySink;
import app.ble.protocol.callback.StatusCallback;
import app.ble.protocol.callback.UnlockCallback;
import app.ble.protocol.command.AttributeParser;
import app.ble.protocol.command.LockFacade;
import app.ble.protocol.command.ScheduleParser;
import app.ble.protocol.command.TextCommandBuilder;
import app.ble.protocol.model.Attribute;
import app.ble.protocol.model.ErrorCode;
import app.ble.protocol.model.StatusEvent;
import lockstub.LockStandIn;

/**
 * The lock library used on its own, on the lock stand-in: a few LockFacade calls, one packet
 * builder, one schedule parse and a result receiver's round trip, each printing what it receives.
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryExample {

    /**
     * Runs every task already queued on the main looper; without it, work a facade call posts
     * there would not run before the next call is made.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void run() {
        BluetoothAdapter.getDefaultAdapter().enable();
        LockFacade facade = LockFacade.getInstance();
        facade.startService(RuntimeEnvironment.getApplication());
        LockStandIn lock = new LockStandIn("C4:7E:11:20:3A:01", "Front door");
        lock.settingMode = false;
        // lockData is made here from an Attribute with -1L as its middle value, in the
        // Base64-of-JSON form AttributeParser.parseAttribute reads, rather than taken from a lock
        // reply.
        String lockData = AttributeParser.toLockData(new Attribute(lock.address, -1L, lock.name));

        facade.unlock(lockData, lock.address, new UnlockCallback() {
            public void onSuccess() {
                System.out.println("unlock: success");
            }

            public void onError(ErrorCode errorCode) {
                System.out.println("unlock: " + errorCode.getDescription());
            }
        });
        idle();
        facade.queryStatus(lockData, lock.address, new StatusCallback() {
            public void onSuccess(String text) {
                System.out.println("queryStatus: " + text);
            }

            public void onError(ErrorCode errorCode) {
                System.out.println("queryStatus: " + errorCode.getDescription());
            }
        });
        idle();
        facade.setRange("482913", 1765843200000L, 1797379200000L, lockData, lock.address, new RangeCallback() {
            public void onSuccess(String text) {
                System.out.println("setRange: passcode " + text + "; the lock keeps " + lock.passcodes);
            }

            public void onError(ErrorCode errorCode) {
                System.out.println("setRange: " + errorCode.getDescription());
            }
        });
        idle();
        // The text is not Base64 of Attribute JSON, so AttributeParser.parseAttribute gives null
        // for it; no idle follows, so only what the call reports at once is printed before the
        // next step.
        facade.setState(6, "not lockData", lock.address, new ReplySink() {
            public void onStatus(StatusEvent status) {
                System.out.println("setState: battery " + status.battery);
            }

            public void onError(ErrorCode errorCode) {
                System.out.println("setState with a bad lockData: " + errorCode.getDescription());
            }
        });

        TextCommandBuilder.sendSimpleCommand(72);
        // lock.received is read from its end, so this prints the latest byte array the lock got;
        // with nothing received, get(-1) throws.
        System.out.println("sendSimpleCommand(72): the lock received " + Arrays.toString(lock.received.get(lock.received.size() - 1)));
        facade.clearAll();

        System.out.println("weekdaysOf(0x05): " + ScheduleParser.weekdaysOf((byte) 0x05));

        b_2 receiver = new b_2(Parcel.obtain()) {
            @Override
            public void a(int resultCode, Bundle resultData) {
                System.out.println("result receiver: code " + resultCode + ", " + resultData.getString("door"));
            }
        };
        Parcel parcel = Parcel.obtain();
        receiver.writeToParcel(parcel, 0);
        // Rewinding to 0 makes createFromParcel read from where writeToParcel began; left at the
        // end, it would read past the written data.
        parcel.setDataPosition(0);
        Bundle bundle = new Bundle();
        bundle.putString("door", "open");
        // send goes through d of the rebuilt object, not through receiver itself, with result code
        // 1 and a Bundle holding door=open.
        b_2.CREATOR.createFromParcel(parcel).d.send(1, bundle);
    }
}
