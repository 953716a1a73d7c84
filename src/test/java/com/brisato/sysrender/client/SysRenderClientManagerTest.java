/*
 * Tests the system-render client singleton against a SysRenderManagerImpl installed into the
 * shadow host context before each test. The shared SysRenderManager.SERVICE records what reaches
 * the service side: inputs per window, the focused window and button presses. The tests cover
 * creating a window and forwarding keys and touches to it, window focus, and starting an app on a
 * window. They also cover posting tasks just before uninit, and pressing a dialog button that was
 * added before the dialog was configured. tearDown uninits the client and resets SERVICE, so no
 * window or client state carries over.
 */
package com.brisato.sysrender.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.InputEvent;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.brisato.host.ShadowHostContextImpl;
import com.brisato.sysrender.NSRUIHelper;
import com.brisato.sysrender.SysRenderManager;
import com.brisato.sysrender.SysRenderManagerImpl;
import com.brisato.sysrender.WindowInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SysRenderClientManagerTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // A new manager per test, so nothing from an earlier test's windows remains.
        ShadowHostContextImpl.sysRenderManager = new SysRenderManagerImpl(app);
    }

    @After
    public void tearDown() {
        SysRenderClientManager.unInitInstance();
        SysRenderManager.SERVICE.reset();
    }

    @Test
    public void windowsKeysTouchesAndAppsGoThroughTheSystemRenderService() {
        SysRenderClientManager.initInstance(app, 0xFFFF);
        SysRenderClientManager client = SysRenderClientManager.getInstance();
        final List<WindowInfo> windows = new ArrayList<>();
        client.setClientListener(new SysRenderClientManager.OnAppWindowStateListener() {
            @Override public void onWindowStateChanged(WindowInfo info) { windows.add(info); }
        });

        // The returned window id addresses every later input, focus and app call.
        int windowId = client.createWindowDisplay(0, 0, 800, 600);
        client.injectKeyEvent(windowId, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER);
        client.injectTouchEvent(windowId, MotionEvent.ACTION_DOWN, 10, 20);
        // Window-state callbacks come through the client's own handler thread, so its looper is
        // idled before the list is read.
        shadowOf(client.mHandlerThread.getLooper()).idle();

        assertEquals(1, windows.size());
        assertEquals(800, windows.get(0).getWidth());
        // Inputs are kept per window id in arrival order: the key first, then the touch.
        List<InputEvent> forwarded = SysRenderManager.SERVICE.displayInputs.get(windowId);
        assertEquals(2, forwarded.size());
        assertEquals(KeyEvent.KEYCODE_ENTER, ((KeyEvent) forwarded.get(0)).getKeyCode());
        assertEquals(20f, ((MotionEvent) forwarded.get(1)).getY(), 0f);
        assertTrue(client.setWindowFocus(windowId));
        assertEquals(windowId, SysRenderManager.SERVICE.focusedWindowId);

        // Starting an activity from an application context needs FLAG_ACTIVITY_NEW_TASK.
        Intent intent = new Intent("com.example.PLAY").setPackage("com.example").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        assertTrue(client.startActivityOnWindow(intent, windowId));
        shadowOf(Looper.getMainLooper()).idle();
        // The window's top app is reported by package name.
        assertEquals("com.example", client.getWindowTopApp(windowId).getFullName());
        assertEquals("com.example.PLAY", shadowOf(app).getNextStartedActivity().getAction());
    }

    @Test
    public void appQueuedForANewWindowStartsAndTasksPostedBeforeUnInitDoNotCrash() {
        SysRenderClientManager.initInstance(app, 0xFFFF);
        SysRenderClientManager client = SysRenderClientManager.getInstance();

        Intent intent = new Intent("com.example.PLAY").setPackage("com.example").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // No window was created in this test. The start must still reach an activity once the main
        // looper is idled.
        assertTrue(client.startActivityOnWindow(intent, 65535));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("com.example.PLAY", shadowOf(app).getNextStartedActivity().getAction());

        // These calls post work. The instance is then uninitialized before the main looper runs
        // it, and the test passes if that idle throws nothing.
        client.sendData(10009, 1, new Bundle());
        client.restoreState(1, "state");
        client.refreshServiceState();
        client.setLockCurAppMode(true);
        SysRenderClientManager.unInitInstance();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aButtonAddedBeforeTheDialogIsConfiguredRunsWhenTheServicePressesIt() {
        final List<String> pressed = new ArrayList<>();
        NSRUIHelper helper = new NSRUIHelper();
        // The button is added before config. It must keep the id that the service side later
        // presses.
        int id = helper.addButton("OK", () -> pressed.add("OK"));
        assertTrue(helper.config(app, 0, null));
        helper.show();

        // The service presses the button by dialog id and button id, with no extra arguments. The
        // callback runs on the main looper once it is idled.
        assertTrue(SysRenderManager.SERVICE.sendSysUIAction(helper.mDialogId, id, new int[0]));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("OK"), pressed);
    }
}
