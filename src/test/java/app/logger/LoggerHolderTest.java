package app.logger;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.util.Log;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LoggerHolderTest {

    /** An App started by an earlier test leaves its adapter in the process-wide printer. */
    @Before
    @After
    public void clearPrinter() {
        LoggerHolder.printer.adapters.clear();
    }

    @Test
    public void printerWritesThroughTheAdapterAppBuilds() {
        // as App.initLogger builds it
        FormatStrategy.Builder strategyBuilder = new FormatStrategy.Builder(null);
        strategyBuilder.tag = "Creator";
        strategyBuilder.logStrategy = new LogcatStrategy();
        LoggerHolder.printer.adapters.add(new LoggerAdapter(new FormatStrategy(strategyBuilder, null)));

        LoggerHolder.printer.log(Log.INFO, "udp", "first\nsecond");

        List<String> lines = ShadowLog.getLogsForTag("Creator-udp").stream()
                .map(item -> item.type + " " + item.msg).collect(Collectors.toList());
        String thread = Thread.currentThread().getName();
        assertEquals(List.of(Log.INFO + " │ " + thread + " │ first", Log.INFO + " │ " + thread + " │ second"), lines);
    }
}
