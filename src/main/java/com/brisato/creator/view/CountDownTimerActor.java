/*
 * Shows a trigger icon, static or animated, and, when the data enables it, a label beside it that
 * counts the configured seconds down once per second and notifies a listener when zero is reached.
 * The constructor copies settings from TimerTriggerData, builds the icon and the label, and
 * registers the actor as its own state listener. Counting only runs once needCountDown is set.
 * Showing the actor starts or resumes an Rx interval, and dismissing it cancels the subscription,
 * while count and isFinished carry progress across those pauses. triggerTimer restarts from the
 * full duration, and setNeedCountDown finishes at once when the duration is zero.
 */
package com.brisato.creator.view;

import android.util.Log;

import com.brisato.creator.data.BaseData;
import com.brisato.creator.data.HotPotData;
import com.brisato.creator.data.TimerTriggerData;
import com.brisato.creator.listener.KtxLoadListener;
import com.brisato.creator.scene.CreatorAllBaseScene;
import com.brisato.creator.utils.ActorUtils;
import com.brisato.creator.utils.FileLoader;
import com.brisato.creator.utils.ImageLoaderUtils;
import com.brisato.creator.utils.Utils;

import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

import x.core.listener.IXActorStateListener;
import x.core.ui.XActor;
import x.core.ui.XActorGroup;
import x.core.ui.XBaseScene;
import x.core.ui.XImage;
import x.core.ui.XLabel;
import x.core.ui.animation.XAnimGIFImage;

public class CountDownTimerActor extends XActorGroup implements IXActorStateListener {
    public static final String TAG = "CountDownTimerActor";

    public XBaseScene scene;
    public TimerTriggerData triggerData;
    public Subscription subscription;
    public XLabel timerLabel;
    /**
     * Full countdown duration in seconds; with zero the interval is never started.
     */
    public long seconds;
    /**
     * When false no label is built, but the interval still runs and the finish listener still
     * fires.
     */
    public boolean isEnable;
    /**
     * Side of the icon that holds the label: 0 top, 1 bottom, 2 left, 3 right; any other value
     * leaves the label centred on the icon.
     */
    public int position;
    /**
     * Set when the remaining time reaches zero; it stops onActorShow from restarting the interval
     * until triggerTimer clears it.
     */
    public boolean isFinished;
    /**
     * Ticks counted so far; kept across dismiss and show so a paused countdown resumes where it
     * stopped, and reset only by triggerTimer.
     */
    public long count;
    public float alpha = 1.0f; //默认不设置透明度
    public float iconWidth;
    public float iconHeight;
    public float textBgHeight;
    /**
     * Gate checked by onActorShow; set by setNeedCountDown or triggerTimer.
     */
    public boolean needCountDown;

    public OnCountDownFinishListener onCountDownFinishListener;

    public CountDownTimerActor(XBaseScene scene, TimerTriggerData triggerData) {
        this.scene = scene;
        this.triggerData = triggerData;
        alpha = triggerData.getAlpha();
        seconds = triggerData.getSeconds();
        isEnable = triggerData.isEnable();
        position = triggerData.getPosition();
        iconWidth = triggerData.getIconWidth();
        iconHeight = triggerData.getIconHeight();
        if (isEnable) {
            textBgHeight = iconHeight * 0.72f;
        }
        setSize(iconWidth, iconHeight);
        initIcon();
        if (isEnable) {
            initTimerLabel();
        }
        setStateListener(this);
    }

