/*
 * Runs the creator player at application level. It reads the launch intent to load a project and
 * choose the first scene, and it takes UDP commands from a bound service, reorders them by their
 * JSON "count" and passes them to scenes as message 102. It also handles device operations from
 * other devices, FTP project downloads over a TCP connection, and playback and lifecycle calls
 * passed on to MainActivity. getData fills static flags in CreatorHelper and Constants that
 * getLauncherScene then reads, and onCommand keeps its ordering state in commandQueue, waitQueue,
 * lastCommandTime and lastSwitchTime. onCreate sets up the receivers, clients and service binding,
 * and onDestroy takes them down in the same order.
 */
package com.brisato.creator;

import android.support.v4.content.ContextCompat;

import android.app.Activity;
import android.app.IBrisatoVRManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;

import com.brisato.creator.app.RenderController;
import com.brisato.creator.data.BaseData;
import com.brisato.creator.data.CommandData;
import com.brisato.creator.data.EventData;
import com.brisato.creator.data.NptData;
import com.brisato.creator.data.SceneData;
import com.brisato.creator.data.manager.HotPotDataManager;
import com.brisato.creator.data.manager.NptManager;
import com.brisato.creator.scene.CreatorEmptyScene;
import com.brisato.creator.scene.CreatorLauncherScene;
import com.brisato.creator.scene.CreatorListSceneLocal;
import com.brisato.creator.scene.CreatorLoginScene;
import com.brisato.creator.scene.CreatorNptPreviewScene;
import com.brisato.creator.scene.CreatorNpuPreviewScene;
import com.brisato.creator.scene.CreatorWaitingScene;
import com.brisato.creator.sync.ICommandListener;
import com.brisato.creator.sync.IUdpClientService;
import com.brisato.creator.udp.UdpService;
import com.brisato.creator.utils.AppUtils;
import com.brisato.creator.utils.Constants;
import com.brisato.creator.utils.CreatorHelper;
import com.brisato.creator.utils.DeviceInfoUtils;
import com.brisato.creator.utils.FileUtils;
import com.brisato.creator.utils.Log4jUtil;
import com.brisato.creator.utils.LogUtil;
import com.brisato.creator.utils.Logger;
import com.brisato.creator.utils.MyFTPClient;
import com.brisato.creator.utils.ProductType;
import com.brisato.creator.utils.TCPClient;
import com.brisato.sysrender.AppInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Stack;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ralvaren.udp.core.UDPClient;
import ralvaren.udp.core.data.Command;
import ralvaren.udp.core.listener.OnCommandListener;
import ralvaren.udp.core.utils.MessageHelper;

import rx.Observable;
import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

import x.core.GlobalApplication;
import x.core.XBaseStereoRenderer;
import x.core.ui.XUI;

/**
 * Also acts as the listener for FTP download completion (onFinish), for raw UDP commands
 * (onCommand) and for key events from RenderController (onKeyEvent).
 */
public class CreatorGlobalApplication extends GlobalApplication implements MyFTPClient.OnDownloadFileListener, OnCommandListener, RenderController.OnKeyEventListener {
    /**
     * getData, onNewIntent and getLauncherScene compare these strings with the action of the
     * current intent to decide how the session starts or ends.
     */
    public static final String ACTION_START_VIEW = "com.brisato.creator.intent.action.START_VIEW";
    public static final String ACTION_START_PLAY = "com.brisato.creator.intent.action.START_PLAY";
    public static final String ACTION_STOP_VIEW = "com.brisato.creator.intent.action.STOP_VIEW";
    public static final String ACTION_FTP = "com.brisato.creator.intent.action.FTP";
    public static final String ACTION_PLAY = "com.brisato.creator.intent.action.PLAY";
    public static final String ACTION_USB = "com.brisato.creator.intent.action.USB";

    /**
     * Only used from singleThreadExecutor, so connect and disconnect run off the main thread in
     * the order they were queued.
     */
    public TCPClient tcpClient;
    /**
     * Stays null until the UDP service connects; onDestroy stops it only if it was set.
     */
    public UDPClient udpClient;
    public MyFTPClient ftpClient;
    public boolean isBack;
    public int id;
    public String name;
    public HotPotDataManager hotPotDataManager;
    public List<SceneData> sceneList = new ArrayList<>();

    public NptData nptData;
    public EventData eventData;
    public Stack<EventData> eventStack = new Stack<>();
    public int firstSceneId;
    public boolean isFromFTP;
    /**
     * Set to true by onFinish once a downloaded project has been loaded and the start-view message
     * has been posted.
     */
    public boolean startPreview;
    public boolean hasChecked;
    /**
     * While true, onCommand drops every incoming UDP message; startChecking sets it and clears it
     * in a finally block.
     */
    public boolean isChecking;
    /**
     * A single worker thread, so a disconnect queued after a connect can never overtake it.
     */
    public ExecutorService singleThreadExecutor = Executors.newSingleThreadExecutor();
    public boolean supportXRView;
    public String channelCode;
    public IBrisatoVRManager mBrisatoVRManger;
    public IBrisatoVRManager mBrisatoVRManager;
    public RenderController mRenderController;
    /**
     * 命令队列，udp发送的命令可能是乱序的，在分发之前按count做过滤
     */
    public LinkedList<CommandData> commandQueue = new LinkedList<>();
    /**
     * Holds commands whose count arrived ahead of a gap. They wait until a command with the next
     * count closes the gap, or until a gap-jumping command is accepted and they are discarded.
     */
    public List<CommandData> waitQueue = new ArrayList<>();
    public Subscription subscription;
    /**
     * Bundle of the last dispatched message of type 27, kept so a scene created later can fetch it
     * with getDispatchMessageBundle until clearDispatchMessageCache is called.
     */
    public Bundle dispatchMessageBundle;


