/*
 * Holds the state of a progress bar actor: primary and secondary progress, image names for
 * background, foreground, secondary foreground and slider button, optional alpha images and slider
 * size ratios. The state comes from the constructors and setters, or from a JSON description that
 * setInfoFromNative parses in a Runnable handed to XUI.runOnGLThread. Progress, size and image
 * changes are followed by invalidate calls with distinct codes, while secondary progress is pushed
 * to XUI directly. Native handles for the background, bar and front image actors are wrapped as
 * XImage on request. Gaze events pass their progress to the listener and to the slider value.
 */
package x.core.ui;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import x.core.listener.IXProgressBarListener;

public class XProgressBar extends XActor {
    public static final String PROGRESS = "Progress";
    /**
     * Values for precessBarBtnShowType; MARK_VIEW is the default.
     */
    public static final int MARK_VIEW = 1;   //view 标志位
    public static final int MARK_PERCENT = 2;// percent标志位

    /**
     * Secondary progress, kept within 0 to 1.01 by setProcessSecond and read from "SecPercent" in
     * setInfoFromNative.
     */
    public float processSecond = 0;   // 二级缓存进度
    public boolean setIsAlwaysShowBarButton = false;
    public String frontSecondImage = "";   // 二级缓存图片
    /**
     * Primary progress; setProcess accepts 0 up to 1.01 inclusive and throws outside that range.
     */
    public float process = .0f;
    public String backImage;
    public String frontImage, barName = "";  //最后个参数为进度按钮图片;
    /**
     * Slider button position, written by setCurrentProcessButtonProcess and by gaze events, with
     * the same 0 to 1.01 range.
     */
    public float btnProcessValue = .0f;
    public boolean isAimProcessBtn = false;
    /**
     * Slider size ratios. setBarSizeRatio ignores non-positive pairs, setBarXRatio and
     * setBarYRatio store any value, and a JSON "SliderSize" array overwrites both.
     */
    public float barXRatio = .15f;
    public float barYRatio = 3f;
    public int precessBarBtnShowType = MARK_VIEW;
    public boolean isBarTranslateTo = true;
    /**
     * Gap between the bar and its background; setPregressWithBgSpace only accepts values above
     * zero.
     */
    public float pregressWithBgSpace = 0.001f;// 进度条与背景的间隔距离
    public boolean isBarBtnDefaultEnabled;// 是否可见
    /**
     * Becomes true once any of the three alpha image setters runs; no method here resets it to
     * false.
     */
    public boolean isEnableMixAlpha = false;
    public String frontImageNameAlpha = "";
    public String backImageNameAlpha = "";
    public String barImageNameAlpha = "";
    public IXProgressBarListener progressBarListener;

    public XProgressBar(long nativeActorPointer) {
        super(nativeActorPointer);
    }

    public XProgressBar(float process, String back, String fore) {
        this.process = process;
        backImage = back;
        frontImage = fore;
        // The three- and four-argument constructors use render order 8, the five-argument one uses
        // 100.
        setRenderOrder(8);
    }

    public XProgressBar(float process, String back, String fore, String fore_two, String bar) {
        this.process = process;
        backImage = back;
        frontImage = fore;
        this.barName = bar;
        frontSecondImage = fore_two;
        setRenderOrder(100);
    }

    /**
     * @param process
     * @param back
     * @param fore
     * @param bar     最后个参数为进度按钮图片
     */
    public XProgressBar(float process, String back, String fore, String bar) {
        this.process = process;
        backImage = back;
        frontImage = fore;
        this.barName = bar;
        setRenderOrder(8);
    }

    /**
     * 获取背应的alpha图
     */
    public String getBackAlphaImageName() {
        return backImageNameAlpha;
    }

    public String getBackImage() {
        return backImage;
    }

    /**
     * A native handle of 0 means there is no background image actor, so null is returned;
     * otherwise each call wraps the handle in a new XImage.
     */
    public XImage getBackImageActor() {
        long natvieImageActor = getNativeBackImageActor(getJniPointer());
        if (natvieImageActor != 0) {
            return new XImage(natvieImageActor);
        } else {
            return null;
        }
    }

    public String getBarAlphaImageName() {
        return barImageNameAlpha;
    }

    public XImage getBarImageActor() {
        // Same 0-means-null rule as getBackImageActor, for the slider button image.
        long natvieImageActor = getNativeBarImageActor(getJniPointer());
        if (natvieImageActor != 0) {
            return new XImage(natvieImageActor);
        } else {
            return null;
        }
    }

