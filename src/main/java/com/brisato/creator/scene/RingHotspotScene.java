/*
 * Displays a RingHotspotGroup built from a list of paths on a rounded dark panel, with back,
 * previous and next buttons under it. start or startForResult fill an intent with the paths,
 * playback settings, size and alpha, plus id, objectId and triggerType when a result is wanted.
 * onCreate reads that intent, then initActor builds the panel, the group and the three button
 * images, whose gaze triggers come back to this scene. A manual previous/next stops the group's
 * auto-play timer, and update restarts it once 2000 ms pass after the last press. Global message
 * 102 can close the scene or jump the group to an index, and close may return a matched target id.
 */
package com.brisato.creator.scene;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.KeyEvent;

import com.brisato.creator.data.BaseData;
import com.brisato.creator.data.manager.ConditionManager;
import com.brisato.creator.utils.LogUtil;
import com.brisato.creator.utils.NavCalculateUtils;
import com.brisato.creator.utils.ProductType;
import com.brisato.creator.utils.Utils;
import com.brisato.creator.view.RingHotspotGroup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import x.core.listener.IXActorEventListener;
import x.core.ui.XActor;
import x.core.ui.XBaseScene;
import x.core.ui.XImage;
import x.core.ui.XPanel;
import x.core.util.PicturesUtil;

public class RingHotspotScene extends XBaseScene implements IXActorEventListener {
    public static final String TAG = "RingHotspotScene";

    /**
     * Intent extra keys shared by start, startForResult and onCreate; TARGET_ID is the key of the
     * result extra that close sets.
     */
    public static final String PATH_LIST = "pathList";
    public static final String IS_AUTO_PLAY = "isAutoPlay";
    public static final String PLAY_SPEED = "playSpeed";
    public static final String HAS_FILE_POSITION = "hasFilePos";
    public static final String POSITION_LIST = "positionInfoList";
    public static final String WIDTH = "width";
    public static final String HEIGHT = "height";
    public static final String ALPHA = "alpha";
    public static final String ID = "id";
    public static final String TARGET_ID = "targetId";
    public static final String OBJECT_ID = "objectId";
    public static final String TRIGGER_TYPE = "triggerType";
    public static final int REQUEST_CODE = 1001;
    /**
     * Result code passed to setResult only when close finds a trigger target.
     */
    public static final int RESULT_CODE = 2001;

    public RingHotspotGroup group;
    /**
     * needRestart is set after a manual step during auto-play and cleared by update once the timer
     * has been restarted.
     */
    public boolean isAutoPlay, hasFilePos, needRestart;
    public int playSpeed, id, objectId, triggerType;
    /**
     * Wall-clock time of the last previous/next press, which update measures the 2000 ms delay
     * from.
     */
    public long clickTime;
    /**
     * actorFactor stays 1.0 unless a non-empty path list makes initActor raise it to 1.35; width,
     * height and alpha default to 1.0 when the intent lacks them.
     */
    public float width, height, actorFactor = 1.0f, alpha;
    public List<String> pathList;
    /**
     * onCreate replaces this with the intent's list, which is null if the extra is absent.
     */
    public List<BaseData.FilePositionInfo> positionInfoList = new ArrayList<>();

    @Override
    public void onCreate() {
        Intent intent = getIntent();
        if (intent != null) {
            pathList = intent.getStringArrayListExtra(PATH_LIST);
            isAutoPlay = intent.getBooleanExtra(IS_AUTO_PLAY, false);
            playSpeed = intent.getIntExtra(PLAY_SPEED, 0);
            hasFilePos = intent.getBooleanExtra(HAS_FILE_POSITION, false);
            positionInfoList = intent.getParcelableArrayListExtra(POSITION_LIST);
            width = intent.getFloatExtra(WIDTH, 1.0f);
            height = intent.getFloatExtra(HEIGHT, 1.0f);
            Bundle extras = intent.getExtras();
            // id, objectId and triggerType are read only when present, so a scene launched through
            // start keeps them at 0 and close then simply finishes.
            if (extras != null) {
                if (extras.containsKey(ID)) {
                    id = extras.getInt(ID);
                }
                if (extras.containsKey(OBJECT_ID)) {
                    objectId = extras.getInt(OBJECT_ID);
                }
                if (extras.containsKey(TRIGGER_TYPE)) {
                    triggerType = extras.getInt(TRIGGER_TYPE);
                }
            }
            alpha = intent.getFloatExtra(ALPHA, 1.0f);
        }

        initActor();
    }

