/*
 * Watches a list of devices and reports each one as offline once its last recorded time is more
 * than 6000 ms old. add inserts a device, or, when Utils.inList finds it already present,
 * refreshes the stored entry through update. remove drops a device, and run scans the list every 2
 * seconds. add, remove, update and the scan all synchronize on the list object itself, so a scan
 * never sees a half-made change from those methods.
 */
package ralvaren.udp.core.runnable.server;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import ralvaren.udp.core.data.Device;
import ralvaren.udp.core.listener.OnDeviceListener;
import ralvaren.udp.core.utils.Log4jLogger;
import ralvaren.udp.core.utils.Protocol;
import ralvaren.udp.core.utils.Utils;

public class DeviceStatusRunnable implements Runnable{

    /**
     * Besides holding the devices, this list is the monitor that the add, remove, update and scan
     * blocks lock on.
     */
    public List<Device> needchecklist=new ArrayList<>();

    public boolean isRunning=false;

    public OnDeviceListener mListener;

    public DeviceStatusRunnable(OnDeviceListener listener){
        isRunning=true;
        mListener=listener;
    }
    public void add(Device device){
        synchronized (needchecklist){
            // Adding a known device again refreshes the stored object instead of adding a second
            // one, so there is one entry per device as judged by Utils.inList.
            if(Utils.inList(device,needchecklist)){
                update(device);
            }else{
                needchecklist.add(device);
            }
        }
    }
    public void clear(){
        needchecklist.clear();
    }
    /**
     * 关闭线程
     */
    public void close(){
        isRunning=false;
        needchecklist.clear();
        needchecklist=null;
        mListener=null;
    }
    public void remove(Device device){
        synchronized (needchecklist){
            if(Utils.inList(device,needchecklist)){
                needchecklist.remove(device);
            }
        }
    }

    @Override
    public void run() {

        while (isRunning){
            synchronized (needchecklist){
                // The emptiness check skips the loop when nothing is being watched, but the 2000
                // ms sleep below still happens.
                if(needchecklist!=null&&(!needchecklist.isEmpty())){
                    for (int i = 0; i < needchecklist.size(); i++) {
                        Device device=needchecklist.get(i);
                        if(device==null)continue;
                        // Example: a device stamped 7000 ms ago gives time 7000, which is more
                        // than 6000, so it is reported; with scans 2000 ms apart, a silent device
                        // is reported within about one scan after it crosses 6000 ms.
                        long time=System.currentTimeMillis()-device.getTime();
                        if(time>6000){
                            Log4jLogger.e("step "+time);
                            if(mListener!=null){
                                // The device stays in the list and its status is set only when a
                                // listener exists, so it is reported as offline on every scan
                                // until update refreshes its time or remove takes it out.
                                device.setStatus(Protocol.OFFLINE);
                                // Event code 2 marks a timeout; the receivers in this package use
                                // 0 for hand packets and 1 for heartbeats.
                                mListener.onDevice(2,device);
                            }

                        }
                    }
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

    /**
     * Copies the time and status from the incoming device into every stored entry with the same IP
     * and MAC, keeping the stored objects; a device with no stored match changes nothing.
     */
    public void update(Device device) {

        synchronized (needchecklist){
            for (int i = 0; i < needchecklist.size(); i++) {
                Device device_old=needchecklist.get(i);
                if(device_old!=null){
                    // TextUtils.equals treats two nulls as equal, so entries that both lack an IP
                    // or a MAC can still match.
                    if(TextUtils.equals(device_old.getIp(),device.getIp())&&TextUtils.equals(device_old.getMac(),device.getMac())){
                        device_old.setTime(device.getTime());
                        device_old.setStatus(device.getStatus());
                    }
                }
            }
        }


    }
}
