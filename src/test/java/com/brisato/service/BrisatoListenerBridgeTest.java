/*
 * Checks that the voice and gesture Pro services pass events from the OS-side services on to every
 * listener registered with them. For voice, a host voice driver is bound through the shadow
 * application and a client is started with the Pro service as its listener. A recording round trip
 * is then followed through both registered listeners. For gestures, events go to the Pro service
 * directly, with one listener registered twice and then unregistered. Services come from a shared
 * cache that is cleared after each test.
 */
package com.brisato.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.brisato.voicedriver.HostVoiceService;
import com.brisato.voicesdk.VoiceServiceImpl;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import ralvaren.gesture.sdk.GestureEvent2;
import ralvaren.gesture.sdk.HoverEvent;

/** The Pro services hand what the OS services send on to the listeners x.core registers. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BrisatoListenerBridgeTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        // getBrisatoService hands out shared instances, so clearing them keeps these listeners
        // from leaking into later tests.
        BrisatoService.clearBrisatoService();
    }

    /**
     * Records each voice callback by name. consume is what onVoiceFinishResult returns, and it
     * decides whether later listeners see the result.
     */
    static class VoiceRecorder implements BrisatoVoiceService.IBrisatoVoiceListener {
        final List<String> calls = new ArrayList<>();
        final boolean consume;

        VoiceRecorder(boolean consume) { this.consume = consume; }
        @Override public void onVoiceBegin() { calls.add("begin"); }
        @Override public void onVoiceVolume(int volume) { calls.add("volume:" + volume); }
        @Override public void onVoiceFinishError(int errorCode, String msg) { calls.add("error:" + errorCode); }
        @Override public boolean onVoiceFinishResult(String result) { calls.add("result:" + result); return consume; }
        @Override public void onVoiceEnd() { calls.add("end"); }
        @Override public void onVoiceCancel() { calls.add("cancel"); }
    }

    @Test
    public void voiceDriverEventsReachTheRegisteredListeners() throws Exception {
        HostVoiceService driver = new HostVoiceService();
        // Binding an intent with this action and package now reaches the in-process driver instead
        // of a real service.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("ralvaren.voice.service").setPackage("com.brisato.voicedriver"),
                new ComponentName("com.brisato.voicedriver", "VoiceService"), driver);
        BrisatoVoiceProService voice = BrisatoService.getBrisatoService(BrisatoService.TYPE.VOICE, app);
        VoiceRecorder first = new VoiceRecorder(true);
        VoiceRecorder second = new VoiceRecorder(false);
        // Registration order matters: the first listener gets the result first and can consume it.
        voice.registerBrisatoVoiceListener(first);
        voice.registerBrisatoVoiceListener(second);
        // The client the Pro service starts once its verify passes, wired the same way.
        VoiceServiceImpl client = new VoiceServiceImpl(app);
        client.setOnVoiceServiceListener(voice);
        client.onStart();
        // Runs the bind and connection callbacks queued on the main looper, so the client is
        // connected before recording starts.
        shadowOf(Looper.getMainLooper()).idle();

        client.startRecording();
        driver.volume(7);
        driver.recognized("play");
        client.stopRecording();

        assertEquals(List.of("begin", "volume:7", "result:play", "end"), first.calls);
        // The first listener consumed the result.
        assertEquals(List.of("begin", "volume:7", "end"), second.calls);
        client.onStop();
        // Stopping the client removes its listener from the driver, leaving none registered.
        assertEquals(0, driver.listeners.size());
    }

    @Test
    public void gestureEventsReachEveryRegisteredListener() {
        BrisatoGestureProService gesture = BrisatoService.getBrisatoService(BrisatoService.TYPE.GESTURE, app);
        final List<String> calls = new ArrayList<>();
        BrisatoGestureService.IBrisatoGestureListener listener = new BrisatoGestureService.IBrisatoGestureListener() {
            @Override public boolean onGestureEvent(GestureEvent2 event) { calls.add("gesture"); return true; }
            @Override public boolean onHoverEvent(HoverEvent event) { calls.add("hover"); return false; }
        };
        gesture.registerBrisatoGestureListener(listener);
        // The second registration of the same listener adds nothing, so each event reaches it
        // once.
        gesture.registerBrisatoGestureListener(listener);

        gesture.onGestureEvent(new GestureEvent2(0, 1, 0L));
        gesture.unregisterBrisatoGestureListener(listener);
        // After unregistering, this event reaches no one, which leaves a single recorded call.
        gesture.onGestureEvent(new GestureEvent2(0, 1, 0L));

        assertEquals(List.of("gesture"), calls);
    }
}
