/*
 * Receive loop on a UDP port, 3561 unless a subclass changes it, that parses each packet by header
 * type into a plain or custom Command carrying the sender's IP and passes it to the listener;
 * packets of any other type are dropped. The socket is created when first needed and is replaced
 * whenever it is closed or left unbound. close stops the loop and unblocks a waiting receive by
 * closing the socket.
 */
package ralvaren.udp.core.runnable.client;

import android.content.Context;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;

import ralvaren.udp.core.listener.OnCommandListener;
import ralvaren.udp.core.utils.NetworkManager;
import ralvaren.udp.core.utils.Protocol;

/**
 * 类描述：接收服务端的命令和自定义命令
 */
public class RecvCmdRunnable implements Runnable {

    public boolean isRunning = false;

    public Context mContext;

    public DatagramSocket mSocket;

    public OnCommandListener mListener;

    /**
     * Default port; RecvRateCmdRunnable sets 3562 in its constructor, before run first reads it.
     */
    public int port = 3561;

    public RecvCmdRunnable(Context mContext, OnCommandListener listener) {
        isRunning = true;
        this.mContext = mContext;
        mListener = listener;
    }

    private DatagramPacket RevData(int port) {
        if (!NetworkManager.checkNet(mContext)) return null;
        try {
            byte[] datas = new byte[1024];
            DatagramPacket mDatagramPacket = new DatagramPacket(datas, datas.length);
            // A socket left unbound by a failed bind is closed and rebuilt here before the next
            // receive, so one bind failure does not stop later attempts.
            if (mSocket == null || mSocket.isClosed() || !mSocket.isBound()) {
                if (mSocket != null) mSocket.close();
                mSocket = new DatagramSocket(null);
                mSocket.setReuseAddress(true);
                mSocket.setReceiveBufferSize(8192);
                mSocket.bind(new InetSocketAddress(port));
            }
            mSocket.receive(mDatagramPacket);
            return mDatagramPacket;
        } catch (Exception e) {
            // Errors caused by close shutting the socket are not printed once the loop is
            // stopping.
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
            DatagramPacket dataPackets = RevData(port);
            if (dataPackets != null) {
                // The sender's IP in text form becomes the ip of the built Command.
                String ip = dataPackets.getAddress().getHostAddress();
                int type = Protocol.getHeaderType(dataPackets.getData());
                // Copied to a local so that close nulling mListener mid-pass cannot lead to a call
                // on null.
                OnCommandListener listener = mListener;
                if (type == Protocol.PROTOCOL_COMMAND && listener != null) {
                    listener.onCommand(Protocol.buildCommand(ip, dataPackets.getData()));
                } else if (type == Protocol.PROTOCOL_CUSTOM && listener != null) {
                    listener.onCommand(Protocol.buildCustomCommand(ip, dataPackets.getData()));
                }
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt ends the loop at once; the socket stays open until close.
                return;
            }
        }
    }
}
