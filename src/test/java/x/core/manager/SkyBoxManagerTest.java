/*
 * Robolectric tests of the skybox manager held by a started XEngineHost's renderer. They cover the
 * default skybox named in skybox/skybox.xml, the destruction of every registered skybox, which
 * listener hears an animated texture switch, and mesh sizes taken from the headset's parameters.
 * The native side is played by Robolectric shadows such as ShadowXUI. A texture loads there when
 * its asset exists, and an animated switch ends at once.
 */
package x.core.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.HostBrisatoVRManager;

import com.brisato.host.ShadowHostContextImpl;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import x.core.XBaseXRActivity;
import x.core.XEngineHost;
import x.core.listener.IXActorEventListener;
import x.core.ui.XActor;
import x.core.ui.XSkyBox;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SkyBoxManagerTest {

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
    public void defaultSkyboxFromSkyboxXmlIsLoadedAndShown() {
        SkyBoxManager skyboxes = host.renderer.getSkyboxManager();
        // skybox/skybox.xml names one default sphere (its small preview is dropped once it shows)
        assertEquals("skybox/default.png", skyboxes.mConfigSkyboxInfo.get("default").getImagePath());
        assertTrue(skyboxes.mConfigSkyboxInfo.get("default").isDefault());
        assertTrue(skyboxes.isDefaultSkyBoxLoaded());
        // The running scene's current skybox must be that default one, and it must be both created
        // and enabled.
        XSkyBox current = host.runningScene().getCurrentSkybox();
        assertEquals("default", current.getName());
        assertTrue(current.isCreated() && current.isEnabled());
    }

    @Test
    public void destroyingAllSkyboxesDestroysEveryRegisteredOne() {
        SkyBoxManager skyboxes = host.renderer.getSkyboxManager();
        IXActorEventListener listener = new IXActorEventListener() {
            @Override public void onGazeEnter(XActor actor) { }
            @Override public void onGazeExit(XActor actor) { }
            @Override public boolean onGazeTrigger(XActor actor) { return false; }
            @Override public void onAnimation(XActor actor, boolean isAnimating) { }
        };
        // The default box plus two new ones. The new ones get distinct names because the registry
        // is keyed by name, and a repeated key would keep only one of them.
        XSkyBox[] boxes = {skyboxes.skyBoxs.get("default"), new XSkyBox("a.png", 90f, 0), new XSkyBox("b.png", 90f, 0)};
        boxes[1].setName("second");
        boxes[2].setName("third");
        for (XSkyBox box : boxes) {
            // Each box gets a listener, so a cleared listener afterward shows that destroySkybox
            // ran for that box.
            box.setEventListener(listener);
            skyboxes.skyBoxs.put(box.getName(), box);
        }
        skyboxes.detorySkyboxAll();
        // each one went through destroySkybox, none was skipped
        for (XSkyBox box : boxes) {
            assertNull(box.getName(), box.getEventListener());
        }
        assertTrue(skyboxes.skyBoxs.isEmpty());
    }

    @Test
    public void anAnimatedSwitchTellsTheListenerOfTheLatestCall() {
        XSkyBox current = host.runningScene().getCurrentSkybox();
        List<String> heard = new ArrayList<>();
        // Two switches are requested before any frame runs, and the shadow ends each one at once.
        // Only the second listener may be called, so a later call replaces the earlier call's
        // listener.
        current.updateSkyBoxTextureWithAnim("skybox/default.png", XSkyBox.AnimMode.Zoom_blend, ok -> heard.add("first"));
        current.updateSkyBoxTextureWithAnim("skybox/default.png", XSkyBox.AnimMode.Zoom_blend, ok -> heard.add("second"));
        host.framesUntil(() -> !heard.isEmpty());
        assertEquals(List.of("second"), heard);
    }

    @Test
    public void aSkyboxWithoutItsOwnMeshTakesTheHeadsetsMeshSettings() {
        HostBrisatoVRManager os = (HostBrisatoVRManager) ShadowHostContextImpl.vrManager;
        // These parameters are set on the shadowed VR manager before the box is constructed. The
        // new box must then report 40 and 20 as its mesh sizes.
        os.setParameters("ns.skybox.meshH", "40");
        os.setParameters("ns.skybox.meshV", "20");
        XSkyBox box = new XSkyBox("a.png", 90f, 0);
        assertEquals(40, box.getMeshHorizon());
        assertEquals(20, box.getMeshVertical());
    }
}
