/*
 * Checks how CreatorGlobalApplication orders and handles incoming UDP commands. Each JSON message
 * arrives through its command listener and carries a count. If the count is the next one expected,
 * the message goes onto commandQueue. Otherwise it is held in waitQueue until the gap is filled. A
 * second test sends the msgType 20 command with data type 1 straight to onCommand and expects a
 * shutdown broadcast instead of a queued entry.
 */
package com.brisato.creator;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.brisato.creator.data.CommandData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import ralvaren.udp.core.data.Command;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CreatorGlobalApplicationCommandTest {

    /**
     * Reduces a queue to its count values in iteration order, so assertions can compare order
     * directly.
     */
    private static List<Integer> counts(List<CommandData> queue) {
        List<Integer> counts = new ArrayList<>();
        for (CommandData data : queue) {
            counts.add(data.getCount());
        }
        return counts;
    }

    @Test
    public void commandsFromUdpServiceAreQueuedInCountOrder() throws Exception {
        CreatorGlobalApplication app = new CreatorGlobalApplication();
        // as UdpService relays each command to its registered listener
        app.commandListener.onCommand("127.0.0.1", "{\"msgType\":5,\"data\":{},\"count\":1}", null, 1L);
        // count 3 before 2: held back until 2 arrives
        app.commandListener.onCommand("127.0.0.1", "{\"msgType\":3,\"data\":{},\"count\":3}", null, 3L);
        // Count 1 is queued at once. Count 3 skips 2 and so waits.
        assertEquals(List.of(1), counts(app.commandQueue));
        assertEquals(List.of(3), counts(app.waitQueue));
        // When count 2 arrives it is queued, and the held count 3 then follows from waitQueue,
        // giving 1, 2, 3.
        app.commandListener.onCommand("127.0.0.1", "{\"msgType\":4,\"data\":{},\"count\":2}", null, 2L);
        assertEquals(List.of(1, 2, 3), counts(app.commandQueue));
        assertEquals(0, app.waitQueue.size());
    }

    @Test
    public void deviceOperationShutdownIsBroadcast() {
        CreatorGlobalApplication app = new CreatorGlobalApplication();
        // The broadcast is sent through this context, so it must be set before onCommand.
        app.context = RuntimeEnvironment.getApplication();
        // This calls onCommand with a Command directly, bypassing the listener's JSON parsing path
        // used above.
        app.onCommand(new Command("127.0.0.1", 1L, "{\"msgType\":20,\"data\":{\"type\":1},\"count\":1}"));
        assertEquals("com.nvr.action.ACTION_SHUTDOWN",
                shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0).getAction());
        // This command is acted on, not queued.
        assertEquals(0, app.commandQueue.size());
    }
}
