/*
 * Checks with Robolectric that a performance measure opened by beginPerformanceStatis and closed
 * by endPerformanceStatis writes a "[Performance]" line under XLog.TAG only while isPerformanceLog
 * is set and the time exceeds the threshold, and that open measures are kept per thread and nest.
 * measure() wraps one begin, a shadow-clock advance and one end. performanceLogs() reads the
 * shadow log, so every elapsed time is exact.
 */
package x.core.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class XStatUtilTest {

    @After
    public void tearDown() {
        // The flag is static, so it has to be reset here or it would carry into the next test.
        XStatUtil.isPerformanceLog = false;
        // This runs after every test, including the nesting test, which leaves the other thread's
        // begin unmatched.
        XStatUtil.clearAll();
    }

    private static List<String> performanceLogs() {
        List<String> msgs = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(XLog.TAG)) {
            // Only lines with the prefix are kept, so other output under the same tag cannot
            // change the sizes asserted.
            if (item.msg.startsWith("[Performance]")) msgs.add(item.msg);
        }
        return msgs;
    }

    private static void measure(String msg, long costMs, long thresholdMs) {
        XStatUtil.getInstance().beginPerformanceStatis();
        // Moving the shadow clock by exactly costMs makes the logged time fixed, so text such as
        // "slow: 11 ms" can be matched.
        ShadowSystemClock.advanceBy(Duration.ofMillis(costMs));
        XStatUtil.getInstance().endPerformanceStatis(msg, thresholdMs);
    }

    @Test
    public void logsOnlySlowStepsWhileEnabled() {
        // While logging is off, even 50 ms against a 10 ms threshold writes nothing.
        measure("off: ", 50, 10);
        assertTrue(performanceLogs().isEmpty());

        XStatUtil.isPerformanceLog = true;
        // A cost of 10 ms at threshold 10 is not logged but 11 ms is, so a step is logged only
        // when it takes strictly more than the threshold.
        measure("fast: ", 10, 10);
        measure("slow: ", 11, 10);
        assertEquals(1, performanceLogs().size());
        assertTrue(performanceLogs().get(0).contains("slow: 11 ms"));
    }

    @Test
    public void measuresAreKeptPerThreadAndNested() throws Exception {
        XStatUtil.isPerformanceLog = true;
        XStatUtil.getInstance().beginPerformanceStatis();               // outer
        ShadowSystemClock.advanceBy(Duration.ofMillis(30));
        Thread other = new Thread(() -> XStatUtil.getInstance().beginPerformanceStatis());
        other.start();
        other.join();                                                   // its open measure is not ours
        // This inner step takes 5 ms against a threshold of 10, so it writes nothing, and its end
        // closes only the inner begin.
        measure("inner: ", 5, 10);
        // Counted from the outer begin, 30 + 5 = 35 ms, which is more than 20, so this is the one
        // logged line.
        XStatUtil.getInstance().endPerformanceStatis("outer: ", 20);
        assertEquals(1, performanceLogs().size());
        assertTrue(performanceLogs().get(0).contains("outer: 35 ms"));
    }
}
