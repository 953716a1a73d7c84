/*
 * Binds Gesture's service to a StandInGestureService host found through the
 * ralvaren.gesture.service intent filter, then calls the host's registered listener directly. The
 * tests check that readiness, gesture and hover events reach OnGestureListener in that order once
 * the main looper runs, and that enableGesture reaches the host. They also check that stop
 * unregisters, and that a start after stop registers once and reports ready again.
 */
package ralvaren.gesture.sdk;

import static org.junit.Assert.assertEquals;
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
import java.util.List;

import ralvaren.gesture.service.StandInGestureService;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GestureServiceImplTest {

    private static StandInGestureService bindStandIn(Application app) {
        // Registers the component under the action the SDK binds by, and makes binding it return
        // this host, which exposes its registered listeners and its enabled flag.
        StandInGestureService host = new StandInGestureService();
        ComponentName component = new ComponentName("ralvaren.gesture", "ralvaren.gesture.Service");
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(component);
        shadowOf(app.getPackageManager()).addIntentFilterForService(component,
                new IntentFilter("ralvaren.gesture.service"));
        shadowOf(app).setComponentNameAndServiceForBindService(component, host);
        return host;
    }

    @Test
    public void gestureAndHoverEventsReachTheListener() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StandInGestureService host = bindStandIn(app);

        List<String> events = new ArrayList<>();
        GestureService gesture = Gesture.getGestureService(app);
        // Callbacks go through this main-looper handler, which is why each check idles the main
        // looper first.
        gesture.setMainHandler(new Handler(Looper.getMainLooper()));
        gesture.setGestureListener(new GestureService.OnGestureListener() {
            public void onGestureEvent(GestureEvent2 event) { events.add("gesture " + event.gesture); }
            public void onHoverEvent(HoverEvent event) { events.add("hover " + event.data.getInt("x")); }
            public void onServiceReady(boolean succ) { events.add("ready " + succ); }
        });
        gesture.onStart();
        // Binding completes here, giving the "ready true" entry and one listener on the host.
        shadowOf(Looper.getMainLooper()).idle();
        // Called after the bind has completed, so the flag reaches the bound host, as the
        // host.enabled check confirms.
        gesture.enableGesture(true);

        Bundle event = new Bundle();
        // The gesture code travels under the key gesture and is read back into
        // GestureEvent2.gesture; the hover bundle is kept whole, so the listener reads x from
        // event.data.
        event.putInt("gesture", GestureEvent2.GESTURE_V_SIGN);
        host.listeners.get(0).onGestureEvent(event);
        Bundle hover = new Bundle();
        hover.putInt("x", 3);
        host.listeners.get(0).onHoverEvent(hover);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of("ready true", "gesture " + GestureEvent2.GESTURE_V_SIGN, "hover 3"), events);
        assertEquals(true, host.enabled);
        gesture.onStop();
        // onStop removes the listener from the host.
        assertEquals(0, host.listeners.size());
    }

    @Test
    public void startsAgainAfterStopAndStillReachesTheListener() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StandInGestureService host = bindStandIn(app);

        List<String> events = new ArrayList<>();
        GestureService gesture = Gesture.getGestureService(app);
        // No handler is set here, and the expected list shows that readiness is still delivered
        // once for each start.
        gesture.setGestureListener(new GestureService.OnGestureListener() {
            public void onGestureEvent(GestureEvent2 event) { events.add("gesture " + event.gesture); }
            public void onHoverEvent(HoverEvent event) { }
            public void onServiceReady(boolean succ) { events.add("ready " + succ); }
        });
        gesture.onStart();
        shadowOf(Looper.getMainLooper()).idle();
        gesture.onStop();
        gesture.onStart();
        shadowOf(Looper.getMainLooper()).idle();

        // After stop and start the host again has a single listener, and the app listener has
        // heard ready true for each of the two binds.
        assertEquals(1, host.listeners.size());
        assertEquals(List.of("ready true", "ready true"), events);
    }
}
