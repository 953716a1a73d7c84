/*
 * Sender that, on each run, sends the current data to target_ip as one UDP packet aimed at a
 * random port from 3551 to 3555, reusing one socket across runs. update replaces the target and
 * payload between runs, and close releases the socket and clears the fields, so later runs send
 * nothing.
 */
package ralvaren.udp.core.runnable.client;

import android.content.Context;
import android.text.TextUtils;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

import ralvaren.udp.core.data.Port;
import ralvaren.udp.core.utils.NetworkManager;

/**
 * 类描述：发送ACK确认
 */
public class SendAckRunnable implements Runnable {
    public byte[] data;
    public String target_ip;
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

    public void close() {
        if (mSocket != null && !mSocket.isClosed()) {
            mSocket.close();
        }
        mSocket = null;
        mContext = null;
        data = null;
        target_ip = "";
    }

    @Override
    public void run() {
        // Nothing is sent without data, a network or a target; close sets target_ip to empty,
        // which this check rejects.
        if (data != null && NetworkManager.checkNet(mContext) && !TextUtils.isEmpty(target_ip)) {
            try {
                // getByName accepts an IP literal or a host name, and a host name may need a
                // lookup first.
                InetAddress address = InetAddress.getByName(target_ip);
                if (null == mSocket || mSocket.isClosed()) {
                    // No local port is given, so the system picks one.
                    mSocket = new DatagramSocket();
                    mSocket.setSendBufferSize(8192);
                }
                mSocket.send(new DatagramPacket(data, data.length, address, Port.randomPort(3551, 5)));
            } catch (Exception e) {
                // A failed send is printed and not tried again.
                e.printStackTrace();
            }
        }
    }
}