    private void initActor() {
        XPanel panel = new XPanel();
        // The background texture is created once under the name mainRingBg and reused whenever it
        // already exists.
        if (!PicturesUtil.isBitmapTextureCreated("mainRingBg")) {//创建圆角纯色背景
            Bitmap bitmap = Utils.getRoundBitmap(1200, 720, Color.parseColor("#14171E"), 10);
            PicturesUtil.createBitmapTexture(bitmap, "mainRingBg");
        }
        panel.setBackGround("mainRingBg");
        panel.setSize(NavCalculateUtils.transformSize(1200), NavCalculateUtils.transformSize(720));
        panel.setCenterPosition(0, NavCalculateUtils.transformCenterY(720, 100), -8.0f);
        addActor(panel);

        // Without a non-empty path list no group is made, so group stays null and the left/right
        // buttons and message 18 do nothing.
        if (pathList != null && pathList.size() > 0) {
            actorFactor = 1.35f;
            group = new RingHotspotGroup(pathList, isAutoPlay, playSpeed,
                    hasFilePos, positionInfoList, alpha);
            group.setScene(this);
            // The requested size is enlarged by 1.35 and then shrunk by checkSize if it exceeds
            // the panel's 1200 by 720 area.
            float[] wh = checkSize(width * actorFactor, height * actorFactor,
                    NavCalculateUtils.transformSize(1200), NavCalculateUtils.transformSize(720));
            group.setSize(wh[0], wh[1]);
            group.setClick(true);
            panel.addLayer(group);
        }

        // The three arrays are parallel by index: 0 is back, 1 left, 2 right; each button sits 108
        // units right of the previous, at x 817, 925 and 1033 before transformation.
        String[] useNames = new String[]{"ic_ring_back_default.png", "ic_ring_left_default.png", "ic_ring_right_default.png"};
        String[] selectNames = new String[]{"ic_ring_back_select.png", "ic_ring_left_select.png", "ic_ring_right_select.png"};
        String[] names = new String[]{"ring_back", "ring_left", "ring_right"};
        for (int i = 0; i < useNames.length; i++) {
            XImage image = new XImage(selectNames[i], useNames[i]);
            image.setName(names[i]);
            image.setSize(NavCalculateUtils.transformSize(70), NavCalculateUtils.transformSize(70));
            image.setCenterPosition(NavCalculateUtils.transformCenterX(70, 817f + 108 * i),
                    NavCalculateUtils.transformCenterY(70, 900), -8.0f);
            // Selection highlighting is turned off on every product other than basic VR.
            if (!ProductType.isBasicVr()) {
                image.setEnableSelection(false);
            }
            // Each button reports its gaze events here, and onGazeTrigger tells them apart by the
            // names set above.
            image.setEventListener(this);
            addActor(image);
        }
    }

    @Override
    public void onAnimation(XActor actor, boolean b) {

    }

    @Override
    public void onGazeEnter(XActor actor) {

    }

    @Override
    public void onGazeExit(XActor actor) {

    }

    @Override
    public boolean onGazeTrigger(XActor actor) {
        // Returns true for all three buttons even when group is null, and false for any other
        // actor.
        String name = actor.getName();
        if ("ring_back".equals(name)) {
            close();
            return true;
        } else if ("ring_left".equals(name)) {
            if (group != null) {
                // In auto-play the timer is stopped and a restart scheduled; each press resets
                // clickTime, so repeated presses keep postponing the restart.
                if (isAutoPlay) {
                    group.clearTimer();
                    clickTime = System.currentTimeMillis();
                    needRestart = true;
                }
                group.previous();
            }
            return true;
        } else if ("ring_right".equals(name)) {
            if (group != null) {
                if (isAutoPlay) {
                    group.clearTimer();
                    clickTime = System.currentTimeMillis();
                    needRestart = true;
                }
                group.next();
            }
            return true;
        }
        return false;
    }

