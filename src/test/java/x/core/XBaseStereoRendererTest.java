package x.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.KeyEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

import x.core.util.XDialogStackUtil;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class XBaseStereoRendererTest {

    private final XEngineHost host = new XEngineHost();

    @Before
    public void setUp() {
        host.start();
        XEngineHost.events.clear();
    }

    @After
    public void tearDown() {
        XBaseStereoRenderer.isEnableSD = true;
        host.stop();
    }

    private void press(int keyCode) {
        host.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        host.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        host.frames(5);
    }

    @Test
    public void keysAreRoutedToTheSceneAndTheVolumeDialog() {
        // ENTER is the center key; without the native selection service its release is the
        // scene's gaze trigger
        XBaseStereoRenderer.isEnableSD = false;
        press(KeyEvent.KEYCODE_ENTER);
        assertEquals(List.of("keyDown 23 LauncherScene", "trigger LauncherScene"), XEngineHost.events);

        press(KeyEvent.KEYCODE_BACK);
        assertTrue(XEngineHost.events.toString(), XEngineHost.events.contains("keyDown 4 LauncherScene"));

        press(KeyEvent.KEYCODE_VOLUME_UP);
        host.frames(20);
        for (org.robolectric.shadows.ShadowLog.LogItem i : org.robolectric.shadows.ShadowLog.getLogs()) if (i.tag.equals("BrisatoStudio")) System.out.println("LOG " + i.msg);
        assertEquals("volumePowerDialog", XDialogStackUtil.getCurrentDialog().getName());
    }
}
