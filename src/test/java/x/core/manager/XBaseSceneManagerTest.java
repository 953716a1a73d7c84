package x.core.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.brisato.lib.vr.tracker.HeadInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import x.core.GlobalApplication;
import x.core.XBaseStereoRenderer;
import x.core.XBaseXRActivity;
import x.core.ui.XBaseScene;
import x.core.ui.XImage;
import x.core.util.XEngineSceneUtil;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class XBaseSceneManagerTest {

    static final List<String> events = new ArrayList<>();

    public static class LauncherScene extends XBaseScene {
        XImage image;

        @Override
        public void onCreate() {
            events.add("create " + getClass().getSimpleName());
            image = new XImage("black.png");
            addActor(image);
        }

        @Override
        public void onResume() {
            events.add("resume " + getClass().getSimpleName());
        }

        @Override
        public void onPause() {
            events.add("pause " + getClass().getSimpleName());
        }

        @Override
        public void onDestroy() {
            events.add("destroy " + getClass().getSimpleName());
        }
    }

    private ActivityController<XBaseXRActivity> controller;
    private XBaseStereoRenderer renderer;

    @Before
    public void setUp() throws Exception {
        events.clear();
        Application app = RuntimeEnvironment.getApplication();
        XEngineSceneUtil.instance = new XEngineSceneUtil(app);
        XEngineSceneUtil.instance.setGlobeApplicationClass(GlobalApplication.class);
        // the host activity declared as the app's manifest declares its VR activity
        ComponentName host = new ComponentName(app, XBaseXRActivity.class);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(host);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory("com.brisato.intent.category.NVR");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(host, filter);
        Intent intent = new Intent(app, XBaseXRActivity.class)
                .putExtra("ns_start_scene", LauncherScene.class.getName());
        controller = Robolectric.buildActivity(XBaseXRActivity.class, intent).setup();
        renderer = controller.get().renderer;
        renderer.onSurfaceCreated(null);
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        XEngineSceneUtil.instance = null;
    }

    private void frames(int n) {
        HeadInfo head = new HeadInfo();
        for (int i = 0; i < n; i++) {
            renderer.onPreFrame(head);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void launcherSceneStarts() {
        frames(30);
        XBaseScene running = renderer.getSceneManager().getRunningScene();
        assertNotNull(running);
        assertSame(LauncherScene.class, running.getClass());
        assertEquals("create LauncherScene", events.get(0));
        assertTrue(events.contains("resume LauncherScene"));
        assertTrue(((LauncherScene) running).image.isCreated());
    }
}
