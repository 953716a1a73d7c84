/*
 * Checks the static BrisatoService registry and the verification gates of its plugin services.
 * getBrisatoService hands out one instance per TYPE, and the plugin services report keystore,
 * server and ready outcomes to an IServiceErrorListener. ErrorRecorder turns those callbacks into
 * strings so the tests can compare their order and content. The registry is cleared after each
 * test so later tests build fresh instances.
 */
package com.brisato.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BrisatoServiceTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        BrisatoService.clearBrisatoService();
    }

    /** Records the verify outcomes a plugin service reports. */
    static class ErrorRecorder implements BrisatoBaseVerifyService.IServiceErrorListener {
        /**
         * Each entry is tagged by callback kind, and ready entries also carry the type and flag,
         * so the whole list can be compared at once.
         */
        final List<String> calls = new ArrayList<>();

        @Override public void onServiceReady(BrisatoService.TYPE type, boolean ready) { calls.add("ready:" + type + ":" + ready); }
        @Override public void onKeyStoreException() { calls.add("keystore"); }
        @Override public void onServerVerifyFailed() { calls.add("server"); }
    }

    @Test
    public void handsOutOneProServicePerTypeAndTheKeystoreGateRefusesIt() {
        BrisatoService gesture = BrisatoService.getBrisatoService(BrisatoService.TYPE.GESTURE, context);
        assertTrue(gesture instanceof BrisatoGestureProService);
        // A second request for the same type returns the identical object, not a new one.
        assertSame(gesture, BrisatoService.getBrisatoService(BrisatoService.TYPE.GESTURE, context));
        assertEquals(BrisatoService.TYPE.GESTURE, gesture.getServiceType());
        BrisatoService voice = BrisatoService.getBrisatoService(BrisatoService.TYPE.VOICE, context);
        assertTrue(voice instanceof BrisatoVoiceProService);

        // The pay SDK is built in, and the app is not signed with the maker's keystore: refused.
        BrisatoVoiceProService voiceService = (BrisatoVoiceProService) voice;
        assertFalse(voiceService.isServiceAvailable());
        assertEquals(null, voiceService.mVoiceService);
        ErrorRecorder recorder = new ErrorRecorder();
        // Setting the listener is enough for it to receive the keystore failure already found,
        // without any further call.
        voiceService.setServiceErrorListener(recorder);
        assertEquals(List.of("keystore"), recorder.calls);
    }

    @Test
    public void serverRefusalStopsTheServiceAndTellsItsListeners() {
        BrisatoGestureProService gesture = BrisatoService.getBrisatoService(BrisatoService.TYPE.GESTURE, context);
        ErrorRecorder recorder = new ErrorRecorder();
        gesture.setServiceErrorListener(recorder);
        // Drops whatever the listener was told on registration, so only the server failure is left
        // to check.
        recorder.calls.clear();

        // Calls the verify listener directly with a failure code: the service reports a server
        // failure, marks itself unavailable and drops its listener reference, so no later verify
        // callback can arrive through it.
        gesture.nvrVerifyListener.onVerifyFailed(4);

        assertEquals(List.of("server"), recorder.calls);
        assertFalse(gesture.isServiceAvailable());
        assertEquals(null, gesture.nvrVerifyListener);
        // A passed server check still needs the plugin to be declared and supported.
        gesture.verifyResult(0);
        assertFalse(gesture.isServiceAvailable());
    }
}
