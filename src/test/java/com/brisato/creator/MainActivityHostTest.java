/*
 * Starts MainActivity through a CreatorSceneHost and checks several behaviours. The first is the
 * receivers onCreate registers and their effect on CreatorHelper flags and volume. The second is
 * the background audio player's play, pause, stop and release cycle, then a shutdown broadcast.
 * The rest cover login against a local ContentServer, launching a cloud project downloaded from
 * it, and a PC push where a PushPeer hands over a file list and an FTP server serves the project.
 * Much of the state lives in static fields of CreatorHelper, Constants, RetrofitHelper and
 * MyFTPClient, so tearDown resets each of them after every test.
 */
package com.brisato.creator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Looper;

import com.brisato.creator.data.HotPotData;
import com.brisato.creator.network.RetrofitHelper;
import com.brisato.creator.scene.CreatorLoginScene;
import com.brisato.creator.scene.CreatorNptPreviewScene;
import com.brisato.creator.scene.CreatorSceneHost;
import com.brisato.creator.utils.AudioTest;
import com.brisato.creator.utils.Constants;
import com.brisato.creator.utils.CreatorHelper;
import com.brisato.creator.utils.FileUtils;
import com.brisato.creator.utils.MyFTPClient;
import com.brisato.creator.utils.TCPClientTest;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import org.apache.ftpserver.FtpServer;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import standin.ContentServer;
import standin.PushPeer;