    public XBaseStereoRenderer internalRender;

    public Activity activity;


    /**
     * Keyed by package name; killApp() force-kills every key. It is static, so it outlives a
     * single instance and is cleared only in onDestroy when XR view is supported.
     */
    public static LinkedHashMap<String, AppInfo> mAppInfoMap = new LinkedHashMap<>();


    /**
     * Does nothing when the manager is null or the map is empty.
     */
    public void killApp() {

        if (mBrisatoVRManager !=null && mAppInfoMap != null && mAppInfoMap.size() > 0) {
            for (Map.Entry<String, AppInfo> entry : mAppInfoMap.entrySet()) {
                mBrisatoVRManager.forceKillApp(entry.getKey());
            }
        }
    }

    /**
     * Null or empty package names are ignored.
     */
    public void killApp(String packageName) {
        if (!TextUtils.isEmpty(packageName)) {
            mBrisatoVRManager.forceKillApp(packageName);
        }
    }

    /**
     * 触发了onNewIntent，重新读取intent数据
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // getData reads getIntent() rather than the intent argument, so the new project data comes
        // from whatever intent the base class holds at this point.
        getData();
        if (intent != null) {
            String action = intent.getAction();
            // Any action other than stop, MAIN or FTP (for example START_VIEW, START_PLAY or USB)
            // marks the session as a started view.
            if (!ACTION_STOP_VIEW.equals(action) && !Intent.ACTION_MAIN.equals(action)&&!ACTION_FTP.equals(action)){
                CreatorHelper.isStartView = true;
            }
        }
    }

    @Override
    public void onFinish() {
        // Runs when the FTP download finishes. It builds project data whose name is the last
        // segment of the destination directory, loads its scenes, marks the session as external
        // and FTP-sourced, then asks the scenes to start viewing.
        final String path = ftpClient.getDestDir();
        new Thread(new Runnable() {
            @Override
            public void run() {
                FileUtils.deleteAllFiles(path);
            }
        }).start();
        NptData nptData = new NptData();
        nptData.setName(new File(path).getName());
        nptData.setDataSourcePath(path);
        nptData.setVersion("");
        CreatorHelper.isFromExternal = true;
        getSceneData(nptData);
        setNptData(nptData);
        setName(nptData.getName());
        isFromFTP = true;
        startPreview = true;
        // Sent last, so the scene that reacts already sees the scene list, the project data and
        // the name set above.
        dispatchSceneMessage(CreatorHelper.MSG_START_VIEW, null);
        Log.e("Test", "onFinish");
    }

    // -------------------1.udp获取command逻辑BEGIN-----------------------

    @Override
    public void onCommand(Command command) {
        // 正在检查不接收UDP消息
        if (isChecking) {
            return;
        }
        // Orders commands by their "count". Types 10, 16 and 20 are handled first and never enter
        // the queues. Of the rest, a count one higher than the queue tail is dispatched at once. A
        // larger jump is dispatched only in special cases and is otherwise parked. A count that is
        // equal or lower is accepted only if its time is newer than lastCommandTime.
        final String ip = command.getIp();
        final String msg = command.getMsg();
        final long time = command.getTime();
        Logger.d("udp", "udp onMessage: from = " + ip + ", msg = " + msg + ", time = " + time);
        if (msg == null) {
            return;
        }

        // 消息10直接分发，不需要排序
        if (msg.contains("\"msgType\":10")) {
            // These type checks are plain substring matches on the raw JSON text, so they only
            // fire when the key is written as "msgType": followed directly by the number, with no
            // space.
            dispatchMessage(ip, msg);
            return;
        } else if (msg.contains("\"msgType\":16")) {// 消息16过滤掉不处理
            return;
        }
        // 外部设备操作(关机、重启、静默和取消静默)
        if (msg.contains("\"msgType\":20")) {
            // Device operations skip the ordering entirely, so their count is never compared with
            // commandQueue.
            deviceOperation(msg);
            return;
        }

        Logger.d("udp1", "udp onMessage: from = " + ip + ", msg = " + msg + ", time = " + time);

        CommandData commandData;
        boolean needDispatch = false;
        boolean canFilter = false;
        // An empty queue means this is the first counted command since start or since
        // clearCommandQueue, so it is accepted whatever its count.
        CommandData lastCommandData = commandQueue.peekLast();
        if (lastCommandData != null) {
            commandData = initCommand(command);
            if (commandData == null) {
                return;
            }
            // Example: tail count 5, new count 6 gives diff 1, so it is appended and dispatched,
            // and any parked commands are flushed after it. A new count of 8 gives diff 3 and goes
            // to the gap rules below. A count of 5 or 4 goes to the last branch.
            int diff = commandData.getCount() - lastCommandData.getCount();
            if (diff == 1) {
                commandQueue.add(commandData);
                needDispatch = true;
                if (waitQueue.size() > 0) {
                    Logger.d("udp1", "need clear: " + msg);
                    canFilter = true;
                }
            } else if (diff > 1) {
                boolean hasSceneId = hasSceneId(msg);
                boolean cmdFromTv = "com.brisato.creator.scene.ModelPreviewScene".equals(getCurrentSceneName()) || "com.brisato.creator.scene.RingHotspotScene".equals(getCurrentSceneName());
                boolean isClassCloudRoomPageChange = cmdFromTv && getDataType(msg) == 4;
                // A gap command is accepted in three cases: it carries a sceneId and is newer than
                // the last accepted scene switch; it has no sceneId and is not an ordinary
                // navigation type; or it is a data type 4 message while a model preview or ring
                // hotspot scene is showing. Accepting it throws away the parked commands without
                // dispatching them.
                if ((hasSceneId && time > lastSwitchTime) || (!hasSceneId && !isNormalMsg(msg)) || isClassCloudRoomPageChange) {
                    if (hasSceneId) {
                        lastSwitchTime = time;
                    }
                    commandQueue.add(commandData);
                    for (CommandData cmd : waitQueue) {
                        Log4jUtil.d("command2", cmd.getMsg());
                    }
                    waitQueue.clear();
                    needDispatch = true;
                } else {
                    // Otherwise it waits. The contains check stops the same command from being
                    // parked twice when it is received again.
                    if (!waitQueue.contains(commandData)) {
                        waitQueue.add(commandData);
                    }
                }
                for (CommandData cmd : waitQueue) {
                    Logger.e("udp1", cmd.getCount() + ", " + cmd.getMsg());
                }
            } else {
                Logger.d("udp1", "udp " + diff + ", time = " + time + ", lastTime = " + lastCommandTime);
                // diff 0 means the count is a duplicate and is always dropped. A negative diff,
                // such as a sender that restarted its count, is accepted only when its time is
                // later than the tail's time, and that also discards the parked commands.
                if (diff != 0 && time > lastCommandTime) {
                    commandQueue.add(commandData);
                    for (CommandData cmd : waitQueue) {
                        Log4jUtil.d("command3", cmd.getMsg());
                    }
                    waitQueue.clear();
                    needDispatch = true;
                } else {
                    if (diff != 0)
                        Log4jUtil.d("abandon", commandData + ", time = " + time + ", lastTime = " + lastCommandTime);
                }
            }
        } else {
            commandData = initCommand(command);
            if (commandData == null) {
                return;
            }
            commandQueue.add(commandData);
            needDispatch = true;
        }
        if (needDispatch) {
            Logger.d("udp1", "udp test dispatch cmd = " + command);
            Log4jUtil.d("command", msg);
            dispatchMessage(ip, msg);
            // Parked commands are dispatched in arrival order, not count order, and they are
            // flushed even if the gap is not fully closed. Example: with queue [5] and parked [8],
            // count 6 dispatches 6 and then 8, so 7 is never waited for. The sort afterwards makes
            // the queue tail the highest count again.
            if (canFilter) {
                for (CommandData cmd : waitQueue) {
                    commandQueue.add(cmd);
                    dispatchMessage(cmd.getFrom(), cmd.getMsg());
                    Log4jUtil.d("command1", cmd.getMsg());
                }
                waitQueue.clear();
                Collections.sort(commandQueue, new Comparator<CommandData>() {
                    @Override
                    public int compare(CommandData o1, CommandData o2) {
                        return o1.getCount() - o2.getCount();
                    }
                });
            }
        }
        // After the sort, the tail is the highest count, so lastCommandTime follows the newest
        // accepted command. Entries are only removed by clearCommandQueue, which means the queue
        // keeps growing until then.
        CommandData last = commandQueue.peekLast();
        if (last != null) {
            this.lastCommandTime = last.getTime();
        }
    }

    /**
     * After this, the next counted command is taken as the first one, whatever its count.
     * lastCommandTime and lastSwitchTime are left unchanged.
     */
    public void clearCommandQueue() {
        if (commandQueue != null && !commandQueue.isEmpty()) {
            commandQueue.clear();
        }
        if (waitQueue != null && !waitQueue.isEmpty()) {
            waitQueue.clear();
        }
    }

