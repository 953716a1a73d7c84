/*
 * Sends one UDP datagram of data to target_ip on port 3562 each time run is called, using a
 * DatagramSocket made on the first send and reused afterwards. update sets the next destination
 * and payload without touching the socket; close shuts the socket and clears context, payload and
 * target.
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
 * 类描述：发送指令
 */
public class SendRateCmdRunnable implements Runnable {
    public byte[] data;
    public String target_ip;
    public DatagramSocket mSocket;
    public Context mContext;

    public SendRateCmdRunnable(Context context, String ip, byte[] data) {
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
        // All three must hold or the call returns without sending; after close, data is null and
        // target_ip empty, so run does nothing until update supplies both.
        if (data != null && NetworkManager.checkNet(mContext) && !TextUtils.isEmpty(target_ip)) {
            try {
                InetAddress address = InetAddress.getByName(target_ip);
                if (null == mSocket || mSocket.isClosed()) {
                    mSocket = new DatagramSocket();
                    mSocket.setSendBufferSize(8192);
                }
                DatagramPacket sender = new DatagramPacket(data, data.length, address, 3562);

                if (null != mSocket && !mSocket.isClosed()) {
                    mSocket.send(sender);
                } else {
                    Log4jLogger.d("[udp]>>>>>>send client socket error");
                }

            } catch (Exception e) {
                // Failures are printed and the datagram is lost.
                e.printStackTrace();
            }

        }
    }
}