/**
 * MainActivity started on the headset OS stand-in (the scenes' test host), and what it opens: the
 * login scene and a cloud project (content server stand-in), a project pushed by the PC (push peer
 * stand-in and a served FTP server).
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityHostTest {

    /**
     * One host per test instance. Each test starts exactly one activity through it.
     */
    final CreatorSceneHost host = new CreatorSceneHost();
    /**
     * Set only by the tests that need a server; tearDown stops it if present.
     */
    ContentServer content;

    /**
     * The music volume is fixed at 5 before launch, so onCreate reads a known value and the first
     * test can expect 5 / maxVolume.
     */
    MainActivity start(Intent intent) {
        ((AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE))
                .setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        return host.start(intent).activity;
    }

    void awaitScene(Class<?> type) throws InterruptedException {
        // Pumps up to 500 single steps, leaving as soon as a scene of the wanted type runs.
        for (int i = 0; i < 500 && !type.isInstance(host.runningScene()); i++) {
            host.pump(1);
        }
        // On failure, the message shows which scene was running instead.
        assertTrue(String.valueOf(host.runningScene()), type.isInstance(host.runningScene()));
    }

    void send(String action) {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(action));
        // Idling the main looper delivers the broadcast to its receivers before the caller asserts
        // on their effects.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        host.stop();
        // Clearing the singleton and the base-URL property makes the next test build a client
        // against its own server.
        RetrofitHelper.self = null;
        System.clearProperty(RetrofitHelper.KEY_BASE_URL);
        CreatorHelper.startScreenShot = false;
        CreatorHelper.stopScreenShot = false;
        CreatorHelper.userId = -1;
        CreatorHelper.isFromExternal = false;
        CreatorHelper.permissionGranted = false;
        Constants.TAG_ISLOCAL = false;
        // The FTP client singleton is cleared too, so a later push test does not reuse a
        // connection from an earlier one.
        MyFTPClient.self = null;
        if (content != null) {
            content.stop();
        }
    }

    @Test
    public void onCreateRegistersTheReceiversThatActOnTheirBroadcasts() {
        MainActivity activity = start(new Intent(Intent.ACTION_MAIN));
        assertEquals(5f / activity.maxVolume, CreatorHelper.volume, 1e-4);
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // These two receivers are only checked for registration; no broadcast is sent to them.
        for (String action : new String[]{MainActivity.ACTION_USB_STATE, android.net.ConnectivityManager.CONNECTIVITY_ACTION}) {
            assertTrue(action, !app.getReceiversForIntent(new Intent(action)).isEmpty());
        }
        send(MainActivity.ACTION_START_SCREEN_SHOT);
        assertTrue(CreatorHelper.startScreenShot);
        send(MainActivity.ACTION_STOP_SCREEN_SHOT);
        assertTrue(CreatorHelper.stopScreenShot);
        // The volume is changed behind the app's back, and the broadcast then makes the receiver
        // recompute 3 / maxVolume.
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
        // Registers the WAV's data source with a 1000 ms duration and a 10 ms preparation delay,
        // so the shadow player can prepare and play it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(activity, Uri.parse(wav.getAbsolutePath())),
                new ShadowMediaPlayer.MediaInfo(1000, 10));
        activity.play(wav.getAbsolutePath(), -1, false, null);
        // A few pumps let preparation finish before the player is expected to be playing.
        host.pump(5);
        assertTrue(activity.isAllBackgroundAudioPlayed());
        assertTrue(activity.allBackgroundAudioPlayer.isPlaying());
        activity.pause();
        host.pump(2);
        assertFalse(activity.allBackgroundAudioPlayer.isPlaying());
        activity.start();
        host.pump(2);
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(activity.allBackgroundAudioPlayer.mMediaPlayer.mediaPlayer).getState());
        activity.stop();
        host.pump(2);
        // After stop, the player is expected back at position 0.
        assertEquals(0, activity.allBackgroundAudioPlayer.getCurrentPosition());
        activity.release();
        host.pump(2);
        assertFalse(activity.isAllBackgroundAudioPlayed());
        // After release, the player reports position −1 and the activity no longer counts the
        // audio as played.
        assertEquals(-1, activity.allBackgroundAudioPlayer.getCurrentPosition());
        send(MainActivity.ACTION_SHUTDOWN);
        assertTrue(activity.isFinishing());
    }

    /**
     * Triggers the login button by gaze, then pumps up to 100 steps while the scene still reports
     * logging, so each attempt finishes before the caller checks the tip.
     */
    void login(CreatorLoginScene login) throws InterruptedException {
        login.onGazeTrigger(login.loginBtn);
        for (int i = 0; i < 100 && login.logging; i++) {
            host.pump(1);
        }
    }

    @Test
    public void loginSavesTheUserOrShowsWhyNot() throws Exception {
        content = new ContentServer();
        content.start();
        content.addUser("teacher", "secret", 42);
        // Must be set before start, so the app's Retrofit client is built against the local
        // server.
        System.setProperty(RetrofitHelper.KEY_BASE_URL, content.url());
        MainActivity activity = start(new Intent(Intent.ACTION_MAIN).putExtra("isLocal", false));
        awaitScene(CreatorLoginScene.class);
        CreatorLoginScene login = (CreatorLoginScene) host.runningScene();

        // The first attempt, with empty fields, is expected to show the account hint rather than
        // reach the server.
        login(login);
        assertEquals(activity.getString(R.string.hint_account), login.tipLabel.getTextContent());
        login.username = "teacher";
        login.password = "wrong";
        login(login);
        assertEquals(activity.getString(R.string.login_account_password_incorrect), login.tipLabel.getTextContent());
        login.password = "secret";
        login(login);
        // A correct password stores the server's user id (42) in CreatorHelper and on the
        // activity.
        assertEquals(42, CreatorHelper.userId);
        assertEquals("teacher", activity.getUsername());
        assertEquals(42, activity.getUserId());
    }

    /**
     * Builds a serialized Project whose primary scene id 1 is its only scene, named "Hall".
     */
    static byte[] project(String id) {
        return HotPotData.Project.newBuilder().setProjectId(id).setVersion(590).setVersionName("6.0.0")
                .setPrimarySceneId(1).addScenes(HotPotData.SkyBoxSceneAttribute.newBuilder().setMID(1).setMSceneName("Hall"))
                .build().toByteArray();
    }

    @Test
    public void cloudLaunchDownloadsTheProjectAndOpensItsFirstScene() throws Exception {
        content = new ContentServer();
        content.start();
        // The server answers p/c1.npj with the project bytes. hall.jpg is only listed in the
        // intent's file map.
        content.files.put("p/c1.npj", project("c1"));
        HashMap<String, String> files = new HashMap<>();
        files.put("hall.jpg", content.url() + "p/hall.jpg");
        start(new Intent(CreatorHelper.ACTION_CLASS_CLOUD).putExtra("isLocal", false)
                .putExtra(CreatorHelper.KEY_ID, 7).putExtra(CreatorHelper.KEY_NAME, "Hall tour")
                .putExtra(CreatorHelper.KEY_PATH_NPJ, content.url() + "p/c1.npj").putExtra(CreatorHelper.KEY_FILEPATH, files));
        awaitScene(CreatorNptPreviewScene.class);
        // The first scene id comes from the downloaded project's primary scene, which is 1.
        assertEquals(1, CreatorHelper.firstSceneId);
    }

    @Test
    public void pcPushDownloadsTheProjectAndOpensIt() throws Exception {
        File pc = Files.createTempDirectory("pc").toFile();
        Files.write(new File(pc, "Demo.npj").toPath(), project("d1"));
        // Port 0 lets the FTP server choose one, and the chosen port comes back through this
        // one-element array.
        int[] ftpPort = new int[1];
        FtpServer ftp = TCPClientTest.startFtp(pc, 0, ftpPort);
        // The peer offers the file list naming Demo.npj on that FTP port and listens on 35641 for
        // the app's reply.
        PushPeer peer = new PushPeer(TCPClientTest.fileList(pc, ftpPort[0], "Demo.npj"), 35641);
        // Without write permission the download could not store the project on external storage.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        try {
            start(new Intent(CreatorGlobalApplication.ACTION_FTP).putExtra("server", "127.0.0.1"));
            // The app's first reply to the peer must be a JSON object with Type "DownLoad", within
            // ten seconds.
            assertEquals("DownLoad", new JSONObject(peer.reply.get(10, TimeUnit.SECONDS)).getString("Type"));
            awaitScene(CreatorNptPreviewScene.class);
            // The pushed project ends up unpacked under the creator directory in RunningTime/Demo.
            assertTrue(new File(FileUtils.getCreatorDir(), "RunningTime/Demo/Demo.npj").exists());
        } finally {
            // Both servers are stopped even when an assertion fails, so their ports are freed for
            // later tests.
            peer.stop();
            ftp.stop();
        }
    }
}
