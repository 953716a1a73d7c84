/*
 * Receives command datagrams on a UDP port set by the constructor, 3541 by default, which matches
 * the base SendCmdRunnable sends to. It turns each command into a Command for the
 * OnCommandListener. run loops while isRunning. RevData blocks on a socket bound once and kept
 * open, and the header type picks the parser. PROTOCOL_COMMAND packets go to Protocol.buildCommand
 * and PROTOCOL_CUSTOM packets go to Protocol.buildCustomCommand, and both results reach the same
 * onCommand callback. close stops the loop and closes the socket, ending any blocked receive.
 */
package ralvaren.udp.core.runnable.server;

import android.content.Context;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;

import ralvaren.udp.core.data.Command;
import ralvaren.udp.core.listener.OnCommandListener;
import ralvaren.udp.core.utils.Log4jLogger;
import ralvaren.udp.core.utils.NetworkManager;
import ralvaren.udp.core.utils.Protocol;

public class RecvCmdRunnable implements Runnable
{

    public boolean isRunning=false;

    public Context mContext;


    public DatagramSocket mSocket;

    public OnCommandListener mListener;

    /**
     * This is a default only; the constructor always replaces it.
     */
    public int port= 3541;

    public RecvCmdRunnable(Context mContext,int port,OnCommandListener listener)
    {
        isRunning=true;
        this.mContext=mContext;
        mListener=listener;
        this.port=port;
    }
    /**
     * Returns the received packet or null; the 1024-byte buffer is new on each call, so a packet
     * handed to the listener's parser is never overwritten by the next receive.
     */
    private DatagramPacket RevData(int port) {
        if(!NetworkManager.checkNet(mContext))return null;
        DatagramPacket mDatagramPacket=null;
        try {
            byte[] datas= new byte[1024];
            mDatagramPacket= new DatagramPacket(datas, datas.length);

            if(mSocket==null||mSocket.isClosed()) {
                // The socket is made unbound first, because SO_REUSEADDR must be set before bind
                // to take effect; it stays bound across loop cycles until close or an error.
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
            // Only a socket that never got bound is closed here, so a bind failure is retried with
            // a new socket on the next call, while a bound socket survives receive errors.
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
                // Both branches parse the full buffer together with the sender's IP; the header
                // type alone decides which of the two builders reads the bytes.
                if(type==Protocol.PROTOCOL_COMMAND){
                    Command command =Protocol.buildCommand(ip,dataPackets.getData());
                    if(mListener!=null)mListener.onCommand(command);
                }else if(type==Protocol.PROTOCOL_CUSTOM){
                    Command command =Protocol.buildCustomCommand(ip,dataPackets.getData());
                    if(mListener!=null)mListener.onCommand(command);
                }
            }

            try
            {
                // The 20 ms pause follows every cycle, including ones where RevData returned null.
                Thread.sleep(20);
            }
            catch(InterruptedException e)
            {
                e.printStackTrace();
            }


        }
    }
}
