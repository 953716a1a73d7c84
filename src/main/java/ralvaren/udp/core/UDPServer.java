/*
 * Runs a UDP service that finds, tracks and exchanges commands with sensor devices. start submits
 * one handshake sender and groups of five receivers on consecutive ports (handshake, heartbeat,
 * command, rate command, ACK) to UDPThreadPool, along with the device-status, reissue and bind
 * tasks, all given this object as their listener. onDevice keeps runninglist in step with bound
 * devices, onCommand replies with an ACK and passes the command to the app, and onAck feeds the
 * reissue task. Outgoing commands share one SendCmdRunnable that is retargeted with update and
 * executed again, and each is queued for reissue. App callbacks reach the UI thread through the
 * Activity or mMainHandler.
 */
package ralvaren.udp.core;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import ralvaren.udp.core.data.ACKInfo;
import ralvaren.udp.core.data.Command;
import ralvaren.udp.core.data.Device;
import ralvaren.udp.core.listener.OnAckListener;
import ralvaren.udp.core.listener.OnCmdReissueListener;
import ralvaren.udp.core.listener.OnCommandListener;
import ralvaren.udp.core.listener.OnDeviceBindListener;
import ralvaren.udp.core.listener.OnDeviceListener;
import ralvaren.udp.core.runnable.CmdReissueRunnable;
import ralvaren.udp.core.runnable.server.DeviceBindRunnable;
import ralvaren.udp.core.runnable.server.DeviceStatusRunnable;
import ralvaren.udp.core.runnable.server.RecvAckRunnable;
import ralvaren.udp.core.runnable.server.RecvCmdRunnable;
import ralvaren.udp.core.runnable.server.RecvHandRunnable;
import ralvaren.udp.core.runnable.server.RecvHeartRunnable;
import ralvaren.udp.core.runnable.server.SendAckRunnable;
import ralvaren.udp.core.runnable.server.SendCmdRunnable;
import ralvaren.udp.core.runnable.server.SendHandRunnable;
import ralvaren.udp.core.runnable.server.SendRateCmdRunnable;
import ralvaren.udp.core.utils.Log4jLogger;
import ralvaren.udp.core.utils.NetworkManager;
import ralvaren.udp.core.utils.Protocol;
import ralvaren.udp.core.utils.UDPThreadPool;
import ralvaren.udp.core.utils.Utils;

/**
 * Receives every callback from its own worker tasks and from NetworkManager, so all device,
 * command, ACK, reissue and bind events pass through this one object before reaching the app
 * listeners.
 */
