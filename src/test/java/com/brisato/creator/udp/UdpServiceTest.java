/*
 * Runs the app's UdpService and a library UDPServer in one process, and checks the handshake,
 * command delivery with acknowledgement or resending, and device binding. setUp takes a file lock
 * that other processes also see, and sets system properties before any socket exists. startServer
 * must run before startClient. tearDown undoes the process-wide state (static pool size, debug
 * flag, properties) in a finally block so later tests start clean. Results land in copy-on-write
 * lists because callbacks arrive on other threads while the test thread polls them.
 */
package com.brisato.creator.udp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.brisato.creator.sync.ICommandListener;
import com.brisato.creator.sync.IUdpClientService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.net.NetworkInterface;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.function.BooleanSupplier;

import ralvaren.udp.core.UDPServer;
import ralvaren.udp.core.data.Command;
import ralvaren.udp.core.data.Device;
import ralvaren.udp.core.utils.NetworkManager;
import ralvaren.udp.core.utils.UDPThreadPool;
import ralvaren.udp.core.utils.Utils;

/**
 * A UDPServer (the console side of the library) and the app's UdpService (its UDPClient) talking
 * over loopback: the group address and the network interface are pointed at this machine.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UdpServiceTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final List<Command> serverCommands = new CopyOnWriteArrayList<>();
    private final List<Device> serverDevices = new CopyOnWriteArrayList<>();
    private final List<Integer> serverStatuses = new CopyOnWriteArrayList<>();
    private final List<Device> serverBinds = new CopyOnWriteArrayList<>();
    private final List<String> clientMessages = new CopyOnWriteArrayList<>();
    private UDPServer server;
    private ExecutorService serverPool;
    private ServiceController<UdpService> service;
    private IUdpClientService client;
    private String mac;
    /**
     * Saved when the test object is built, before any start() changes the static, so tearDown can
     * put it back.
     */
    private final int poolSize = UDPThreadPool.MAX_SIZE;
    private FileLock portsLock;

    @Before
    public void setUp() throws Exception {
        // the protocol's ports are fixed: another test run on this machine waits for this one
        portsLock = FileChannel.open(Paths.get(System.getProperty("java.io.tmpdir"), "udp-loopback-test.lock"),
                StandardOpenOption.CREATE, StandardOpenOption.WRITE).lock();
        System.setProperty("ralvaren.udp.group", "127.0.0.1");
        // Picks the first interface with a 6-byte hardware address so NetworkManager.getMac below
        // has a MAC to return; if none exists the assertion fails the setup.
        for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
            byte[] address = nif.getHardwareAddress();
            if (address != null && address.length == 6) {
                System.setProperty("ralvaren.udp.netif", nif.getName());
                break;
            }
        }
        mac = NetworkManager.getMac(context);
        assertNotNull("no network interface with a MAC address", mac);
    }

    @After
    public void tearDown() throws Exception {
        // The finally block runs even when stopping the service or server throws, so the
        // properties, the lock and the static pool size never leak into the next test.
        try {
            if (service != null) {
                service.destroy();
            }
            if (server != null) {
                server.stop();
            }
            if (serverPool != null) {
                serverPool.shutdownNow();
            }
            // The pool is static, so it is stopped here after both the service and the server have
            // been shut down.
            UDPThreadPool.stop();
        } finally {
            UDPThreadPool.MAX_SIZE = poolSize; // the client's start() sets it to 15
            UDPServer.debug = false;
            System.clearProperty("ralvaren.udp.group");
            System.clearProperty("ralvaren.udp.netif");
            // Closing the channel releases the file lock, letting a waiting test run go ahead.
            portsLock.channel().close();
        }
    }

    private void startServer() {
        server = UDPServer.getInstance(context);
        // The server gets a main-looper handler; await idles that looper on every poll so work
        // posted to it runs.
        server.setMainHandler(new Handler(Looper.getMainLooper()));
        server.setOnCommandListener(serverCommands::add);
        server.setOnDeviceListener((status, device) -> {
            serverStatuses.add(status);
            serverDevices.add(device);
        });
        server.setOnDeviceBindListener(serverBinds::add);
        server.start();
        // Captured so tearDown can shut this pool down.
        serverPool = UDPThreadPool.scheduledThreadPool;
        // the client's hand socket must be bound after the server's one to get the handshakes
        await(() -> server.mSendHandRunnable.mSocket != null);
    }

    private void startClient() throws Exception {
        service = Robolectric.buildService(UdpService.class).create();
        // The binder returned by onBind becomes the AIDL interface, and the test calls the service
        // through it as a bound client would.
        client = IUdpClientService.Stub.asInterface(service.get().onBind(new Intent()));
        client.registerCommandListener(new ICommandListener.Stub() {
            @Override
            public void onCommand(String ip, String msg, byte[] data, long time) {
                clientMessages.add(msg);
            }
        });
    }

    /**
     * Polls every 50 ms for up to 15 s, idling the main looper each round; fails with "timed out"
     * once the deadline passes and the condition is still false.
     */
    private static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Keeps the main looper running for a fixed time, so any late resend has a chance to arrive
     * before the counts are checked.
     */
    private static void idleFor(long millis) {
        long end = System.currentTimeMillis() + millis;
        await(() -> System.currentTimeMillis() >= end);
    }

    /**
     * Matches on String.valueOf of each entry, so an entry counts when its string form contains
     * the JSON fragment.
     */
    private static long count(List<?> list, String text) {
        return list.stream().filter(o -> String.valueOf(o).contains(text)).count();
    }

    @Test
    public void handshakeThenCommandsBothWaysAreAckedOrReissued() throws Exception {
        startServer();
        server.bind(mac);
        startClient();

        // Waits until the server has reported the client's MAC as a device, then until the client
        // lists the server as running; over loopback the server's address is 127.0.0.1.
        await(() -> serverDevices.stream().anyMatch(d -> mac.equals(d.getMac())));
        await(() -> !service.get().udpClient.runninglist.isEmpty());
        assertEquals("127.0.0.1", service.get().udpClient.runninglist.get(0).getIp());

        // one at a time: each side hands every send to one shared sender, so sends made together
        // can overwrite each other before they go out
        server.sendMessage("{\"msgType\":5,\"count\":1}");
        await(() -> count(clientMessages, "\"msgType\":5") == 1);
        server.sendRateMessage("{\"msgType\":15,\"count\":2}");
        await(() -> count(clientMessages, "\"msgType\":15") == 1);
        client.sendMessage("{\"msgType\":3,\"count\":4}");
        await(() -> count(serverCommands, "\"msgType\":3") == 1);
        client.sendRateMessage("{\"msgType\":22}");
        await(() -> count(serverCommands, "\"msgType\":22") == 1);
        // msgType 10 is never acked by the client, so the server sends it again
        server.sendMessage("{\"msgType\":10,\"count\":3}");
        // Two or more arrivals show that a resend took place.
        await(() -> count(clientMessages, "\"msgType\":10") >= 2);
        // After 2.5 s more of idling, the acked messages are still counted once, so an ack stops
        // any resending.
        idleFor(2500);
        assertEquals(1, count(clientMessages, "\"msgType\":5"));
        assertEquals(1, count(serverCommands, "\"msgType\":3"));
    }

    @Test
    public void boundDeviceIsStoredAndGoesOfflineWhenItStops() throws Exception {
        startServer();
        startClient();

        // The client binds to the server's address; the server then reports the client's MAC and
        // stores it in a file that Utils.readFromFile reads back.
        client.bind("127.0.0.1");
        await(() -> !serverBinds.isEmpty());
        assertEquals(mac, serverBinds.get(0).getMac());
        assertEquals(mac, Utils.readFromFile(context).get(0).getMac());

        // Status 1 is awaited before the service is destroyed; after the destroy the server must
        // report status 2.
        await(() -> serverStatuses.contains(1));
        service.destroy();
        // Cleared so tearDown does not destroy the service a second time.
        service = null;
        await(() -> serverStatuses.contains(2));
        // One listener call appends the status and the device together, so the index of the first
        // 2 in the status list picks the device it was reported for.
        assertEquals(mac, serverDevices.get(serverStatuses.indexOf(2)).getMac());
    }
}
