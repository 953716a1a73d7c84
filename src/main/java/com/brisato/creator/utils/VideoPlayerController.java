/*
 * Links a video player screen to its navigation view. It mirrors playback state and elapsed time
 * onto the play/pause image, the progress bar and the time labels, and it drives system brightness
 * and music-stream volume from bar drags or step buttons. Volume is also tracked as a step index
 * in volumeIndex: getVolume rereads it from the stream, volumeUp and volumeDown move it one notch,
 * and onVoiceBarChange sets it directly. Most UI writes are skipped until the navigation view
 * reports that its views are initialized.
 */
package com.brisato.creator.utils;

import android.content.Context;
import android.media.AudioManager;
import android.provider.Settings;

import app.text.StringUtil;

import com.brisato.creator.scene.CreatorBaseScene;
import com.brisato.creator.view.NavigationView;

public class VideoPlayerController {
    /**
     * Obtained from the scene's system service in the constructor; every volume read and write
     * here goes through STREAM_MUSIC.
     */
    public final AudioManager audioManager;

    public CreatorBaseScene mScene;

    public NavigationView mNavigationView;

    /**
     * volumeUp and volumeDown keep this between 0 and 6. setStreamVolume turns it into a stream
     * level, and the voice bar shows it as volumeIndex / 6.
     */
    public int volumeIndex; // 当前音量的序号


