/*
 * Receives acknowledgement datagrams on a UDP port set by the constructor, 3551 by default, and
 * reports the sender's IP and the time carried in each packet to the OnAckListener. run loops
 * while isRunning. RevData blocks on a socket that is bound once and kept open across packets, and
 * Protocol.getHeaderType reads the packet type. Only PROTOCOL_COMMAND packets are passed on, after
 * Protocol.getCommandTime extracts their time. close stops the loop and closes the socket, which
 * also ends a blocked receive.
 */
package ralvaren.udp.core.runnable.server;

import android.content.Context;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;

import ralvaren.udp.core.listener.OnAckListener;
import ralvaren.udp.core.utils.Log4jLogger;
import ralvaren.udp.core.utils.NetworkManager;
import ralvaren.udp.core.utils.Protocol;

public class RecvAckRunnable implements Runnable
{

    public boolean isRunning=false;

    public Context mContext;


    public DatagramSocket mSocket;

    public OnAckListener mListener;

    /**
     * This is a default only; the constructor always overwrites it with its port argument.
     */
    public int port= 3551;

    public RecvAckRunnable(Context mContext, int port, OnAckListener listener)
    {
        isRunning=true;
        this.mContext=mContext;
        mListener=listener;
        this.port=port;
    }
    /**
     * Returns the filled packet, or null when there is no network or any step fails; the port
     * argument is used only when a new socket has to be bound.
     */
    private DatagramPacket RevData(int port) {
        if(!NetworkManager.checkNet(mContext))return null;
        DatagramPacket mDatagramPacket=null;
        try {
            byte[] datas= new byte[1024];
            mDatagramPacket= new DatagramPacket(datas, datas.length);

            if(mSocket==null||mSocket.isClosed()) {
                // The socket is created unbound so that SO_REUSEADDR can be set before bind, which
                // lets the port be bound again while an earlier socket on it is still being
                // released.
                mSocket = new DatagramSocket(null);
                mSocket.setReuseAddress(true);
                mSocket.setReceiveBufferSize(8192);
                mSocket.bind(new InetSocketAddress(port));
            }
            if(mSocket!=null&&!mSocket.isClosed()){
                mSocket.receive(mDatagramPacket);
            }else{
                Log4jLogger.d("[udp]>>>>>>rev signal socket error");
            }

            return mDatagramPacket;
        } catch (Exception e) {
            // A socket that failed to bind is closed so that the next call builds a new one; a
            // bound socket that failed during receive is kept and reused.
            DatagramSocket socket=mSocket;
            if(socket!=null&&!socket.isBound())socket.close();
            e.printStackTrace();
        }
        return null;
    }
    /**
     * 关闭线程
     */
    public void close(){
        mContext=null;
        isRunning=false;

        if(mSocket!=null&&!mSocket.isClosed())mSocket.close();
        mSocket=null;
        mListener=null;

    }
    @Override
    public void run()
    {

        while(isRunning)
        {
            DatagramPacket dataPackets=RevData(port);
            if(dataPackets!=null)
            {
                String ip=dataPackets.getAddress().getHostAddress();
                int type=Protocol.getHeaderType(dataPackets.getData());
                // Packets of any other type are received and dropped without calling the listener.
                if(type==Protocol.PROTOCOL_COMMAND){
                    long time=Protocol.getCommandTime(dataPackets.getData());
                    if(mListener!=null)mListener.onAck(ip,time);
                }
            }

            try
            {
                // After each packet, or each failed attempt, the loop waits 20 ms, which keeps it
                // from spinning while the network is down.
                Thread.sleep(20);
            }
            catch(InterruptedException e)
            {
                e.printStackTrace();
            }


        }
    }
}