public class UDPServer implements OnDeviceListener, OnCommandListener, OnAckListener,
        OnCmdReissueListener, OnDeviceBindListener, NetworkManager.OnNetworkChangedListener {

    /**
     * Filled by getInstance on first use and reset to null by stop, so the next getInstance after
     * a stop builds a fresh server.
     */
    public static UDPServer self;
    public Context mContext;
    public NetworkManager mNetwork;

    public SendHandRunnable mSendHandRunnable;
    /**
     * The receiver lists are filled by start and set to null by close; checkList recreates them
     * before start fills them again.
     */
    public List<RecvHandRunnable> mRecvHandRunnables = new ArrayList<>();
    public List<RecvHeartRunnable> mRecvHeartRunnalbes = new ArrayList<>();
    public DeviceStatusRunnable mDeviceStatusRunnable;
    public List<RecvCmdRunnable> mRecvCmdRunnables = new ArrayList<>();
    public List<RecvCmdRunnable> mRecvRateCmdRunnables = new ArrayList<>();
    public List<RecvAckRunnable> mRecvAckRunnables = new ArrayList<>();
    /**
     * One sender is shared by every reliable send and every reissue; each send first retargets it
     * with update or creates it, then executes it again. close neither closes nor clears it, so it
     * is reused after a restart.
     */
    public SendCmdRunnable mSendCmdRunnable;
    /**
     * Used only by sendDataRate, so rate messages never go through the shared command sender or
     * the reissue queue.
     */
    public SendRateCmdRunnable mSendRateCmdRunnable;
    /**
     * Created on the first incoming command that needs an ACK, then retargeted per command; close
     * closes it and sets it to null.
     */
    public SendAckRunnable mSendAckRunnable;
    public CmdReissueRunnable mCmdReissueRunnable;
    public DeviceBindRunnable mDeviceBindRunnable;
    public OnCommandListener mOnCommandListener;
    public OnDeviceListener mOnDeviceListener;
    public OnDeviceBindListener mDeviceBindListener;

    /**
     * 在线设备
     */
    public List<Device> runninglist = new CopyOnWriteArrayList<>();
    /**
     * 绑定设备
     */
    public List<Device> bindlist = new ArrayList<>();
    /**
     * Used by runOnUiThread only when mContext is not an Activity; while it is null, app callbacks
     * are logged and dropped.
     */
    public Handler mMainHandler;
    /**
     * debug默认为false
     */
    public static boolean debug = false;

    /**
     * Starts network monitoring before anything else and loads the persisted bound devices. It
     * does not start the UDP tasks; the caller must call start.
     */
    public UDPServer(Context context) {
        this.mContext = context;
        mNetwork = new NetworkManager(mContext);
        mNetwork.setNetworkChangedListener(this);
        mNetwork.start();
        if (bindlist == null) {
            bindlist = new ArrayList<>();
        }
        // Replaces the contents with the devices Utils reads back from storage, so devices bound
        // earlier count as bound again and onDevice accepts them.
        bindlist.clear();
        bindlist.addAll(Utils.readFromFile(mContext));
    }

    /**
     * The context is used only on the call that creates the instance; later calls return the
     * existing server and ignore their argument.
     */
    public static UDPServer getInstance(Context context) {
        if (self == null) {
            self = new UDPServer(context);
        }
        return self;
    }

    /**
     * While true, a network change callback only clears the flag. start also clears it when it
     * finds no network, so the next change notification can stop or start the service.
     */
    public boolean first = true;

    /**
     * After the first notification, a loss of connection marks every online device offline,
     * empties the status task and closes all tasks; a regained connection calls start, which
     * rebuilds what close set to null.
     */
    @Override
    public void onNetworkChanged(boolean connected) {
        if (!first) {
            if (!connected) {
                offlineAll();
                if (mDeviceStatusRunnable != null) {
                    mDeviceStatusRunnable.clear();
                }
                close();
            } else {
                start();
            }
        }
        first = false;
    }

    /**
     * 绑定设备，只设置MAC，其他信息空
     */
    public boolean bind(String code) {
        Device dd = new Device();
        dd.setMac(code);
        if (!Utils.isInList(dd, bindlist)) {
            bindlist.add(dd);
            Utils.writeToFile(mContext, dd);
            return true;
        }
        return false;
    }

    /**
     * Each running device is set to OFFLINE and reported to the app with status 2, which onDevice
     * also treats as offline. The list is cleared only after the loop; the CopyOnWriteArrayList
     * iterator walks a snapshot, so the clear cannot disturb it.
     */
    private void offlineAll() {
        if (runninglist != null && !runninglist.isEmpty()) {
            Device mDevice;
            for (Device item : runninglist) {
                mDevice = item;
                if (mDevice != null) {
                    mDevice.setStatus(Protocol.OFFLINE);
                    runOnUiThread(new OnDeviceStatusRunnable(
                            2, mDevice));
                }
            }
            runninglist.clear();
        }
    }

    /**
     * Read-only view of the live list, so later binds and deletes show through without a new call.
     */
    public List<Device> getDeviceList() {
        return Collections.unmodifiableList(bindlist);
    }

    /**
     * Returns the live list itself; changes a caller makes to it alter which devices receive
     * broadcasts.
     */
    public List<Device> getRunningList() {
        return runninglist;
    }

    /**
     * 同步文件
     */
    public void syncFile(String name) {
        // Goes through sendData(byte[]), so every online device gets the request and each copy is
        // queued for reissue.
        sendData(Protocol.buildMessage(Utils.buildSyncFileObject(name)));
    }

    /**
     * 停止同步文件
     */
    public void stopSyncFile() {
        // Same path as syncFile: broadcast to all online devices with reissue.
        sendData(Protocol.buildMessage(Utils.buildStopSyncFileObject()));
    }

    public void setMainHandler(Handler mh) {
        this.mMainHandler = mh;
    }

    public void setOnCommandListener(OnCommandListener listener) {
        this.mOnCommandListener = listener;
    }

    public void setOnDeviceListener(OnDeviceListener listener) {
        this.mOnDeviceListener = listener;
    }

    public void setOnDeviceBindListener(OnDeviceBindListener listener) {
        this.mDeviceBindListener = listener;
    }

    /**
     * 启动UDP服务
     */
    public void start() {
        if (!NetworkManager.checkNet(mContext)) {
            Log4jLogger.e("network error");
            first = false;
            return;
        }
        UDPThreadPool.start();

        // close sets the receiver lists to null, so without this the add calls below would throw
        // NullPointerException on a restart after a network loss.
        checkList();
        // Reuses a sender that still exists and builds a new one only after close has cleared it;
        // the same pattern applies to the status, reissue and bind tasks below.
        if (mSendHandRunnable == null) {
            mSendHandRunnable = new SendHandRunnable(mContext, Protocol.buildHandData());
        }
        UDPThreadPool.execute(mSendHandRunnable);
        RecvHandRunnable mRecvHandRunnable = null;
        // index 0..4 gives one receiver on each port from 3521 to 3525, and each is kept so close
        // can shut it down.
        for (int index = 0; index < 5; index++) {
            mRecvHandRunnable = new RecvHandRunnable(mContext, 3521 + index, this);
            UDPThreadPool.execute(mRecvHandRunnable);
            mRecvHandRunnables.add(mRecvHandRunnable);
        }
        RecvHeartRunnable mRecvHeartRunnable = null;
        for (int index = 0; index < 5; index++) {
            mRecvHeartRunnable = new RecvHeartRunnable(mContext, 3531 + index, this);
            UDPThreadPool.execute(mRecvHeartRunnable);
            mRecvHeartRunnalbes.add(mRecvHeartRunnable);
        }
        if (mDeviceStatusRunnable == null) {
            mDeviceStatusRunnable = new DeviceStatusRunnable(this);
        }
        UDPThreadPool.execute(mDeviceStatusRunnable);
        RecvCmdRunnable mRecvCmdRunnable = null;
        for (int index = 0; index < 5; index++) {
            mRecvCmdRunnable = new RecvCmdRunnable(mContext, 3541 + index, this);
            UDPThreadPool.execute(mRecvCmdRunnable);
            mRecvCmdRunnables.add(mRecvCmdRunnable);
        }
        // Rate command receivers are the same RecvCmdRunnable type, and also call onCommand. They
        // are kept in their own list on ports 3571–3575.
        for (int index = 0; index < 5; index++) {
            mRecvCmdRunnable = new RecvCmdRunnable(mContext, 3571 + index, this);
            UDPThreadPool.execute(mRecvCmdRunnable);
            mRecvRateCmdRunnables.add(mRecvCmdRunnable);
        }

        RecvAckRunnable mRecvAckRunnable = null;
        for (int index = 0; index < 5; index++) {
            mRecvAckRunnable = new RecvAckRunnable(mContext, 3551 + index, this);
            UDPThreadPool.execute(mRecvAckRunnable);
            mRecvAckRunnables.add(mRecvAckRunnable);
        }
        if (mCmdReissueRunnable == null) {
            mCmdReissueRunnable = new CmdReissueRunnable(this);
        }
        // Commands are queued for reissue only while this task exists, so sends made before start
        // or after close are sent once.
        UDPThreadPool.execute(mCmdReissueRunnable);
        if (mDeviceBindRunnable == null) {
            mDeviceBindRunnable = new DeviceBindRunnable(mContext, this);
        }
        UDPThreadPool.execute(mDeviceBindRunnable);
    }

    /**
     * Restores any list that close or an earlier step set to null, so start can always add to
     * them.
     */
    private void checkList() {
        if (mRecvHandRunnables == null) {
            mRecvHandRunnables = new ArrayList<>();
        }
        if (mRecvHeartRunnalbes == null) {
            mRecvHeartRunnalbes = new ArrayList<>();
        }
        if (mRecvCmdRunnables == null) {
            mRecvCmdRunnables = new ArrayList<>();
        }
        if (mRecvRateCmdRunnables == null) {
            mRecvRateCmdRunnables = new ArrayList<>();
        }
        if (mRecvAckRunnables == null) {
            mRecvAckRunnables = new ArrayList<>();
        }
        if (runninglist == null) {
            runninglist = new CopyOnWriteArrayList<>();
        }
        if (bindlist == null) {
            bindlist = new ArrayList<>();
        }
    }

    /**
     * Stops the pool first, then closes each task and sets its reference to null so start builds
     * it again. The online list is emptied, but bindlist is left as it is.
     */
    private void close() {
        UDPThreadPool.stop();
        if (mSendHandRunnable != null) {
            mSendHandRunnable.close();
        }
        if (mRecvHandRunnables != null && !mRecvHandRunnables.isEmpty()) {
            for (int index = 0; index < mRecvHandRunnables.size(); index++) {
                mRecvHandRunnables.get(index).close();
            }
            mRecvHandRunnables.clear();
        }
        mRecvHandRunnables = null;
        mSendHandRunnable = null;

        if (mRecvHeartRunnalbes != null && !mRecvHeartRunnalbes.isEmpty()) {
            for (int index = 0; index < mRecvHeartRunnalbes.size(); index++) {
                mRecvHeartRunnalbes.get(index).close();
            }
            mRecvHeartRunnalbes.clear();
        }
        mRecvHeartRunnalbes = null;
        if (mDeviceStatusRunnable != null) {
            mDeviceStatusRunnable.close();
        }
        mDeviceStatusRunnable = null;

        if (mRecvCmdRunnables != null && !mRecvCmdRunnables.isEmpty()) {
            for (int index = 0; index < mRecvCmdRunnables.size(); index++) {
                mRecvCmdRunnables.get(index).close();
            }
            mRecvCmdRunnables.clear();
        }
        mRecvCmdRunnables = null;

        if (mRecvRateCmdRunnables != null && !mRecvRateCmdRunnables.isEmpty()) {
            for (int index = 0; index < mRecvRateCmdRunnables.size(); index++) {
                mRecvRateCmdRunnables.get(index).close();
            }
            mRecvRateCmdRunnables.clear();
        }
        mRecvRateCmdRunnables = null;

        if (mRecvAckRunnables != null && !mRecvAckRunnables.isEmpty()) {
            for (int index = 0; index < mRecvAckRunnables.size(); index++) {
                mRecvAckRunnables.get(index).close();
            }
            mRecvAckRunnables.clear();
        }
        mRecvAckRunnables = null;
        if (mSendAckRunnable != null) {
            mSendAckRunnable.close();
        }
        mSendAckRunnable = null;
        if (mCmdReissueRunnable != null) {
            mCmdReissueRunnable.close();
        }
        mCmdReissueRunnable = null;
        if (mDeviceBindRunnable != null) {
            mDeviceBindRunnable.close();
        }
        mDeviceBindRunnable = null;
        if (runninglist != null) {
            runninglist.clear();
        }
    }

    /**
     * 关闭UDP服务
     */
    public void stop() {
        if (mNetwork != null) {
            mNetwork.stop();
        }
        mNetwork = null;
        close();
        self = null;
    }

    /**
     * 向上传感器发送数据
     */
    public void sendMessage(String msg) {
        // Sends the wrapped text to every device in runninglist; nothing is sent when no device is
        // online.
        sendData(Protocol.buildMessage(msg));
    }

    /**
     * 通过IP地址发消息给传感器
     * @param ip 传感器IP地址
     * @param msg 消息
     */
    public void sendMessage(String ip,String msg) {
        // Sends to the given IP even when no online device has it; an empty IP or a null message
        // built by Protocol is ignored.
        sendData(ip,Protocol.buildMessage(msg));
    }

    /**
     * 向指定IP的传感器发送数据
     */
    private void sendData(String ip, byte[] data) {
        if (TextUtils.isEmpty(ip) || data == null) {
            return;
        }
        long tick = System.currentTimeMillis();
        Command cmd = new Command(ip, tick, data);
        // The shared sender is created on first use and otherwise retargeted. It must be executed
        // after each update, because the next update overwrites its target.
        if (mSendCmdRunnable == null) {
            mSendCmdRunnable = new SendCmdRunnable(mContext,
                    ip, Protocol.buildCmdData(tick, data));
        } else {
            mSendCmdRunnable.update(ip, Protocol.buildCmdData(tick, data));
        }
        UDPThreadPool.execute(mSendCmdRunnable);
        if (mCmdReissueRunnable != null) {
            mCmdReissueRunnable.addCmd(cmd);
        }
    }

    /**
     * 向指定MAC地址的在线设备发送自定义命令
     * @param mac 传感器MAC地址
     * @param data 自定义指令
     */
    public void sendCustomData(String mac, byte[] data) {
        // Stops silently on an empty MAC, null data or an empty online list.
        if (TextUtils.isEmpty(mac) || data == null || runninglist == null || runninglist.isEmpty()) {
            return;
        }
        Device mDevice;
        long tick = System.currentTimeMillis();
        for (Device item : runninglist) {
            mDevice = item;
            // Only the first online device with this MAC and a known IP is sent to; the break ends
            // the search.
            if (mDevice != null && TextUtils.equals(mac, mDevice.getMac())&& !TextUtils.isEmpty(mDevice.getIp())) {
                String ip = mDevice.getIp();
                Command cmd = new Command(ip, tick, data);
                // The custom type makes sendReissueData rebuild a reissue with buildCustomCmdData
                // instead of buildCmdData.
                cmd.setType(Protocol.PROTOCOL_CUSTOM);
                if (mSendCmdRunnable == null) {
                    mSendCmdRunnable = new SendCmdRunnable(mContext,
                            ip, Protocol.buildCustomCmdData(tick, data));
                } else {
                    mSendCmdRunnable.update(ip, Protocol.buildCustomCmdData(tick, data));
                }
                UDPThreadPool.execute(mSendCmdRunnable);
                if (mCmdReissueRunnable != null) {
                    mCmdReissueRunnable.addCmd(cmd);
                }
                break;
            }
        }
    }

    /**
     * 向所有在线设备发送自定义命令
     * @param data 自定义指令
     */
    public void sendCustomData(byte[] data) {
        // All recipients share one tick, so their queued Commands differ only by IP.
        if (runninglist == null || runninglist.isEmpty() || data == null) {
            return;
        }
        Device mDevice = null;
        long tick = System.currentTimeMillis();
        for (Device item : runninglist) {
            mDevice = item;
            if (mDevice != null) {
                String ip = mDevice.getIp();
                Command cmd = new Command(ip, tick, data);
                cmd.setType(Protocol.PROTOCOL_CUSTOM);
                if (mSendCmdRunnable == null) {
                    mSendCmdRunnable = new SendCmdRunnable(mContext,
                            ip, Protocol.buildCustomCmdData(tick, data));
                } else {
                    mSendCmdRunnable.update(ip, Protocol.buildCustomCmdData(tick, data));
                }
                UDPThreadPool.execute(mSendCmdRunnable);
                if (mCmdReissueRunnable != null) {
                    mCmdReissueRunnable.addCmd(cmd);
                }
            }
        }
    }

    /**
     * 向上传感器发送数据
     */
    private void sendData(byte[] data) {
        // Broadcast path used by sendMessage(String), syncFile and stopSyncFile. Each non-null
        // device gets its own packet with the shared tick and a queued Command.
        if (runninglist == null || runninglist.isEmpty()) {
            return;
        }
        Device mDevice = null;
        Command cmd = null;
        long tick = System.currentTimeMillis();
        for (Device item : runninglist) {
            mDevice = item;
            if (mDevice != null) {
                cmd = new Command(mDevice.getIp(), tick, data);
                if (mSendCmdRunnable == null) {
                    mSendCmdRunnable = new SendCmdRunnable(mContext,
                            mDevice.getIp(), Protocol.buildCmdData(tick, data));
                } else {
                    mSendCmdRunnable.update(mDevice.getIp(), Protocol.buildCmdData(tick, data));
                }
                UDPThreadPool.execute(mSendCmdRunnable);
                if (mCmdReissueRunnable != null) {
                    mCmdReissueRunnable.addCmd(cmd);
                }
            }
        }
    }

    /**
     * 向上传感器发送数据,由SendRateCmdRunnable发送,不加入重发队列
     */
    public void sendRateMessage(String msg) {
        // The opposite of sendMessage in delivery: a lost rate message is never sent again.
        sendDataRate(Protocol.buildMessage(msg));
    }

    /**
     * 向上传感器发送数据
     */
    private void sendDataRate(byte[] data) {
        // Shares the tick like sendData, but creates no Command, so no ACK is tracked for these
        // packets.
        if (runninglist == null || runninglist.isEmpty()) {
            return;
        }
        Device mDevice = null;
        long tick = System.currentTimeMillis();
        for (Device item : runninglist) {
            mDevice = item;
            if (mDevice != null) {
                if (mSendRateCmdRunnable == null) {
                    mSendRateCmdRunnable = new SendRateCmdRunnable(mContext,
                            mDevice.getIp(), Protocol.buildCmdData(tick, data));
                } else {
                    mSendRateCmdRunnable.update(mDevice.getIp(), Protocol.buildCmdData(tick, data));
                }
                UDPThreadPool.execute(mSendRateCmdRunnable);
            }
        }
    }


    /**
     * Devices that are not bound are ignored unless debug is set. The app is notified before the
     * lists change, with the raw status value.
     */
    @Override
    public void onDevice(int status, Device device) {
        if (device == null) {
            return;
        }
        if (Utils.isInList(device, bindlist) || debug) {
            runOnUiThread(new OnDeviceStatusRunnable(status, device));
            // 状态0和1视为在线，其余视为离线
            if (status != 0
                    && status != 1) {
                if (mDeviceStatusRunnable != null) {
                    mDeviceStatusRunnable.remove(device);
                }
                if (Utils.inList(device, runninglist)) {
                    runninglist.remove(device);
                }
                Log4jLogger.e("status:" + status + " " + device.toString());
            } else {
                if (mDeviceStatusRunnable != null) {
                    mDeviceStatusRunnable.add(device);
                }
                if (!Utils.inList(device, runninglist)) {
                    runninglist.add(device);
                }
                Log4jLogger.d("status:" + status + " " + device.toString());
            }
        }
    }

    /**
     * An ACK carrying the command's own timestamp goes back to the sender's IP before the app sees
     * the command, so the sender can match the ACK to its reissue entry.
     */
    @Override
    public void onCommand(Command command) {
        if (command == null) {
            return;
        }

        // msgType为22的消息不回复ACK
        boolean isAck = true;
        if (command.getMsg() != null){
            // This is a plain substring test on the message text, so the field must appear exactly
            // as "msgType":22 with no spaces to suppress the ACK.
            if(command.getMsg().contains("\"msgType\":22")){
                isAck = false;
            }
        }

        if(isAck){
            if (mSendAckRunnable == null) {
                mSendAckRunnable = new SendAckRunnable(mContext, command.getIp(),
                        Protocol.buildAckData(command.getTime()));
            } else {
                mSendAckRunnable.update(command.getIp(), Protocol.buildAckData(command.getTime()));
            }
            UDPThreadPool.execute(mSendAckRunnable);
        }
        // Forwarded whether or not an ACK was sent.
        runOnUiThread(new OnCmdRunnable(command));
    }

    @Override
    public void onAck(String ip, long ts) {
        Log4jLogger.d("onAck ip[" + ip + "]" + ts);
        if (mCmdReissueRunnable != null) {
            mCmdReissueRunnable.addAck(new ACKInfo(ip, ts));
        }
    }

    /**
     * 根据IP获取重发的目标
     */
    private Device getReissueTarget(String ip) {
        if (TextUtils.isEmpty(ip) || runninglist == null || runninglist.isEmpty()) {
            return null;
        }
        Device device = null;
        for (Device item : runninglist) {
            device = item;
            if (device != null && TextUtils.equals(device.getIp(), ip)) {
                return device;
            }
        }
        return null;
    }

    @Override
    public void onCommandReissue(Command command) {
        if (command != null) {
            Log4jLogger.d("onCommandReissue " + command.toString());
            sendReissueData(command);
        }
    }

    @Override
    public void onDeviceBind(Device device) {
        if (device == null) {
            return;
        }
        if (!Utils.isInList(device, bindlist)) {
            bindlist.add(device);
            Utils.writeToFile(mContext, device);
            runOnUiThread(new OnDeviceBindRunnable(device));
        }
    }

    /**
     * 重发数据
     */
    private void sendReissueData(Command cmd) {
        if (cmd == null) {
            return;
        }
        Device target = getReissueTarget(cmd.getIp());
        if (target == null) {
            return;
        }
        if (mSendCmdRunnable == null) {
            mSendCmdRunnable = new SendCmdRunnable(mContext,
                    target.getIp(), (cmd.getType() == Protocol.PROTOCOL_COMMAND) ? Protocol.buildCmdData(cmd.getTime(), cmd.getCmd()) :
                    Protocol.buildCustomCmdData(cmd.getTime(), cmd.getCmd()));
        } else {
            mSendCmdRunnable.update(target.getIp(), (cmd.getType() == Protocol.PROTOCOL_COMMAND) ? Protocol.buildCmdData(cmd.getTime(), cmd.getCmd()) :
                    Protocol.buildCustomCmdData(cmd.getTime(), cmd.getCmd()));
        }
        UDPThreadPool.execute(mSendCmdRunnable);
    }

    /**
     * An Activity context runs the callback on its UI thread. Otherwise mMainHandler must be set,
     * or the callback is logged and lost.
     */
    private void runOnUiThread(Runnable mRunnable) {
        if (mContext instanceof Activity) {
            ((Activity) mContext).runOnUiThread(mRunnable);
        } else {
            if (mMainHandler != null) {
                mMainHandler.post(mRunnable);
            } else {
                Log4jLogger.d("callback need setMainHandler");
            }
        }
    }

    /**
     * Only the stored copy is updated through Utils; bindlist and runninglist are not touched
     * here.
     */
    public void rename(Device device) {
        Utils.renameDevice(mContext, device);
    }

    /**
     * Reads mOnCommandListener when it runs, not when it is posted, so the listener in place at
     * run time receives the command.
     */
    public class OnCmdRunnable implements Runnable {
        public Command command;

        public OnCmdRunnable(Command command) {
            this.command = command;
        }

        public void run() {
            if (mOnCommandListener != null) {
                mOnCommandListener.onCommand(command);
            }
        }
    }

    /**
     * Also used by offlineAll with status 2. It calls the app listener directly, not this server's
     * onDevice, so the lists are not changed again.
     */
    public class OnDeviceStatusRunnable implements Runnable {
        public Device device;
        public int status;

        public OnDeviceStatusRunnable(int status, Device device) {
            this.device = device;
            this.status = status;
        }

        public void run() {
            if (mOnDeviceListener != null) {
                mOnDeviceListener.onDevice(this.status, this.device);
            }
        }
    }

    /**
     * Posted only when onDeviceBind actually added a new device.
     */
    public class OnDeviceBindRunnable implements Runnable {
        public Device device;

        public OnDeviceBindRunnable(Device device) {
            this.device = device;
        }

        public void run() {
            if (mDeviceBindListener != null) {
                mDeviceBindListener.onDeviceBind(this.device);
            }
        }
    }

    /**
     * removeAll matches entries with Device.equals. The whole stored file is then rewritten from
     * the remaining bound devices.
     */
    public void delete(List<Device> remove) {
        if (bindlist != null) {
            bindlist.removeAll(remove);
        }
        if (runninglist != null) {
            runninglist.removeAll(remove);
        }
        StringBuilder sbuilder = new StringBuilder();
        if (bindlist != null && !bindlist.isEmpty()) {
            Device device;
            for (int index = 0; index < bindlist.size(); index++) {
                device = bindlist.get(index);
                if (device != null) {
                    // Each line is the MAC, then ",name" when a name is set, ending in CRLF. For
                    // example, MAC A1 with name Hall gives "A1,Hall\r\n", and an empty bindlist
                    // writes an empty string.
                    sbuilder.append(device.getMac());
                    if (!TextUtils.isEmpty(device.getName())) {
                        sbuilder.append(",").append(device.getName());
                    }
                    sbuilder.append("\r\n");
                }
            }
        }
        Utils.writeToFile(mContext, sbuilder.toString());
    }
}
