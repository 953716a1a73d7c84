/*
 * Runs a loop on its own thread that sends one heartbeat datagram about every 2 seconds, while
 * isRunning is true, to the IP of the device last passed to update. Protocol.buildHeartData builds
 * each heartbeat from that device and this host's MAC taken from NetworkManager. Each one goes to
 * a port from Port.randomPort with base 3531, the default port of RecvHeartRunnable. Nothing is
 * sent until update supplies a device. close stops the loop at its next check and closes the
 * shared socket.
 */
package ralvaren.udp.core.runnable.client;

import android.content.Context;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

import ralvaren.udp.core.data.Device;
import ralvaren.udp.core.data.Port;
import ralvaren.udp.core.utils.Log4jLogger;
import ralvaren.udp.core.utils.NetworkManager;
import ralvaren.udp.core.utils.Protocol;

public class SendHeartRunnable implements Runnable{

    public Context mContext;

    public Device mDevice;

    /**
     * The constructor sets this flag to true, not run, so the loop only starts if close has not
     * been called before the thread begins.
     */
    public boolean isRunning=false;

    public DatagramSocket mSocket;

    public SendHeartRunnable(Context mContext){
        this.mContext=mContext;
        isRunning=true;
    }

    /**
     * 关闭线程
     */
    public void close(){
        isRunning=false;
        if(mSocket!=null&&!mSocket.isClosed())mSocket.close();

        mContext=null;
        mDevice=null;
    }

    @Override
    public void run() {

        // The loop sleeps whether or not a heartbeat was sent, so with no network or no device it
        // checks once per 2000 ms instead of spinning.
        while (isRunning){
            if(NetworkManager.checkNet(mContext)){
                if(mDevice!=null){
                    int port= Port.randomPort(3531,5);
                    // The MAC is read again on each cycle rather than cached, so every heartbeat
                    // carries the value current at that moment.
                    String mac= NetworkManager.getMac(mContext);
                    sendData(port,mac);
                }
            }
            try
            {
                Thread.sleep(2000);
            }
            catch(InterruptedException e)
            {
                e.printStackTrace();
            }
        }

    }
    private void sendData(int port, String mac){
        try {
            byte[] send_data= Protocol.buildHeartData(mDevice,mac);
            InetAddress inetAddress = InetAddress.getByName(mDevice.getIp());
            DatagramPacket outPacket = new DatagramPacket(send_data,send_data.length, inetAddress,port);
            // The socket is created on the first heartbeat and reused by later ones; after close
            // it would be rebuilt if the loop ran once more.
            if(mSocket==null||mSocket.isClosed()){
                mSocket = new DatagramSocket();
                mSocket.setSendBufferSize(8192);
            }
            if(mSocket!=null&&!mSocket.isClosed()){
                mSocket.send(outPacket);
            }else{
                Log4jLogger.d("[udp]>>>>>>send signal hand socket error");
            }
        } catch (Exception e) {
            // A failed heartbeat is printed and skipped, and the loop tries again after the next
            // 2000 ms sleep.
            e.printStackTrace();
        }
    }

    /**
     * Passing a new device redirects the following heartbeats to its IP; passing null pauses
     * sending without stopping the loop.
     */
    public void update(Device device) {
        this.mDevice=device;

    }
}
