/*
 * Sends the current payload as one UDP datagram to target_ip, on a port given by Port.randomPort
 * with base 3541, through a DatagramSocket created on first use and kept for later runs. update
 * replaces the destination and payload between runs. close releases the socket and clears both, so
 * run returns early until update supplies new values.
 */
package ralvaren.udp.core.runnable.client;

import android.content.Context;
import android.text.TextUtils;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

import ralvaren.udp.core.data.Port;
import ralvaren.udp.core.utils.Log4jLogger;
import ralvaren.udp.core.utils.NetworkManager;

public class SendCmdRunnable implements Runnable
{

    public Context mContext;
    public byte[] data=null;
    public String target_ip="";


    public DatagramSocket mSocket;

    public SendCmdRunnable(Context mContext, String target_ip, byte[] data)
    {
        this.mContext=mContext;
        this.target_ip=target_ip;
        this.data=data;


    }

    /**
     * 关闭线程
     */
    public void close(){

        if(mSocket!=null&&!mSocket.isClosed())mSocket.close();
        mSocket=null;
        target_ip="";
        data=null;
    }


    @Override
    public void run()
    {

        // Any of these guards ends the run without sending: no network according to
        // NetworkManager, a null payload, or a null or empty address.
        if(!NetworkManager.checkNet(mContext))return;
        if(data==null)return;
        if(TextUtils.isEmpty(target_ip))return;

        try
        {
            // The port is computed again on every run; 3541 is also the default listening port of
            // RecvCmdRunnable.
            int port= Port.randomPort(3541,5);
            InetAddress inetAddress = InetAddress.getByName(target_ip);
            DatagramPacket outPacket = new DatagramPacket(data, data.length, inetAddress,port);
            // A socket is made only when none exists or the previous one was closed, for example
            // by close, so consecutive runs share one local port.
            if(mSocket==null||mSocket.isClosed()){
                mSocket = new DatagramSocket();
                mSocket.setSendBufferSize(8192);
            }
            if(mSocket!=null&&!mSocket.isClosed()){
                mSocket.send(outPacket);
            }else{
                Log4jLogger.d("[udp]>>>>>>send signal hand socket error");
            }

        }
        catch(Exception e)
        {
            // Resolution and send errors are only printed, so a lost command is not reported to
            // the caller.
            e.printStackTrace();
        }

    }

    public void update(String ip, byte[] send_data) {

        data=send_data;
        target_ip=ip;
    }
}
