/*
 * Sends one UDP datagram of data to target_ip on port 3561 per call to run, through a
 * DatagramSocket created on first use and reused until close. update replaces destination and
 * payload for the next run; close drops the socket, payload and target but keeps an application
 * context, so a later update followed by run opens a fresh socket and sends again.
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
public class SendCmdRunnable implements Runnable {
    public byte[] data;
    public String target_ip;
    public DatagramSocket mSocket;
    public Context mContext;

    public SendCmdRunnable(Context context, String ip, byte[] data) {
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
        // Keeps the application context instead of the caller's context, so a reused instance
        // still has a context to hand to NetworkManager.checkNet.
        mContext = mContext != null ? mContext.getApplicationContext() : null;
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
                DatagramPacket sender = new DatagramPacket(data, data.length, address, 3561);

                if (null != mSocket && !mSocket.isClosed()) {
                    mSocket.send(sender);
                } else {
                    Log4jLogger.d("[udp]>>>>>>send client socket error");
                }

            } catch (Exception e) {
                // Errors are printed and the datagram is dropped.
                e.printStackTrace();
            }

        }
    }
}