    /**
     * Clears the field only after unsubscribing a live subscription, so the interval stops and the
     * next startTimer begins a fresh one; does nothing when no timer is running.
     */
    private void cancel() {
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
            subscription = null;
        }
    }

    private void initIcon() {
        final boolean isGif = triggerData.isGif();
        boolean isAnimatedWebp = triggerData.isAnimatedWebp();
        boolean isHasFilePos = triggerData.isHasFilePos();
        HotPotData.FilePosInfo publicGifPositionInfo = triggerData.getFilePosInfo();
        // Animated GIF and WebP icons are built at once. When the data carries a file position,
        // the image is read from FileLoader's shared file at that offset and size rather than from
        // the icon's own path.
        if (isGif || isAnimatedWebp) {
            XAnimGIFImage gifImage = null;
            if (isHasFilePos)
                gifImage = ActorUtils.getGIFImage(FileLoader.getInstance().getFileName(), iconWidth, iconHeight);
            else
                gifImage = ActorUtils.getGIFImage(triggerData.getIconPath(), iconWidth, iconHeight);
            gifImage.setAlpha(alpha);
            if (isHasFilePos && null != publicGifPositionInfo) {
                gifImage.setGifDataOffset(publicGifPositionInfo.getPosition());
                gifImage.setGifDataSize(publicGifPositionInfo.getSize());
            }
            if (isAnimatedWebp) gifImage.setAnimatedWebp(true);
            addChild(gifImage, new LayoutParam(0f, 0f, 0f));
        } else {
            BaseData.FilePositionInfo filePositionInfo = null;
            // Static icons load asynchronously and the XImage is added only when onLoadComplete
            // delivers the loaded path. Position info is passed only when the data has one that is
            // not the default instance, compared by reference; otherwise null goes in and the icon
            // path is used.
            if (isHasFilePos && HotPotData.FilePosInfo.getDefaultInstance() != publicGifPositionInfo)
                filePositionInfo = new BaseData.FilePositionInfo(publicGifPositionInfo.getPosition(), publicGifPositionInfo.getSize());
            ImageLoaderUtils.loadImage(scene, filePositionInfo, triggerData.getIconPath(), triggerData.getIconPath(),
                    new KtxLoadListener() {
                        @Override
                        public void onLoadComplete(String s) {
                            XImage triggerImage = new XImage(s);
                            triggerImage.setAlpha(alpha);
                            triggerImage.setSize(iconWidth, iconHeight);
                            addChild(triggerImage, new LayoutParam(0f, 0f, 0f));
                        }
                    });
        }

    }

    /**
     * Label width is the measured text width divided by 50 and scaled by the scene factor, and the
     * height keeps the text's width-to-height ratio. The scene must be a CreatorAllBaseScene or
     * the cast throws ClassCastException.
     */
    private void initTimerLabel() {
        final String timeStr = secondsToString(seconds);
        int[] bgSize = Utils.getTextSize(triggerData.getFontSize(), timeStr);
        Log.d(TAG, "bgSize = " + Arrays.toString(bgSize));
        float widthHeightArg = bgSize[0] * 1.0f / bgSize[1];
        float factor = ((CreatorAllBaseScene) scene).getActorFactor();
        float width = bgSize[0] / 50.0f * factor;
        float height = width / widthHeightArg;
        float positionX = 0f;
        float positionY = 0f;
        // The label sits just outside the icon edge: half the icon plus half the label from the
        // centre, plus a gap of 0.15 × factor vertically or 0.5 × factor horizontally.
        switch (position) {
            case 0: // top
                positionX = 0;
                positionY = (iconHeight + height) / 2 + factor * 0.15f;
                break;
            case 1: // bottom
                positionX = 0;
                positionY = -(iconHeight + height) / 2 - factor * 0.15f;
                break;
            case 2: // left
                positionX = -(iconWidth + width) / 2 - factor * 0.5f;
                positionY = 0;
                break;
            case 3: // right
                positionX = (iconWidth + width) / 2 + factor * 0.5f;
                positionY = 0;
                break;
        }
        timerLabel = new XLabel(timeStr);
        timerLabel.setSize(width, height);
        timerLabel.setAlignment(XLabel.XAlign.Center);
        timerLabel.setTextColor(triggerData.getColor());
        timerLabel.setArrangementMode(XLabel.XArrangementMode.SingleRowNotMove);
        timerLabel.setAlpha(alpha);
        addChild(timerLabel, new LayoutParam(positionX, positionY, 0, 8));
    }


    /**
     * Pads each part to two digits, and hours do not wrap: 3725 gives 3725 % 60 = 5, 3725 / 60 %
     * 60 = 2 and 3725 / 3600 = 1, so "01:02:05", while 360000 gives "100:00:00".
     */
    private String secondsToString(long seconds) {
        DecimalFormat df = new DecimalFormat("00");
        String second = df.format(seconds % 60);
        String minute = df.format(seconds / 60 % 60);
        String hour = df.format(seconds / 60 / 60);
        return hour + ":" + minute + ":" + second;
    }

    /**
     * Replaces any running interval with one that ticks first after one second and then every
     * second, delivered on the Android main thread so the label update and the listener run there.
     */
    private void startTimer() {
        cancel();
        subscription = Observable.interval(1, 1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Long>() {
                    @Override
                    public void onCompleted() {
                        Log.d(TAG, "onCompleted");
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(Long aLong) {
                        Log.d(TAG, "onNext: " + aLong);
                        Log.d(TAG, "isEnable = " + isEnable + ", isFinished = " + isFinished + ", count = " + count);
                        // Remaining time comes from count, not from the interval value, so it
                        // resumes correctly after a pause. With seconds = 3 the ticks leave 2, 1
                        // and then 0, and the last tick shows 00:00:00, fires onFinish and stops
                        // the interval.
                        count++;
                        long remainSeconds = seconds - count;
                        if (remainSeconds >= 0) {
                            if (isEnable) {
                                String temp = secondsToString(remainSeconds);
                                if (timerLabel != null) {
                                    timerLabel.setTextContent(temp);
                                }
                            }
                            if (remainSeconds == 0) {
                                if (onCountDownFinishListener!=null)
                                    onCountDownFinishListener.onFinish();
                                cancel();
                                isFinished = true;
                            }
                        } else {
                            // Reached only when count was already at or past seconds; the interval
                            // is simply stopped.
                            cancel();
                        }
                    }
                });
    }

    @Override
    public void onActorCreate(XActor xActor) {
        Log.d(TAG, "onActorCreate");
    }

    @Override
    public void onActorDestroy(XActor xActor) {
        Log.d(TAG, "onActorDestroy");
    }

    @Override
    public void onActorDismiss(XActor xActor) {
        Log.d(TAG, "onActorDismiss");
        // Pauses counting; count is kept so the next show resumes from it.
        cancel();
    }

    @Override
    public void onActorShow(XActor xActor) {
        Log.d(TAG, "onActorShow");
        // Resumes from the stored count, and only when there is a duration, counting was requested
        // and it has not already finished.
        if (seconds > 0 && needCountDown && !isFinished)
            startTimer();
    }

    /**
     * A zero duration finishes right here without any timer; a positive one is not started here
     * but on the next onActorShow.
     */
    public void setNeedCountDown(boolean needCountDown) {
        this.needCountDown = needCountDown;
        if (needCountDown && seconds == 0){
            if (onCountDownFinishListener!=null)
                onCountDownFinishListener.onFinish();
            isFinished = true;
        }
    }

    public void setOnCountDownFinishListener(OnCountDownFinishListener onCountDownFinishListener) {
        this.onCountDownFinishListener = onCountDownFinishListener;
    }

    public interface OnCountDownFinishListener {
        void onFinish();
    }

    /**
     * Restarts from the full duration even when finished or running: clears progress, resets the
     * label text and starts the interval if seconds is positive. With zero seconds onFinish is not
     * called here.
     */
    public void triggerTimer() {
        needCountDown = true;
        cancel();
        count = 0;
        isFinished = false;
        final String timeStr = secondsToString(seconds);
        if (timerLabel != null) {
            timerLabel.setTextContent(timeStr);
        }
        if (seconds > 0) startTimer();
    }

    @Override
    public void setSize(float width, float height) {
        super.setSize(width, height);
    }
}
