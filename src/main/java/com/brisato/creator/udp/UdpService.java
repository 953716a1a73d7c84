/*
 * A bound Android service that owns one UDPClient, lets other processes bind an address and send
 * messages or raw data through the IUdpClientService stub, and passes incoming commands on to
 * listeners those processes register. onCreate obtains, configures and starts the client, and
 * onDestroy stops it. Every binder call that touches the client first checks udpClient for null
 * and does nothing if it is unset. Received commands go from the client to onCommand, which calls
 * every registered ICommandListener in turn.
 */
package com.brisato.creator.udp;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.util.Log;

import com.brisato.creator.sync.ICommandListener;
import com.brisato.creator.sync.IUdpClientService;

import ralvaren.udp.core.UDPClient;
import ralvaren.udp.core.data.Command;
import ralvaren.udp.core.listener.OnCommandListener;

public class UdpService extends Service implements OnCommandListener {

    public static final String TAG = "UdpService";

    public UDPClient udpClient;
    /**
     * RemoteCallbackList keys listeners by their binder and drops a listener once its remote
     * process dies, so a dead listener needs no explicit unregister.
     */
    public RemoteCallbackList<ICommandListener> commandListenerRemoteCallbackList =
            new RemoteCallbackList<ICommandListener>();

    /**
     * Every bind shares this one stub. Each send method forwards to udpClient only when it is
     * non-null, and otherwise returns without error.
     */
    public final IUdpClientService.Stub mBinder = new IUdpClientService.Stub() {

        @Override
        public void bind(String addr) throws RemoteException {
            if (udpClient != null)
                udpClient.bind(addr);
        }

        @Override
        public void sendMessage(String msg) throws RemoteException {
            if (udpClient != null)
                udpClient.sendMessage(msg);
        }

        @Override
        public void sendRateMessage(String msg) throws RemoteException {
            if (udpClient != null)
                udpClient.sendRateMessage(msg);
        }

        @Override
        public void sendData(byte[] data) throws RemoteException {
            // Raw bytes go to sendCustomData, not to sendMessage.
            if (udpClient != null)
                udpClient.sendCustomData(data);
        }

        @Override
        public void registerCommandListener(ICommandListener commandListener) throws RemoteException {
            commandListenerRemoteCallbackList.register(commandListener);
        }

        @Override
        public void unregisterCommandListener(ICommandListener commandListener) throws RemoteException {
            commandListenerRemoteCallbackList.unregister(commandListener);
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        Log.d(TAG, "onBinder");
        return mBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "onCreate");
        initUdpClient();
    }

    private void initUdpClient() {
        udpClient = UDPClient.getInstance(this);
        // The handler is bound to the main looper, and the handler and listener are both set
        // before start().
        udpClient.setMainHandler(new Handler(Looper.getMainLooper()));
        udpClient.setOnCommandListener(this);
        udpClient.start();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "onStartCommand: flags = " + flags + ", startId = " + startId);
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy");
        super.onDestroy();

        // onDestroy may run when udpClient was never assigned, so the null check guards stop().
        if (udpClient != null) {
            udpClient.stop();
        }
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log.d(TAG, "onUnbind");
        return super.onUnbind(intent);
    }

    @Override
    public void onCommand(Command command) {
        // A null command returns before beginBroadcast, so no broadcast is left open without a
        // matching finishBroadcast.
        if (command == null) {
            return;
        }

        // beginBroadcast returns the number of listeners, counting down from n-1 to 0. A
        // RemoteException from one listener is swallowed so the remaining listeners are still
        // called, and finishBroadcast must always follow.
        int n = commandListenerRemoteCallbackList.beginBroadcast();
        while (n > 0) {
            n--;
            try {
                commandListenerRemoteCallbackList.getBroadcastItem(n).onCommand(
                        command.getIp(), command.getMsg(), command.getCmd(), command.getTime());
            } catch (RemoteException e) {
            }
        }
        commandListenerRemoteCallbackList.finishBroadcast();
    }
}
