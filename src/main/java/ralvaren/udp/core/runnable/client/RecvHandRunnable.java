/*
 * Receive loop for handshake packets on port 3520: each packet, whatever its content, becomes an
 * onDevice call with status 0 and a Device built from the sender's IP and the packet data. The
 * socket joins the group read from the system property when that address is multicast. close stops
 * the loop and unblocks a waiting receive by closing the socket.
 */
package ralvaren.udp.core.runnable.client;

import android.content.Context;

import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;

import ralvaren.udp.core.listener.OnDeviceListener;
import ralvaren.udp.core.utils.NetworkManager;
import ralvaren.udp.core.utils.Protocol;

/**
 * 类描述：接收服务端的握手。系统属性ralvaren.udp.group可替换组播地址224.0.0.5，单播地址则不加入组直接接收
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
                // The property is read only when a socket is made, so a new group takes effect
                // only after the current socket is closed.
                InetAddress group = InetAddress.getByName(System.getProperty("ralvaren.udp.group", "224.0.0.5"));
                MulticastSocket socket = new MulticastSocket(3520);
                try {
                    socket.setReceiveBufferSize(8192);
                    // A unicast address skips joinGroup, and the socket then receives only packets
                    // sent straight to port 3520.
                    if (group.isMulticastAddress()) {
                        socket.joinGroup(group);
                    }
                } catch (Exception e) {
                    socket.close();
                    throw e;
                }
                mSocket = socket;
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
                OnDeviceListener listener = mListener;
                if (listener != null) {
                    // Status 0 marks a handshake as OnDeviceListener defines it; no header type is
                    // checked before parsing.
                    listener.onDevice(0, Protocol.buildHandDevice(dataPackets.getAddress().getHostAddress(),
                            dataPackets.getData()));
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