    /**
     * Time of the queue's tail command; onCommand compares it against commands whose count is
     * equal to or lower than the tail's.
     */
    public long lastCommandTime;
    /**
     * 上次切换场景的时间
     */
    public long lastSwitchTime;

    /**
     * Wraps the sender and the raw text under the keys "msgFrom" and "msg", and sends them to the
     * scenes with message code 102.
     */
    private void dispatchMessage(String ip, String msg) {
        Bundle bundle = new Bundle();
        bundle.putString("msgFrom", ip);
        bundle.putString("msg", msg);
        dispatchSceneMessage(102, bundle);
        if (msg.contains("\"msgType\":27")) {
            dispatchMessageBundle = bundle;
        }
    }

    public void clearDispatchMessageCache() {
        dispatchMessageBundle = null;
    }

    /**
     * 确定是正常的跳转
     */
    private boolean isNormalMsg(String msg) {
        // In onCommand, a gap command without a sceneId is accepted only when this returns false.
        // Because the match is on text, a value that starts with one of these digits (30, for
        // example) also counts as ordinary.
        if (msg == null) {
            return false;
        }
        return msg.contains("\"msgType\":3") || msg.contains("\"msgType\":4") || msg.contains("\"msgType\":7") || msg.contains("\"msgType\":8") || msg.contains("\"msgType\":12");
    }

