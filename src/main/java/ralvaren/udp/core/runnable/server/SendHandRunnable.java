/*
 * Repeatedly sends the same handshake payload over UDP to a group address on port 3520, one
 * datagram per pass followed by a 2000 ms pause, until close clears isRunning. The socket is a
 * MulticastSocket bound to port 3520, created on the first pass and joined to the group when the
 * address is multicast; close stops the loop and releases it.
 */
package ralvaren.udp.core.runnable.server;

import android.content.Context;

import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;

import ralvaren.udp.core.utils.Log4jLogger;
import ralvaren.udp.core.utils.NetworkManager;

/**
 * 类描述：发送握手信息
 */
public class SendHandRunnable implements Runnable {
    public MulticastSocket mSocket;
    public byte[] data;
    public boolean isRunning = false;
    public Context mContext;

    public SendHandRunnable(Context context, byte[] data) {
        this.data = data;
        // The loop starts enabled, so run begins sending as soon as it is started on a thread; the
        // field default of false is overwritten here.
        isRunning = true;
        mContext = context;
    }

    public void close() {
        isRunning = false;
        if(mSocket != null && !mSocket.isClosed()){
            mSocket.close();
        }
        mSocket = null;
    }

    @Override
    public void run() {
        while (isRunning) {
            if (NetworkManager.checkNet(mContext) && data != null) {
                try {
                    // The system property ralvaren.udp.group replaces the group; a unicast address there
                    // is sent to without joining a group.
                    InetAddress address = InetAddress.getByName(System.getProperty("ralvaren.udp.group", "224.0.0.5"));
                    DatagramPacket sender = new DatagramPacket(data, data.length, address, 3520);
                    if (null == mSocket || mSocket.isClosed()) {
                        mSocket = new MulticastSocket(3520);
                        if (address.isMulticastAddress()) {
                            mSocket.joinGroup(address);
                        }
                        // The flag means disable, so false keeps loopback on and this host can
                        // receive its own handshakes.
                        mSocket.setLoopbackMode(false);
                        mSocket.setSendBufferSize(8192);
                    }
                    if (null != mSocket && !mSocket.isClosed()) {
                        mSocket.send(sender);
                    } else {
                        Log4jLogger.d("[udp]>>>>>>send mulitcast hand socket error");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
