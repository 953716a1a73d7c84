/*
 * Builds JSON command strings shaped like {"msgType":n,"data":...,"count":c} and returns them as
 * text for the caller to send. Each builder creates a fresh JSONObject, puts msgType first and
 * nested data after it. Most builders then stamp the shared static AtomicLong counter, so counted
 * messages from every builder draw on one rising sequence. The small-integer constants are the
 * values that end up in data.type. Wrapper methods for hotspot, device and scene-video messages
 * only fix msgType or type and delegate to a general builder. A JSONException is printed and
 * swallowed, so the caller still gets a string, possibly without the keys that would have
 * followed.
 */
package ralvaren.udp.core.utils;

import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息体辅助类
 */
public class MessageHelper {

    //热点事件状态
    public static final int TYPE_HOTPOT_OPEN = 1;           //热点展开
    public static final int TYPE_HOTPOT_COLLAPSE = 2;       //热点缩小
    public static final int TYPE_HOTPOT_CLOSE = 4;          //热点关闭
    public static final int TYPE_HOTPOT_VIDEO_START = 5;          //热点视频播放
    public static final int TYPE_HOTPOT_VIDEO_PAUSE = 6;          //热点视频暂停
    public static final int TYPE_HOTPOT_ARROW_LEFT = 7;           //指向箭头左
    public static final int TYPE_HOTPOT_ARROW_RIGHT = 8;          //指向箭头右
    public static final int TYPE_HOTPOT_MODEL_PREVIEW = 9;        //模型预览
    public static final int TYPE_HOTPOT_SELECTOR_VIDEO_START = 10;  //热点选集panel html播放
    public static final int TYPE_HOTPOT_SELECTOR_VIDEO_PAUSE = 11;  //热点选集panel html暂停
    public static final int TYPE_HOTPOT_LIVE_DOWN = 12;             //热点直播控件下移一个指针位置
    public static final int TYPE_HOTPOT_LIVE_UP = 13;               //热点直播控件上移一个指针位置
    public static final int TYPE_HOTPOT_SELECTOR_PANEL = 14;        //热点选集panel全景视频播放暂停

    //模型事件
    public static final int TYPE_MODEL_ROTATE = 1;          //模型旋转
    public static final int TYPE_MODEL_SCALE = 2;   //模型缩放

    //场景事件
    public static final int TYPE_SCENE_OPEN = 1;    //场景展开
    /**
     * OPEN is 1 and COLLAPSE is 0, and several values in this group repeat: 1 for OPEN and
     * VIDEO_START, 2 for VIDEO_PAUSE and CHANGE, 3 for VIDEO_SEEK and GROUP_CHANGE. The number
     * alone does not identify the event; the msgType of the builder that sends it does, e.g.
     * VIDEO_START travels in msgType 23.
     */
    public static final int TYPE_SCENE_COLLAPSE = 0;    //场景折叠
    public static final int TYPE_SCENE_VIDEO_START = 1;     //场景视频播放
    public static final int TYPE_SCENE_VIDEO_PAUSE = 2;     //场景视频暂停
    public static final int TYPE_SCENE_VIDEO_SEEK = 3;      //场景视频拖动
    public static final int TYPE_SCENE_GROUP_CHANGE = 3;    //专场切换
    public static final int TYPE_SCENE_CHANGE_PAGE = 4;    //翻页

    public static final int TYPE_SCENE_CHANGE = 2;    //场景切换(不包括专场)

    //事件事件
    public static final int TYPE_EVENT_OPERATION = 1;      //事件触发


    //环形主热点置顶
    public static final int TYPE_RING_HOTPOT_CHANGE = 1;    //环形主热点置顶事件


    //设备关机消息
    public static final int TYPE_DEVICE_SHUTDOWN = 1;

    //设备重启消息
    public static final int TYPE_DEVICE_REBOOT = 2;

    //设备静音消息
    public static final int TYPE_DEVICE_MUTE = 3;

    //设备声音消息
    public static final int TYPE_DEVICE_PLAY_SOUND = 4;

    //消息计数
    public static AtomicLong count = new AtomicLong(0);

