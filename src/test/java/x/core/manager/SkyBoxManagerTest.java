package x.core.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import x.core.XBaseXRActivity;
import x.core.XEngineHost;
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
        XSkyBox current = host.runningScene().getCurrentSkybox();
        assertEquals("default", current.getName());
        assertTrue(current.isCreated() && current.isEnabled());
    }
}
