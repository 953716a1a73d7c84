package com.brisato.creator.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.HostBrisatoVRManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.brisato.creator.CreatorGlobalApplication;
import com.brisato.creator.data.HotPotData;
import com.brisato.creator.data.NptData;
import com.brisato.creator.data.manager.HotPotDataManager;
import com.brisato.creator.data.manager.HotPotDataManagerTest;
import com.brisato.creator.scene.CreatorNptPreviewScene;
import com.brisato.creator.utils.CreatorHelper;
import com.brisato.host.ShadowHostContextImpl;
import com.brisato.lib.vr.BrisatoVRService;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;

import javax.imageio.ImageIO;
import javax.microedition.khronos.opengles.GL10;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import x.core.XBaseXRActivity;
import x.core.util.XEngineSceneUtil;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ImageSceneModelTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class[]{GL10.class},
            (proxy, method, args) -> method.getName().equals("glGetString") ? "OpenGL ES 3.2" : null);
    private ActivityController<XBaseXRActivity> controller;
    private XBaseXRActivity activity;

    @After
    public void tearDown() {
        ShadowHostContextImpl.vrManager = null;
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        XEngineSceneUtil.instance = null;
        CreatorHelper.isNeedCompress = true;
        HotPotDataManager.getInstance(RuntimeEnvironment.getApplication()).setDataStream(new ByteArrayInputStream(new byte[0]));
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
        if (activity != null && activity.renderer != null && activity.renderer.mHandlerThread != null) {
            shadowOf(activity.renderer.mHandlerThread.getLooper()).idle();
        }
    }

    private void frames(int n) {
        for (int i = 0; i < n; i++) {
            activity.brisatoVRView.defaultRenderer.onDrawFrame(gl);
            idle();
        }
    }

    @Test
    public void loadsThePrimarySceneOfTheProject() throws Exception {
        File dir = tmp.newFolder("tour");
        HotPotData.Project.Builder project = HotPotDataManagerTest.project(false).setPrimarySceneId(1);
        project.getScenesBuilder(0).setMFileName("hall.png");
        Files.write(new File(dir, "tour.npj").toPath(), project.build().toByteArray());
        ImageIO.write(new BufferedImage(64, 32, BufferedImage.TYPE_INT_RGB), "png", new File(dir, "hall.png"));
        NptData nptData = new NptData();
        nptData.setName("tour");
        nptData.setDataSourcePath(dir.getAbsolutePath());
        CreatorHelper.isNeedCompress = false;

        Application app = RuntimeEnvironment.getApplication();
        XEngineSceneUtil.instance = new XEngineSceneUtil(app);
        XEngineSceneUtil.instance.setGlobeApplicationClass(CreatorGlobalApplication.class);
        ShadowHostContextImpl.vrManager = new HostBrisatoVRManager(app, "1.0", "test");
        ComponentName host = new ComponentName(app, XBaseXRActivity.class);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(BrisatoVRService.INTENT_CATEGORY_VR);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(host);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(host, filter);
        Intent intent = new Intent(app, XBaseXRActivity.class)
                ;
        controller = Robolectric.buildActivity(XBaseXRActivity.class, intent).create();
        activity = controller.get();
        CreatorGlobalApplication creatorApp = (CreatorGlobalApplication) XEngineSceneUtil.instance.getGlobeApplicationInstance();
        creatorApp.setNptData(nptData);
        creatorApp.getSceneData(nptData);
        HostBrisatoVRManager os = (HostBrisatoVRManager) ShadowHostContextImpl.vrManager;
        ShadowHostContextImpl.vrManager = null;
        controller.start().resume();
        ShadowHostContextImpl.vrManager = os;
        controller.visible();
        idle();
        activity.brisatoVRView.defaultRenderer.onSurfaceCreated(gl, null);
        activity.brisatoVRView.defaultRenderer.onSurfaceChanged(gl, 1920, 1080);
        frames(30);
        // as the project list starts a project: its image scene
        activity.renderer.getSceneManager().getRunningScene()
                .startScene(new Intent(app, CreatorNptPreviewScene.class).putExtra("sceneId", 1));
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            frames(2);
            Thread.sleep(10);
        }

        CreatorNptPreviewScene scene = (CreatorNptPreviewScene) activity.renderer.getSceneManager().getRunningScene();
        assertEquals(1, scene.sceneId);
        System.out.println("P9DBG renderMode=" + scene.renderMode + " name=" + scene.getImageSceneModel().sceneName + " prepared=" + scene.isPrepared);
        assertTrue(scene.isPrepared);
    }
}
