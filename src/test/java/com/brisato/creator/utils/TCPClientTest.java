/*
 * Plays out a push from the PC side. PushPeer offers a file list to TCPClient, the client compares
 * MD5s with the local project folder, answers with the paths it will download, and fetches them
 * through MyFTPClient from a local FTP server. setUp puts newer or extra files on the FTP side,
 * and an older copy plus an identical one in the local project, so the expected reply is known in
 * advance. tearDown clears the MyFTPClient singleton and the permission flag that tests set.
 */
package com.brisato.creator.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import standin.PushPeer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TCPClientTest {

    File ftpRoot;
    FtpServer ftpServer;
    int ftpPort;
    File projectDir;

    /**
     * An FTP server (Apache FtpServer) on 127.0.0.1 serving root as the PC tool's project folder.
     */
    public static FtpServer startFtp(File root, int port, int[] boundPort) throws Exception {
        FtpServerFactory serverFactory = new FtpServerFactory();
        ListenerFactory listenerFactory = new ListenerFactory();
        listenerFactory.setServerAddress("127.0.0.1");
        listenerFactory.setPort(port);
        serverFactory.addListener("default", listenerFactory.createListener());
        BaseUser user = new BaseUser();
        user.setName("admin");
        user.setPassword("password");
        user.setHomeDirectory(root.getAbsolutePath());
        user.setAuthorities(Collections.<Authority>singletonList(new WritePermission()));
        serverFactory.getUserManager().save(user);
        FtpServer server = serverFactory.createServer();
        server.start();
        boundPort[0] = serverFactory.getListener("default").getPort();
        return server;
    }

    static void write(File file, String text) throws Exception {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes("UTF-8"));
    }

    @Before
    public void setUp() throws Exception {
        ftpRoot = Files.createTempDirectory("pc").toFile();
        write(new File(ftpRoot, "scene1/a.png"), "new a");
        write(new File(ftpRoot, "b.npj"), "b data");
        write(new File(ftpRoot, "same.txt"), "same");
        write(new File(ftpRoot, "movie.mp4"), "video");
        int[] port = new int[1];
        ftpServer = startFtp(ftpRoot, 0, port);
        ftpPort = port[0];
        // Matches the "Demo" RootName sent in the list.
        projectDir = new File(FileUtils.getCreatorDir(), "RunningTime/Demo");
        // a.png differs from the server's copy and same.txt is identical, so only a.png of the two
        // should be requested.
        write(new File(projectDir, "scene1/a.png"), "old a");
        write(new File(projectDir, "same.txt"), "same");
    }

    @After
    public void tearDown() {
        ftpServer.stop();
        MyFTPClient.self = null;
        CreatorHelper.permissionGranted = false;
    }

    String fileList() throws Exception {
        return fileList(ftpRoot, ftpPort, "scene1/a.png", "b.npj", "same.txt", "movie.mp4", "../../evil.txt");
    }

    /**
     * Each entry carries the MD5 of the file under ftpRoot, or "0" when it is missing there, and a
     * PC-style path ending in the relative path.
     */
    public static String fileList(File ftpRoot, int ftpPort, String... paths) throws Exception {
        JSONArray files = new JSONArray();
        for (String path : paths) {
            File local = new File(ftpRoot, path);
            String md5 = local.exists() ? Utils.getMD5(local) : "0";
            files.put(new JSONObject().put("Md5", md5).put("Path", "D:/pc/Demo/" + path));
        }
        return new JSONObject().put("RootName", "Demo").put("IP", "127.0.0.1").put("Port", ftpPort)
                .put("Type", "Push").put("FILELIST", files).toString();
    }

    @Test
    public void pushDownloadsTheChangedFilesThenFinishes() throws Exception {
        // With the flag cleared the reply is NoPermission, as the second test shows.
        CreatorHelper.permissionGranted = true;
        AtomicBoolean finished = new AtomicBoolean();
        MyFTPClient.getInstance().setDownloadFileListener(() -> finished.set(true));
        PushPeer peer = new PushPeer(fileList(), 0);
        new TCPClient().connect("127.0.0.1", peer.port());
        // Waits up to 10 s for the client's reply to reach the peer.
        JSONObject reply = new JSONObject(peer.reply.get(10, TimeUnit.SECONDS));
        peer.stop();

        assertEquals("DownLoad", reply.getString("Type"));
        // org.json escapes slashes, hence the replace; same.txt is left out because its MD5
        // matches, and the path leading out of the project folder is left out as well.
        assertEquals("[\"D:/pc/Demo/scene1/a.png\",\"D:/pc/Demo/b.npj\",\"D:/pc/Demo/movie.mp4\"]",
                reply.getJSONArray("FILELIST").toString().replace("\\/", "/"));
        assertTrue(finished.get());
        assertArrayEquals("new a".getBytes("UTF-8"), Files.readAllBytes(new File(projectDir, "scene1/a.png").toPath()));
        assertTrue(new File(projectDir, "b.npj").exists());
        // movie.mp4 is listed in the reply, yet the test expects no such file in the project
        // folder afterwards.
        assertFalse(new File(projectDir, "movie.mp4").exists());
        // Nothing may be written two levels above the project folder, where "../../evil.txt" would
        // resolve.
        assertFalse(new File(projectDir.getParentFile().getParentFile(), "evil.txt").exists());
    }

    @Test
    public void withoutStoragePermissionTheAnswerIsNoPermission() throws Exception {
        PushPeer peer = new PushPeer(fileList(), 0);
        new TCPClient().connect("127.0.0.1", peer.port());
        JSONObject reply = new JSONObject(peer.reply.get(10, TimeUnit.SECONDS));
        peer.stop();
        assertEquals("NoPermission", reply.getString("Type"));
        assertEquals(0, reply.getJSONArray("FILELIST").length());
    }
}
