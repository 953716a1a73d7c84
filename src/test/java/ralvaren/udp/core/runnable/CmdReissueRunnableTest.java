/*
 * Runs CmdReissueRunnable on its own thread and checks which kept commands it resends through its
 * callback. A command whose ACK matches both IP and time is never resent, even when the ACK
 * arrived first, while an ACK with the same time from another IP clears nothing. The sleeps are
 * sized from REISSUE_INTERVAL so at least one resend pass falls inside each wait.
 */
package ralvaren.udp.core.runnable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import ralvaren.udp.core.data.ACKInfo;
import ralvaren.udp.core.data.Command;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CmdReissueRunnableTest {

    @Test
    public void reissuesUntilAckWithSameIpAndTime() throws Exception {
        // A CopyOnWriteArrayList because the runnable's thread adds to it while the test thread
        // reads it.
        List<Command> reissued = new CopyOnWriteArrayList<>();
        CmdReissueRunnable runnable = new CmdReissueRunnable(reissued::add);
        Thread thread = new Thread(runnable);
        thread.start();
        try {
            Command early = new Command("127.0.0.2", 1L, new byte[]{1});
            Command unacked = new Command("127.0.0.2", 2L, new byte[]{2});
            runnable.addAck(new ACKInfo("127.0.0.2", 1L)); // the ACK may come before the command is kept
            runnable.addCmd(early);
            runnable.addCmd(unacked);
            runnable.addAck(new ACKInfo("127.0.0.3", 2L)); // same time, other device: no match

            // Waits a full interval plus a margin, so at least one resend pass has run before the
            // check.
            Thread.sleep(CmdReissueRunnable.REISSUE_INTERVAL + 500);
            assertTrue(reissued.contains(unacked));
            assertTrue(!reissued.contains(early));

            runnable.addAck(new ACKInfo("127.0.0.2", 2L));
            // Gives the worker time to apply the matching ACK; after that, the count must not grow
            // across another full interval.
            Thread.sleep(300);
            int count = reissued.size();
            Thread.sleep(CmdReissueRunnable.REISSUE_INTERVAL + 300);
            assertEquals(count, reissued.size());
        } finally {
            // close ends the loop, and the bounded join keeps a stuck thread from hanging the
            // test.
            runnable.close();
            thread.join(1000);
        }
    }
}