    /**
     * 停止播放(stop，pause等)
     */
    private boolean isStopMsg(String msg) {
        if (msg == null) {
            return false;
        }
        return msg.contains("\"msgType\":6");
    }

    // -------------------1.udp获取command逻辑END-----------------------

    @Override
    public Class getLauncherScene() {
        // In local mode a START_PLAY intent always opens the launcher scene. For other intents
        // getData runs first, and the flags it sets pick the scene: USB opens the empty scene, a
        // session that is neither external nor from the file manager opens the list or waiting
        // scene, and an external project opens the NPU or NPT preview depending on the loaded data
        // type.
        if (Constants.TAG_ISLOCAL) {
            if (getIntent() != null) {
                String action = getIntent().getAction();
                if (ACTION_START_PLAY.equals(action)) {
                    return CreatorLauncherScene.class;
                }
            }
            getData();
            if (Constants.value_isUSB) {
                return CreatorEmptyScene.class;
            } else if (!CreatorHelper.isFromExternal && !CreatorHelper.isFromFileManager) {
                // Basic VR devices get the local list scene; all others wait in
                // CreatorWaitingScene.
                return ProductType.isBasicVr() ? CreatorListSceneLocal.class : CreatorWaitingScene.class;
            } else {
                if (nptData != null && nptData.getType() == NptData.TYPE.NPU) {
                    return CreatorNpuPreviewScene.class;
                }
                return CreatorNptPreviewScene.class;
            }
        } else {
            // In non-local mode every cloud-related static is reset first, so values from an
            // earlier launch are not reused. A recognised action with a usable path opens the
            // empty scene; anything else resets ISCUSTOM to 0 and opens the login scene.
            Constants.value_id = -1;
            Constants.value_name = null;
            Constants.value_path_npj = null;
            Constants.value_isClassCloud = false;
            Constants.map_filePath.clear();
            Constants.value_isCMCC = false;
            Intent intent = getIntent();
            if (intent != null) {
                if (intent.getAction() != null && intent.getAction().equals("com.brisato.creatorcloud")) {
                    int id = intent.getIntExtra("id", -1);
                    String name = intent.getStringExtra("name");
                    String path_npj = intent.getStringExtra("npj");
                    if (!TextUtils.isEmpty(path_npj)) {
                        Constants.value_id = id;
                        Constants.value_name = name;
                        Constants.value_path_npj = path_npj;
                        Constants.map_filePath = (Map<String, String>) intent.getSerializableExtra("filepath");
                        // When the file-path map is missing or empty, the id, name and npj stored
                        // above stay set, but value_isClassCloud stays false and the login scene
                        // opens.
                        if (Constants.map_filePath != null && Constants.map_filePath.size() != 0) {
                            Constants.value_isClassCloud = true;
                            return CreatorEmptyScene.class;
                        }
                    }
                } else if (intent.getAction() != null && intent.getAction().equals("com.brisato.creatorcmcc")) {
                    String path_npk = intent.getStringExtra("npk");
                    if (!TextUtils.isEmpty(path_npk)) {
                        Constants.value_path_npk = path_npk;
                        Constants.value_isCMCC = true;
                        return CreatorEmptyScene.class;
                    }
                }
            }
            Constants.ISCUSTOM = 0;
            return CreatorLoginScene.class;
        }
    }

    /**
     * 获取消息中data的type
     */
    private int getDataType(String msg) {
        // Returns data.type. An empty message, unparseable JSON or a missing "data" object gives
        // -1, while a "data" object without a "type" gives 0.
        if (TextUtils.isEmpty(msg)) {
            return -1;
        }
        try {
            JSONObject jsonObject = new JSONObject(msg);
            JSONObject data = jsonObject.getJSONObject("data");
            return data.optInt("type");
        } catch (JSONException e) {
            e.printStackTrace();
            return -1;
        }
    }

