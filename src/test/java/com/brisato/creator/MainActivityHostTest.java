package com.brisato.creator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.HostBrisatoVRManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Looper;

import com.brisato.creator.network.RetrofitHelper;
import com.brisato.creator.data.HotPotData;
import com.brisato.creator.scene.CreatorLoginScene;
import com.brisato.creator.scene.CreatorNptPreviewScene;
import com.brisato.creator.utils.AudioTest;
import com.brisato.creator.utils.Constants;
import com.brisato.creator.utils.CreatorHelper;
import com.brisato.creator.utils.FileUtils;
import com.brisato.creator.utils.MyFTPClient;
import com.brisato.creator.utils.TCPClientTest;
import com.brisato.host.ShadowHostContextImpl;
import com.brisato.lib.vr.BrisatoVR;
import com.brisato.lib.vr.BrisatoVRApi;
import com.brisato.lib.vr.verify.BrisatoPluginManager;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.time.Duration;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import javax.microedition.khronos.opengles.GL10;

import org.apache.ftpserver.FtpServer;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import standin.ContentServer;
import standin.PushPeer;

import x.core.util.XEngineSceneUtil;

/**
 * MainActivity started on the headset OS stand-in (as the scenes' test host does), and what it opens:
 * the login scene and a cloud project (content server stand-in), a project pushed by the PC (push
 * peer stand-in and a served FTP server).
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityHostTest {

    final GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class[]{GL10.class},
            (proxy, method, args) -> method.getName().equals("glGetString") ? "OpenGL ES 3.2" : null);
    ActivityController<MainActivity> controller;
    ContentServer content;

    MainActivity start(Intent intent) {
        Application app = RuntimeEnvironment.getApplication();
        ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        HostBrisatoVRManager os = new HostBrisatoVRManager(app, "1.0", "test");
        ShadowHostContextImpl.vrManager = os;
        controller = Robolectric.buildActivity(MainActivity.class, intent).create();
        ShadowHostContextImpl.vrManager = null;
        controller.start().resume();
        ShadowHostContextImpl.vrManager = os;
        controller.visible();
        MainActivity activity = controller.get();
        activity.brisatoVRView.defaultRenderer.onSurfaceCreated(gl, null);
        activity.brisatoVRView.defaultRenderer.onSurfaceChanged(gl, 1920, 1080);
        pump(30);
        return activity;
    }

    void pump(int rounds) {
        for (int i = 0; i < rounds; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            controller.get().brisatoVRView.defaultRenderer.onDrawFrame(gl);
            if (controller.get().renderer != null && controller.get().renderer.mHandlerThread != null) {
                shadowOf(controller.get().renderer.mHandlerThread.getLooper()).idle();
            }
        }
    }

    @After
    public void tearDown() {
        ShadowHostContextImpl.vrManager = null;
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        BrisatoVR.destroyBrisatoVRService();
        BrisatoVR.destroyNVRSensor();
        BrisatoPluginManager.instance = null;
        BrisatoVRApi.NVR_SDK_VERSION = -1;
        XEngineSceneUtil.instance = null;
        RetrofitHelper.self = null;
        System.clearProperty(RetrofitHelper.KEY_BASE_URL);
        CreatorHelper.startScreenShot = false;
        CreatorHelper.stopScreenShot = false;
        CreatorHelper.userId = -1;
        CreatorHelper.isFromExternal = false;
        CreatorHelper.permissionGranted = false;
        Constants.TAG_ISLOCAL = false;
        MyFTPClient.self = null;
        if (content != null) {
            content.stop();
        }
    }

    void send(String action) {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(action));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void onCreateRegistersTheReceiversThatActOnTheirBroadcasts() {
        MainActivity activity = start(new Intent(Intent.ACTION_MAIN));
        assertEquals(5f / activity.maxVolume, CreatorHelper.volume, 1e-4);
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        for (String action : new String[]{MainActivity.ACTION_USB_STATE, android.net.ConnectivityManager.CONNECTIVITY_ACTION}) {
            assertTrue(action, !app.getReceiversForIntent(new Intent(action)).isEmpty());
        }
        send(MainActivity.ACTION_START_SCREEN_SHOT);
        assertTrue(CreatorHelper.startScreenShot);
        send(MainActivity.ACTION_STOP_SCREEN_SHOT);
        assertTrue(CreatorHelper.stopScreenShot);
        activity.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
        send(MainActivity.VOLUME_CHANGED_ACTION);
        assertEquals(3f / activity.maxVolume, CreatorHelper.volume, 1e-4);
        send(MainActivity.ACTION_CLOSE_APP);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void shutdownFinishesAndTheProjectTrackFollowsTheActivity() throws Exception {
        MainActivity activity = start(new Intent(Intent.ACTION_MAIN));
        File wav = AudioTest.makeWav();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(activity, Uri.parse(wav.getAbsolutePath())),
                new ShadowMediaPlayer.MediaInfo(1000, 10));
        activity.play(wav.getAbsolutePath(), -1, false, null);
        pump(5);
        assertTrue(activity.isAllBackgroundAudioPlayed());
        assertTrue(activity.allBackgroundAudioPlayer.isPlaying());
        activity.pause();
        pump(2);
        assertFalse(activity.allBackgroundAudioPlayer.isPlaying());
        activity.start();
        pump(2);
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(activity.allBackgroundAudioPlayer.mMediaPlayer.mediaPlayer).getState());
        activity.stop();
        pump(2);
        assertEquals(0, activity.allBackgroundAudioPlayer.getCurrentPosition());
        activity.release();
        pump(2);
        assertFalse(activity.isAllBackgroundAudioPlayed());
        assertEquals(-1, activity.allBackgroundAudioPlayer.getCurrentPosition());
        send(MainActivity.ACTION_SHUTDOWN);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void loginSavesTheUserOrShowsWhyNot() throws Exception {
        content = new ContentServer();
        content.start();
        content.addUser("teacher", "secret", 42);
        System.setProperty(RetrofitHelper.KEY_BASE_URL, content.url());
        MainActivity activity = start(new Intent(Intent.ACTION_MAIN).putExtra("isLocal", false));
        for (int i = 0; i < 200 && !(activity.renderer.getSceneManager().getRunningScene() instanceof CreatorLoginScene); i++) {
            pump(1);
            Thread.sleep(5);
        }
        CreatorLoginScene login = (CreatorLoginScene) activity.renderer.getSceneManager().getRunningScene();

        login.onGazeTrigger(login.loginBtn);
        assertEquals(activity.getString(R.string.hint_account), login.tipLabel.getTextContent());

        login.username = "teacher";
        login.password = "wrong";
        login.onGazeTrigger(login.loginBtn);
        for (int i = 0; i < 100 && login.logging; i++) {
            pump(1);
            Thread.sleep(10);
        }
        assertEquals(activity.getString(R.string.login_account_password_incorrect), login.tipLabel.getTextContent());

        login.password = "secret";
        login.onGazeTrigger(login.loginBtn);
        for (int i = 0; i < 100 && login.logging; i++) {
            pump(1);
            Thread.sleep(10);
        }
        assertEquals(42, CreatorHelper.userId);
        assertEquals("teacher", activity.getUsername());
        assertEquals(42, activity.getUserId());
    }

    @Test
    public void cloudLaunchDownloadsTheProjectAndOpensItsFirstScene() throws Exception {
        content = new ContentServer();
        content.start();
        content.files.put("p/c1.npj", HotPotData.Project.newBuilder().setProjectId("c1").setVersion(590)
                .setVersionName("6.0.0").setPrimarySceneId(1)
                .addScenes(HotPotData.SkyBoxSceneAttribute.newBuilder().setMID(1).setMSceneName("Hall"))
                .build().toByteArray());
        HashMap<String, String> files = new HashMap<>();
        files.put("hall.jpg", content.url() + "p/hall.jpg");
        MainActivity activity = start(new Intent(CreatorHelper.ACTION_CLASS_CLOUD).putExtra("isLocal", false)
                .putExtra(CreatorHelper.KEY_ID, 7).putExtra(CreatorHelper.KEY_NAME, "Hall tour")
                .putExtra(CreatorHelper.KEY_PATH_NPJ, content.url() + "p/c1.npj").putExtra(CreatorHelper.KEY_FILEPATH, files));
        for (int i = 0; i < 300 && !(activity.renderer.getSceneManager().getRunningScene() instanceof CreatorNptPreviewScene); i++) {
            pump(1);
            Thread.sleep(5);
        }
        assertTrue(activity.renderer.getSceneManager().getRunningScene() instanceof CreatorNptPreviewScene);
        assertEquals(1, CreatorHelper.firstSceneId);
    }

    @Test
    public void pcPushDownloadsTheProjectAndOpensIt() throws Exception {
        File pc = Files.createTempDirectory("pc").toFile();
        Files.write(new File(pc, "Demo.npj").toPath(), HotPotData.Project.newBuilder().setProjectId("d1").setVersion(590)
                .setVersionName("6.0.0").setPrimarySceneId(1)
                .addScenes(HotPotData.SkyBoxSceneAttribute.newBuilder().setMID(1).setMSceneName("Hall"))
                .build().toByteArray());
        int[] ftpPort = new int[1];
        FtpServer ftp = TCPClientTest.startFtp(pc, 0, ftpPort);
        PushPeer peer = new PushPeer(TCPClientTest.fileList(pc, ftpPort[0], "Demo.npj"), 35641);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        try {
            MainActivity activity = start(new Intent(CreatorGlobalApplication.ACTION_FTP).putExtra("server", "127.0.0.1"));
            assertEquals("DownLoad", new JSONObject(peer.reply.get(10, TimeUnit.SECONDS)).getString("Type"));
            for (int i = 0; i < 300 && !(activity.renderer.getSceneManager().getRunningScene() instanceof CreatorNptPreviewScene); i++) {
                pump(1);
                Thread.sleep(5);
            }
            assertTrue(new File(FileUtils.getCreatorDir(), "RunningTime/Demo/Demo.npj").exists());
            assertTrue(String.valueOf(activity.renderer.getSceneManager().getRunningScene()),
                    activity.renderer.getSceneManager().getRunningScene() instanceof CreatorNptPreviewScene);
        } finally {
            peer.stop();
            ftp.stop();
        }
    }
}
