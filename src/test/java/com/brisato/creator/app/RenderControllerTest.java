/*
 * Checks RenderController against SysRenderManagerImpl with no scene running. Building the
 * controller registers a client whose filtered keys the service records. Window changes reach
 * listeners added to the controller, keys pass through its filter, and destroy removes the client
 * singleton. Service callbacks arrive on the client's handler thread, so the test idles that
 * looper before checking them.
 */
package com.brisato.creator.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.view.KeyEvent;

import com.brisato.host.ShadowHostContextImpl;
import com.brisato.sysrender.AppInfo;
import com.brisato.sysrender.SysRenderManager;
import com.brisato.sysrender.SysRenderManagerImpl;
import com.brisato.sysrender.WindowInfo;
import com.brisato.sysrender.client.SysRenderClientManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The XR multi-window host side against the system render service's stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RenderControllerTest {

    final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        // Static state is reset so that later tests start without this client.
        SysRenderClientManager.unInitInstance();
        SysRenderManager.SERVICE.reset();
    }

    @Test
    public void controllerFiltersKeysAndForwardsWindowsAndKeys() {
        ShadowHostContextImpl.sysRenderManager = new SysRenderManagerImpl(app);
        // Building the controller creates the client singleton that the next line reads.
        RenderController controller = new RenderController(app);
        SysRenderClientManager client = SysRenderClientManager.getInstance();
        // The controller registers exactly these three key codes, in this order, for its client
        // id.
        assertArrayEquals(new int[]{KeyEvent.KEYCODE_MENU, KeyEvent.KEYCODE_BUTTON_MODE, KeyEvent.KEYCODE_DPAD_CENTER},
                SysRenderManager.SERVICE.getFilterKeys(client.mClientId));

        final List<WindowInfo> windows = new ArrayList<>();
        controller.addSysRenderStateListener(new RenderController.OnSysRenderStateListener() {
            public void onAppStateChanged(AppInfo appInfo) { }
            public void onWindowStateChanged(WindowInfo windowInfo) { windows.add(windowInfo); }
            public void onViewStateChanged(AppInfo viewInfo) { }
            public void onSysRenderStateChanged(int event) { }
            public void onRevEvent(int event, int code, int[] intData) { }
        });
        // A window made through the client must reach the controller's listener as a WindowInfo of
        // width 640 once the client looper is idled.
        client.createWindowDisplay(0, 0, 640, 480);
        shadowOf(client.mHandlerThread.getLooper()).idle();
        assertEquals(640, windows.get(0).getWidth());

        final List<Integer> keys = new ArrayList<>();
        controller.setOnKeyEventListener(event -> keys.add(event.getKeyCode()));
        // onKeyEvent returns true for MENU, a filtered key, and of MENU and ENTER exactly one
        // reaches the key listener; only the count is checked.
        assertTrue(controller.onKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU)));
        controller.onKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertEquals(1, keys.size());

        // The test expects onRevEvent with these arguments to set bIsSleep.
        controller.onRevEvent(10011, 100, new int[]{0});
        assertTrue(controller.bIsSleep);
        controller.destroy();
        // destroy leaves no client singleton behind.
        assertFalse(SysRenderClientManager.getInstance() != null);
    }
}