    private boolean hasSceneId(String msg) {
        try {
            JSONObject jsonObject = new JSONObject(msg);
            // A sceneId of -1 is treated as absent, and so is a message that does not parse.
            int sceneId = jsonObject.optInt("sceneId", -1);
            return -1 != sceneId;
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
    }

    private CommandData initCommand(Command command) {
        String msg = command.getMsg();
        if (TextUtils.isEmpty(msg)) {
            return null;
        }
        try {
            // A message that is empty, unparseable, or has no count (or a count of -1) gives null,
            // and onCommand then drops it without dispatching.
            int count = new JSONObject(command.getMsg()).optInt("count", -1);
            if (count != -1) {
                CommandData commandData = new CommandData();
                commandData.setCount(count);
                commandData.setMsg(msg);
                commandData.setFrom(command.getIp());
                commandData.setTime(command.getTime());
                return commandData;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    // 外部设备发过来的操作
    public int previousVolume;
    /**
     * Count of the last mute that was applied. A repeated mute with the same count is ignored, so
     * the saved volume is not overwritten with the 0 that the first mute set.
     */
    public int previousVolumeCount;

    private void deviceOperation(String msg) {
        // data.type selects the operation: 1 shutdown and 2 reboot by system broadcast, 3 mute, 4
        // unmute. A missing "data" or "type" raises JSONException and nothing happens.
        try {
            JSONObject jsonObject = new JSONObject(msg);
            JSONObject data = jsonObject.getJSONObject("data");
            // 1-关机，2-重启，3-静默，4-取消静默
            int type = data.getInt("type");
            if (type == 1) {// shutdown
                if (context != null) {
                    context.sendBroadcast(new Intent("com.nvr.action.ACTION_SHUTDOWN"));
                }
            } else if (type == 2) {// reboot
                if (context != null) {
                    context.sendBroadcast(new Intent("com.nvr.action.ACTION_REBOOT"));
                }
            } else if (type == 3) {// 静默

                int count = jsonObject.optInt("count");
                // A missing count reads as 0, which equals the initial previousVolumeCount, so a
                // first mute without a count is ignored.
                if (count == previousVolumeCount) {
                    return;
                }
                if (audioManager != null) {
                    previousVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                    if (audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) != 0) {
                        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, AudioManager.FLAG_PLAY_SOUND);
                    }
                }
                previousVolumeCount = count;
            } else if (type == 4) {// 取消静默
                if (audioManager != null) {
                    audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                    // Unmute restores whatever previousVolume holds, even if no mute came first.
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, previousVolume, AudioManager.FLAG_PLAY_SOUND);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public List<SceneData> getSceneList() {
        return sceneList;
    }

    public void setSceneList(List<SceneData> sceneList) {
        this.sceneList = sceneList;
    }

    public NptData getNptData() {
        return nptData;
    }

    public void setNptData(NptData nptData) {
        this.nptData = nptData;
    }

    public Stack<EventData> getEventStack() {
        return eventStack;
    }

    public void setEventStack(Stack<EventData> eventStack) {
        this.eventStack = eventStack;
    }

    public int getFirstSceneId() {
        return firstSceneId;
    }

    public void setFirstSceneId(int firstSceneId) {
        this.firstSceneId = firstSceneId;
    }

    public void getSceneData(NptData nptData) {
        // Loads the scenes through the HotPotDataManager singleton. The first primary scene sets
        // CreatorHelper's first scene id and type and copies NPT or NPU into the project type,
        // overriding any type set before. A null or empty list leaves sceneList as it was.
        if (nptData != null) {
            hotPotDataManager = HotPotDataManager.getInstance(context);
            hotPotDataManager.setNptData(nptData);
            List<SceneData> list = hotPotDataManager.getSceneDataList();
            if (list != null && list.size() > 0) {
                setSceneList(list);
                for (SceneData sceneData : list) {
                    if (sceneData.isPrimaryScene()) {
                        CreatorHelper.firstSceneId = sceneData.getSceneId();
                        CreatorHelper.firstSceneType = sceneData.getType();
                        if (CreatorHelper.firstSceneType == SceneData.TYPE.NPT) {
                            nptData.setType(NptData.TYPE.NPT);
                        } else if (CreatorHelper.firstSceneType == SceneData.TYPE.NPU) {
                            nptData.setType(NptData.TYPE.NPU);
                        }
                        break;
                    }
                }
            }
        }
    }

    public Handler getActivityHandler() {
        // Returns null unless the activity is a MainActivity.
        if (activity != null && activity instanceof MainActivity) {
            return ((MainActivity) activity).getHandler();
        }
        return null;
    }

    public boolean isAllBackgroundAudioPlayed() {
        if (activity != null) {
            // This method and the delegating methods below cast activity to MainActivity without
            // checking its type. When the activity is null they do nothing.
            return ((MainActivity) activity).isAllBackgroundAudioPlayed();
        }
        return false;
    }

    public void start() {
        if (activity != null) {
            ((MainActivity) activity).start();
        }
    }

    public void pause() {
        if (activity != null) {
            ((MainActivity) activity).pause();
        }
    }

    public void stop() {
        if (activity != null) {
            ((MainActivity) activity).stop();
        }
    }

    public void release() {
        if (activity != null) {
            ((MainActivity) activity).release();
        }
    }

    public void play(String path, int type, boolean localCreator, BaseData.FilePositionInfo info) {
        if (activity != null) {
            ((MainActivity) activity).play(path, type, localCreator, info);
        }
    }

    private void connect(String server) {
        // The connection runs on the single worker thread to a fixed port on the given server.
        singleThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                tcpClient.connect(server, 35641);
            }
        });
    }

    public void disconnect() {
        singleThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                tcpClient.disconnect();
            }
        });
    }

    public UDPClient getUdpClient() {
        return udpClient;
    }

    private void initUdpClient() {
        // Binding is asynchronous; udpClient and mService are only filled in later by
        // serviceConnection.
        if (context != null) {
            Intent intent = new Intent(context, UdpService.class);
            context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    public IUdpClientService mService;
    public boolean mBound;

    public final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // On connect, the listener is registered before the five-second device-info timer
            // starts. On disconnect, only mBound is cleared and mService is kept.
            mBound = true;
            mService = IUdpClientService.Stub.asInterface(service);
            // UdpService runs in this process and has made the client by now.
            udpClient = UDPClient.getInstance(context);
            if (mService != null) {
                try {
                    mService.registerCommandListener(commandListener);
                    startTimer();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mBound = false;
        }
    };

    public final ICommandListener.Stub commandListener = new ICommandListener.Stub() {
        @Override
        public void onCommand(String ip, String msg, byte[] data, long time) {
            // Empty messages are dropped here. The data bytes are ignored, and everything else
            // goes into the same ordering as a directly received Command.
            if (!TextUtils.isEmpty(msg)) {
                CreatorGlobalApplication.this.onCommand(new Command(ip, time, msg));
            }
        }
    };

    public void sendMessage(String msg) {
        // Before the service connects this does nothing and no message is sent.
        if (mService != null) {
            try {
                mService.sendMessage(msg);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public void sendRateMessage(String msg) {
        if (mService != null) {
            try {
                mService.sendRateMessage(msg);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public void bind(String name) {
        if (mService != null) {
            try {
                mService.bind(name);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    private void startTimer() {
        // Every five seconds, on the main thread, the device info is sent through the rate
        // channel. Errors and completion are ignored.
        subscription = Observable.interval(5L, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Long>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(Long aLong) {
                        sendDeviceInfo();
                    }
                });
    }

    private void clearTimer() {
        // Unsubscribes only once and nulls the field so that a later startTimer can start again.
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
            subscription = null;
        }
    }

    private void sendDeviceInfo() {
        // Skipped when context is null.
        if (context != null)
            sendRateMessage(DeviceInfoUtils.getDeviceInfo(context));
    }

    @Override
    public void onCreate() {
        // XR setup comes first. TAG_ISLOCAL is then taken from the intent's "isLocal" extra, which
        // defaults to true, before getLauncherScene reads it.
        super.onCreate();
        supportXRView = AppUtils.isSupportXRView();
        if (supportXRView) {
            if (mRenderController == null)
                mRenderController = new RenderController(context);
            internalRender = XUI.getInstance().getInternalRender();
            mRenderController.setOnKeyEventListener(this);
        }
        Intent intent = getIntent();
        Log.e("LZHMerge", "isLocal default = " + Constants.TAG_ISLOCAL);
        if (getIntent() != null) {
            boolean isLocal = intent.getBooleanExtra("isLocal", true);
            Log.e("LZHMerge", "getIntent() isLocal = " + isLocal);
            Constants.TAG_ISLOCAL = isLocal;
        }
        // Assumes the context is an Activity; the cast fails otherwise.
        activity = (Activity) context;
        screenStatusReceiver = new ScreenStatusReceiver();
        IntentFilter screenFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        screenFilter.addAction(Intent.ACTION_SCREEN_OFF);
        context.registerReceiver(screenStatusReceiver, screenFilter);
        tcpClient = new TCPClient();
        ftpClient = MyFTPClient.getInstance();
        ftpClient.setDownloadFileListener(this);
        channelCode = getSystemChannelCode();
        if (context != null) {
            mBrisatoVRManager = (IBrisatoVRManager) context.getSystemService("nibiruvr");
        }
        // Only non-basic devices get an audio manager, the UDP service binding and the removal of
        // an old log file. On basic devices audioManager stays null and deviceOperation skips
        // muting.
        if (!ProductType.isBasicVr()) {
            audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            initUdpClient();
            File file = new File("/sdcard/Brisato/CreatorLog/creator.log");
            if (file.exists()) {
                file.delete();
            }
        }
    }

    public AudioManager audioManager;

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The XR-related teardown only runs when supportXRView was true at creation.
        if (supportXRView && mAppInfoMap != null) {
            mAppInfoMap.clear();
        }
        if (supportXRView && mRenderController != null) {
            if (ProductType.isSyncVr()) {//Sync设备关闭返回截获
                setInterceptNKey(false);
            }
            mRenderController.destroy();
            mRenderController = null;
        }
        // The player parameter is set to a fixed value only when it currently has one.
        if (null != mBrisatoVRManager && !TextUtils.isEmpty(mBrisatoVRManager.getParameters("nvr.player.encrypt"))) {
            mBrisatoVRManager.setParameters("nvr.player.encrypt", "00000000");
        }
        ftpClient.removeDownloadFileListener();
        context.unregisterReceiver(screenStatusReceiver);
        // Queued on the same worker thread, so it runs after any connect that is still pending.
        singleThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                tcpClient.disconnect();
            }
        });
        if (!ProductType.isBasicVr()) {
            if (udpClient != null) {
                udpClient.stop();
            }
            // The listener is unregistered before unbinding, so no callbacks arrive during
            // teardown; mService and mBound are then reset together.
            if (mBound || mService != null) {
                if (mService != null) {
                    try {
                        mService.unregisterCommandListener(commandListener);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
                if (context != null) {
                    context.unbindService(serviceConnection);
                }
                mService = null;
                mBound = false;
            }
            clearTimer();
        }
        activity = null;
    }

    public boolean isBack() {
        return isBack;
    }

    public void setBack(boolean back) {
        isBack = back;
    }

    public boolean isFromFTP() {
        return isFromFTP;
    }

    public boolean isStartPreview() {
        return startPreview;
    }

    public void setStartPreview(boolean startPreview) {
        this.startPreview = startPreview;
    }

    private void getData() {
        // Cleared every time, so only an FTP completion marks the session as FTP-sourced.
        isFromFTP = false;
        Intent intent = getIntent();
        if (intent != null) {
            String action = intent.getAction();
            LogUtil.e("GlobalApplication: " + action);
            if (ACTION_START_VIEW.equals(action)) {
                final String path = intent.getStringExtra("PATH");
                int type = intent.getIntExtra("TYPE", 0);
                LogUtil.e("type: " + type);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        FileUtils.deleteAllFiles(path);
                    }
                }).start();
                NptData nptData = NptManager.getInstance(context).getNptData(path);
                if (nptData != null) {
                    CreatorHelper.isFromExternal = true;
                    // TYPE 0 means NPT and 1 means NPU; any other value keeps the type from
                    // NptManager. getSceneData can still replace it with the type of the primary
                    // scene.
                    if (type == 0) {
                        nptData.setType(NptData.TYPE.NPT);
                    } else if (type == 1) {
                        nptData.setType(NptData.TYPE.NPU);
                    }
                    getSceneData(nptData);
                    setNptData(nptData);
                    setName(nptData.getName());
                }
            } else if (ACTION_START_PLAY.equals(action)) {
                NptData nptData = null;
                String path = intent.getStringExtra("PATH");
                boolean back = intent.getBooleanExtra("isBack", false);
                LogUtil.e("path: " + path);
                // The file extension picks the loader and the compression flag. Any other
                // extension leaves nptData null, but the file-manager flag is still set below.
                if (path.endsWith("npj") || path.endsWith("npv")) {
                    nptData = NptManager.getInstance(context).getNptData3(path);
                    CreatorHelper.isNeedCompress = false;
                } else if (path.endsWith("npt") || path.endsWith("npu") || path.endsWith("npx")) {
                    nptData = NptManager.getInstance(context).getNptData2(path);
                    CreatorHelper.isNeedCompress = true;
                }
                CreatorHelper.isFromFileManager = true;
                if (nptData != null) {
                    getSceneData(nptData);
                    setNptData(nptData);
                    setName(nptData.getName());
                    setBack(back);
                }
            } else if (ACTION_STOP_VIEW.equals(action)) {
                // Stop clears every external, file-manager and USB flag and the project data, then
                // finishes the activity.
                CreatorHelper.isFromExternal = false;
                CreatorHelper.isFromFileManager = false;
                CreatorHelper.isOpenExternal = false;
                CreatorHelper.isNeedCompress = true;
                Constants.value_isUSB = false;
                setNptData(null);
                exit();
            } else if (ACTION_FTP.equals(action)) {
                String server = intent.getStringExtra("server");
                Log.e("Test", "server ip: " + server);
                CreatorHelper.server = server;
                // If the storage permission is already granted, it connects at once. Otherwise it
                // checks again once after 300 ms and connects either way, with
                // showPermissionDialog recording whether the permission was still missing. If
                // there is no handler, nothing happens.
                if (hasStoragePermission()) {
                    CreatorHelper.permissionGranted = true;
                    CreatorHelper.showPermissionDialog = false;
                    connect(server);
                } else {
                    if (getHandler() != null) {
                        getHandler().postDelayed(() -> {
                            if (hasStoragePermission()) {
                                CreatorHelper.permissionGranted = true;
                                CreatorHelper.showPermissionDialog = false;
                                connect(server);
                            } else {
                                CreatorHelper.permissionGranted = false;
                                CreatorHelper.showPermissionDialog = true;
                                connect(server);
                            }
                        }, 300);
                    }
                }
            } else if (ACTION_USB.equals(action)) {
                // USB switches to non-local mode, which getLauncherScene reads when the session
                // starts.
                String name = intent.getStringExtra("NAME");
                Constants.TAG_ISLOCAL = false;
                Constants.value_isUSB = true;
                CreatorHelper.isFromExternal = true;
                setName(name);
            }
        }
    }

    public void exit() {
        if (activity != null) {
            activity.finish();
        }
    }

    public void setAppDisplayMode(String packageName, int mode) {
        if (mRenderController != null) {
            mRenderController.setAppDisplayMode(packageName, mode);
        }
    }

    public void setFilerKeys(boolean filter) {
        if (mRenderController != null) {
            if (filter) {
                mRenderController.removeFilerKeys();
            } else {
                mRenderController.addFilerKeys();
            }
        }
    }

    public void setInterceptNKey(boolean intercept) {
        // Intercept and release send the same two values, using param 10006 to intercept and 10007
        // to release. onDestroy releases them on sync devices.
        if (mRenderController != null) {
            if (intercept) {
                mRenderController.setParamI(10006, 82);
                mRenderController.setParamI(10006, 110);
            } else {
                mRenderController.setParamI(10007, 82);
                mRenderController.setParamI(10007, 110);
            }
        }
    }

    @Override
    public boolean isEnableSkybox() {
        return true;
    }

    @Override
    public boolean isAdjustFovLevel() {
        return false;
    }

    @Override
    public boolean isEnableEffect() {
        return true;
    }


    /**
     * Registered in onCreate and unregistered in onDestroy.
     */
    public ScreenStatusReceiver screenStatusReceiver;

    public class ScreenStatusReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Screen on resumes playback through MainActivity and screen off pauses it.
            if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
                CreatorGlobalApplication.this.start();
            } else if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
                CreatorGlobalApplication.this.pause();
            }
        }
    }


    @Override
    public void onXRReady() {
        // Creates the render controller again if it is missing, and refreshes the internal
        // renderer, which may not have existed yet during onCreate.
        super.onXRReady();
        Log.e("CreatorGlobalApplication", "onXRReady: =========");
        if (supportXRView) {
            if (mRenderController == null)
                mRenderController = new RenderController(context);
            mRenderController.setOnKeyEventListener(this);
            internalRender = XUI.getInstance().getInternalRender();
            if (mBrisatoVRManger == null) {
                mBrisatoVRManger = (IBrisatoVRManager) context.getSystemService("nibiruvr");
            }
        }
    }

    @Override
    public boolean onKeyEvent(final KeyEvent event) {
        // The key is passed to the renderer on the Android UI thread. If the renderer is missing,
        // it is fetched again once, and the key is dropped if it is still missing.
        if (supportXRView) {
            runOnAndroidUiThread(new Runnable() {
                @Override
                public void run() {
                    if (internalRender != null) {
                        internalRender.dispatchKeyEvent(event);
                    } else {
                        internalRender = XUI.getInstance().getInternalRender();
                        if (internalRender != null) {
                            internalRender.dispatchKeyEvent(event);
                        }
                    }
                }
            });
        }
        // Always returns false, even when the event was forwarded.
        return false;
    }

    public Context getContext() {
        return context;
    }

    public Bundle getDispatchMessageBundle() {
        return dispatchMessageBundle;
    }

    @Override
    public String getCustomDefaultSkybox() {
        boolean isCMCC = Constants.value_isCMCC;
        return super.getCustomDefaultSkybox();
    }

    @Override
    public String getCustomConfigPath() {
        boolean isCMCC = Constants.value_isCMCC;
        return super.getCustomConfigPath();
    }

    private boolean hasStoragePermission() {
        // Compares against 0, the PackageManager value for a granted permission, and returns false
        // when context is null.
        int currentApiVersion = Build.VERSION.SDK_INT;
        return context != null && ContextCompat.checkSelfPermission(context, "android.permission.WRITE_EXTERNAL_STORAGE") == 0;

    }

    /**
     * 开始检查，删除创作目录下不在保留列表中的文件
     */
    private void startChecking(String msg) {
        try {
            // Set first, so UDP messages that arrive during the deletion are dropped by onCommand.
            isChecking = true;
            Logger.d("startChecking");
            JSONObject jsonObject = new JSONObject(msg);
            JSONArray pathArray = jsonObject.getJSONArray("data");
            String rootPath = FileUtils.getCreatorDir();
            List<String> reservedList = new ArrayList<>();
            // RunningTime, Stat and each name in the "data" array are kept, all relative to the
            // creator directory. Example: with data ["a"], root/a is kept and root/b is deleted.
            reservedList.add(rootPath + File.separator + "RunningTime");
            reservedList.add(rootPath + File.separator + "Stat");
            if (pathArray != null && pathArray.length() > 0) {
                for (int i = 0, size = pathArray.length(); i < size; i++) {
                    String path = rootPath + File.separator + pathArray.getString(i);
                    reservedList.add(path);
                }
            }
            File rootFile = new File(rootPath);
            File[] files = rootFile.listFiles();
            if (files != null && files.length > 0) {
                for (File file : files) {
                    // Only direct children of the root are compared, using exact string equality
                    // with getAbsolutePath, so a reserved entry must be spelled exactly as that
                    // path.
                    if (reservedList.contains(file.getAbsolutePath())) {
                        continue;
                    }
                    Logger.d("delete: " + file.getAbsolutePath());
                    if (file.isDirectory()) {
                        FileUtils.deleteAllFiles(file);
                    } else {
                        file.delete();
                    }
                }
            }
            // The success reply is sent only when parsing and deletion finish without a
            // JSONException.
            sendMessage(MessageHelper.buildCheckingSuccessObject());
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            // Always reset, even if parsing fails, so onCommand starts accepting messages again.
            isChecking = false;
        }
    }
}