    public String getBarName() {
        return barName;
    }

    public float getBarXRatio() {
        return barXRatio;
    }

    public float getBarYRatio() {
        return barYRatio;
    }

    /**
     * XUI is asked about this bar first, and btnProcessValue is returned as it stands after that
     * call.
     */
    public float getCurrentProcessButtonProcess() {
        XUI.getInstance().getIsAimmingProcessButton(this);
        return btnProcessValue;
    }

    /**
     * 获取前景的alpha图
     */
    public String getFrontAlphaImageName() {
        return frontImageNameAlpha;
    }

    public String getFrontImage() {
        return frontImage;
    }

    public XImage getFrontImageActor() {
        long natvieImageActor = getNativeFrontImageActor(getJniPointer());
        if (natvieImageActor != 0) {
            return new XImage(natvieImageActor);
        } else {
            return null;
        }

    }

    /**
     * Same order as getCurrentProcessButtonProcess: the XUI call comes first, then isAimProcessBtn
     * is returned.
     */
    public boolean getIsAimmingProcessButton() {
        XUI.getInstance().getIsAimmingProcessButton(this);
        return isAimProcessBtn;
    }

    public int getPrecessBarBtnShowType() {
        return precessBarBtnShowType;
    }

    public float getPregressWithBgSpace() {
        return pregressWithBgSpace;
    }

    public float getProcess() {
        return process;
    }

    public float getProcessSecond() {
        return processSecond;
    }

    public IXProgressBarListener getProgressBarListener() {
        return progressBarListener;
    }

    @Override
    public void handleGazeEventParam(float progress) {
        super.handleGazeEventParam(progress);
        // Any negative progress is mapped to -1 and dropped before the listener runs, so listeners
        // only see values of 0 or more.
        progress = (progress >= 0.0 ? progress : -1);
        if (progress < 0) {
            return;
        }
        if (progressBarListener != null) {
            progressBarListener.onProgress(this, progress);
        }
        // The range check in setCurrentProcessButtonProcess still applies here, so a value above
        // 1.01 throws after the listener has already been notified.
        if (progress >= 0) {
            // 这里设置btn立刻更新进度
            setCurrentProcessButtonProcess(progress);
        }
    }

    @Override
    public int getUIType() {
        return 12;
    }

    public boolean isBarBtnDefaultEnabled() {
        return isBarBtnDefaultEnabled;
    }

    public boolean isBarTranslateTo() {
        return isBarTranslateTo;
    }

    public static native long getNativeBackImageActor(long jniPointer);

    public static native long getNativeBarImageActor(long jniPointer);

    public static native long getNativeFrontImageActor(long jniPointer);

    public boolean isEnableMixAlpha() {
        return isEnableMixAlpha;
    }

    /**
     * Requests the same invalidate code that setProcess uses after a stored change.
     */
    public void refreshProcessPosition() {
        invalidate(100);
    }

    /**
     * Each alpha setter also switches on isEnableMixAlpha.
     */
    public void setBackAlphaImageName(String name) {
        backImageNameAlpha = name;
        isEnableMixAlpha = true;
    }

    public void setBackImage(String back) {
        backImage = back;
    }

    public void setBarAlphaImageName(String name) {
        barImageNameAlpha = name;
        isEnableMixAlpha = true;
    }

    public void setBarBtnDefaultEnabled(boolean isBarBtnDefaultEnabled) {
        this.isBarBtnDefaultEnabled = isBarBtnDefaultEnabled;
    }

    public void setBarName(String barImage) {
        barName = barImage;
    }

    public void setBarSizeRatio(float xRatio, float yRatio) {
        // Both ratios must be positive; if either one is zero or negative, neither is stored.
        if (xRatio <= 0 || yRatio <= 0) {
            return;
        }
        barXRatio = xRatio;
        barYRatio = yRatio;
    }

    /**
     * 进度球到进度的位置
     */
    public void setBarTranslateTo(boolean isBarTranslateTo) {
        this.isBarTranslateTo = isBarTranslateTo;
    }

    public void setBarXRatio(float barXRatio) {
        this.barXRatio = barXRatio;
    }

    public void setBarYRatio(float barYRatio) {
        this.barYRatio = barYRatio;
    }

