/*
 * Receives heartbeat datagrams on a UDP port set by the constructor, 3531 by default, the base
 * SendHeartRunnable sends to. It reports each one to the OnDeviceListener as event 1. run loops
 * while isRunning. RevData blocks on a socket bound once and reused, and
 * Protocol.buildDeviceByHeart builds a Device from the sender's IP and the packet bytes, with no
 * header-type check first. close stops the loop and closes the socket so a blocked receive ends.
 */
package ralvaren.udp.core.runnable.server;

import android.content.Context;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;

import ralvaren.udp.core.data.Device;
import ralvaren.udp.core.listener.OnDeviceListener;
import ralvaren.udp.core.utils.Log4jLogger;
import ralvaren.udp.core.utils.NetworkManager;
import ralvaren.udp.core.utils.Protocol;

public class RecvHeartRunnable implements Runnable
{

    public boolean isRunning=false;

    public Context mContext;


    public DatagramSocket mSocket;

    public OnDeviceListener mListener;

    /**
     * This is a default only; the constructor always overwrites it.
     */
    public int port= 3531;

    public RecvHeartRunnable(Context mContext,int port,OnDeviceListener listener)
    {
        isRunning=true;
        this.mContext=mContext;
        mListener=listener;
        this.port=port;
    }
    /**
     * Returns the received packet, or null when there is no network or a step fails; datagrams
     * longer than 1024 bytes are cut to that size.
     */
    private DatagramPacket RevData(int port) {
        if(!NetworkManager.checkNet(mContext))return null;
        DatagramPacket mDatagramPacket=null;
        try {
            byte[] datas= new byte[1024];
            mDatagramPacket= new DatagramPacket(datas, datas.length);

            if(mSocket==null||mSocket.isClosed()) {
                // The socket is left unbound until SO_REUSEADDR and the receive buffer are set,
                // since reuse has to be enabled before bind.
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
            // An unbound socket is closed so the next call retries the bind with a new socket; a
            // bound one is kept open and reused after a receive error.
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


    }
    @Override
    public void run()
    {

        while(isRunning)
        {
            DatagramPacket dataPackets=RevData(port);
            if(dataPackets!=null)
            {
                Device device=Protocol.buildDeviceByHeart(dataPackets.getAddress().getHostAddress(),dataPackets.getData());
                // Event code 1 marks a heartbeat; the hand receiver sends 0 and
                // DeviceStatusRunnable sends 2 on timeout.
                if(mListener!=null)mListener.onDevice(1,device);
            }

            try
            {
                // The loop waits 20 ms between packets and between failed attempts alike.
                Thread.sleep(20);
            }
            catch(InterruptedException e)
            {
                e.printStackTrace();
            }


        }
    }
}