    public VideoPlayerController(CreatorBaseScene scene, NavigationView navigationView) {
        mScene = scene;
        mNavigationView = navigationView;
        audioManager = (AudioManager) scene.getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * 初始化音量档位下标
     */
    private void initVolumeIndex() {
        int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        StringUtil.logIntMessage("currentVolume = ", currentVolume, "TAG");
        // Buckets the stream level into the steps that setStreamVolume writes: 1-3 give 1, 4-6
        // give 2 and 7-9 give 3. Above 9 it uses integer halving, so 10 or 11 give 4, 12 or 13
        // give 5, and 14 or 15 give 6.
        if (currentVolume == 0) {
            // 静音区间
            volumeIndex = 0;
        } else if (currentVolume <= 9) {
            // 低音量区间
            volumeIndex = (currentVolume - 1) / 3 + 1;
        } else {
            // 高音量区间
            volumeIndex = currentVolume / 2 - 1;
        }
    }

    /**
     * 播放完毕
     */
    public void complete() {
        pause();
    }

    /**
     * 获取当前亮度的进度
     *
     * @return 0～1.0
     */
    public float getBrightIndex() {
        // Stays 0 when the brightness setting can't be read, so the caller gets an empty bar
        // instead of an exception.
        float nowBright = 0.0f;
        try {
            int screenBrightness = android.provider.Settings.System.getInt(mScene.getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS);
            // Scales the 0-255 setting into 0-1; for example, 128 becomes about 0.502.
            nowBright = screenBrightness / 255.0f;
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }

        return nowBright;
    }

    /**
     * 获取当前音量的进度
     *
     * @return 0～1.0
     */
    public float getVolume() {
        // Reread from the stream on every call, so volume changes made elsewhere are picked up
        // before volumeUp or volumeDown step from volumeIndex.
        initVolumeIndex();

        // For example, a stream level of 11 gives index 4, so this returns about 0.667.
        float nowVolume = volumeIndex / 6.0f;

        return nowVolume;
    }

    /**
     * 返回当前是否暂停状态
     *
     * @return
     */
    public boolean isPaused() {
        boolean isPause = false;
        // Paused is read back from the image name the play/pause view currently shows, so it
        // reflects whatever pause() or start() last set. It is false until the views exist.
        if (mNavigationView.isHasInitView() && mNavigationView.getVideoPlayPauseView() != null &&
                "ic_pause.png".equals(mNavigationView.getVideoPlayPauseView().getImageName())) {
            isPause = true;
        }
        return isPause;
    }

    /**
     * 亮度调节栏改变自动协同亮度值
     *
     * @param progress 进度（0 ～ 1.0）
     */
    public void onBrightBarChange(float progress) {
        setScreenBrightness(progress);
    }

    /**
     * 音量调节栏改变自动协同音量
     *
     * @param progress 进度（0 ～ 1.0）
     */
    public void onVoiceBarChange(float progress) {
        // 更新音量档次下标
        volumeIndex = (int) Math.ceil(6 * progress);
        // 设置音量
        setVolume(progress);
    }

    /**
     * 暂停时更新为暂停图标
     */
    public void pause() {
        // Guarded because the navigation views may not be built yet; complete() reuses this, so a
        // finished video shows the same image as a paused one.
        if (mNavigationView.isHasInitView()) {
            mNavigationView.getVideoPlayPauseView().setImageName("ic_pause.png");
        }
    }

    /**
     * 更新播放时间
     */
    public void setProgress(int currentPosition, int duration) {
        if (!mNavigationView.isHasInitView()) {
            return;
        }

        // Rejects negative positions and a zero duration before dividing; a position past the end
        // gives a scale above 1 and is dropped just below.
        if (currentPosition < 0 || duration <= 0) {
            return;
        }

        // For example, 30000 of 120000 gives 0.25.
        float playScale = currentPosition * 1.0f / duration ;
        if (playScale > 1.0f) {
            return;
        }else if (playScale < 0.0f) {
            return;
        }

        //  更新进度条
        if (mNavigationView.getVideoProgressBar().isEnabled()) {
            mNavigationView.getVideoProgressBar().setProcess(playScale);
        }

        String playedTime = Utils.millisToString(currentPosition, false);
        String totalTime = Utils.millisToString(duration, false);

        //  更新顶部播放进度
        if (mNavigationView.getPlayedTimeLabel().isEnabled()) {
            mNavigationView.getPlayedTimeLabel().setTextContent(playedTime);
        }

        //  更新顶部总时长
        if (mNavigationView.getTotalTimeLabel().isEnabled()) {
            mNavigationView.getTotalTimeLabel().setTextContent(totalTime);
        }
    }

    /**
     * 播放时更新为播放图标
     */
    public void start() {
        if (mNavigationView.isHasInitView()) {
            mNavigationView.getVideoPlayPauseView().setImageName("ic_play.png");
        }
    }

    /**
     * 音量减小
     */
    public void volumeDown() {
        // Clamped at 0; each step writes the stream and updates the bar through setStreamVolume.
        if (volumeIndex > 0) {
            volumeIndex--;
            setStreamVolume();
        }
    }

    /**
     * 音量放大
     */
    public void volumeUp() {
        // Clamped at 6, the top step, which setStreamVolume maps to level 15.
        if (volumeIndex < 6) {
            volumeIndex++;
            setStreamVolume();
        }
    }

    /**
     * 设置当前亮度的显示并应用
     *
     * @param percent 0~1.0
     */
    private void setScreenBrightness(float percent) {
        // Truncates, so 0.5 gives 127. Any exception from the settings write, such as lacking
        // permission to change system settings, is printed. It also skips the bar update, because
        // that call follows in the same try.
        int bright = (int) (255 * percent);
        try {
            Settings.System.putInt(mScene.getContentResolver(), android.provider.Settings.System.SCREEN_BRIGHTNESS, bright);
            mNavigationView.getBrightProgressbar().setProcess(percent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 根据音量档位下标设置音量
     */
    private void setStreamVolume() {
        // 设置音量
        if (volumeIndex < 4) {
            // (0/3/6/9)
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (volumeIndex - 0) * 3, 0);
        } else {
            // (11/13/15)
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (volumeIndex - 3) * 2 + 9, 0);
        }
        // 更新界面
        if (mNavigationView.isHasInitView()) {
            // Shows the step, not the stream level; for example, index 4 writes level 11 and puts
            // the bar at about 0.667.
            mNavigationView.getVoiceProgressbar().setProcess(volumeIndex / 6.0f);
        }
    }

    /**
     * 设置音量的显示并应用
     *
     * @param percent 0～1.0
     */
    private void setVolume(float percent) {
        // 刷新音量UI进度
        float currentProcess = mNavigationView.getVoiceProgressbar().getProcess();
        // Stream level is 15 times the bar's new progress, truncated.
        // For example, 0.5 gives 7.
        float cv = 15 * percent;
        int destIndex = (int) cv;
        // Writes the linear level directly instead of going through the step mapping. So 0.5
        // writes level 7, while onVoiceBarChange sets volumeIndex to 3, which setStreamVolume
        // would map to 9.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, destIndex, 0);

        // Called without an isHasInitView check, so this path needs the navigation views to exist
        // already.
        mNavigationView.getVoiceProgressbar().setProcess(percent);
    }
}
