/*
 * Robolectric tests of LockFacade against a LockStandIn at ADDRESS. Packets are checked by their
 * first byte, the type, and callback results by what the recorder classes write down. Each test
 * starts with the adapter on, the service started, the lock out of setting mode and lockData with
 * every feature bit set; clearAll runs after each test. idle runs only work that is already due,
 * so timeouts need idleFor to move the clock. The main test sends every command twice, first
 * through binding and then on the open link; the others cover format errors, busy locks,
 * capabilities, retries, timeouts and teardown.
 */
package app.ble.protocol.command;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import app.ble.protocol.callback.*;
import app.ble.protocol.model.Attribute;
import app.ble.protocol.model.ChannelInfo;
import app.ble.protocol.model.DeviceAddress;
import app.ble.protocol.model.ErrorCode;
import app.ble.protocol.model.MediaData;
import app.ble.protocol.model.RepeatDay;
import app.ble.protocol.model.ServiceInfo;
import app.ble.protocol.model.StatusEvent;
import app.ble.protocol.model.TimeRange;
import app.ble.protocol.model.TimeSlot;
import app.ble.protocol.model.Weekday;
import lockstub.LockStandIn;

/**
 * LockFacade as a library: its commands on the lock stand-in, and the rules they rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class LockFacadeTest {
    private static final String ADDRESS = "C4:7E:11:20:3A:01";

    /**
     * The facade is fetched once per test instance, and the clearAll in disconnect drops any link
     * the test opened.
     */
    private final LockFacade facade = LockFacade.getInstance();
    private LockStandIn lock;
    private String lockData;

    /**
     * Error names are written with name(), in capitals and underscores, which is how bothPaths
     * tells a failure from a success entry.
     */
    static class Recorder implements ResultCallback {
        final List<String> events = new ArrayList<>();

        @Override
        public void onError(ErrorCode errorCode) {
            events.add(errorCode.name());
        }
    }

    /**
     * Takes the callbacks that answer with a string; onScan writes the device id and whether the
     * lock is in setting mode, for example "C4:7E:11:20:3A:01 false".
     */
    static class Texts extends Recorder implements TextCallback, RegisterCallback, IncrementCallback, RangeCallback,
            StatusCallback, StatusRequestCallback, HistoryCallback, RecordCallback, PolicyCallback, ListenerCallback {
        @Override
        public void onSuccess(String text) {
            events.add(text);
        }

        @Override
        public void onScan(ConnectCommand command) {
            events.add(command.getDeviceId() + " " + command.isSettingMode());
        }
    }

    /**
     * Takes the callbacks whose success carries no value, and writes "success" for each.
     */
    static class Results extends Recorder implements AlarmCallback, ChangeCodeCallback, ConfigCallback, DeviceCallback,
            EnabledCallback, EncodedCallback, FlagCallback, ItemCallback, LabelCallback, LockModeCallback, LockNowCallback,
            LockOptionCallback, MediaCallback, MessageCallback, ModeCallback, RecordsCallback, RefreshCallback,
            RemoveCallback, ResetCallback, ScheduleCallback, SendBatchAltCallback, SendBatchCallback, SendIdsCallback,
            SettingsCallback, TimeCallback, TimeSlotCallback, TimeoutCallback, TimestampCallback, UnlockCallback,
            ValueCallback, VerifyCallback {
        @Override
        public void onSuccess() {
            events.add("success");
        }
    }

    /**
     * Writes each StatusEvent as "status <action> <battery>".
     */
    static class Statuses extends Recorder implements ReplySink {
        @Override
        public void onStatus(StatusEvent status) {
            events.add("status " + status.action + " " + status.battery);
        }
    }

    /**
     * Lets bothPaths run one command with whichever recorder it is given.
     */
    interface Command {
        void run(Recorder recorder);
    }

    @Before
    public void placeLock() {
        // Bluetooth is switched on before the service starts; isReadyFollowsTheAdapter relies on
        // it being on.
        BluetoothAdapter.getDefaultAdapter().enable();
        facade.startService(RuntimeEnvironment.getApplication());
        lock = new LockStandIn(ADDRESS, "Front door");
        // The lock is out of setting mode by default, and bothPaths switches it back on for each
        // run.
        lock.settingMode = false;
        // Features -1L set every bit, so CapabilityChecker passes every command; the counter is 0.
        lockData = AttributeParser.toLockData(new Attribute(ADDRESS, -1L, "Front door"));
    }

    @After
    public void disconnect() {
        facade.clearAll();
    }

    /**
     * Runs only tasks that are already due and does not move the clock, so the 500 ms reply
     * timeout never fires during idle.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Counts the GATT connections Robolectric recorded for the device; each connect adds one.
     */
    private int connections() {
        return shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS)).getBluetoothGatts().size();
    }

    /**
     * Drops the type byte and leaves the command's data.
     */
    private static byte[] payload(byte[] packet) {
        return Arrays.copyOfRange(packet, 1, packet.length);
    }

    /**
     * Runs the command twice: bound (no link: the frame is parked and sent once connected), then
     * direct (the link is up: sent at once). Each run sends one packet of the type and succeeds.
     */
    private void bothPaths(int type, Recorder recorder, Command command) {
        // Clearing first means the first run has no link and must bind.
        facade.clearAll();
        int connections = connections();
        for (int run = 1; run <= 2; run++) {
            int sent = lock.received.size();
            // Setting mode and passcode 1234 are restored before each run, so a command that
            // clears either in run 1 still finds them in run 2.
            lock.settingMode = true;
            lock.passcodes.add("1234");
            command.run(recorder);
            idle();
            // Exactly one packet must arrive per run, and its first byte must be the expected
            // type.
            assertEquals("type " + type, sent + 1, lock.received.size());
            assertEquals(type, lock.received.get(sent)[0]);
            assertEquals("type " + type, run, recorder.events.size());
            // The entry for this run must not be an error name such as LOCK_IS_BUSY.
            assertFalse(recorder.events.toString(), recorder.events.get(run - 1).matches("[A-Z_]+"));
        }
        // Both runs share one connection, because the direct run reuses the link that binding
        // opened.
        assertEquals(connections + 1, connections());
    }

    @Test
    public void everyCommandReachesTheLockBoundThenDirect() {
        // Type 1 and type 4 ranges pick different packets: 36 against 61 for sendBatch, and 34
        // against 60 for sendBatchAlt.
        TimeRange range = new TimeRange(1, 1765843200000L, 1797379200000L);
        TimeRange daily = new TimeRange(4, 1765843200000L, 1797379200000L);
        DeviceAddress message = new DeviceAddress();
        // sendMessage needs an HH:mm:ss time; the next test shows that "08:30" is a format error.
        message.encoded = "08:30:00";
        TimeSlot slot = new TimeSlot();
        slot.setHour(8);
        slot.setMinutes(30);
        bothPaths(32, new Results(), r -> facade.addDevice("0800", lockData, ADDRESS, (DeviceCallback) r));
        bothPaths(37, new Results(), r -> facade.updateDeviceTime(range, "1765843200000", lockData, (TimeCallback) r));
        bothPaths(35, new Results(), r -> facade.updateDeviceMode(range, "2", lockData, (ModeCallback) r));
        bothPaths(27, new Results(), r -> facade.updateDeviceSchedule("1234", "0800", 0, 1000, lockData, ADDRESS, (ScheduleCallback) r));
        bothPaths(5, new Texts(), r -> facade.incrementCounter(lockData, ADDRESS, (IncrementCallback) r));
        bothPaths(3, new Texts(), r -> facade.queryStatus(lockData, ADDRESS, (StatusCallback) r));
        bothPaths(29, new Texts(), r -> facade.queryHistory(lockData, ADDRESS, (HistoryCallback) r));
        bothPaths(26, new Results(), r -> facade.setLockMode(1, lockData, ADDRESS, (LockModeCallback) r));
        bothPaths(52, new Texts(), r -> facade.sendTextMessage("hello", lockData, (TextCallback) r));
        bothPaths(56, new Results(), r -> facade.sendMessage(message, lockData, (MessageCallback) r));
        bothPaths(57, new Results(), r -> facade.sendEncodedMessage("hi", lockData, (EncodedCallback) r));
        bothPaths(58, new Results(), r -> facade.sendMedia(new MediaData(new byte[]{1, 2}), lockData, (MediaCallback) r));
        bothPaths(54, new Results(), r -> facade.setLockOption(ChannelInfo.LOCK_SOUND, true, lockData, (LockOptionCallback) r));
        bothPaths(16, new Results(), r -> facade.setTimestamp(1765843200000L, lockData, ADDRESS, (TimestampCallback) r));
        bothPaths(64, new Results(), r -> facade.uploadRecords(Collections.singletonList(Weekday.MONDAY), lockData, (RecordsCallback) r));
        bothPaths(62, new Results(), r -> facade.uploadTimeSlots(Collections.singletonList(slot), lockData, (TimeSlotCallback) r));
        bothPaths(12, new Results(), r -> facade.sendConfig(new ServiceInfo("v2"), lockData, ADDRESS, (ConfigCallback) r));
        // sendSettings and sendItem go out as type 56, the same packet type as sendMessage.
        bothPaths(56, new Results(), r -> facade.sendSettings("", lockData, (SettingsCallback) r));
        bothPaths(56, new Results(), r -> facade.sendItem(RepeatDay.FRIDAY, lockData, (ItemCallback) r));
        bothPaths(9, new Results(), r -> facade.setEnabled(true, lockData, ADDRESS, (EnabledCallback) r));
        bothPaths(68, new Results(), r -> facade.sendIds(Arrays.asList(1, 2), 1765843200000L, lockData, (SendIdsCallback) r));
        bothPaths(36, new Results(), r -> facade.sendBatch(range, lockData, (SendBatchCallback) r));
        bothPaths(61, new Results(), r -> facade.sendBatch(daily, lockData, (SendBatchCallback) r));
        bothPaths(34, new Results(), r -> facade.sendBatchAlt(range, lockData, (SendBatchAltCallback) r));
        bothPaths(60, new Results(), r -> facade.sendBatchAlt(daily, lockData, (SendBatchAltCallback) r));
        bothPaths(40, new Texts(), r -> facade.requestRecord(lockData, ADDRESS, (RecordCallback) r));
        bothPaths(14, new Texts(), r -> facade.requestStatus(lockData, ADDRESS, (StatusRequestCallback) r));
        // setState answers with a StatusEvent, so its recorder is a ReplySink.
        bothPaths(4, new Statuses(), r -> facade.setState(3, lockData, ADDRESS, (ReplySink) r));
        bothPaths(24, new Texts(), r -> facade.setRange("1234", 1765843200000L, 1797379200000L, lockData, ADDRESS, (RangeCallback) r));
        bothPaths(42, new Results(), r -> facade.setValue("5", lockData, ADDRESS, (ValueCallback) r));
        bothPaths(39, new Results(), r -> facade.setLabel("7", lockData, ADDRESS, (LabelCallback) r));
        bothPaths(28, new Results(), r -> facade.removeItem("1234", lockData, ADDRESS, (RemoveCallback) r));
        bothPaths(33, new Results(), r -> facade.setFlag(lockData, ADDRESS, (FlagCallback) r));
        bothPaths(59, new Results(), r -> facade.refresh(lockData, (RefreshCallback) r));
        bothPaths(19, new Results(), r -> facade.reset(lockData, ADDRESS, (ResetCallback) r));
        bothPaths(55, new Texts(), r -> facade.setPolicy(ChannelInfo.LOCK_FREEZE, lockData, (PolicyCallback) r));
        bothPaths(25, new Results(), r -> facade.unlock(lockData, ADDRESS, (UnlockCallback) r));
        bothPaths(17, new Results(), r -> facade.lockNow(lockData, ADDRESS, (LockNowCallback) r));
        bothPaths(65, new Results(), r -> facade.changeCode(lockData, (ChangeCodeCallback) r));
        bothPaths(63, new Results(), r -> facade.verify(lockData, (VerifyCallback) r));
        bothPaths(18, new Results(), r -> facade.setTimeout(5, lockData, ADDRESS, (TimeoutCallback) r));
        bothPaths(8, new Results(), r -> facade.enableAlarm(lockData, ADDRESS, (AlarmCallback) r));
        // registerDevice takes the ConnectCommand for the address instead of lockData.
        bothPaths(2, new Texts(), r -> facade.registerDevice(new ConnectCommand(ADDRESS), (RegisterCallback) r));
    }

    @Test
    public void malformedInputIsAFormatErrorWithNothingSent() {
        Results results = new Results();
        // Seven malformed calls follow: bad lockData, an empty time, empty text, no ids, a range
        // whose start equals its end, a null option and a two-part time.
        facade.unlock("not lockData", ADDRESS, results);
        facade.updateDeviceTime(new TimeRange(1, 0, 1000), "", lockData, results);
        facade.sendEncodedMessage("", lockData, results);
        facade.sendIds(Collections.emptyList(), 0, lockData, results);
        facade.sendBatch(new TimeRange(1, 1000, 1000), lockData, results);
        // setPolicy reports to its own Texts, so only six errors land in results.
        facade.setPolicy(null, lockData, new Texts());
        DeviceAddress badTime = new DeviceAddress();
        badTime.encoded = "08:30";
        facade.sendMessage(badTime, lockData, results);
        idle();
        assertEquals(Collections.nCopies(6, "DATA_FORMAT_ERROR"), results.events);
        assertTrue(lock.received.isEmpty());
        // The errors come before any connection is opened.
        assertEquals(0, connections());
    }

    @Test
    public void awaitedReplyBlocksAllButCacheableControl() {
        // A silent lock never answers, so unlock keeps waiting for its reply.
        lock.silent = true;
        Results first = new Results();
        facade.unlock(lockData, ADDRESS, first);
        idle();
        Texts status = new Texts();
        // These calls are refused with LOCK_IS_BUSY at once, with no idle needed.
        facade.queryStatus(lockData, ADDRESS, status);
        Statuses unlock = new Statuses();
        facade.setState(3, lockData, ADDRESS, unlock);
        assertEquals(Collections.singletonList("LOCK_IS_BUSY"), status.events);
        assertEquals(Collections.singletonList("LOCK_IS_BUSY"), unlock.events);
        // setState with 2 is still sent while the reply is awaited, unlike setState with 3.
        facade.setState(2, lockData, ADDRESS, new Statuses());
        assertEquals(2, lock.received.size());
        // The packet is type 4, then the state 2 as four big-endian bytes, then four zero bytes of
        // pending flags.
        assertArrayEquals(new byte[]{4, 0, 0, 0, 2, 0, 0, 0, 0}, lock.received.get(1));
        // idle never reaches the timeout, so the first unlock has no result yet.
        assertTrue(first.events.isEmpty());
    }

    @Test
    public void missingCapabilityIsReportedBeforeAnythingIsSent() {
        Results results = new Results();
        // Every bit but 4 is set; setLockMode needs bit 4, so it fails at once, before idle.
        facade.setLockMode(1, AttributeParser.toLockData(new Attribute(ADDRESS, ~(1L << 4), "Front door")), ADDRESS, results);
        assertEquals(Collections.singletonList("LOCK_IS_NOT_SUPPORT"), results.events);
        // Bit 4 alone is enough to send one packet and succeed.
        facade.setLockMode(1, AttributeParser.toLockData(new Attribute(ADDRESS, 1L << 4, "Front door")), ADDRESS, results);
        idle();
        assertEquals(Arrays.asList("LOCK_IS_NOT_SUPPORT", "success"), results.events);
        assertEquals(1, lock.received.size());
    }

    @Test
    public void failedConnectionIsRetriedOnce() {
        // One refused connection is retried, and the unlock succeeds.
        lock.refuseConnections = 1;
        Results once = new Results();
        facade.unlock(lockData, ADDRESS, once);
        idle();
        assertEquals(Collections.singletonList("success"), once.events);
        facade.clearAll();
        // Two refusals use up the single retry, so the call reports LOCK_CONNECT_FAIL and sends no
        // further packet.
        lock.refuseConnections = 2;
        Results twice = new Results();
        facade.unlock(lockData, ADDRESS, twice);
        idle();
        assertEquals(Collections.singletonList("LOCK_CONNECT_FAIL"), twice.events);
        // Only the packet from the first unlock was received.
        assertEquals(1, lock.received.size());
    }

    @Test
    public void unansweredRequestTimesOutAfter500Milliseconds() {
        lock.silent = true;
        Results results = new Results();
        facade.unlock(lockData, ADDRESS, results);
        // After 499 ms the request is still waiting; the 500th millisecond reports it as
        // DATA_FORMAT_ERROR.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(499));
        assertTrue(results.events.isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals(Collections.singletonList("DATA_FORMAT_ERROR"), results.events);
    }

    @Test
    public void pendingFlagsGoWithOneSetStateOnly() {
        // pendingFlags is set directly on the facade; the first setState carries 5 in its last
        // four bytes and the second carries 0.
        facade.pendingFlags = 5;
        Statuses statuses = new Statuses();
        facade.setState(6, lockData, ADDRESS, statuses);
        idle();
        facade.setState(6, lockData, ADDRESS, statuses);
        idle();
        assertArrayEquals(new byte[]{0, 0, 0, 6, 0, 0, 0, 5}, payload(lock.received.get(0)));
        assertArrayEquals(new byte[]{0, 0, 0, 6, 0, 0, 0, 0}, payload(lock.received.get(1)));
        // The lock answers both calls with battery 87.
        assertEquals(Arrays.asList("status 6 87", "status 6 87"), statuses.events);
    }

    @Test
    public void incrementCounterSendsAndAnswersTheRaisedCounter() {
        Attribute attribute = new Attribute(ADDRESS, -1L, "Front door");
        // Counter 4 is sent as 5, big-endian, and the lockData in the answer holds 5.
        attribute.counter = 4;
        Texts texts = new Texts();
        facade.incrementCounter(AttributeParser.toLockData(attribute), ADDRESS, texts);
        idle();
        assertArrayEquals(new byte[]{0, 0, 0, 5}, payload(lock.received.get(0)));
        assertEquals(5, AttributeParser.parseAttribute(texts.events.get(0)).counter);
    }

    @Test
    public void scanResultsReachTheListenerUntilSyncStarts() {
        Texts listener = new Texts();
        facade.registerListener(listener);
        idle();
        // With a listener registered, a scan finds the lock once, out of setting mode.
        assertEquals(Collections.singletonList(ADDRESS + " false"), listener.events);
        facade.startSync();
        // After startSync, half a second brings no further scan result.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(1, listener.events.size());
    }

    @Test
    public void stopSyncAndClearAllEndTheLink() {
        facade.registerListener(new Texts());
        facade.unlock(lockData, ADDRESS, new Results());
        idle();
        // The unlock left a link open; stopSync ends that link and drops the listener.
        assertTrue(LockSession.getInstance().checkDevice(ADDRESS));
        facade.stopSync();
        assertFalse(LockSession.getInstance().checkDevice(ADDRESS));
        assertNull(ServiceLocator.get().getListenerCallback());
        facade.unlock(lockData, ADDRESS, new Results());
        idle();
        facade.clearAll();
        // clearAll ends the link that the second unlock opened.
        assertFalse(LockSession.getInstance().checkDevice(ADDRESS));
    }

    @Test
    public void releaseEndsTheCurrentCommandOfALockCallback() {
        lock.silent = true;
        Results results = new Results();
        facade.unlock(lockData, ADDRESS, results);
        idle();
        // While unlock waits on a silent lock, release ends it with success.
        facade.release();
        assertEquals(Collections.singletonList("success"), results.events);
        facade.clearAll();
        Texts texts = new Texts();
        facade.queryHistory(lockData, ADDRESS, texts);
        idle();
        // For queryHistory, release reports nothing and its callback stays empty.
        facade.release();
        assertTrue(texts.events.isEmpty());
    }

    @Test
    public void type53EndsOnConnectWithOrWithoutACallback() {
        Results results = new Results();
        // Type 53 is parked with a callback and ends with success when the connection comes up.
        ServiceLocator.get().setPending(53, results);
        LockSession.getInstance().bindDevice(ADDRESS);
        idle();
        assertEquals(Collections.singletonList("success"), results.events);
        facade.clearAll();
        // With no callback, the connection completes and no packet is sent.
        ServiceLocator.get().setPending(53, null);
        LockSession.getInstance().bindDevice(ADDRESS);
        idle();
        assertTrue(lock.received.isEmpty());
    }

    @Test
    public void isReadyFollowsTheAdapter() {
        // isReady is true while the adapter is on and false once it is disabled.
        assertTrue(facade.isReady(RuntimeEnvironment.getApplication()));
        BluetoothAdapter.getDefaultAdapter().disable();
        assertFalse(facade.isReady(RuntimeEnvironment.getApplication()));
    }
}