    public void setCurrentProcessButtonProcess(float process) {
        // The upper bound is 1.01 rather than 1, so 1.005 is accepted while 1.02 throws; negatives
        // throw too.
        if (process > 1.01 || process < 0) {
            throw new IllegalArgumentException(
                    "Process value range is [0-1], Invalid process value: "
                            + process);
        }
        btnProcessValue = process;
    }

    /**
     * 设置前景的alpha图
     */
    public void setFrontAlphaImageName(String name) {
        frontImageNameAlpha = name;
        isEnableMixAlpha = true;
    }

    public void setFrontImage(String front) {
        frontImage = front;
    }

    @Override
    public void setInfoFromNative(final String info, final int location, final String sdcardpath, boolean scene) {
        super.setInfoFromNative(info, location, sdcardpath, scene);

        // getString, getDouble and getBoolean throw JSONException for a missing key, which ends
        // the parse in the catch. All seven required keys are read before any field is assigned,
        // so if one is missing only the curve config has been applied.
        XUI.getInstance().runOnGLThread(new Runnable() {
            public void run() {
                try {
                    JSONObject scene = new JSONObject(info)
                            .getJSONObject("SceneObject");
                    if (scene != null) {
                        // optBoolean and optDouble do not throw: a missing "CurveEnable" gives
                        // false and a missing "CurveRadius" gives NaN.
                        boolean enableCurve = scene.optBoolean("CurveEnable");
                        float curveR = (float) scene.optDouble("CurveRadius");
                        setCurveConfig(enableCurve, curveR);
                        // 读背景图
                        String backImg = scene.getString("BackImg");
                        // 读前景图
                        String foreImg = scene.getString("ForeImg");
                        // 读进度按钮图
                        String sliderImg = scene.getString("SliderImg");
                        // 读二级缓存图
                        String cacheImg = scene.getString("CacheImg");
                        // 读百分比
                        float percentage = (float) scene.getDouble("Percent");
                        // 二级缓存百分比
                        float percentage2 = (float) scene
                                .getDouble("SecPercent");

                        //读取SliderVisible
                        boolean isEnableBtn = scene.getBoolean("SliderVisible");
                        isBarBtnDefaultEnabled = isEnableBtn;
                        process = percentage;
                        processSecond = percentage2;
                        if (!TextUtils.isEmpty(backImg)) {
                            // Paths containing "Plists" keep only the part after the last slash,
                            // e.g. "Plists/ui/bg.png" becomes "bg.png"; with no slash, or only one
                            // at index 0, the field stays unchanged. Other paths get sdcardpath
                            // prepended when location maps to SDCARD. location indexes
                            // XUI.Location.values(), so an out-of-range value throws
                            // ArrayIndexOutOfBoundsException, which the JSONException catch does
                            // not handle.
                            if (backImg.contains("Plists")) {
                                int fileLoc = backImg.lastIndexOf("/");
                                if (fileLoc > 0) {
                                    backImage = backImg.substring(fileLoc + 1);
                                }

                            } else {
                                backImage = XUI.Location.values()[location] == XUI.Location.SDCARD ? sdcardpath
                                        + backImg
                                        : backImg;
                            }
                        }
                        // Same Plists and SDCARD rules, applied to the foreground image.
                        if (!TextUtils.isEmpty(foreImg)) {
                            if (foreImg.contains("Plists")) {
                                int fileLoc = foreImg.lastIndexOf("/");
                                if (fileLoc > 0) {
                                    frontImage = foreImg.substring(fileLoc + 1);
                                }

                            } else {
                                frontImage = XUI.Location.values()[location] == XUI.Location.SDCARD ? sdcardpath
                                        + foreImg
                                        : foreImg;
                            }
                        }
                        // Same rules again, for the slider button image stored in barName.
                        if (!TextUtils.isEmpty(sliderImg)) {
                            if (sliderImg.contains("Plists")) {
                                int fileLoc = sliderImg.lastIndexOf("/");
                                if (fileLoc > 0) {
                                    barName = sliderImg.substring(fileLoc + 1);
                                }

                            } else {
                                barName = XUI.Location.values()[location] == XUI.Location.SDCARD ? sdcardpath
                                        + sliderImg
                                        : sliderImg;
                            }
                        }
                        // Same rules again; an empty "CacheImg" leaves frontSecondImage unchanged.
                        if (!TextUtils.isEmpty(cacheImg)) {
                            // 二级缓存进度图
                            if (cacheImg.contains("Plists")) {
                                int fileLoc = cacheImg.lastIndexOf("/");
                                if (fileLoc > 0) {
                                    frontSecondImage = cacheImg.substring(fileLoc + 1);
                                }
                            } else {
                                frontSecondImage = XUI.Location.values()[location] == XUI.Location.SDCARD ? sdcardpath
                                        + cacheImg
                                        : cacheImg;
                            }
                        }
                        // A missing "SliderSize" throws here, after progress and image fields are
                        // already updated, so opacity, ID and visibility are then not read.
                        JSONArray barSize = scene.getJSONArray("SliderSize");
                        if (barSize != null) {
                            barXRatio = (float) barSize.getDouble(0);
                            barYRatio = (float) barSize.getDouble(1);
                        }

                        // Opacity is given in percent: 80 becomes alpha 0.8.
                        int opacity = scene.getInt("Opacity");
                        alpha = opacity / 100f;
                        name = scene.getString("ID");
                        boolean visible = scene.getBoolean("Visible");
                        // A false "Visible" disables the actor; true does not re-enable it.
                        if (!visible) {
                            setEnabled(false);
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, scene);
    }

    public void setIsAimmingProcessButton(boolean is) {
        isAimProcessBtn = is;
    }

    public XProgressBar setPrecessBarBtnShowType(int precessBarBtnShowType) {
        this.precessBarBtnShowType = precessBarBtnShowType;
        return this;
    }

    /**
     * 设置进度条和背景的间隔
     *
     * @param spaces 间隔，须大于0
     */
    public void setPregressWithBgSpace(float spaces) {
        // Non-positive values, and a value equal to the current one, are ignored.
        if (spaces > 0 && spaces != pregressWithBgSpace) {
            pregressWithBgSpace = spaces;
        }
    }

    public boolean setProcess(float newvalue) {
        return setProcess(newvalue, true);
    }

    /**
     * Returns true only when the actor is enabled, the value changed and refresh is true. With
     * refresh false the new value is stored, but nothing is invalidated and false is returned. A
     * disabled actor drops the value entirely.
     */
    public boolean setProcess(float newvalue, boolean refresh) {
        if (!isEnabled())
            return false;

        if (newvalue != process) {
            if (newvalue > 1.01 || newvalue < 0) {
                throw new IllegalArgumentException(
                        "Process value range is [0-1], Invalid process value: "
                                + newvalue);
            }
            process = newvalue;
            if (refresh) {
                invalidate(100);
                return true;
            }
        }
        return false;
    }

    /**
     * 设置二级进度
     */
    public boolean setProcessSecond(float newvalue) {
        // There is no refresh flag here: a changed, in-range value is stored and pushed to XUI,
        // and true is returned.
        if (!isEnabled())
            return false;

        if (newvalue != processSecond) {
            if (newvalue > 1.01 || newvalue < 0) {
                throw new IllegalArgumentException(
                        "Process value range is [0-1], Invalid process value: "
                                + newvalue);
            }
            processSecond = newvalue;
            XUI.getInstance().setProcessSecond(this, newvalue);
            return true;
        }

        return false;
    }

    public void setProgressBarListener(IXProgressBarListener progressBarListener) {
        this.progressBarListener = progressBarListener;
    }

    @Override
    public void setSize(float width, float height) {
        setWidth(width);
        setHeight(height);

        // While disabled, the new size is only recorded through hasPendingSize instead of
        // triggering an invalidate.
        if (!isEnabled()) {
            hasPendingSize = true;
        } else {
            invalidate(7);
        }
    }

    public void updateProgressImage(String back, String frontImage,
                                    String barImage) {
        // An empty argument keeps the current image, so (null, null, "btn.png") replaces only
        // barName; when all three are empty, nothing changes.
        if (!isEnabled()) return;
        if (TextUtils.isEmpty(frontImage) && TextUtils.isEmpty(barImage) && TextUtils.isEmpty(back)) {
            return;
        }
        if (TextUtils.equals(frontImage, this.frontImage) && TextUtils.equals(frontImage, backImage) && TextUtils.equals(frontImage, barName)) {
            return;
        }
        this.frontImage = TextUtils.isEmpty(frontImage) ? this.frontImage : frontImage;
        this.backImage = TextUtils.isEmpty(back) ? this.backImage : back;
        this.barName = TextUtils.isEmpty(barImage) ? this.barName : barImage;
        invalidate(101);
    }
}
