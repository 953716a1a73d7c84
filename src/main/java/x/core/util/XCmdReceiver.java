/*
 * Receives broadcast commands and routes them to whichever single target the chosen constructor
 * set. With a renderer, commands toggle logging, performance and SD flags, set the gaze distance,
 * or start and stop SD. With a listener, commands forward a reset request or an SRE_CMD string.
 * Each intent names its key in CMD_KEY and carries its value as an int, float or string extra.
 */
package x.core.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import x.core.XBaseStereoRenderer;

/**
 * 系统相关的请求
 */
public class XCmdReceiver extends BroadcastReceiver {

    public interface OnRevSysRenderCmd {
        void onRevCmd(String cmd);
    }

    public XBaseStereoRenderer mRender;
    public OnRevSysRenderCmd mCmdListener = null;

    /**
     * 内部使用
     */
    public XCmdReceiver(XBaseStereoRenderer render) {
        this.mRender = render;
    }

    /**
     * 外部接收cmd
     */
    public XCmdReceiver(OnRevSysRenderCmd cmdListener) {
        mCmdListener = cmdListener;
    }

    @Override
    public void onReceive(Context context, Intent data) {

        // The reset action is checked before any key parsing and reaches only a listener. A
        // renderer-mode receiver returns here without acting.
        if ("com.brisato.vr.sdk.action.reset".equals(data.getAction())) {
            if (mCmdListener != null) {
                mCmdListener.onRevCmd("reset_tracker");
            }

            return;
        }
        String key = data.getStringExtra("CMD_KEY");
        if (key == null) {
            return;
        }
        // -255 marks a missing int or float value. An int extra of exactly -255 therefore counts
        // as absent.
        int cmdValue = data.getIntExtra("CMD_VALUE", -255);
        float cmdValueF = -255f;
        if (data.hasExtra("CMD_VALUE_F")) {
            cmdValueF = data.getFloatExtra("CMD_VALUE_F", cmdValueF);
        }
        String mCmdValueStr = "";

        // The string extra is read only when neither an int nor a float value is present. If none
        // of the three is present, the command is logged and dropped.
        if (cmdValue == -255 && !data.hasExtra("CMD_VALUE_F")) {
            //看是否有str
            if (data.hasExtra("CMD_VALUE_STR")) {
                mCmdValueStr = data.getStringExtra("CMD_VALUE_STR");
                if (mCmdValueStr == null) return;
            } else {


                Log.e(XLog.TAG, "Invalid cmd: " + key + " value: " + cmdValue);
                return;
            }


        }


        Log.d(XLog.TAG, "Studio CMD: " + key + " VALUE: " + cmdValue + " VALUE_F" + cmdValueF);

        if (mRender != null) {
            // Flag keys enable only for the value 1. Any other int, including the -255 default
            // when only a float was sent, turns the flag off.
            if (TextUtils.equals(key, "LOG")) {
                // 是否需要LOG
                XLog.getNeedLog().needLogInfo = (cmdValue == 1);
            } else if (TextUtils.equals(key, "LOGE")) {
                // 是否需要LOG
                XLog.getNeedLog().needLogInfo = (cmdValue == 1);
                XLog.getNeedLog().needLogInfoAsError = (cmdValue == 1);
            } else if (TextUtils.equals(key, "PERFORMANCE")) {
                // 是否需要LOG
                XStatUtil.isPerformanceLog = (cmdValue == 1);

            } else if (TextUtils.equals(key, "SD")) {
                XBaseStereoRenderer.isEnableSD = (cmdValue == 1);

            } else if (TextUtils.equals(key, "SD_LOG")) {
                // 是否需要LOG
                XBaseStereoRenderer.isEnableSDLog = (cmdValue == 1);

            } else if (TextUtils.equals(key, "GAZE_MAX_DIS")) {
                // Negative distances are rejected with an error log. This includes the -255
                // default when no float extra was sent.
                if (cmdValueF < 0) {
                    XLog.logErrorInfo("ERROR SET GAZE MAX DISTANCE: " + cmdValueF);
                } else if (mRender != null) {
                    mRender.setGazeMaxDistance(cmdValueF);
                }


            } else if (TextUtils.equals(key, "SD_START")) {
                //启动或停止SD服务
                if (mRender != null) {
                    // The current state is checked first, so repeated commands never start or stop
                    // SD twice.
                    if (cmdValue == 1) {
                        if (!mRender.isStartSD()) mRender.startSD();
                    } else if (mRender.isStartSD()) mRender.stopSD();
                }
            }

        } else if (mCmdListener != null) {
            //返回字符串
            if (TextUtils.equals(key, "SRE_CMD")) {

                // If the intent carried an int or float value, this forwards the empty string.
                mCmdListener.onRevCmd(mCmdValueStr);
            }

        }

    }
}
