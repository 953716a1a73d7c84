/*
 * Sends one UDP datagram carrying data to target_ip on port 3563 each time run is called, reusing
 * a single DatagramSocket that is created on the first send and kept until close. Callers can swap
 * the destination and payload with update between runs; close releases the socket and clears every
 * field.
 */
package ralvaren.udp.core.runnable.server;

import android.content.Context;
import android.text.TextUtils;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

import ralvaren.udp.core.utils.Log4jLogger;
import ralvaren.udp.core.utils.NetworkManager;

/**
 * 类描述：发送ACK确认
 */
public class SendAckRunnable implements Runnable {
    public byte[] data;
    public String target_ip;
    /**
     * Created lazily in run and shared across runs; null until the first send and again after
     * close.
     */
    public DatagramSocket mSocket;
    public Context mContext;

    public SendAckRunnable(Context context, String ip, byte[] data) {
        this.data = data;
        this.target_ip = ip;
        mContext = context;
    }

    public void update(String target_ip, byte[] data) {
        this.target_ip = target_ip;
        this.data = data;
    }

    public void close(){
        if(mSocket != null && !mSocket.isClosed()){
            mSocket.close();
        }
        mSocket = null;
        mContext = null;
        data = null;
        target_ip = "";
    }

    @Override
    public void run() {
        if (data != null && NetworkManager.checkNet(mContext) && !TextUtils.isEmpty(target_ip)) {
            try {
                InetAddress address = InetAddress.getByName(target_ip);
                if (null == mSocket || mSocket.isClosed()) {
                    mSocket = new DatagramSocket();
                    mSocket.setSendBufferSize(8192);
                }
                DatagramPacket sender = new DatagramPacket(data, data.length, address, 3563);

                if (null != mSocket && !mSocket.isClosed()) {
                    mSocket.send(sender);
                } else {
                    Log4jLogger.d("[udp]>>>>>>send client socket error");
                }

            } catch (Exception e) {
                // Any failure here, whether host lookup, socket creation or send, is printed and
                // the datagram is dropped, with no retry.
                e.printStackTrace();
            }

        }
    }
}
