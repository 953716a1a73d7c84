/*
 * Feeds raw controller notifications, given as enum ordinals and plain integers, into the
 * interaction manager singleton. It checks what reaches the device, key and touch listeners and
 * the per-hand connection state. One list records every callback in arrival order, so the final
 * assertion checks both which events pass through and their order. The manager is cleared after
 * the test so the singleton's listeners and state don't reach later tests.
 */
package com.brisato.interaction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.brisato.interaction.listener.NVRCDeviceListener;
import com.brisato.interaction.listener.NVRCKeyListener;
import com.brisato.interaction.listener.NVRCTouchListener;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NVRInteractionManagerTest {

    @After
    public void tearDown() {
        // getInstance hands back a shared manager, so without this the listeners set in the test
        // would stay in place.
        NVRInteractionManager.clear();
    }

    @Test
    public void controllerStateKeysAndTouchesReachTheListeners() {
        NVRInteractionManager manager = NVRInteractionManager.getInstance();
        final List<String> calls = new ArrayList<>();
        manager.setOnDeviceListener(new NVRCDeviceListener() {
            @Override
            public void onDeviceConnectState(NVRAction.NACTION_CONNECT_STATE state, NVRAction.NACTION_HAND_TYPE hand, String name) {
                calls.add(state + ":" + hand);
            }
        });
        manager.setCKeyListener(new NVRCKeyListener() {
            @Override public void onCKeyDown(int keyCode, NVRCKeyEvent event) { calls.add("down:" + keyCode + ":" + event.getType()); }
            @Override public void onCKeyUp(int keyCode, NVRCKeyEvent event) { calls.add("up:" + keyCode + ":" + event.getType()); }
        });
        manager.setCTouchListener(new NVRCTouchListener() {
            @Override public void onCTouchEvent(NVRCTouchEvent event) { calls.add("touch:" + event.getX() + "," + event.getY()); }
        });

        assertFalse(manager.isRightHandConnected());
        // The third argument travels with the event, but only state and hand are recorded, as the
        // expected string shows.
        manager.notifyDeviceEvent(NVRAction.NACTION_CONNECT_STATE.CONNECT.ordinal(), NVRAction.NACTION_HAND_TYPE.HAND_RIGHT.ordinal(), 7);
        // Connecting the right hand sets only the right hand's flag.
        assertTrue(manager.isRightHandConnected());
        assertFalse(manager.isLeftHandConnected());
        // These three key notifications produce one down and one up callback, each recorded with
        // the key code and the event's type.
        manager.notifyControllerKeyEvent(66, 0, NVRAction.NACTION_HAND_TYPE.HAND_RIGHT.ordinal());
        manager.notifyControllerKeyEvent(66, 1, NVRAction.NACTION_HAND_TYPE.HAND_LEFT.ordinal());
        manager.notifyControllerKeyEvent(66, 2, NVRAction.NACTION_HAND_TYPE.HAND_LEFT.ordinal());
        // The touch coordinates reach the listener unchanged, as 0.5 and 0.25.
        manager.notifyControllerTouchEvent(0, NVRAction.NACTION_HAND_TYPE.HAND_RIGHT.ordinal(), 0.5f, 0.25f);
        manager.notifyDeviceEvent(NVRAction.NACTION_CONNECT_STATE.DISCONNECT.ordinal(), NVRAction.NACTION_HAND_TYPE.HAND_RIGHT.ordinal(), 7);

        assertEquals(List.of("CONNECT:HAND_RIGHT", "down:66:2", "up:66:1", "touch:0.5,0.25", "DISCONNECT:HAND_RIGHT"), calls);
        // The disconnect clears the right hand's flag again.
        assertFalse(manager.isRightHandConnected());
    }
}
