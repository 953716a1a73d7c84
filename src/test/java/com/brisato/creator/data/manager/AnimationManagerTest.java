/*
 * Checks that animations are driven on the main looper once they are built as serialized messages,
 * written to temporary files and loaded through the data manager. An auto-trigger animation should
 * run right after init. A trigger-type-1 animation should run only after startAnimation. A scale
 * track that ends before the duration should keep its last value. Each test moves the main
 * looper's virtual clock forward with idleFor, so work posted through the manager's Handler runs
 * at known times. The engine host is started before every test and stopped after it.
 */
package com.brisato.creator.data.manager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.brisato.creator.data.AnimationData;
import com.brisato.creator.data.HotPotData;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;

import x.core.XBaseXRActivity;
import x.core.XEngineHost;
import x.core.ui.XActorGroup;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AnimationManagerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Writes a one-keyframe animation (opacity 0.2 at time point 1000) with the given id and
     * trigger type, then loads it by path. It binds the animation to the actor and resets opacity
     * to 1, so the alpha reads 1 before the frame and 0.2 after it.
     */
    private AnimationData load(String name, int id, int triggerType, XActorGroup actor) throws Exception {
        File file = tmp.newFile(name);
        Files.write(file.toPath(), HotPotData.Animation.newBuilder().setId(id).setTriggerType(triggerType)
                .addOpacityFrame(HotPotData.OpacityKeyFrame.newBuilder().setTimePoint(1000).setOpacity(0.2f))
                .build().toByteArray());
        AnimationData data = HotPotDataManager.getInstance(RuntimeEnvironment.getApplication()).getAnimationData(file.getPath());
        data.setAnimationActor(actor);
        data.setOpacity(1f);
        return data;
    }

    /**
     * JUnit builds a fresh test instance per test, so each test gets its own host, which setUp
     * starts and tearDown stops.
     */
    private final XEngineHost<XBaseXRActivity> host = new XEngineHost<>();

    @Before
    public void setUp() {
        host.start();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void anAutoAnimationRunsAtOnceAndATriggeredOneWhenStarted() throws Exception {
        XActorGroup auto = new XActorGroup();
        XActorGroup triggered = new XActorGroup();
        AnimationManager manager = new AnimationManager(new Handler(Looper.getMainLooper()));

        // The two animations go in under different keys, 1 and 2. The trigger type given to load,
        // 0 here and 1 below, is the only other difference between them.
        manager.initAnimationData(1, Collections.singletonList(load("auto.ani", 11, 0, auto)));
        manager.initAnimationData(2, Collections.singletonList(load("click.ani", 12, 1, triggered)));
        // 1100 ms passes the 1000 ms keyframe, so the auto animation should have reached its final
        // opacity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));

        assertEquals(0.2f, auto.getAlpha(), 0.01f);
        // Zero tolerance: the triggered animation must not have touched the alpha at all before it
        // is started.
        assertEquals(1f, triggered.getAlpha(), 0f);

        // The same pair used at init, key 2 and animation id 12, names the animation to start.
        manager.startAnimation(2, 12);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertEquals(0.2f, triggered.getAlpha(), 0.01f);
    }

    @Test
    public void aScaleTrackEndingBeforeTheDurationHoldsItsLastScale() throws Exception {
        File file = tmp.newFile("scale.ani");
        // The duration is 2000 but the only scale keyframe is at 1000, so from 1000 to 2000 the
        // track has no frame of its own.
        Files.write(file.toPath(), HotPotData.Animation.newBuilder().setId(13).setDuration(2000).setRenderMode(2)
                .addScaleFrame(HotPotData.ScaleKeyFrame.newBuilder().setTimePoint(1000).setScale(3f))
                .build().toByteArray());
        AnimationData data = HotPotDataManager.getInstance(RuntimeEnvironment.getApplication()).getAnimationData(file.getPath());
        data.setAnimationActor(new XActorGroup());
        data.setType(1);
        // Scale starts at 1, so a read of 3 can only come from the track.
        data.setScale(1f);
        AnimationManager manager = new AnimationManager(new Handler(Looper.getMainLooper()));

        ShadowChoreographer.setPaused(true);
        manager.initAnimationData(3, Collections.singletonList(data));
        // The first 100 ms lets the start run. The next 1200 ms brings the clock to about 1300 ms,
        // past the keyframe but inside the 2000 ms duration, where the scale must hold.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200));

        // With no rotation, element 0 of the matrix is the x scale, which should be the keyframe's
        // 3.
        assertEquals(3f, data.getMatrix()[0], 0.01f);
    }
}