    @Override
    public void onGetGlobalMessage(int what, Bundle bundle) {
        // Only message 102 is handled; its msg string is JSON with msgType and a data object.
        // msgType 3 with data type 4 closes the scene, and msgType 18 moves the group to data
        // index. A missing msgType, data or index, or malformed JSON, throws JSONException, which
        // is only printed.
        if (what == 102) {
            if (bundle != null) {
                String str = bundle.getString("msg");
                Log.d(TAG, "onGetGlobalMessage: " + str);
                try {
                    JSONObject jsonObject = new JSONObject(str);
                    int msgType = jsonObject.getInt("msgType");
                    JSONObject data = jsonObject.getJSONObject("data");
                    int type = data.optInt("type");
                    if (msgType == 3) {
                        if (type == 4) {
                            Log.d(TAG, "finish");
                            close();
                        }
                    } else if (msgType == 18) {
                        int index = data.getInt("index");
                        if (group != null) {
                            Log.d(TAG, "change: " + index);
                            group.change(index);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onDestroy() {

    }

    /**
     * Starts the scene only when context is an XBaseScene, otherwise nothing happens. The lists
     * are cast to ArrayList, so a non-null list of another type throws ClassCastException.
     */
    public static void start(Context context, List<String> pathList, boolean isAutoPlay, int playSpeed,
                             boolean hasFilePos, List<BaseData.FilePositionInfo> positionInfoList,
                             float width, float height, float alpha) {
        LogUtil.d(TAG, "start");
        Intent intent = new Intent(context, RingHotspotScene.class);
        intent.putStringArrayListExtra(PATH_LIST, (ArrayList<String>) pathList);
        intent.putExtra(IS_AUTO_PLAY, isAutoPlay);
        intent.putExtra(PLAY_SPEED, playSpeed);
        intent.putExtra(HAS_FILE_POSITION, hasFilePos);
        intent.putParcelableArrayListExtra(POSITION_LIST, (ArrayList<? extends Parcelable>) positionInfoList);
        intent.putExtra(WIDTH, width);
        intent.putExtra(HEIGHT, height);
        intent.putExtra(ALPHA, alpha);
        if (context instanceof XBaseScene) {
            ((XBaseScene) context).startScene(intent);
        }
    }

    /**
     * Same as start, but also sends id, objectId and triggerType, which close uses to decide on a
     * result, and launches with requestCode.
     */
    public static void startForResult(Context context, int id, List<String> pathList,
                                      boolean isAutoPlay, int playSpeed,
                                      boolean hasFilePos, List<BaseData.FilePositionInfo> positionInfoList,
                                      float width, float height, float alpha, int objectId, int triggerType, int requestCode) {
        LogUtil.d(TAG, "start");
        Intent intent = new Intent(context, RingHotspotScene.class);
        intent.putStringArrayListExtra(PATH_LIST, (ArrayList<String>) pathList);
        intent.putExtra(IS_AUTO_PLAY, isAutoPlay);
        intent.putExtra(PLAY_SPEED, playSpeed);
        intent.putExtra(HAS_FILE_POSITION, hasFilePos);
        intent.putParcelableArrayListExtra(POSITION_LIST, (ArrayList<? extends Parcelable>) positionInfoList);
        intent.putExtra(WIDTH, width);
        intent.putExtra(HEIGHT, height);
        intent.putExtra(ALPHA, alpha);
        intent.putExtra(ID, id);
        intent.putExtra(OBJECT_ID, objectId);
        intent.putExtra(TRIGGER_TYPE, triggerType);
        if (context instanceof XBaseScene) {
            ((XBaseScene) context).startSceneForResult(intent, requestCode);
        }
    }

    private void close() {
        // A result is set only when objectId is positive, triggerType is 1 and ConditionManager
        // returns a target other than -1; every path ends in finish.
        if (objectId > 0 && triggerType == 1) {
            int targetId = ConditionManager.getInstance().isTriggerTargetId(id, objectId);//判断objectId是否是id触发的目标
            if (targetId != -1) {
                Intent intent = new Intent();
                intent.putExtra(TARGET_ID, targetId);
                setResult(RESULT_CODE, intent);
                finish();
            } else {
                finish();
            }
        } else {
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode) {
        // On products other than basic VR, Back is consumed and does nothing; on basic VR it
        // closes the scene and still falls through to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!ProductType.isBasicVr()) {
                return true;
            }
            close();
        }
        return super.onKeyDown(keyCode);
    }

    @Override
    public void update(float delta) {
        super.update(delta);
        // group is non-null here, because needRestart is only ever set inside the group checks of
        // onGazeTrigger.
        if (isRunning() && needRestart) {
            long curTime = System.currentTimeMillis();
            // Example: a press at 10000 ms restarts the timer on the first update at or after
            // 12000 ms; a second press at 11000 ms pushes that to 13000 ms.
            if (curTime - clickTime >= 2000) {
                group.startTimer();
                needRestart = false;
            }
        }
    }

    /**
     * 检测物体尺寸是否超出可用区域，超出时按比例缩小
     *
     * @param w  物体宽
     * @param h  物体高
     * @param ww 可用宽
     * @param wh 可用高
     * @return 缩放后的宽高
     */
    public float[] checkSize(float w, float h, float ww, float wh) {
        // Both sides share one factor, so the aspect ratio is kept, and 0.8 leaves a margin inside
        // the area. Example: 1620 by 810 in a 1200 by 720 area gives min(0.741, 0.889) × 0.8 ≈
        // 0.593, so 960 by 480. Sizes inside the area are returned unchanged.
        float[] size = new float[]{w, h};
        if (w > ww || h > wh) {
            //宽高大于安全区，计算出一个最佳缩放比例
            float defaultFactor = Math.min(ww / w, wh / h) * .8f;
            //缩小对应比例
            size[0] *= defaultFactor;
            size[1] *= defaultFactor;
            Log.w(TAG, "checkSize: w=" + w + " h=" + h + " size=" + Arrays.toString(size));
        } else {
            Log.d(TAG, "good size");
        }
        return size;
    }
}
