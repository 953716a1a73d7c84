/*
 * Receive loop on UDP port 3563 that turns each packet whose header type is the command type into
 * an onAck call with the sender's IP and the command time read from the packet. RevData creates
 * the socket when first needed, bound with address reuse, and creates a new one once it has been
 * closed. close stops the loop and unblocks a waiting receive by closing the socket.
 */
package ralvaren.udp.core.runnable.client;

import android.content.Context;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;

import ralvaren.udp.core.listener.OnAckListener;
import ralvaren.udp.core.utils.NetworkManager;
import ralvaren.udp.core.utils.Protocol;

/**
 * 类描述：接收服务端的ACK
 */
public class RecvAckRunnable implements Runnable {

    public boolean isRunning = false;

    public Context mContext;

    public DatagramSocket mSocket;

    public OnAckListener mListener;

    /**
     * Used only when a new socket is bound, so a change takes effect after the current socket is
     * closed; set it before run starts.
     */
    public int port = 3563;

    public RecvAckRunnable(Context mContext, OnAckListener listener) {
        isRunning = true;
        this.mContext = mContext;
        mListener = listener;
    }

    private DatagramPacket RevData(int port) {
        // With no network this returns null at once and run sleeps 20 ms, so the loop keeps
        // polling until the network comes back.
        if (!NetworkManager.checkNet(mContext)) return null;
        try {
            // receive cuts any longer datagram down to these 1024 bytes.
            byte[] datas = new byte[1024];
            DatagramPacket mDatagramPacket = new DatagramPacket(datas, datas.length);
            if (mSocket == null || mSocket.isClosed()) {
                // Created unbound so that address reuse is set before binding, which it must be to
                // take effect.
                mSocket = new DatagramSocket(null);
                mSocket.setReuseAddress(true);
                mSocket.setReceiveBufferSize(8192);
                mSocket.bind(new InetSocketAddress(port));
            }
            mSocket.receive(mDatagramPacket);
            return mDatagramPacket;
        } catch (Exception e) {
            DatagramSocket socket = mSocket;
            // A socket whose bind failed is closed so the next pass builds a fresh one; a bound
            // socket is kept after a receive error.
            if (socket != null && !socket.isBound()) socket.close();
            // Errors after close, such as a receive aborted because close shut the socket, are not
            // printed.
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
                // Copied to a local so that close nulling mListener mid-pass cannot lead to a call
                // on null.
                OnAckListener listener = mListener;
                if (Protocol.getHeaderType(dataPackets.getData()) == Protocol.PROTOCOL_COMMAND && listener != null) {
                    listener.onAck(dataPackets.getAddress().getHostAddress(),
                            Protocol.getCommandTime(dataPackets.getData()));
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
