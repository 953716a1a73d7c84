/*
 * Sends "com.brisato.studio.cmd" broadcasts, each with a CMD_KEY and at most one value extra, and
 * checks the engine settings they change. tearDown resets the two static flags changed here,
 * because statics outlive the test.
 */
package x.core.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import x.core.XBaseStereoRenderer;
import x.core.XBaseXRActivity;
import x.core.XEngineHost;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class XCmdReceiverTest {

    private final XEngineHost<XBaseXRActivity> host = new XEngineHost<>();

    @Before
    public void setUp() {
        host.start();
    }

    @After
    public void tearDown() {
        host.stop();
        XStatUtil.isPerformanceLog = false;
        XBaseStereoRenderer.isEnableSD = true;
    }

    /**
     * Only Integer and Float values are put, under the given extra name. idle then delivers the
     * broadcast and runs its work.
     */
    private void cmd(String key, String extra, Object value) {
        Intent intent = new Intent("com.brisato.studio.cmd").putExtra("CMD_KEY", key);
        if (value instanceof Integer) intent.putExtra(extra, (Integer) value);
        if (value instanceof Float) intent.putExtra(extra, (Float) value);
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        host.idle();
    }

    @Test
    public void studioCommandsSwitchTheEngine() {
        cmd("PERFORMANCE", "CMD_VALUE", 1);
        assertTrue(XStatUtil.isPerformanceLog);
        cmd("SD", "CMD_VALUE", 0);
        assertFalse(XBaseStereoRenderer.isEnableSD);
        // Float commands carry their value under CMD_VALUE_F.
        cmd("GAZE_MAX_DIS", "CMD_VALUE_F", 5.5f);
        assertEquals(5.5f, host.renderer.mGazeDistanceMax, 0f);
        // a negative distance and a command without a value are refused
        cmd("GAZE_MAX_DIS", "CMD_VALUE_F", -1f);
        // The value sits under an extra name the receiver does not read, so the command arrives
        // without a value and isPerformanceLog stays true.
        cmd("PERFORMANCE", "CMD_VALUE_STR_MISSING", 0f);
        assertEquals(5.5f, host.renderer.mGazeDistanceMax, 0f);
        assertTrue(XStatUtil.isPerformanceLog);
    }
}
