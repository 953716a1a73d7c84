package com.brisato.creator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

import com.brisato.creator.utils.CreatorHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * MainActivity.onCreate stops at the engine's app verification (BaseActivity's super chain), which
 * stays in force under Robolectric; these tests begin behind it, on an attached activity.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    MainActivity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(MainActivity.class).get();
        activity.mSharedPreferences = activity.getSharedPreferences(activity.getPackageName() + "_preferences", Context.MODE_PRIVATE);
        activity.audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
    }

    @After
    public void tearDown() {
        CreatorHelper.startScreenShot = false;
        CreatorHelper.stopScreenShot = false;
    }

    void receive(Class<? extends BroadcastReceiver> type, String action) throws Exception {
        java.lang.reflect.Constructor<? extends BroadcastReceiver> constructor = type.getDeclaredConstructor(MainActivity.class);
        constructor.setAccessible(true);
        constructor.newInstance(activity).onReceive(activity, new Intent(action));
    }

    @Test
    public void accountIsSavedAndLoaded() {
        activity.saveAccountInfo("teacher", "secret", 42);
        activity.saveAutoLogin(true);
        assertEquals("teacher", activity.getUsername());
        assertEquals("secret", activity.getPassword());
        assertEquals(42, activity.getUserId());
        assertTrue(activity.isAutoLogin());
        activity.saveAccountInfo("", "x", 7);
        assertEquals(42, activity.getUserId());
    }

    @Test
    public void receiversActOnTheirBroadcasts() throws Exception {
        receive(MainActivity.ScreenShotReceiver.class, MainActivity.ACTION_START_SCREEN_SHOT);
        assertTrue(CreatorHelper.startScreenShot);
        receive(MainActivity.ScreenShotReceiver.class, MainActivity.ACTION_STOP_SCREEN_SHOT);
        assertTrue(CreatorHelper.stopScreenShot);
        activity.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
        receive(MainActivity.VolumeChangedReceiver.class, MainActivity.VOLUME_CHANGED_ACTION);
        assertEquals(3f / activity.maxVolume, CreatorHelper.volume, 1e-4);
        assertFalse(activity.isFinishing());
        receive(MainActivity.CloseAppReceiver.class, MainActivity.ACTION_CLOSE_APP);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void shutdownFinishes() throws Exception {
        receive(MainActivity.ShutDownReceiver.class, MainActivity.ACTION_SHUTDOWN);
        assertTrue(activity.isFinishing());
    }
}
