/*
 * Tests the OS service taken from the shared service registry. It is backed by a host VR manager
 * that is placed into ShadowHostContextImpl with a chosen service version string. Under version
 * "14", volume, brightness, touch position, the bound system API service and video tasks all work.
 * Under version "3", volume and brightness calls return false and display mode throws with
 * required code 4. tearDown clears the service registry after each test.
 */
package com.brisato.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.HostBrisatoVRManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.media.AudioManager;
import android.os.Looper;

import com.brisato.api.HostServerApi;
import com.brisato.api.ThemeApiData;
import com.brisato.event.BrisatoEvent;
import com.brisato.event.BrisatoEventListener;
import com.brisato.event.BrisatoEventManager;
import com.brisato.host.ShadowHostContextImpl;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BrisatoOSServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        BrisatoService.clearBrisatoService();
    }

    /**
     * The manager is installed before the lookup, so the service it returns works against this
     * version.
     */
    private BrisatoOSService osService(String serviceVersion) {
        ShadowHostContextImpl.vrManager = new HostBrisatoVRManager(app, serviceVersion, "");
        return BrisatoService.getBrisatoService(BrisatoService.TYPE.OS, app);
    }

    @Test
    public void volumeAndBrightnessGoThroughTheVrManager() {
        BrisatoOSService os = osService("14");
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // Volume starts at 3. Up, down, up then leaves it at 4.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
        final List<String> events = new ArrayList<>();
        BrisatoEventListener listener = new BrisatoEventListener() {
            @Override public void handleEvent(BrisatoEvent event) { events.add(event.getEventType()); }
            // The listener subscribes to volume-up only, so the volumeDown call adds nothing and
            // the two entries come from the two volumeUp calls.
            @Override public String[] receivedEventTypes() { return new String[]{BrisatoEventManager.EVENT_VOLUME_UP}; }
        };
        BrisatoEventManager.getInstance().registerEventListener(listener);
        try {
            assertTrue(os.volumeUp());
            assertTrue(os.volumeDown());
            assertTrue(os.volumeUp());
        } finally {
            // The event manager is a singleton, so the listener is removed even when an assert
            // fails.
            BrisatoEventManager.getInstance().unregisterEventListener(listener);
        }
        assertEquals(4, os.getVolumeValue());
        assertEquals(List.of("e_vp", "e_vp"), events);

        os.setBrightnessValue(5);
        assertEquals(5, os.getBrightnessValue());
        // The brightness range is a two-element array.
        assertEquals(2, os.getBrightnessRange().length);
    }

    @Test
    public void touchPositionIsKeptApartFromTheRenderSize() {
        BrisatoOSService os = osService("14");
        os.setSysRenderSize(4f, 3f);
        // The touch position is written after the render size. Both reads below check that neither
        // overwrote the other.
        os.setSysRenderTouchPosition(1f, 2f);
        assertArrayEquals(new float[]{1f, 2f}, os.getSysRenderTouchPosition(), 0f);
        assertArrayEquals(new float[]{4f, 3f},
                ShadowHostContextImpl.vrManager.getSysRenderParamF(BrisatoOSService.SYS_RENDER_KEY_SIZE), 0f);
    }

    @Test
    public void anOlderOsServiceRefusesWhatItLacks() {
        BrisatoOSService os = osService("3");
        assertFalse(os.volumeUp());
        assertFalse(os.onBrightnessUp());
        try {
            os.getDisplayMode();
            fail();
        } catch (UnsupportBrisatoServiceException expected) {
            // Unsupported calls report the service version they need, here 4.
            assertEquals(4, expected.requiredCode);
        }
    }

    @Test
    public void languageAndThemesComeFromTheBoundApiService() {
        BrisatoOSService os = osService("14");
        String systemPackage = "com.brisato.system";
        PackageInfo packageInfo = new PackageInfo();
        packageInfo.packageName = systemPackage;
        packageInfo.applicationInfo = new ApplicationInfo();
        packageInfo.applicationInfo.packageName = systemPackage;
        // The API service is looked up in a system package, so the package is installed with
        // FLAG_SYSTEM.
        packageInfo.applicationInfo.flags = ApplicationInfo.FLAG_SYSTEM;
        shadowOf(app.getPackageManager()).installPackage(packageInfo);
        ResolveInfo resolveInfo = new ResolveInfo();
        resolveInfo.serviceInfo = new ServiceInfo();
        resolveInfo.serviceInfo.packageName = systemPackage;
        resolveInfo.serviceInfo.name = "ApiService";
        Intent action = new Intent("com.brisato.action.apiservice");
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(action, resolveInfo);
        List<ThemeApiData> themes = List.of(new ThemeApiData("1", "Night", "/themes/night"));
        // The shadow answers the bind only for the action intent with the package set, so the
        // service must set the package before binding.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(action).setPackage(systemPackage),
                new ComponentName(systemPackage, "ApiService"), new HostServerApi(themes));

        final List<Boolean> ready = new ArrayList<>();
        os.addServerApiReadyListener(ready::add);
        // Idling delivers the bind result, which fires the ready listener once with true.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of(true), ready);
        // The language must match the default locale's tag.
        assertEquals(Locale.getDefault().toLanguageTag(), os.getCurrentLanguage());
        // The current theme and the list come from the themes given to the bound API service.
        assertEquals("Night", os.getCurrentTheme().themeName);
        assertEquals(1, os.getThemeList().size());
    }

    @Test
    public void startsAVideoTaskAsAnActivity() {
        BrisatoOSService os = osService("14");
        BrisatoTask task = new BrisatoTask(BrisatoTask.TASK_ACTION_VIDEO_PLAY);
        task.addParameter(BrisatoTask.VIDEO_KEY_CONTROL, BrisatoTask.VIDEO_CONTROL_START);
        task.addParameter(BrisatoTask.VIDEO_KEY_PATH, "/sdcard/a.mp4");
        task.addParameter(BrisatoTask.VIDEO_KEY_LOOP, BrisatoTask.VIDEO_KEY_LOOP_ON);

        assertTrue(os.startBrisatoTask(task));

        Intent started = shadowOf(app).getNextStartedActivity();
        // The control parameter becomes the intent action. The path goes into "PATH", and LOOP_ON
        // comes out as the int extra "Loop" equal to 1.
        assertEquals(BrisatoTask.VIDEO_CONTROL_START, started.getAction());
        assertEquals("/sdcard/a.mp4", started.getStringExtra("PATH"));
        assertEquals(1, started.getIntExtra("Loop", 0));
    }
}
