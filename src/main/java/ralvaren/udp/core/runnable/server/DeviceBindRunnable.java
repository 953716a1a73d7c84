/*
 * Listens on UDP port 3519, the port SendBindRunnable sends to, and hands each bind request it
 * parses to the OnDeviceBindListener. run loops while isRunning: RevData blocks until a datagram
 * arrives. Protocol.buildBindDevice then turns the sender's address and the packet bytes into a
 * Device. The loop pauses 20 ms before listening again. The socket is closed after every packet,
 * so each cycle binds a new one. close stops the loop and closes the socket, which also makes a
 * blocked receive throw.
 */
package ralvaren.udp.core.runnable.server;

import android.content.Context;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;

import ralvaren.udp.core.data.Device;
import ralvaren.udp.core.listener.OnDeviceBindListener;
import ralvaren.udp.core.utils.Log4jLogger;
import ralvaren.udp.core.utils.NetworkManager;
import ralvaren.udp.core.utils.Protocol;

public class DeviceBindRunnable implements Runnable
{

    public boolean isRunning=false;

    public Context mContext;


    public DatagramSocket mSocket;

    public OnDeviceBindListener mListener;

    public DeviceBindRunnable(Context mContext,OnDeviceBindListener listener)
    {
        isRunning=true;
        this.mContext=mContext;
        mListener=listener;
    }

    /**
     * Returns the received packet, or null when there is no network or any step throws; a datagram
     * longer than the 1024-byte buffer is cut to that size.
     */
    private DatagramPacket RevData() {
        if(!NetworkManager.checkNet(mContext))return null;
        DatagramPacket mDatagramPacket=null;
        try {
            byte[] datas= new byte[1024];
            mDatagramPacket= new DatagramPacket(datas, datas.length);

            if(mSocket==null||mSocket.isClosed()) {
                // The socket is created unbound so that SO_REUSEADDR can be set before bind; the
                // option only applies in that order, and it lets port 3519 be bound again soon
                // after the previous socket closed.
                mSocket = new DatagramSocket(null);
                mSocket.setReuseAddress(true);
                mSocket.setReceiveBufferSize(8192);
                mSocket.bind(new InetSocketAddress(3519));
            }
            if(mSocket!=null&&!mSocket.isClosed()){
                mSocket.receive(mDatagramPacket);
                // Closing after each packet sends the next RevData call into the null-or-closed
                // branch, so a new socket is bound for every request.
                mSocket.close();
            }else{
                Log4jLogger.d("[udp]>>>>>>rev signal socket error");
            }
            return mDatagramPacket;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
    /**
     * 关闭线程
     */
    public void close(){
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
            DatagramPacket dataPackets=RevData();
            if(dataPackets!=null)
            {
                // getData returns the whole buffer, so the parser sees the received bytes followed
                // by zeros from the freshly allocated array.
                Device device = Protocol.buildBindDevice(dataPackets.getAddress().getHostAddress(),dataPackets.getData());
                // A null from the parser, or a listener removed by close, means the packet is
                // dropped without notice.
                if(device!=null&&mListener!=null)mListener.onDeviceBind(device);

            }
            try
            {
                // The 20 ms pause also spaces out retries when RevData returns null, for example
                // while there is no network.
                Thread.sleep(20);
            }
            catch(InterruptedException e)
            {
                e.printStackTrace();
            }
        }
    }
}
