/*
 * Sends one UDP datagram holding the current data bytes to target_ip on port 3519, the port
 * DeviceBindRunnable listens on. It reuses one DatagramSocket that is created on first use. The
 * caller sets the target and payload through the constructor or update, then runs the object
 * again. close releases the socket and clears both fields, so a later run returns at once until
 * update supplies new values.
 */
package ralvaren.udp.core.runnable.client;

import android.content.Context;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

import ralvaren.udp.core.utils.Log4jLogger;
import ralvaren.udp.core.utils.NetworkManager;

public class SendBindRunnable implements Runnable
{
    public Context mContext;

    public byte[] data=null;

    public String target_ip="";


    public DatagramSocket mSocket;

    public SendBindRunnable(Context context, String ip, byte[] bytes)
    {

        mContext=context;
        target_ip=ip;
        data=bytes;

    }

    /**
     * 关闭线程
     */
    public void close(){
       if(mSocket!=null&&!mSocket.isClosed()){
           mSocket.close();
       }
        mSocket=null;
        target_ip="";
        data=null;
    }
    @Override
    public void run()
    {
        // A null payload, which is the state after close, makes the run do nothing; unlike the
        // other senders, target_ip is not checked for emptiness here.
        if(data==null)return;
        if(!NetworkManager.checkNet(mContext))return;
        try
        {
            InetAddress inetAddress = InetAddress.getByName(target_ip);
            // The socket is created only when it is absent or closed, so repeated runs share one
            // local ephemeral port; it needs no fixed port because it only sends.
            if(mSocket==null||mSocket.isClosed()){
                mSocket = new DatagramSocket();
                mSocket.setSendBufferSize(8192);
            }
            DatagramPacket outPacket = new DatagramPacket(data, data.length, inetAddress,3519);
            if(mSocket!=null&&!mSocket.isClosed()){
                mSocket.send(outPacket);
            }else{
                Log4jLogger.d("[udp]>>>>>>send client socket error");
            }

        }
        catch(Exception e)
        {
            // Failures in name resolution, socket creation and sending all end here, so the caller
            // gets no sign that the datagram was not sent.
            e.printStackTrace();
        }
    }

    public void update(String ip, byte[] send_data) {
        target_ip=ip;
        data=send_data;
    }
}