    /**
     * 绑定成功
     * {"msgType":14,"count":21}
     *
     * @return
     */
    public static String buildBindSuccessObject() {
        JSONObject object = new JSONObject();

        try {
            // msgType 14 carries no data object, only the type and the sequence number.
            object.put("msgType", 14);
            // getAndIncrement returns the value before incrementing, so the first counted message
            // from any builder carries 0, the next 1, and so on. The atomic step keeps numbers
            // distinct when threads build messages at the same time.
            object.put("count", count.getAndIncrement());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return object.toString();
    }

    /**
     * {"msgType":9,"count":21}
     *
     * @return
     */
    public static String buildStopSyncFileObject() {
        JSONObject object = new JSONObject();

        try {
            // Same bare shape as the bind message, with type 9 instead of 14, and it also consumes
            // one count.
            object.put("msgType", 9);
            object.put("count", count.getAndIncrement());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return object.toString();
    }

    /**
     * {"msgType":6,"data":{},"count":21}
     *
     * @return
     */
    public static String buildStopPlayMessageObject() {
        JSONObject object = new JSONObject();

        try {
            object.put("msgType", 6);
            // An empty object is still stored under data, so the key appears as {} rather than
            // being left out.
            object.put("data", new JSONObject());
            object.put("count", count.getAndIncrement());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return object.toString();
    }

    /**
     * {"msgType":15,"data":{"id":0,"type":0,"dragType":0,"position":{"x":0.8,"y":0.8,"z":1}},"count":21}
     *
     * @param id
     * @param type
     * @param dragType
     * @param x
     * @param y
     * @param z
     * @return
     */
    public static String buildPositionMessageObject(int id, int type, int dragType, float x, float y, float z) {
        JSONObject object = new JSONObject();

        try {
            object.put("msgType", 15);

            JSONObject data = new JSONObject();
            // id, type and dragType are copied into data without any range check, beside the
            // nested position object.
            data.put("id", id);
            data.put("type", type);
            data.put("dragType", dragType);

            JSONObject position = new JSONObject();
            // A NaN or infinite coordinate makes put throw JSONException. That happens after
            // msgType but before data and count, so the result falls back to {"msgType":15} and
            // the counter is not advanced.
            position.put("x", x);
            position.put("y", y);
            position.put("z", z);

            data.put("position", position);

            object.put("data", data);
            object.put("count", count.getAndIncrement());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return object.toString();
    }

    /**
     * {"msgType":28,"data":{"id":1,"scale":2.5},"count":21}
     *
     * @param scale
     * @return
     */
    public static String buildScaleMessageObject(int id, float scale) {
        JSONObject object = new JSONObject();

        try {
            // Unlike the rotate message, scale carries no data.type, only the target id and the
            // scale factor.
            object.put("msgType", 28);

            JSONObject data = new JSONObject();
            data.put("id", id);
            data.put("scale", scale);

            object.put("data", data);
            object.put("count", count.getAndIncrement());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return object.toString();
    }

    /**
     * {"msgType":17}
     */
    public static String buildCheckingSuccessObject() {
        JSONObject object = new JSONObject();

        try {
            // The only builder that sends msgType alone. There is no data and no count, so it
            // leaves the shared counter untouched.
            object.put("msgType", 17);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return object.toString();
    }

    /**
     * {"msgType":5,"data":{"name":"xxx.mp4"},"count":21}
     *
     * @param name 待播放的视频
     * @return
     */
    public static String buildPlayMessageObject(String name) {
        JSONObject object = new JSONObject();

        try {
            object.put("msgType", 5);

            JSONObject data = new JSONObject();
            // The video name is the only field in data; the builder does not check it.
            data.put("name", name);

            object.put("data", data);
            object.put("count", count.getAndIncrement());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return object.toString();
    }

    /**
     * 导航mark消息
     * {"msgType":13,"data":{"H":0.4,"V":0.6}}
     *
     * @param h data.H 水平坐标位置
     * @param v data.V 垂直坐标位置
     * @return
     */
    public static String buildMarkMessageObject(float h, float v) {
        JSONObject object = new JSONObject();

        try {
            // Mark messages omit count, so sending them does not move the sequence number seen by
            // other messages.
            object.put("msgType", 13);

            JSONObject data = new JSONObject();
            // Keys are the uppercase letters H and V, not lowercase.
            data.put("H", h);
            data.put("V", v);

            object.put("data", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return object.toString();
    }

    /**
     * <pre>
     * {"msgType":11, "data": [
     * {
     * "name":"027b323cb66a27938049916f79fa52dd" ,
     * "version":"008018"
     * },
     * {
     * "name":"027b323cb66a27938049916f79fa52dd" ,
     * "version":"008018"
     * }]
     * }
     * </pre>
     *
     * @return
     */
    public static String buildFileListMessageObject(List<String> names, List<String> versions) {
        JSONObject object = new JSONObject();

        try {
            // Shares msgType 11 with buildFetchFileListMessageObject, but here data is an array of
            // name/version pairs and no count is added.
            object.put("msgType", 11);

            JSONArray data = new JSONArray();
            // Pairs are built only when both lists exist and have equal length; otherwise data
            // stays []. For example, 3 names with 2 versions send {"msgType":11,"data":[]} rather
            // than a partial list.
            if (names != null && versions != null && names.size() == versions.size()) {
                int size = names.size();
                // Index i joins names.get(i) with versions.get(i), and the array keeps list order.
                for (int i = 0; i < size; i++) {
                    JSONObject object1 = new JSONObject();
                    object1.put("name", names.get(i));
                    object1.put("version", versions.get(i));
                    data.put(object1);
                }
            }

            object.put("data", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return object.toString();
    }

    /**
     * {"msgType":11,"data":{},"count":21}
     *
     * @return
     */
    public static String buildFetchFileListMessageObject() {
        JSONObject object = new JSONObject();

        try {
            object.put("msgType", 11);
            // Same msgType 11 as the list reply, but with an empty data object and a count.
            object.put("data", new JSONObject());
            object.put("count", count.getAndIncrement());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return object.toString();
    }

    /**
     * <pre>
     *  {
     *      "msgType": 16,
     *      "data":
     *      [
     *          "027b323cb66a27938049916f79fa52dd",
     *          "027b323cb66a27938049916f79fa52dd"
     *      ]
     *  }
     * </pre>
     *
     * @return
     */
    public static String buildFileListMessageObject(List<String> names) {
        JSONObject object = new JSONObject();

        try {
            // msgType 16 carries a plain string array rather than objects. A null or empty list
            // gives data [].
            object.put("msgType", 16);

            JSONArray data = new JSONArray();
            if (names != null && names.size() > 0) {
                for (String name : names) {
                    data.put(name);
                }
            }

            object.put("data", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return object.toString();
    }

    /**
     * {"msgType":10,"data":{"angle":3}}
     *
     * @param angle 陀螺仪角度
     * @return
     */
    public static String buildAngleMessageObject(int angle) {
        JSONObject object = new JSONObject();

        try {
            // No count here. buildResetAngleMessageObject sends the same data shape under msgType
            // 12 with a count.
            object.put("msgType", 10);

            JSONObject data = new JSONObject();
            data.put("angle", angle);

            object.put("data", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object.toString();
    }

    /**
     * 发送同步文件消息
     *
     * @param fileName 文件名称
     * @param fileSize 文件大小
     * @return
     */
    public static String buildSyncFileObject(String fileName, long fileSize) {
        JSONObject object = new JSONObject();

        try {
            // msgType 1 announces a file. Its size is stored as a long, so sizes beyond int range
            // are kept exactly.
            object.put("msgType", 1);

            JSONObject data = new JSONObject();
            data.put("name", fileName);
            data.put("size", fileSize);

            object.put("data", data);
            object.put("count", count.getAndIncrement());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return object.toString();
    }

    /**
     * 发送进度
     *
     * @param fileName 文件名称
     * @param progress 文件进度
     * @param speed    发送速率
     * @param timeLeft 预估剩余时间
     * @return
     */
    public static String buildUploadProgressObject(String fileName, int progress, String speed, String timeLeft) {
        JSONObject object = new JSONObject();

        try {
            // Progress reports take speed and timeLeft as ready-made strings, progress as an int,
            // and carry no count.
            object.put("msgType", 2);

            JSONObject data = new JSONObject();
            data.put("name", fileName);
            data.put("progress", progress);
            data.put("speed", speed);
            data.put("timeLeft", timeLeft);

            object.put("data", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return object.toString();
    }

    /**
     * 通用事件消息
     * {"msgType":3,"data":{"type":1,"id":2},"count":21}
     *
     * @param msgType 消息类型
     * @param type    事件类型
     * @param id      目标Id
     * @return
     */
    public static String buildMessageObject(int msgType, int type, int id) {
        JSONObject object = new JSONObject();

        try {
            // msgType comes from the caller; data always holds type and id, and count is appended
            // last.
            object.put("msgType", msgType);

            JSONObject data = new JSONObject();
            data.put("type", type);
            data.put("id", id);

            object.put("data", data);

            object.put("count", count.getAndIncrement());

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return object.toString();
    }

    /**
     * 通用事件消息(带场景Id)
     * {"msgType":3,"data":{"type":1,"id":2},"sceneId":1,"count":21}
     *
     * @param msgType 消息类型
     * @param type    事件类型
     * @param id      目标Id
     * @param sceneId 场景Id
     * @return
     */
    public static String buildMessageObject(int msgType, int type, int id, int sceneId) {
        JSONObject object = new JSONObject();

        try {
            object.put("msgType", msgType);

            JSONObject data = new JSONObject();
            data.put("type", type);
            data.put("id", id);

            object.put("data", data);
            // The only difference from the three-argument overload is a top-level sceneId key
            // placed between data and count.
            object.put("sceneId", sceneId);
            object.put("count", count.getAndIncrement());

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return object.toString();
    }

    /**
     * 热点事件消息(msgType 3)
     *
     * @param type    热点事件类型
     * @param id      热点Id
     * @param sceneId 场景Id
     * @return
     */
    public static String buildHotpotMessageObject(int type, int id, int sceneId) {

        // Hotspot events use msgType 3. type goes straight into data.type, e.g. TYPE_HOTPOT_CLOSE
        // yields data.type 4.
        return buildMessageObject(3, type, id, sceneId);
    }

    /**
     * 热点事件消息(msgType 3)
     *
     * @param type    热点事件类型
     * @param id      热点Id
     * @return
     */
    public static String buildHotpotMessageObject(int type, int id) {

        // Same as the overload above but without a sceneId key in the result.
        return buildMessageObject(3, type, id);
    }

    /**
     * 模型旋转消息(msgType 19)
     *
     * @param rotateX 旋转角度X
     * @param rotateY 旋转角度Y
     * @return
     */
    public static String buildModelRotateObject(float rotateX, float rotateY) {
        JSONObject object = new JSONObject();

        try {
            object.put("msgType", 19);

            JSONObject data = new JSONObject();
            // data.type is fixed to TYPE_MODEL_ROTATE (1), and the two angles follow as separate
            // keys.
            data.put("type", MessageHelper.TYPE_MODEL_ROTATE);
            data.put("rotateX", rotateX);
            data.put("rotateY", rotateY);

            object.put("data", data);
            object.put("count", count.getAndIncrement());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return object.toString();
    }

    /**
     * {"msgType":25,"data":{"type":热点type,"id":热点Id,"param":"触发的值"},"count":21}
     * 热点事件触发
     *
     * @param hotspotId         热点Id
     * @param hotspotType       热点type
     * @param hotspotValue      触发的值
     * @return
     */
    public static String buildTriggerMessageObject(int hotspotId, int hotspotType, String hotspotValue) {
        JSONObject object = new JSONObject();

        try {
            object.put("msgType", 25);

            JSONObject data = new JSONObject();
            data.put("type", hotspotType);
            data.put("id", hotspotId);
            // Joining with an empty string turns a null value into the text "null" instead of
            // dropping the key, so data.param is always present as a string.
            data.put("param", "" + hotspotValue);

            object.put("data", data);
            object.put("count", count.getAndIncrement());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return object.toString();
    }

    /**
     * {"msgType":20, "data":{"type":3}, "count":3}
     * 设备操作 type 1：关机 2：重启 3：静音 4：播放声音
     *
     * @param type
     * @return
     */
    public static String buildDeviceOperationObject(int type) {
        JSONObject object = new JSONObject();

        try {
            object.put("msgType", 20);

            JSONObject data = new JSONObject();
            // type is not range-checked; the four wrappers below pass the device constants 1 to 4.
            data.put("type", type);

            object.put("data", data);
            object.put("count", count.getAndIncrement());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return object.toString();
    }

    /**
     * 关机消息
     * @return
     */
    public static String buildDeviceShutdownObject() {
        // Yields msgType 20 with data.type 1; the next three wrappers differ only in that type.
        return buildDeviceOperationObject(TYPE_DEVICE_SHUTDOWN);
    }

    /**
     * 重启消息
     * @return
     */
    public static String buildDeviceRebootObject() {
        return buildDeviceOperationObject(TYPE_DEVICE_REBOOT);
    }

    /**
     * 静音消息
     * @return
     */
    public static String buildDeviceMuteObject() {
        return buildDeviceOperationObject(TYPE_DEVICE_MUTE);
    }

    /**
     * 播放声音
     * @return
     */
    public static String buildDevicePlaySoundObject() {
        return buildDeviceOperationObject(TYPE_DEVICE_PLAY_SOUND);
    }

    /**
     * {"msgType":msgType, "data":{"type":1,"id":2,"index":0}, "count":3}
     *
     * @param msgType 消息类型
     * @param type    类型
     * @param id      热点Id
     * @param index   写入data.index的序号
     * @return
     */
    public static String buildImageListMessageObject(int msgType, int type, int id, int index) {
        JSONObject object = new JSONObject();

        try {
            object.put("msgType", msgType);

            JSONObject data = new JSONObject();
            data.put("type", type);
            data.put("id", id);
            // msgType, type, id and index all come from the caller; this builder fixes only the
            // data layout and appends a count.
            data.put("index", index);

            object.put("data", data);
            object.put("count", count.getAndIncrement());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return object.toString();
    }

    /**
     * {"msgType":12,"data":{"angle":3},"count":21}
     *
     * @param angle 陀螺仪角度
     * @return
     */
    public static String buildResetAngleMessageObject(int angle) {
        JSONObject object = new JSONObject();

        try {
            object.put("msgType", 12);

            JSONObject data = new JSONObject();
            data.put("angle", angle);

            object.put("data", data);
            // Carries a count, unlike the msgType 10 angle message built from the same data.
            object.put("count", count.getAndIncrement());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object.toString();
    }

    /**
     * {"msgType":23,"data":{"type":1,"progress":10},"count":21}
     * @param type 1:开始 2:暂停 3:拖动
     * @param progress 进度，-1时不发送
     * @return
     */
    public static String buildSceneVideoObject(int type, int progress) {
        JSONObject object = new JSONObject();

        try {
            object.put("msgType", 23);

            JSONObject data = new JSONObject();
            data.put("type", type);

            // -1 means "no progress": start and pause pass it so data holds only type, e.g.
            // {"msgType":23,"data":{"type":2},"count":n}. A seek called with -1 would also drop
            // the key, while any other value, negatives included, is sent.
            if (progress != -1) {
                data.put("progress", progress);
            }

            object.put("data", data);
            object.put("count", count.getAndIncrement());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return object.toString();
    }

    /**
     * 开始
     * @return
     */
    public static String buildSceneVideoStartObject() {
        // Start and pause reuse the scene constants 1 and 2 as data.type.
        return buildSceneVideoObject(TYPE_SCENE_VIDEO_START, -1);
    }

    /**
     * 暂停
     * @return
     */
    public static String buildSceneVideoPauseObject() {
        return buildSceneVideoObject(TYPE_SCENE_VIDEO_PAUSE, -1);
    }

    /**
     * 拖动进度条
     * @return
     */
    public static String buildSceneVideoSeekObject(int progress) {
        // Seek is the only scene-video wrapper that forwards a progress value, under type 3.
        return buildSceneVideoObject(TYPE_SCENE_VIDEO_SEEK, progress);
    }

    /**
     * {"msgType":27, "data": {"name":"065e8598ab8e8e0e42828d491895e8a6", "sceneId":2}, "count":21}
     *
     * @param name 名称
     * @param sceneId 场景Id
     * @return
     */
    public static String buildSyncInfoMessageObject(String name, int sceneId) {
        JSONObject object = new JSONObject();
        try {
            object.put("msgType", 27);

            JSONObject data = new JSONObject();
            // Both name and sceneId go inside data here, whereas the hotspot builder puts sceneId
            // at the top level.
            data.put("name", name);
            data.put("sceneId", sceneId);

            object.put("data", data);
            object.put("count", count.getAndIncrement());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return object.toString();
    }
}
