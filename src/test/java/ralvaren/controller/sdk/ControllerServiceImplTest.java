/*
 * Tests the controller client from Controller.getController against a host service bound through
 * Robolectric for the controller service action. Events pushed from another thread through the
 * registered IControllerListener are posted to the main handler, so every recorded entry is tagged
 * "main". Pausing drops input events, but connection state still arrives. onStop removes the
 * listener from the host, and a later onStart registers exactly one again. Two more tests show
 * that blink and brain events differing only in timestamp count as one entry in a HashSet.
 */
package ralvaren.controller.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import ralvaren.controller.service.StandInControllerService;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ControllerServiceImplTest {
    private final List<String> events = new ArrayList<>();

    /**
     * Each entry is tagged with the thread it arrived on, so the asserts also check where delivery
     * happened.
     */
    private void record(String event) {
        events.add((Looper.myLooper() == Looper.getMainLooper() ? "main " : "other ") + event);
    }

    /**
     * Takes alternating key and value arguments. Integer values are stored as ints and any other
     * value is cast to Float, so values must be Integer or Float and the argument count must be
     * even.
     */
    private static Bundle bundle(Object... keyValues) {
        Bundle b = new Bundle();
        for (int i = 0; i < keyValues.length; i += 2) {
            Object value = keyValues[i + 1];
            if (value instanceof Integer) {
                b.putInt((String) keyValues[i], (Integer) value);
            } else {
                b.putFloat((String) keyValues[i], (Float) value);
            }
        }
        return b;
    }

    /**
     * Registers the component with an intent filter for Controller.SERVICE_NAME, so a bind by that
     * action resolves to it, and maps the binding to the new host. The host is returned so tests
     * can read its listeners and last parameters.
     */
    private static StandInControllerService bindStandIn(Application app) {
        StandInControllerService host = new StandInControllerService();
        ComponentName component = new ComponentName("ralvaren.controller", "ralvaren.controller.Service");
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(component);
        shadowOf(app.getPackageManager()).addIntentFilterForService(component,
                new IntentFilter(Controller.SERVICE_NAME));
        shadowOf(app).setComponentNameAndServiceForBindService(component, host);
        return host;
    }

    @Test
    public void bindsTheServiceAndDeliversItsEventsOnTheMainThread() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StandInControllerService host = bindStandIn(app);

        IIControllerService controller = (IIControllerService) Controller.getController(app);
        // The main handler is set before onStart, so every later delivery is posted to it.
        controller.setMainHandler(new Handler(Looper.getMainLooper()));
        controller.setCServiceListener(succ -> record("service " + succ));
        controller.setCKeyListener(new OnCKeyListener() {
            public void onCKeyDown(int keycode, CKeyEvent event) { record("down " + keycode); }
            public void onCKeyUp(int keycode, CKeyEvent event) { record("up " + keycode); }
        });
        controller.setCTouchListener(event -> record("touch " + event.getX()));
        controller.setCQuatListener(event -> record("quat " + event.getW()));
        controller.setCSensorListener((type, event) -> record("sensor " + type));
        controller.setOnDeviceListener((state, device) -> record("connect " + state));
        controller.setBatteryListener((level, device) -> record("battery " + level));
        controller.onStart();
        // Idling delivers the connection, after which the host holds exactly one listener and the
        // service listener has reported true.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, host.listeners.size());

        IControllerListener listener = host.listeners.get(0);
        // Events are sent from a separate thread, which is joined before the main looper is idled.
        // Every entry tagged "main", in send order, shows the client reposts each event.
        Thread binderThread = new Thread(() -> {
            try {
                listener.onCKeyDown(bundle("action", 0, "keycode", 96));
                listener.onCKeyUp(bundle("action", 1, "keycode", 96));
                listener.onCTouchEvent(bundle("x", 0.5f));
                listener.onCQuatEvent(bundle("w", 1f));
                // The gyroscope type is recorded as 1.
                listener.onCSensorEvent(bundle("sensor_type", CSensorEvent.TYPE_GYROSCOPE));
                listener.onDeviceConnectState(2, bundle("type", 1));
                listener.onBatteryLevel(80, bundle("type", 1));
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        binderThread.start();
        binderThread.join();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("main service true", "main down 96", "main up 96", "main touch 0.5", "main quat 1.0",
                "main sensor 1", "main connect 2", "main battery 80"), events);

        controller.vibrate(100);
        // The host records the vibrate call as "vibrate#100".
        assertEquals("vibrate#100", host.lastParameters);

        // paused: events are dropped, connection changes still arrive
        events.clear();
        controller.onPause();
        // Called on the test thread while paused. Only the connection change may get through.
        listener.onCKeyDown(bundle("action", 0, "keycode", 96));
        listener.onDeviceConnectState(0, bundle("type", 1));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("main connect 0"), events);

        controller.onStop();
        // The removal is seen with no idle, so onStop unregisters synchronously.
        assertTrue(host.listeners.isEmpty());
    }

    @Test
    public void startsAgainAfterStop() {
        Application app = RuntimeEnvironment.getApplication();
        StandInControllerService host = bindStandIn(app);

        IIControllerService controller = (IIControllerService) Controller.getController(app);
        controller.onStart();
        shadowOf(Looper.getMainLooper()).idle();
        controller.onStop();
        // A start straight after stop must leave one listener, not zero and not two.
        controller.onStart();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, host.listeners.size());
    }

    @Test
    public void blinkEventsAtOtherTimesCountOnceInAHashSet() {
        Set<CBlinkEvent> seen = new HashSet<>();
        // Both events share the first two arguments and differ only in time, so equals and
        // hashCode must ignore the timestamp.
        seen.add(new CBlinkEvent(1, 1, 1000L));
        seen.add(new CBlinkEvent(1, 1, 2000L));
        assertEquals(1, seen.size());
    }

    @Test
    public void brainEventsAtOtherTimesCountOnceInAHashSet() {
        Set<CBrainEvent> seen = new HashSet<>();
        // The same holds for brain events: only the last, time argument differs.
        seen.add(new CBrainEvent(1, 0, 60, 40, 1000L));
        seen.add(new CBrainEvent(1, 0, 60, 40, 2000L));
        assertEquals(1, seen.size());
    }
}
