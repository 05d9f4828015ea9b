/*
 * Drives the real MainActivity under Robolectric as the Dart side would, one line of the calls
 * file at a time. Each call goes out on the engine's binary messenger, and the main looper is then
 * advanced so replies arrive. Any String reply that parses as an Attribute becomes the lockData
 * that later $lockData arguments are replaced with.
 */
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.TalviVo.MainActivity;
import app.ble.protocol.command.AttributeParser;
import io.flutter.plugin.common.MethodCall;
import lockstub.LockStandIn;

/**
 * The start: boots the app under Robolectric with the lock stand-in placed, then plays the Dart
 * side's calls from the file that -Dcalls names (channel, method, argument, tab-separated) and
 * prints each reply. $lockData in an argument stands for the lockData last answered.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void run() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        LockStandIn lock = new LockStandIn(System.getProperty("lock.address", "C4:7E:11:20:3A:01"), System.getProperty("lock.name", "Front door"));
        System.out.println("lock " + lock.name + " at " + lock.address);
        String lockData = "";
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls", "example/calls.txt")))) {
            // Blank lines and lines starting with # are skipped as comments.
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            // A limit of 3 keeps any further tabs inside the argument; channel and method must
            // both be present.
            String[] call = line.split("\t", 3);
            // Without a third field the call carries a null argument; $lockData takes the latest
            // lockData seen so far.
            String argument = call.length > 2 ? call[2].replace("$lockData", lockData) : null;
            List<Object> replies = new ArrayList<>();
            activity.getFlutterEngine().getDartExecutor().getBinaryMessenger().send(call[0], new MethodCall(call[1], argument), replies::add);
            // Advances the looper clock by one second, so tasks delayed by up to a second also run
            // before the replies are read.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            for (Object reply : replies) {
                // Only text that parses as an Attribute with a deviceKey counts; when several
                // replies do, the last one wins.
                if (reply instanceof String && AttributeParser.parseAttribute((String) reply) != null) {
                    lockData = (String) reply;
                }
            }
            System.out.println(call[0] + " " + call[1] + " -> " + (replies.isEmpty() ? "(no reply)" : replies));
        }
    }
}
