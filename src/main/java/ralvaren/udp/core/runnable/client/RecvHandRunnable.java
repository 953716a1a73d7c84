package ralvaren.udp.core.runnable.client;

import android.content.Context;

import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;

import ralvaren.udp.core.listener.OnDeviceListener;
import ralvaren.udp.core.utils.Log4jLogger;
import ralvaren.udp.core.utils.NetworkManager;
import ralvaren.udp.core.utils.Protocol;

/**
 * 类描述：接收服务端的握手 sent to the group address on port 3520. The system property
 * ralvaren.udp.group replaces the group 224.0.0.5; a unicast address there is received without
 * joining a group.
 */
public class RecvHandRunnable implements Runnable {

    public boolean isRunning = false;

    public Context mContext;

    public MulticastSocket mSocket;

    public OnDeviceListener mListener;

    public RecvHandRunnable(Context mContext, OnDeviceListener listener) {
        isRunning = true;
        this.mContext = mContext;
        mListener = listener;
    }

    private DatagramPacket RevData() {
        if (!NetworkManager.checkNet(mContext)) return null;
        try {
            byte[] datas = new byte[1024];
            DatagramPacket mDatagramPacket = new DatagramPacket(datas, datas.length);
            if (mSocket == null || mSocket.isClosed()) {
                InetAddress group = InetAddress.getByName(System.getProperty("ralvaren.udp.group", "224.0.0.5"));
                mSocket = new MulticastSocket(3520);
                mSocket.setReceiveBufferSize(8192);
                if (group.isMulticastAddress()) {
                    mSocket.joinGroup(group);
                }
            }
            mSocket.receive(mDatagramPacket);
            return mDatagramPacket;
        } catch (Exception e) {
            if (isRunning) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * 关闭线程
     */
    public void close() {
        isRunning = false;
        if (mSocket != null && !mSocket.isClosed()) mSocket.close();
        mSocket = null;
        mListener = null;
    }

    @Override
    public void run() {
        while (isRunning) {
            DatagramPacket dataPackets = RevData();
            if (dataPackets != null) {
                String ip = dataPackets.getAddress().getHostAddress();
                try {
                    OnDeviceListener listener = mListener;
                    if (listener != null) {
                        listener.onDevice(0, Protocol.buildHandDevice(ip, dataPackets.getData()));
                    }
                } catch (RuntimeException e) {
                    Log4jLogger.e("bad hand packet from " + ip + ": " + e);
                }
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        }
    }
}
