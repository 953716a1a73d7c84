/*
 * Drives one video-backed scene inside a CreatorNpuPreviewScene. It reads the current scene's
 * attributes from the scene's hot-spot data manager and sets display sizes and actor factors. It
 * then loads logos, background audio, the live cover and event hot-spots, and posts player
 * creation to the scene. Playback calls go through the IPlayer in mMediaPlayer, but when
 * mScene.type is 1 or 2, pause, resume and stop are routed to the scene's separate audio or video
 * player instead. Scene changes push an EventData onto the application's event stack and start
 * another scene activity by Intent; goBack pops that stack, or ends the whole project when the
 * stack is empty.
 */
package com.brisato.creator.model;

import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;
import android.util.LongSparseArray;
import android.view.View;

import com.brisato.creator.BaseActivity;
import com.brisato.creator.CreatorGlobalApplication;
import com.brisato.creator.data.BaseData;
import com.brisato.creator.data.BaseResponse;
import com.brisato.creator.data.EventData;
import com.brisato.creator.data.HotPotData;
import com.brisato.creator.data.LiveResponseData;
import com.brisato.creator.data.NptData;
import com.brisato.creator.data.NpvHotPotData;
import com.brisato.creator.data.SceneData;
import com.brisato.creator.data.TriggerData;
import com.brisato.creator.data.Vec2;
import com.brisato.creator.data.Vec3;
import com.brisato.creator.data.ZData2D;
import com.brisato.creator.listener.ImageLoadListener;
import com.brisato.creator.listener.KtxLoadListener;
import com.brisato.creator.listener.NewNormalActorListener;
import com.brisato.creator.network.RetrofitHelper;
import com.brisato.creator.player.AndroidMediaPlayer;
import com.brisato.creator.player.ExoPlayer;
import com.brisato.creator.player.IPlayer;
import com.brisato.creator.scene.CreatorAllBaseScene;
import com.brisato.creator.scene.CreatorNptPreviewScene;
import com.brisato.creator.scene.CreatorNpuPreviewScene;
import com.brisato.creator.scene.VideoScene;
import com.brisato.creator.utils.ActorUtils;
import com.brisato.creator.utils.BackgroundAudioManager;
import com.brisato.creator.utils.CalculateUtils;
import com.brisato.creator.utils.Constants;
import com.brisato.creator.utils.CreatorHelper;
import com.brisato.creator.utils.DataUtils;
import com.brisato.creator.utils.FileLoader;
import com.brisato.creator.utils.FileUtils;
import com.brisato.creator.utils.ImageLoaderUtils;
import com.brisato.creator.utils.LogUtil;
import com.brisato.creator.utils.ProductType;
import com.brisato.creator.utils.SceneSwitchEffectController;
import com.brisato.creator.utils.Utils;
import com.brisato.creator.view.EventListDialog;
import com.brisato.creator.view.UnzipDialog;
import com.brisato.interaction.NVRInteractionManager;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import io.reactivex.functions.Consumer;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import ralvaren.udp.core.utils.MessageHelper;

import x.core.listener.IXActorEventListener;
import x.core.listener.IXBitmapTextureCreateSuccessListener;
import x.core.manager.ControlManager;
import x.core.manager.TransitionAnimManagerNative;
import x.core.ui.XActor;
import x.core.ui.XActorGroup;
import x.core.ui.XImage;
import x.core.ui.XPanel;
import x.core.ui.XSkyBox;
import x.core.ui.XSpaceRect;
import x.core.ui.XUI;
import x.core.ui.animation.XAnimGIFImage;
import x.core.ui.animation.XAnimImage;
import x.core.ui.surface.XSurfaceArea;
import x.core.util.PicturesUtil;
import x.core.util.XVec3;

/**
 * Abstract base whose subclasses supply render-mode specific loading (loadNptDataOne,
 * loadNptDataTwo) and event hot-spot layout (onLoadEventHotspot). onLoadSceneSwitchHotPot and
 * setAllGroupDisEnable are empty hooks they may override. Most fields are public because the scene
 * reads and writes them as shared state.
 */
public abstract class BaseVideoSceneModel {

    public static final String TAG = "BaseVideoSceneModel";

    /**
     * The scene this model reads and mutates directly; almost every method works through its
     * public fields, players and actor tree rather than through state of its own.
     */
    public CreatorNpuPreviewScene mScene;

    /**
     * Checked in initLivePanel's texture callback: once true, a late-arriving live cover texture
     * no longer creates a sky box.
     */
    public boolean isLoaded;
    /**
     * Start of the playable range. loadNptData sets it from the scene's cut start time when that
     * is positive; switchScene and goBack overwrite it from scene or event data.
     */
    public long startTime;
    /**
     * End of the playable range. loadNptData divides the cut end time by 1000 when
     * needDividedBy1000, and falls back to the total time / 1000 when the result is not positive.
     */
    public long endTime;
    public XSurfaceArea mVideoArea;
    public XSkyBox skyBox;
    public XImage skyLogo;
    public XImage groundLogo;
    /**
     * Reset to true by reset(); no method in this class clears it.
     */
    public boolean seekComplete = true;
    /**
     * Restored to 2 by reset().
     */
    public int playMode = 2;
    /**
     * Position, in seconds, of the event this scene was re-entered from. onVideoPrepared derives
     * it from the popped event's millisecond position; seeking, reset and onSwitchScene zero it.
     */
    public long eventTriggerTime;
    public boolean isActorVideoPaused;
    /**
     * Filled by loadEvents: maps an event's trigger time to the SceneData targets it can lead to.
     * A later event with the same trigger time replaces the earlier entry.
     */
    public LongSparseArray<List<SceneData>> eventArray = new LongSparseArray<>();
    /**
     * Event names keyed by the same trigger times as eventArray; both maps are filled and cleared
     * together.
     */
    public Map<Long, String> eventTitleArray = new HashMap<>();
    /**
     * Cleared by startView while a restart is pending and set back to true by onVideoPrepared once
     * the player is ready.
     */
    public boolean getSceneId = true;
    /**
     * When true, onVideoPrepared pops the top event and seeks to just before its saved position
     * before starting playback.
     */
    public boolean needSeekTo = false;

    /**
     * Rebuilt by loadEvents with every event's trigger time, including events whose targets match
     * no known scene and so never reach eventArray.
     */
    public List<Long> triggerTimeList = new ArrayList<>();
    /**
     * lastRefreshTime is zeroed by seekTo(float) and reset(); lastRefreshEventTime is zeroed by
     * reset().
     */
    public long clickModelDowntime, lastRefreshEventTime, lastRefreshTime;

    /**
     * Null until the scene creates a player. Every playback method here checks for null and
     * swallows IllegalStateException, so calls made in the wrong player state only log a trace.
     */
    public IPlayer mMediaPlayer;
    /**
     * While true, start() does nothing; only clickRePlay clears it before restarting from the
     * beginning.
     */
    public boolean isVideoCompletion;
    public EventListDialog eventDialog;

    public String sceneName;
    public boolean isShowName;
    public int tempSceneId;
    public UnzipDialog unzipDialog;
    /**
     * Copied from the scene attribute's replay setting in loadNptData.
     */
    public int isReplayVideo;
    /**
     * Set by clickRePlay when the restart goes through rk3399completeStart.
     */
    public boolean isClickRePlay;
    public boolean isSelector;
    public boolean isSliderShown;
    /**
     * First value wins: loadNptData assigns it from the live size, and initLivePanel fills it only
     * while it is still null, from a default, a KTX header or the decoded bitmap.
     */
    public int[] liveCoverSize; //直播封面原始尺寸
    public XPanel livePanel;
    public boolean isLoadError;
    public boolean isLoadEndEvent;
    public XActor videoActor;

    public Map<String, List<XImage>> actorImageMap = new HashMap<>();
    public long clickmodeldowntime = 0;
    /**
     * Bit set built by getAllBackgroundAudioFlag (1 picture, 2 video, 4 picture 2D, 8 video 2D)
     * and tested by hasFlag. Bits are only ORed in, so repeated calls accumulate.
     */
    public int allBackgroundAudioFlag = 0;

    public BaseVideoSceneModel(CreatorNpuPreviewScene scene) {
        this.mScene = scene;
    }

    /**
     * Shows the live scene's cover before the stream plays. In render mode 0 (treated here as 2D)
     * the cover goes on a flat XPanel; otherwise it becomes a sky box. An empty path or one of the
     * two built-in wait images falls back to the bundled live background. Any other file is
     * resolved by its last path segment, either locally or through the data manager, and is then
     * loaded asynchronously as a KTX texture or as a bitmap.
     */
    private void initLivePanel(String path) {
        boolean is2D = mScene.renderMode == 0;
        if (is2D) {
            livePanel = new XPanel();
            // Provisional 16 by 9 size; every branch below resizes the panel to VIDEO_WIDTH by
            // VIDEO_HEIGHT once set2DSize has run.
            livePanel.setSize(16f, 9f);
            // Phones place the panel at the scene's own centre depth; other products use a fixed
            // depth.
            livePanel.setCenterPosition(0f, 0f, ProductType.isPhone() ? mScene.getCenterZ() : -12.99f);
            mScene.addActor(livePanel);
            // The panel is still added to the scene, but it stays disabled while the scene is
            // configured as not shown.
            if (!mScene.isSceneShow) {
                livePanel.setEnabled(false);
            }
        }
        if (TextUtils.isEmpty(path) || "liveWaitVr.png".equals(path) || "liveWait2d.jpg".equals(path)) {
            if (is2D) {
                // With no known cover size, 1920 by 960 is assumed, so set2DSize lays the video
                // out at a 2:1 aspect.
                if (liveCoverSize == null) {
                    liveCoverSize = new int[]{1920, 960};
                    set2DSize(liveCoverSize[0], liveCoverSize[1]);
                }
                // The panel and its current background are resized before the new background is
                // set, so they match the constants that set2DSize just recomputed.
                livePanel.setSize(Constants.VIDEO_WIDTH, Constants.VIDEO_HEIGHT);
                if (livePanel.getBackGround() != null) {
                    livePanel.getBackGround().setSize(Constants.VIDEO_WIDTH, Constants.VIDEO_HEIGHT);
                }
                livePanel.setBackGround("live_bg.webp");
            } else {
                loadSkyBox("skybox/live_bg.png");
            }
            return;
        }
        // Keeps only the text after the last '/', for example "a/b/cover.jpg" becomes "cover.jpg".
        // A path without '/' gives lastIndexOf -1, so the whole path is kept.
        String imageName = path.substring(path.lastIndexOf("/") + 1);
        boolean isNpxFileLoaded = false;
        BaseData.FilePositionInfo filePositionInfo = null;
        // Inside an npx package the image may sit at a recorded offset. A non-null position info
        // marks the file as available from the package and is passed on to the loaders.
        if (CreatorHelper.isNpx) {
            filePositionInfo = mScene.getHotPotDataManager().getFilePositionInfo(imageName);
            if (filePositionInfo != null) {
                isNpxFileLoaded = true;
            }
        }
        if (Constants.TAG_ISLOCAL) {
            path = FileUtils.getImagePath(mScene.getNptData(), imageName);
        } else {
            path = mScene.getHotPotDataManager().getFileUrl(imageName);
        }
        // For KTX covers the size is read from the file header, or from the package position when
        // the package is encrypted. A zero width or height leaves the current video size
        // untouched.
        if (path.endsWith("ktx")) {
            if (is2D && liveCoverSize == null) {
                if (CreatorHelper.isNpxEncrypted) {
                    liveCoverSize = FileUtils.getNtxFileSize(filePositionInfo);
                } else {
                    liveCoverSize = FileUtils.getNtxFileSize(path);
                }
                if (liveCoverSize[0] != 0 && liveCoverSize[1] != 0) {
                    set2DSize(liveCoverSize[0], liveCoverSize[1]);
                }
            }
            boolean finalIs2D = is2D;
            ImageLoaderUtils.loadImage(mScene, filePositionInfo, path, new KtxLoadListener() {
                @Override
                public void onLoadComplete(String imgPath) {
                    if (finalIs2D) {
                        livePanel.setSize(Constants.VIDEO_WIDTH, Constants.VIDEO_HEIGHT);
                        if (livePanel.getBackGround() != null) {
                            livePanel.getBackGround().setSize(Constants.VIDEO_WIDTH, Constants.VIDEO_HEIGHT);
                        }
                        livePanel.setBackGround(imgPath);
                    } else {
                        loadSkyBox(imgPath);
                    }
                }
            });
        } else {
            boolean finalIsNpxFileLoaded = isNpxFileLoaded;
            BaseData.FilePositionInfo finalFilePositionInfo = filePositionInfo;
            boolean finalIs2D1 = is2D;
            ImageLoaderUtils.loadImage(mScene, finalIsNpxFileLoaded, finalFilePositionInfo, path, new ImageLoadListener() {
                @Override
                public void onLoadComplete(Bitmap bitmap) {
                    // A null or already recycled bitmap is ignored, leaving whatever cover or
                    // background was already shown.
                    if (bitmap == null) {
                        return;
                    }
                    if (bitmap.isRecycled()) {
                        return;
                    }
                    if (finalIs2D1) {
                        // When no size came from metadata, the decoded bitmap's pixel size is
                        // used, for example 3840 by 1920 gives a 2:1 layout.
                        if (liveCoverSize == null) {
                            liveCoverSize = new int[]{bitmap.getWidth(), bitmap.getHeight()};
                            set2DSize(liveCoverSize[0], liveCoverSize[1]);
                        }
                        livePanel.setSize(Constants.VIDEO_WIDTH, Constants.VIDEO_HEIGHT);
                        if (livePanel.getBackGround() != null) {
                            livePanel.getBackGround().setSize(Constants.VIDEO_WIDTH, Constants.VIDEO_HEIGHT);
                        }
                        livePanel.setBackGround(bitmap);
                    } else {
                        // The texture name includes the scene id, so each live scene registers its
                        // own texture. The sky box is built from the returned name only if the
                        // model has not yet been flagged as loaded.
                        String textureName = "liveScene" + mScene.sceneId;
                        PicturesUtil.createBitmapTexture(bitmap, textureName, new IXBitmapTextureCreateSuccessListener() {
                            @Override
                            public void onCreateSuccess(String s, boolean b) {
                                if (!isLoaded) {
                                    loadSkyBox(s);
                                }
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * Creates a sky box from the image with a 200 by 100 mesh and render order 12, and adds it to
     * the scene. It stays disabled while the scene is hidden. The skyBox field then points at this
     * new instance.
     */
    private void loadSkyBox(String imagePath) {
        skyBox = XSkyBox.createSkyBox(imagePath, 60.0f);
        skyBox.setMesh(200, 100);
        skyBox.setRenderOrder(12);
        mScene.addActor(skyBox);
        if (!mScene.isSceneShow) {
            skyBox.setEnabled(false);
        }
    }

    /**
     * Returns false both when there is no player and when the player throws IllegalStateException
     * from its current state.
     */
    public boolean isPlaying() {
        boolean isPlaying = false;
        if (mMediaPlayer != null) {
            try {
                isPlaying = mMediaPlayer.isPlaying();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
        return isPlaying;
    }

    /**
     * The release is posted to the main thread and mMediaPlayer is nulled inside that runnable, so
     * right after this returns the field can still be non-null.
     */
    public void release() {
        mScene.runOnMainThread(() -> {
            if (mMediaPlayer != null) {
                mMediaPlayer.release();
                mMediaPlayer = null;
            }
        });
    }

    /**
     * Millisecond seek on this model's own player; a missing player or an illegal player state
     * makes it a no-op.
     */
    public void seekTo(int msec) {
        if (mMediaPlayer != null) {
            try {
                LogUtil.d(TAG, "seekTo msec = " + msec);
                mMediaPlayer.seekTo(msec);
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Maps a 0..1 progress fraction onto the duration, for example 0.25 of 120000 ms seeks to
     * 30000. It then pushes the new position to both the navigation controller and the hosting
     * BaseActivity, and clears eventTriggerTime and lastRefreshTime.
     */
    public void seekTo(float progress) {
        eventTriggerTime = 0L;
        int duration = getDuration();
        int seekPosition = (int) (progress * getDuration());
        seekTo(seekPosition);
        if (mScene.getNavigationView() != null) {
            mScene.getNavigationView().getVideoController().setProgress(seekPosition, duration);
        }
        if (mScene.getActivity() != null && mScene.getActivity() instanceof BaseActivity) {
            ((BaseActivity) mScene.getActivity()).updatePlayProgress(seekPosition, duration);
        }
        lastRefreshTime = 0L;
        // On phones using ExoPlayer, seeking after completion pauses the player and updates the
        // play buttons to match.
        if (ProductType.isPhone() && mMediaPlayer instanceof ExoPlayer) {
            if (isVideoCompletion) {
                pauseVideo();
            }
        }
    }

    /**
     * When the scene is running, posts to the main thread. Hot-spot states are refreshed unless
     * the scene is live; type 1 stops there, and type 2 also refreshes video progress on basic VR
     * and phone products.
     */
    public void onUpdate() {
        if (mScene.isRunning()) {
            mScene.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if (!mScene.isLiveScene) {
                        mScene.updateHotPotState();
                    }
                    if (mScene.type == 1) {
                        return;
                    }
                    if (mScene.type == 2) {
                        if (ProductType.isBasicVr() || ProductType.isPhone()) {
                            updateVideoProgress();
                        }
                    }
                }
            });
        }
    }

    /**
     * Throttled to once per 1000 ms while the scene's video player is playing. A zero timestamp
     * means the refresh runs at once; for example a last refresh at 4500 skips a call at 5000 and
     * runs at 5600.
     */
    public void updateVideoProgress() {
        if (mScene.videoPlayer.isPlaying()) {
            long currentTime = System.currentTimeMillis();
            if (lastRefreshVideoTime == 0 || currentTime - lastRefreshVideoTime > 1000) {
                mScene.videoPlayer.getDuration();
                mScene.videoPlayer.getCurrentPosition();
                lastRefreshVideoTime = currentTime;
            }
        }
    }

    /**
     * Runs once the player is ready. When needSeekTo is set, the top event is popped from the
     * application's stack; a type 2 event seeks near its saved position. Playback then starts, the
     * scene name tip is shown on the render thread for non-live scenes when enabled, and the scene
     * is marked prepared.
     */
    public void onVideoPrepared() {
        if (needSeekTo) {
            Stack<EventData> eventStack = mScene.app.getEventStack();
            if (!eventStack.isEmpty()) {
                EventData eventData = eventStack.pop();
                if (eventData != null) {
                    int type = eventData.getType();
                    if (type == 2) {
                        int eventDuration = eventData.getPosition();
                        // The saved position is in milliseconds, so 45000 gives an
                        // eventTriggerTime of 45 seconds.
                        eventTriggerTime = eventDuration / 1000;
                        // Resumes one second before the saved position, for example 45000 seeks to
                        // 44000, so playback picks up slightly before the point where the scene
                        // was left.
                        mMediaPlayer.seekTo(eventDuration - 1 * 1000);
                    }
                }
            }
        }
        start();
        if (CreatorHelper.showSceneName) {
            if (!mScene.isLiveScene) {
                mScene.runOnRenderThread(new Runnable() {
                    @Override
                    public void run() {
                        mScene.showTip(sceneName);
                    }
                });
            }
        }
        mScene.isPrepared = true;
        getSceneId = true;
    }

    /**
     * Restarts the project from its first scene using the application's npt data. The event stack
     * is cleared and the event list dialog hidden; eventDialog is dereferenced without a null
     * check, so it must already exist. An NPT first scene releases the player and switches to the
     * NPT preview activity; otherwise the scene list is refreshed, the first scene id is stored in
     * tempSceneId and reset() clears the scene. Without npt data only reset() runs.
     */
    public void startView() {
        mScene.nptData = mScene.app.getNptData();
        if (mScene.nptData != null) {
            Stack<EventData> eventStack = mScene.app.getEventStack();
            eventStack.clear();
            if (eventDialog.isEventDialogShow()) {
                eventDialog.hide();
            }
            SceneData.TYPE firstSceneType = CreatorHelper.firstSceneType;
            if (firstSceneType == SceneData.TYPE.NPT) {
                mScene.releasePlayer();
                mScene.intentToScene(CreatorNptPreviewScene.class);
                mScene.setAllGroupDisEnable();
                mScene.finish();
            } else {
                List<SceneData> sceneDataList = mScene.app.getSceneList();
                List<SceneData> listTemp = new ArrayList<>();
                listTemp.addAll(sceneDataList);
                List<SceneData> npuSceneList = new ArrayList<>();
                for (SceneData sceneData : listTemp) {
                    if (sceneData.getSceneType() == 2) {
                        npuSceneList.add(sceneData);
                    }
                }
                mScene.sceneList.clear();
                mScene.sceneList.addAll(sceneDataList);
                if (npuSceneList.size() > 0) {
                    listTemp.removeAll(npuSceneList);
                }
                getSceneId = false;
                mScene.isPrepared = false;
                needSeekTo = false;
                tempSceneId = CreatorHelper.firstSceneId;
                Log.d("zkk", "startView: =====================");
                mScene.reset();
            }
        } else {
            mScene.reset();
        }
    }

    /**
     * True for render mode 0 when the 2D video flag is set, or for render mode 2 when the video
     * flag is set; && binds tighter than ||, so each mode is paired with its own flag.
     */
    public boolean isNeedToPlayAllBackgroundAudio() {
        boolean needToPlay = (mScene.renderMode == 0 && hasFlag(CreatorAllBaseScene.FLAG_VIDEO_2D))
                || mScene.renderMode == 2 && hasFlag(CreatorAllBaseScene.FLAG_VIDEO);
        return needToPlay;
    }

    /**
     * Resumes playback after the host resumes. On basic VR a pending start-view request is
     * consumed first, cleared before startView so it runs once. Type 1 resumes the audio player;
     * type 2 resumes the video player unless it was paused by playerPause. Other types resume the
     * scene's background audio and, unless the user paused, this player on the main thread and
     * redraw the video area.
     */
    public void onResume() {
        if (ProductType.isBasicVr()) {
            if (CreatorHelper.isStartView) {
                CreatorHelper.isStartView = false;
                startView();
            }
        }
        if (mScene.type == 1) {
            mScene.audioPlayer.start();
        } else if (mScene.type == 2) {
            if (!isActorVideoPaused) {
                mScene.videoPlayer.start();
            }
        } else {
            mScene.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if (mScene.hasBackgroundAudio(mScene.sceneId)) {
                        mScene.backgroundAudioPlayer.start();
                    }
                    if (!mScene.isVideoPaused) {
                        start();
                        if (mVideoArea != null) {
                            mVideoArea.updateMediaDraw();
                        }
                    }
                }
            });
        }
    }

    /**
     * Mirror of onResume. The separate players are paused only when playing, and for other types
     * this model's player is paused on the main thread only if isPlaying reports true.
     */
    public void onPause() {
        if (mScene.type == 1) {
            if (mScene.audioPlayer.isPlaying()) {
                mScene.audioPlayer.pause();
            }
        } else if (mScene.type == 2) {
            if (mScene.videoPlayer.isPlaying()) {
                mScene.videoPlayer.pause();
            }
        } else {
            mScene.runOnMainThread(() -> {
                if (mScene.hasBackgroundAudio(mScene.sceneId)) {
                    mScene.backgroundAudioPlayer.pause();
                }
                if (isPlaying()) {
                    pauseVideo();
                }
            });
        }
    }

    /**
     * Pauses the player that matches mScene.type and records the pause in isActorVideoPaused or
     * mScene.isVideoPaused, so onResume, removeComponent and event triggers will not restart it on
     * their own.
     */
    public void playerPause() {
        if (mScene.type == 1) {
            mScene.audioPlayer.pause();
        } else if (mScene.type == 2) {
            mScene.videoPlayer.pause();
            isActorVideoPaused = true;
        } else {
            pauseVideo();
            mScene.isVideoPaused = true;
        }
    }

    /**
     * Counterpart of playerPause: starts the matching player and clears the matching pause flag.
     */
    public void playerStart() {
        if (mScene.type == 1) {
            mScene.audioPlayer.start();
        } else if (mScene.type == 2) {
            mScene.videoPlayer.start();
            isActorVideoPaused = false;
        } else {
            start();
            mScene.isVideoPaused = false;
        }
    }

    /**
     * For types other than 1 and 2, stopping means leaving the scene through goBack.
     */
    public void playerStop() {
        if (mScene.type == 1) {
            mScene.stopAudio();
        } else if (mScene.type == 2) {
            mScene.stopVideo();
        } else {
            goBack();
        }
    }

    public void resetAlpha() {
        if (mVideoArea != null) {
            mVideoArea.setAlpha(1);
        }
    }

    /**
     * Set once rk3399completeStart has rewound the player.
     */
    public boolean isRk3399VideoRestart;

    /**
     * Replay path for hardware-decoded AndroidMediaPlayer. It re-enables the display surfaces the
     * same way start() does, then seeks to 0. The player is started immediately only when
     * Constants.isYiDaoRk3399 is set; otherwise this only rewinds and sets isRk3399VideoRestart.
     */
    public void rk3399completeStart() {
        if (mMediaPlayer != null) {
            try {
                if (mScene.renderMode == 0) {
                    if (mScene.photoGroup != null && !mScene.photoGroup.isEnabled()) {
                        mScene.photoGroup.setEnabled(true);
                        if (mScene.isSceneShow) {
                            mVideoArea.setEnabled(true);
                        } else {
                            mVideoArea.setEnabled(false);
                        }
                    }
                } else if (mScene.renderMode == 2) {
                    if (mVideoArea != null && !mVideoArea.isEnabled()) {
                        if (mScene.isSceneShow) {
                            mVideoArea.setEnabled(true);
                        }
                    }
                }
                LogUtil.d(TAG, "rk3399completeStart seekTo 0");
                mMediaPlayer.seekTo(0);
                if (Constants.isYiDaoRk3399) {
                    mMediaPlayer.start();
                }
                isRk3399VideoRestart = true;
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Rewinds to 0 and starts, ignoring isVideoCompletion; clickRePlay uses it for ExoPlayer on
     * phones after clearing that flag.
     */
    public void completeStart() {
        if (mMediaPlayer != null) {
            try {
                if (mScene.renderMode == 0) {
                    if (mScene.photoGroup != null && !mScene.photoGroup.isEnabled()) {
                        mScene.photoGroup.setEnabled(true);
                        if (mScene.isSceneShow) {
                            mVideoArea.setEnabled(true);
                        } else {
                            mVideoArea.setEnabled(false);
                        }
                    }
                } else if (mScene.renderMode == 2) {
                    if (mVideoArea != null && !mVideoArea.isEnabled()) {
                        if (mScene.isSceneShow) {
                            mVideoArea.setEnabled(true);
                        }
                    }
                }
                mMediaPlayer.seekTo(0);
                mMediaPlayer.start();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Refuses to run after completion until clickRePlay clears the flag. In render mode 0 a
     * disabled photo group is re-enabled and the video area follows isSceneShow; in mode 2 a
     * disabled video area is enabled only when the scene is shown. The play state is then reported
     * to the phone activity, or otherwise to the navigation video controller.
     */
    public void start() {
        if (isVideoCompletion) {
            return;
        }
        if (mMediaPlayer != null) {
            try {
                if (mScene.renderMode == 0) {
                    if (mScene.photoGroup != null && !mScene.photoGroup.isEnabled()) {
                        mScene.photoGroup.setEnabled(true);
                        if (mScene.isSceneShow) {
                            mVideoArea.setEnabled(true);
                        } else {
                            mVideoArea.setEnabled(false);
                        }
                    }
                } else if (mScene.renderMode == 2) {
                    if (mVideoArea != null && !mVideoArea.isEnabled()) {
                        if (mScene.isSceneShow) {
                            mVideoArea.setEnabled(true);
                        }
                    }
                }
                mMediaPlayer.start();
                if (ProductType.isPhone()) {
                    if (mScene.getActivity() != null && mScene.getActivity() instanceof BaseActivity) {
                        ((BaseActivity) mScene.getActivity()).updateControlPlayBtn(true);
                    }
                } else if (mScene.getNavigationView() != null) {
                    if (mScene.getNavigationView().getVideoController() != null) {
                        mScene.getNavigationView().getVideoController().start();
                    }
                }
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Pauses this model's player and reports the paused state to both the hosting BaseActivity and
     * the navigation video controller when they exist.
     */
    public void pauseVideo() {
        if (mMediaPlayer != null) {
            try {
                mMediaPlayer.pause();
                if (mScene.getActivity() != null && mScene.getActivity() instanceof BaseActivity) {
                    ((BaseActivity) mScene.getActivity()).updateControlPlayBtn(false);
                }
                if (mScene.getNavigationView() != null) {
                    mScene.getNavigationView().getVideoController().pause();
                }
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Pauses like pauseVideo() but first records why. mScene.isPauseVideo becomes true only when
     * the navigation controller was not already paused and isVideoPaused is true; the scene-switch
     * hot-spot trigger reads it to decide whether closing a selector restarts playback. For
     * example, with the controller already paused it stays false.
     */
    public void pauseVideo(boolean isVideoPaused) {
        boolean isPaused = false;
        if (mScene.getNavigationView() != null) {
            isPaused = mScene.getNavigationView().getVideoController().isPaused();
        }
        mScene.isPauseVideo = !isPaused && isVideoPaused;
        mScene.isVideoPaused = isVideoPaused;

        if (mMediaPlayer != null) {
            try {
                mMediaPlayer.pause();
                if (mScene.getActivity() != null && mScene.getActivity() instanceof BaseActivity) {
                    ((BaseActivity) mScene.getActivity()).updateControlPlayBtn(false);
                }
                if (mScene.getNavigationView() != null) {
                    mScene.getNavigationView().getVideoController().pause();
                }
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Removes the video area from the scene before stopping the player; when there is no player,
     * the area is left in place too.
     */
    public void stop() {
        if (mMediaPlayer != null) {
            try {
                if (mVideoArea != null) {
                    mScene.removeActor(mVideoArea);
                }
                mMediaPlayer.stop();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Bitwise test against allBackgroundAudioFlag, for example flag 2 against 0b1010 is non-zero
     * and so true.
     */
    public boolean hasFlag(int flag) {
        return (allBackgroundAudioFlag & flag) != 0;
    }

    /**
     * True as soon as any hot-spot actor reports the gaze inside it.
     */
    public boolean hasActorSelected() {
        for (XActor actor : mScene.getHotPotActors()) {
            if (actor.isGazeInner()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the scene to an unloaded state. It releases the scene player, zeroes the view
     * angles, resets the camera and removes the display root for the current render mode. It drops
     * hot-spot actors and related sky boxes and clears the audio, video, selector and event maps.
     * sceneId -1 is the value loadNptData treats as "load the project's first scene".
     */
    public void reset() {
        mScene.releasePlayer();

        mScene.northViewAngle = 0;
        mScene.majorViewAngle = 0;
        mScene.getAllBaseSceneModel().resetCamera();
        if (mScene.renderMode == 0) {
            mScene.removeActor(mScene.photoGroup);
            mScene.photoGroup = null;
        } else if (mScene.renderMode == 2) {
            mScene.removeActor(mVideoArea);
            mVideoArea = null;
        }
        mScene.sceneId = -1;
        mScene.type = 0;
        playMode = 2;
        startTime_video = 0L;
        if (mScene.getHotPotDataList() != null && mScene.getHotPotDataList().size() > 0) {
            for (NpvHotPotData npvHotPotData : mScene.getHotPotDataList()) {
                XActor actor = npvHotPotData.getHotpotActor();
                if (actor != null) {
                    mScene.removeActor(actor);
                }
                XActor relatedActor = npvHotPotData.getRelatedActor();
                if (relatedActor instanceof XSkyBox) {
                    mScene.removeActor(relatedActor);
                }
            }
            mScene.hotPotDataList.clear();
        }
        mScene.selectorActorList.clear();
        lastRefreshTime = 0L;
        lastRefreshVideoTime = 0L;
        mScene.audioStateMap.clear();
        mScene.currentAudioSource = null;
        mScene.isVideoPaused = false;
        mScene.videoStateMap.clear();
        mScene.currentVideoSource = null;
        isActorVideoPaused = false;
        mScene.isDialogFocused = false;
        lastRefreshEventTime = 0L;
        eventArray.clear();
        eventTitleArray.clear();
        mScene.selectorStateArray.clear();
        mScene.selectorSwitchIdList.clear();

        eventTriggerTime = 0L;
        seekComplete = true;
        mScene.isPrepared = false;
    }

    /**
     * Pose facing +Z with +Y as up.
     */
    public XSpaceRect pose() {
        XSpaceRect rect = new XSpaceRect();
        rect.setFront(0f, 0f, 1f);
        rect.setUp(0f, 1f, 0f);
        return rect;
    }

    /**
     * Despite its name, returns nothing: it ORs one bit into allBackgroundAudioFlag for each media
     * kind the project-wide background audio covers.
     */
    public void getAllBackgroundAudioFlag() {
        HotPotData.BackGroundAudio allBackgroundAudio = mScene.getHotPotDataManager().getAllBackgroundAudio();
        if (allBackgroundAudio != null) {
            if (allBackgroundAudio.getPicture()) {
                allBackgroundAudioFlag |= 1;
            }
            if (allBackgroundAudio.getVideo()) {
                allBackgroundAudioFlag |= 2;
            }
            if (allBackgroundAudio.getPicture2D()) {
                allBackgroundAudioFlag |= 4;
            }
            if (allBackgroundAudio.getVideo2D()) {
                allBackgroundAudioFlag |= 8;
            }
        }
    }

    /**
     * Hands the npt data to the hot-spot data manager and stores its scene list on the
     * application. The first primary scene found sets CreatorHelper.firstSceneId and
     * firstSceneType, and its NPT or NPU type is copied onto nptData; the loop returns at that
     * scene. Null data or an empty list changes nothing.
     */
    public void getSceneData(NptData nptData) {
        if (nptData != null) {
            mScene.getHotPotDataManager().setNptData(nptData);
            List<SceneData> sceneDataList = mScene.getHotPotDataManager().getSceneDataList();
            if (sceneDataList != null && sceneDataList.size() > 0) {
                mScene.app.setSceneList(sceneDataList);
                for (SceneData sceneData : sceneDataList) {
                    if (sceneData.isPrimaryScene()) {
                        CreatorHelper.firstSceneId = sceneData.getSceneId();
                        SceneData.TYPE type = sceneData.getType();
                        CreatorHelper.firstSceneType = type;
                        if (type == SceneData.TYPE.NPT) {
                            nptData.setType(NptData.TYPE.NPT);
                        } else if (type == SceneData.TYPE.NPU) {
                            nptData.setType(NptData.TYPE.NPU);
                        }
                        return;
                    }
                }
            }
        }
    }

    /**
     * Starts the project-wide background audio. The URL is resolved through the data manager, or
     * replaced by a local audio path built from its file name in local mode. A package position
     * comes from the audio's own metadata, or from a manager lookup when
     * CreatorHelper.isNeedGetFileInfo is set, and that lookup wins. Audio plays through the
     * application only when the flag matching the render mode is set.
     */
    public void loadAllBackgroundAudio() {
        HotPotData.BackGroundAudio allBackgroundAudio = mScene.getHotPotDataManager().getAllBackgroundAudio();
        if (allBackgroundAudio != null) {
            String fileUrl = mScene.getHotPotDataManager().getFileUrl(mScene.fileChoose(allBackgroundAudio.getMFileUrl(),
                    allBackgroundAudio.getMFileName()));
            if (!TextUtils.isEmpty(fileUrl)) {
                if (Constants.TAG_ISLOCAL) {
                    String fileName = fileUrl.substring(fileUrl.lastIndexOf("/") + 1);
                    fileUrl = FileUtils.getAudioPath(((CreatorAllBaseScene) mScene).nptData, fileName);
                }
                boolean hasAudioFilePos = allBackgroundAudio.hasAudioFilePos();
                BaseData.FilePositionInfo filePositionInfo = null;
                if (hasAudioFilePos) {
                    HotPotData.FilePosInfo audioFilePos = allBackgroundAudio.getAudioFilePos();
                    filePositionInfo = new BaseData.FilePositionInfo(audioFilePos.getPosition(), audioFilePos.getSize());
                }
                if (CreatorHelper.isNeedGetFileInfo) {
                    HotPotData.FilePosInfo filePosInfo = mScene.getHotPotDataManager()
                            .getFilePosInfo(allBackgroundAudio.getMFileName());
                    if (filePosInfo != null) {
                        filePositionInfo = new BaseData.FilePositionInfo(filePosInfo.getPosition(), filePosInfo.getSize());
                        hasAudioFilePos = true;
                    }
                }
                if (mScene.app != null
                        && (mScene.renderMode == 2 && hasFlag(CreatorAllBaseScene.FLAG_VIDEO) || mScene.renderMode == 0 && hasFlag(CreatorAllBaseScene.FLAG_VIDEO_2D))) {
                    mScene.app.play(fileUrl, allBackgroundAudio.getMLoopTime(), hasAudioFilePos, filePositionInfo);
                }
            }
        }
    }

    /**
     * Adds the top (sky) or bottom (ground) logo. Local paths must exist on disk; USB mode
     * prefixes the local host constant. Images are sized at 1/70 world unit per pixel, so 700 by
     * 350 gives 10 by 5. They are placed 26 units up or down, turned 90 degrees one way or the
     * other on the first rotation axis, and drawn with render order 20.
     */
    public void loadLogo(boolean isTop, String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        if (Constants.TAG_ISLOCAL) {
            path = FileUtils.getImageHotPotPath(mScene.getNptData(), path);
            File file = new File(path);
            if (!file.exists()) {
                return;
            }
        } else {
            if (Constants.value_isUSB) {
                path = Constants.LOCALHOST + path;
            }
        }
        if (path.endsWith(".ktx")) {
            // A KTX header with a zero width or height adds no logo.
            int[] wh = FileUtils.getNtxFileSize(path);
            if (wh[0] != 0 && wh[1] != 0) {
                XImage skyBoxLogo = new XImage(path, XUI.Location.SDCARD);
                skyBoxLogo.setSize(wh[0] / 70.0f, wh[1] / 70.0f);
                skyBoxLogo.setCenterPosition(0, isTop ? 26 : -26, 0);
                skyBoxLogo.rotateBy(isTop ? 90 : -90, 0, 0);
                skyBoxLogo.setRenderOrder(20);
                mScene.addActor(skyBoxLogo);
                if (isTop) {
                    skyLogo = skyBoxLogo;
                } else {
                    groundLogo = skyBoxLogo;
                }
            }
        } else {
            // Non-KTX images load asynchronously, so skyLogo or groundLogo is set only when the
            // bitmap arrives.
            ImageLoaderUtils.loadImage(false, path, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    int textureWidth = loadedImage.getWidth();
                    int textureHeight = loadedImage.getHeight();
                    XImage skyBoxLogo = new XImage(loadedImage);
                    skyBoxLogo.setSize(textureWidth / 70.0f, textureHeight / 70.0f);
                    skyBoxLogo.setCenterPosition(0, isTop ? 26 : -26, 0);
                    skyBoxLogo.rotateBy(isTop ? 90 : -90, 0, 0);
                    skyBoxLogo.setRenderOrder(20);

                    mScene.addActor(skyBoxLogo);
                    if (isTop) {
                        BaseVideoSceneModel.this.skyLogo = skyBoxLogo;
                    } else {
                        groundLogo = skyBoxLogo;
                    }
                }
            });
        }
    }

    /**
     * Same placement as loadLogo(boolean, String), but with the pixel size given by the caller; a
     * non-null bitmap is used in preference to the path.
     */
    public void loadLogo(boolean isTop, int textureWidth, int textureHeight, String path, Bitmap bitmap) {
        XImage skyBoxLogo;
        if (bitmap != null) {
            skyBoxLogo = new XImage(bitmap);
        } else {
            skyBoxLogo = new XImage(path);
        }
        skyBoxLogo.setSize(textureWidth / 70.0f, textureHeight / 70.0f);
        skyBoxLogo.setCenterPosition(0, isTop ? 26 : -26, 0);
        skyBoxLogo.rotateBy(isTop ? 90 : -90, 0, 0);
        skyBoxLogo.setRenderOrder(20);
        mScene.addActor(skyBoxLogo);
        if (isTop) {
            skyLogo = skyBoxLogo;
        } else {
            groundLogo = skyBoxLogo;
        }
    }

    /**
     * Moves to another scene. An NPT target opens the NPT preview activity and finishes this one;
     * mFinishing makes repeated triggers return early so only the first one starts it. Other
     * targets switch only if listed in selectorSwitchIdList, different from the current scene, or
     * forced.
     */
    public void switchScene(SceneData targetSceneData) {
        if (targetSceneData.getType() == SceneData.TYPE.NPT) {
            if (mFinishing) {
                Log.w(TAG, "switchScene: is doing");
                return;
            }
            mFinishing = true;
            if (ProductType.isVr()) {
                if (mScene.mSceneEffectController != null) {
                    mScene.mSceneEffectController.clear();
                }
            }
            Log.d(TAG, "switchScene: ");
            Intent intent = new Intent(mScene, CreatorNptPreviewScene.class);
            intent.putExtra("sceneId", targetSceneData.getSceneId());
            intent.putExtra("isShowName", false);
            mScene.startScene(intent);

            setAllGroupDisEnable();
            mScene.getAllBaseSceneModel().onSceneEnd();
            mScene.finish();
            return;
        }
        if (mScene.selectorSwitchIdList.contains(targetSceneData.getSceneId())
                || mScene.sceneId != targetSceneData.getSceneId()
                || mScene.forceSwitch) {
            // Pushes a type 2 event holding the target id, the target's start time, the current
            // scene's cut end time and the current playback position. goBack uses it to return
            // here, and onVideoPrepared seeks to it.
            mScene.isPrepared = false;
            needSeekTo = false;

            HotPotData.SkyBoxSceneAttribute skyBoxSceneAttribute;
            skyBoxSceneAttribute = mScene.getHotPotDataManager().getSkyBoxSceneAttribute(mScene.sceneId);
            endTime = skyBoxSceneAttribute.getCutEndTime();
            startTime = skyBoxSceneAttribute.getCutStartTime();
            startTime = targetSceneData.getStartTime();

            EventData eventData = new EventData();
            eventData.setType(2);
            eventData.setId(targetSceneData.getSceneId());
            eventData.setStartTime(startTime);
            eventData.setEndTime(endTime);
            eventData.setPosition(getCurrentPosition());
            mScene.app.getEventStack().push(eventData);

            changeVideoScene(eventData, targetSceneData, null);
        }
    }

    /**
     * Duration in milliseconds truncated to int; 0 when no player exists.
     */
    public int getDuration() {
        int duration = 0;
        if (mMediaPlayer != null) {
            duration = (int) mMediaPlayer.getDuration();
        }
        return duration;
    }

    /**
     * Playback position in milliseconds truncated to int; 0 when no player exists.
     */
    public int getCurrentPosition() {
        int position = 0;
        if (mMediaPlayer != null) {
            position = (int) mMediaPlayer.getCurrentPosition();
        }
        return position;
    }

    /**
     * When playback has completed, this clears the completion flag, re-syncs subtitles, and
     * restarts from the beginning: on phones through completeStart for ExoPlayer, or
     * rk3399completeStart for a hardware AndroidMediaPlayer; elsewhere through start(). Without
     * completion it simply calls start().
     */
    public void clickRePlay() {
        if (isVideoCompletion) {
            isVideoCompletion = false;
            mScene.subtitleManager.doSeekTo();
            if (ProductType.isPhone()) {
                if (mMediaPlayer instanceof ExoPlayer) {
                    completeStart();
                } else {
                    if (CreatorHelper.needHardWare && mMediaPlayer instanceof AndroidMediaPlayer) {
                        rk3399completeStart();
                        isClickRePlay = true;
                    }
                }
            } else {
                start();
            }
        } else {
            start();
        }
    }

    /**
     * Opens the next video scene as a new activity and finishes this one. Event data wins over
     * scene data, and only an event sets needSeekTo in the intent. The target class alternates, so
     * a VideoScene opens a CreatorNpuPreviewScene and any other scene opens a VideoScene. With
     * both arguments null it only logs.
     */
    public void changeVideoScene(EventData eventData, SceneData sceneData, HotPotData.HotPot hotPot) {
        Intent intent;
        int sceneId;
        long startTime;
        boolean needSeekTo;
        if (eventData != null) {
            sceneId = eventData.getId();
            startTime = eventData.getStartTime();
            needSeekTo = true;
        } else if (sceneData != null) {
            sceneId = sceneData.getSceneId();
            startTime = sceneData.getStartTime();
            needSeekTo = false;
        } else {
            Log.w(TAG, "changeVideoScene: invalid ");
            return;
        }
        if (mScene instanceof VideoScene) {
            intent = new Intent(mScene, CreatorNpuPreviewScene.class);
            Log.d(TAG, "changeVideoScene: go npu");
        } else {
            intent = new Intent(mScene, VideoScene.class);
            Log.d(TAG, "changeVideoScene: go video");
        }
        intent.putExtra("sceneId", sceneId);
        intent.putExtra("needSeekTo", needSeekTo);
        intent.putExtra("isShowName", false);
        intent.putExtra("key_switch_hotspot", true);

        // A hot-spot supplies the start time from its switch settings, with HotspotInfo taking
        // precedence. Without a hot-spot, the event or scene start time is sent only when
        // positive.
        if (hotPot != null) {
            HotPotData.SceneSwitchHotPot sceneSwitchHotPot = hotPot.getMSceneSwitchHotPot();
            HotPotData.HotspotInfo hotspotInfo = DataUtils.getHotspotInfo(hotPot);
            if (hotspotInfo != null) {
                sceneSwitchHotPot = hotspotInfo.getSceneSwitchHotPot();
            }
            if (sceneSwitchHotPot != null) {
                intent.putExtra("startTime", sceneSwitchHotPot.getStartTime());
            }
        } else {
            if (startTime > 0) {
                intent.putExtra("startTime", startTime);
            }
        }

        // A blend transition is requested for every switch effect except NoBlend.
        if (mScene.sceneSwitchEffectType != HotPotData.SceneSwitchEffectType.NoBlend) {
            TransitionAnimManagerNative.BlendMode blendMode = SceneSwitchEffectController.getBlendMode(mScene.sceneSwitchEffectType);
            mScene.setEnterTransitionAnimMode(blendMode);
        }

        mScene.startScene(intent);
        mScene.getAllBaseSceneModel().onSceneEnd();
        mScene.finish();
    }

    /**
     * Leaves the current scene. With an empty event stack the whole project ends, unless it was
     * opened externally or the application reports back: global audio, the file loader and helper
     * flags are reset, VR singletons are cleared or a stop-play message is sent, and the activity
     * finishes. Otherwise the top event decides where to return.
     */
    public void goBack() {
        mScene.getAllBaseSceneModel().resetCamera();
        Stack<EventData> eventStack = mScene.app.getEventStack();
        if (eventStack.isEmpty()) {
            if (CreatorHelper.isFromExternal || CreatorHelper.isOpenExternal || mScene.app.isBack()) {
                return;
            }
            mScene.videoPlayer.releaseTexture();
            //如果含有全景底图音效，则每次返回外层之前都要将数据清空
            if (mScene.hasAllBackgroundAudio()) {
                CreatorGlobalApplication app = mScene.app;
                if (app != null) {
                    app.release();
                }
            }
            if (mScene.hasAllBackgroundAudio(mScene.sceneId)) {
                BackgroundAudioManager.getInstance().release();
            }
            if (ProductType.isVr()) {
                if (mScene.mSceneEffectController != null) {
                    mScene.mSceneEffectController.clear();
                }
            }
            FileLoader.getInstance().close();
            CreatorHelper.isOpenExternal = false;
            CreatorHelper.isFromExternal = false;
            CreatorHelper.isFromFileManager = false;
            CreatorHelper.isNeedCompress = true;

            setAllGroupDisEnable();
            if (ProductType.isVr()) {
                GlobalSelectorStatus.getInstance().reset();
                TextureController.getInstance().clear();
            } else {
                mScene.sendMessage(MessageHelper.buildStopPlayMessageObject());
            }
            TriggerTaskManager.getInstance().destroy();
            ImageLoaderUtils.clear();
            mScene.getAllBaseSceneModel().onSceneEnd();
            mScene.getAllBaseSceneModel().onProjectEnd();
            mScene.finish();
            return;
        }
        // The event is only peeked here. A type 1 event is popped below, while other events stay
        // on the stack for onVideoPrepared to pop after the re-entered scene is ready.
        EventData eventData = eventStack.peek();
        if (eventData.getType() == 1) {//返回场景跳转事件
            if (ProductType.isVr()) {//清空场景特效控制器
                if (mScene.mSceneEffectController != null) {
                    mScene.mSceneEffectController.clear();
                }
            }
            eventStack.pop();
            Intent intent = new Intent(mScene, CreatorNptPreviewScene.class);
            intent.putExtra("sceneId", eventData.getId());
            intent.putExtra("isShowName", false);
            mScene.startScene(intent);
            setAllGroupDisEnable();
            mScene.getAllBaseSceneModel().onSceneEnd();
            mScene.finish();
        } else {
            // Returns into the video scene recorded by the event; needSeekTo makes the reopened
            // scene seek back near the saved position.
            mScene.isPrepared = false;
            needSeekTo = true;
            endTime = eventData.getEndTime();
            startTime = eventData.getStartTime();
            changeVideoScene(eventData, null, null);
        }
    }

    /**
     * Tears down the current scene's media, logos, hot-spots and triggers in place, then records
     * sceneId and reports the scene end. The new id is assigned only at the end because the
     * background audio check and the sand-table lookup above still need the outgoing scene's id.
     */
    public void onSwitchScene(int sceneId) {
        if (mScene.componentAudioPlayer.isPlaying()) {
            mScene.componentAudioPlayer.release();
        }
        mScene.releaseSelectorAudioPlayer();
        release();
        eventTriggerTime = 0;
        eventArray.clear();
        eventTitleArray.clear();
        isLoadEndEvent = false;
        if (mScene.type == 1) {
            mScene.stopAudio();
        } else if (mScene.type == 2) {
            mScene.stopVideo();
        }
        if (mScene.hasBackgroundAudio(mScene.sceneId)) {
            if (mScene.backgroundAudioPlayer.isPlaying()) {
                mScene.backgroundAudioPlayer.stop();
            }
        }
        mScene.releaseComponentVideoPlayer();
        if (skyLogo != null) {
            mScene.removeActor(skyLogo);
            skyLogo = null;
        }

        if (groundLogo != null) {
            mScene.removeActor(groundLogo);
            groundLogo = null;
        }
        // In sand-table mode the outgoing scene's marker is restored: its dot is shown, and its
        // circle and vision children are hidden.
        if (mScene.isSandTableMode) {
            XActor actor = mScene.sandTableActorArray.get(mScene.sceneId);
            if (actor != null) {
                XPanel xPanel = (XPanel) actor;
                XActor dot = xPanel.getChild("dot");
                if (dot != null && !dot.isEnabled()) {
                    dot.setEnabled(true);
                }
                XActor circle = xPanel.getChild("circle");
                if (circle != null && circle.isEnabled()) {
                    circle.setEnabled(false);
                }
                XActor vision = xPanel.getChild("vision");
                if (vision != null && vision.isEnabled()) {
                    vision.setEnabled(false);
                }
            }
        }
        List<NpvHotPotData> hotPotDataList = mScene.hotPotDataList;
        if (hotPotDataList != null && hotPotDataList.size() > 0) {
            for (NpvHotPotData hotPotData : hotPotDataList) {
                XActor actor = hotPotData.getHotpotActor();
                if (actor == null) {
                    continue;
                }
                // Hot-spot actors are removed individually only in render mode 2; in mode 0 they
                // are children of the photo group, which reset() removes as a whole.
                if (mScene.renderMode == 2) {
                    mScene.removeActor(actor);
                }
            }
            mScene.hotPotDataList.clear();
        }
        List<TriggerData> triggerDataList = mScene.getTriggerDataList();
        if (triggerDataList != null && triggerDataList.size() > 0) {
            for (TriggerData triggerData : triggerDataList) {
                XActor actor = triggerData.getActor();
                if (actor == null) {
                    continue;
                }
                actor.setEnabled(false);
            }
            triggerDataList.clear();
        }

        mScene.sceneId = sceneId;
        mScene.getAllBaseSceneModel().onSceneEnd();
    }

    /**
     * After a selector group is removed, resumes this model's player if neither the scene's audio
     * nor video player is playing and the user has not paused.
     */
    public void removeComponent(XActorGroup selectorGroup) {
        if (selectorGroup != null) {
            if (!mScene.audioPlayer.isPlaying() && !mScene.videoPlayer.isPlaying()) {
                if (!mScene.isVideoPaused) {
                    start();
                }
            }
        }
    }

    public boolean isNeedClick = false;

    /**
     * Builds the hot-spot for one event and registers it as NpvHotPotData. Position and alignment
     * come from the event, or from its EventInfo when present. The label size scales by 1/50 times
     * the actor factor, for example 100 by 50 at factor 1.35 gives 2.7 by 1.35. Mode 2 places the
     * group on a sphere; other modes lay it out inside the photo group.
     */
    public void loadEventHotpot(HotPotData.Event event) {
        if (event == null) {
            return;
        }
        final float[] textureNumWH = {1.0f, 1.0f};
        float position_X = event.getMPosition().getMX();
        float position_Y = event.getMPosition().getMY();
        HotPotData.EventInfo info = DataUtils.getEventInfo(event);
        int align;
        if (info != null) {
            position_X = info.getPosition().getMX();
            position_Y = info.getPosition().getMY();
        }
        long triggerTime = event.getMTriggerTime();
        int hotpotState = event.getMState();
        // Shifts the horizontal angle by 90 for state 0, and by a further 180 when the scene's
        // view angle has been reset.
        if (hotpotState == 0) {
            position_X += 90;
        }
        if (mScene.isNeedResetViewAngle) {
            position_X += 180;
        }

        float factor = mScene.actorFactor;
        if (ProductType.isVr() && mScene.renderMode == 0) {
            factor = factor * 1.3f;
        }
        if (event.hasMLabelSize()) {
            HotPotData.Vec2 vec2 = event.getMLabelSize();
            float x = vec2.getMX();
            float y = vec2.getMY();
            textureNumWH[0] = x / 50.0f * factor;
            textureNumWH[1] = y / 50.0f * factor;
        }
        final Vec3 spherePoint = Utils.getSpherePoint(position_X, position_Y, 18f);
        final XActorGroup group = new XActorGroup();
        // Extra height reserved under the label, for example factor 1.35 gives 0.65 × 1.35 × 1.3 ≈
        // 1.14.
        float checkWidth = 0.65f * factor * 1.3f;
        group.setSize(textureNumWH[0], textureNumWH[1] + checkWidth);
        if (mScene.renderMode == 2) {
            // Sphere point at radius 18, offset by half the group size so the point becomes the
            // group's corner; the group is then turned toward the origin.
            float x = spherePoint.getX() + textureNumWH[0] / 2;
            float y = spherePoint.getY() - textureNumWH[1] / 2;
            float z = spherePoint.getZ();
            group.setCenterPosition(x, y, z);
            group.towardOrigin_Sphere();
            mScene.addActor(group);
            if (info != null) {
                HotPotData.Vec3 vec3 = info.getEulerAngle();
                XSpaceRect spaceRect = group.getSpaceRect();
                XVec3 front = new XVec3(spaceRect.getFrontX(), spaceRect.getFrontY(), spaceRect.getFrontZ());
                XVec3 up = new XVec3(spaceRect.getUpX(), spaceRect.getUpY(), spaceRect.getUpZ());
                // Rotation axes come from the group's frame after it was turned toward the origin.
                // The Euler angles are then applied about the sphere point: Z about front, 360 − X
                // about left, and Y about the derived right axis, mirrored as 360 − Y when the
                // point lies at negative Z.
                XVec3 right = front.crossProduct(new XVec3(spaceRect.getRightX(), spaceRect.getRightY(), spaceRect.getRightZ()));
                XVec3 left = up.crossProduct(front);

                XVec3 worldPos = new XVec3(spherePoint.getX(), spherePoint.getY(), spherePoint.getZ());
                group.setRotationBy(worldPos, front, vec3.getMZ());
                group.setRotationBy(worldPos, left, 360f - vec3.getMX());
                float rotY1 = vec3.getMY();
                if (spherePoint.getZ() < 0.0f) {
                    rotY1 = 360f - vec3.getMY();
                }
                group.setRotationBy(worldPos, right, rotY1);
            }
            group.setEnabled(false);
        } else {
            Vec2 screenCoord;
            if (ProductType.isVr()) {
                screenCoord = Utils.getScreenCoord(event.getMPosition());
            } else {
                screenCoord = Utils.getScreenCoord(event.getMPosition(), Constants.VIDEO_WIDTH, Constants.VIDEO_HEIGHT);
            }
            // These terms reduce to screenX − W/2 and H/2 − screenY, giving an offset from the
            // panel centre. For example W = 16, H = 9 and a screen point of (8, 4.5) gives (0, 0).
            float x = -(Constants.VIDEO_WIDTH - textureNumWH[0]) / 2;
            float coorX = x + screenCoord.getX() - textureNumWH[0] / 2;
            float end = Constants.VIDEO_HEIGHT - textureNumWH[1] - checkWidth;
            float coorY = end / 2 - screenCoord.getY() + (textureNumWH[1] + checkWidth) / 2;
            if (ProductType.isVr()) {
                group.setEnabled(false);
            }
            ZData2D data2D = mScene.getAddZ2D(event.getMID());
            mScene.photoGroup.addChild(group, new XActorGroup.LayoutParam(coorX, coorY, data2D.addZ2D, data2D.layout2D));
        }
        HotPotData.EventAppearance attribute = event.getMAttribute();
        int gifFrameTime = attribute.getGifFrameTime();
        // A frame time of 0 counts as unset.
        if (gifFrameTime == 0) {
            gifFrameTime = 60;//默认值
        }
        String imageName = mScene.getHotPotDataManager().getFileUrl(mScene.fileChoose(attribute.getMFileUrl(), attribute.getMAppearanceImage()));
        // In local mode only the file name of the appearance image is kept, and it is resolved
        // against the local hot-spot folder below.
        if (Constants.TAG_ISLOCAL) {
            String appearanceImage = attribute.getMAppearanceImage();
            imageName = appearanceImage.substring(appearanceImage.lastIndexOf("/") + 1);
        }
        final XActorGroup headGroup = new XActorGroup();
        final String gifUrl = imageName;
        final int finalFrameTime = gifFrameTime;
        headGroup.setName("headGroup");
        headGroup.setSize(textureNumWH[0], textureNumWH[1] + checkWidth);
        headGroup.setEnabled(false);
        group.addChild(headGroup, new XActorGroup.LayoutParam(0f, 0f, 0f, 3));
        int index = imageName.lastIndexOf("/");
        if (Constants.TAG_ISLOCAL) {
            XAnimImage gifImage = ActorUtils.getGIFImage(FileUtils.getImageHotPotPath(((CreatorAllBaseScene) mScene).nptData, gifUrl), textureNumWH[0], textureNumWH[1]);
            gifImage.setIntervalTime(finalFrameTime);
            headGroup.addChild(gifImage, new XActorGroup.LayoutParam(0f, 0f, 0f));
        } else {
            // Remote images are downloaded under the URL's last segment before an animated image
            // is added. A URL without '/' loads nothing, and a failed download leaves headGroup
            // without an image.
            if (index != -1) {
                final String localName = gifUrl.substring(index + 1);
                mScene.retrofitHelper.downloadImage(gifUrl, localName, new RetrofitHelper.onDownloadListener() {
                    @Override
                    public void downloadSuccess(String path) {
                        XAnimGIFImage gifImage = new XAnimGIFImage(path, XUI.Location.SDCARD);
                        gifImage.setName("gifImage");
                        gifImage.setSize(textureNumWH[0], textureNumWH[1]);
                        gifImage.setLoop(true);
                        gifImage.setIntervalTime(finalFrameTime);
                        headGroup.addChild(gifImage, new XActorGroup.LayoutParam(0f, 0f, 0f));
                    }

                    @Override
                    public void downloadFailed() {

                    }
                });
            }
        }
        String name = event.getMName();
        if (!TextUtils.isEmpty(name)) {
            // The name label sits above the head group, at half its height plus 0.1 × factor.
            XActor nameActor = ActorUtils.getNameActor(name, 18.199999f, factor, mScene.is2D(), 1);
            headGroup.addChild(nameActor, new XActorGroup.LayoutParam(0f, (textureNumWH[1] + checkWidth) / 2 + factor * 0.1f, 0));
        }
        headGroup.setEventListener(new IXActorEventListener() {
            @Override
            public void onAnimation(XActor xActor, boolean b) {

            }

            @Override
            public void onGazeEnter(XActor xActor) {

            }

            @Override
            public void onGazeExit(XActor xActor) {

            }

            // Collapses an open event group. The group is disabled, and if it holds a selector its
            // tag, the target scene id set below, is marked closed; a tag that is not a number is
            // skipped. The matching component player is stopped, and main playback resumes only
            // when neither separate player is playing and the user has not paused.
            @Override
            public boolean onGazeTrigger(XActor xActor) {
                if (group.isEnabled()) {
                    group.setEnabled(false);
                    if (group.getChild("selector") != null) {
                        String tagStr = (String) group.getTag();
                        int tag;
                        try {
                            tag = Integer.parseInt(tagStr);
                            mScene.selectorStateArray.put(tag, false);
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }
                    if (mScene.type == 1) {
                        mScene.stopAudio();
                    } else if (mScene.type == 2) {
                        Log.d("zkk", "onGazeTrigger: =========开始播放视频");
                        mScene.stopVideo();
                    }
                    if (!mScene.audioPlayer.isPlaying() && !mScene.videoPlayer.isPlaying() && !mScene.isVideoPaused) {
                        Log.d("zkk", "onGazeTrigger: ===========111111");
                        BaseVideoSceneModel.this.start();
                    }
                }
                return true;
            }
        });
        NpvHotPotData data = new NpvHotPotData();
        data.setEvent(true);
        // Trigger times are scaled to milliseconds unless the data already needs dividing by 1000,
        // for example 12 becomes 12000. A negative trigger time makes the hot-spot last until the
        // video's duration.
        data.setStartTime(mScene.needDividedBy1000 ? triggerTime : triggerTime * 1000L);
        if (triggerTime < 0) {
            data.setEndTime(getDuration());
        } else {
            data.setEndTime(mScene.needDividedBy1000 ? triggerTime : triggerTime * 1000L);
        }
        data.setHotpotActor(group);
        data.setState(hotpotState);
        data.setShowType(0);
        data.setDisappearType(0);
        data.setHotId(String.valueOf(event.getMID()));
        mScene.hotPotDataList.add(data);
        // Only the first next-scene id is used: the group is registered as that scene's selector
        // actor, tagged with its id and handed to the subclass with the display alignment, which
        // defaults to 1.
        List<Integer> list = event.getMNextSceneIdsList();
        if (list != null && list.size() > 0) {
            int sceneId = list.get(0);
            mScene.selectorActorList.put(sceneId, group);
            group.setTag(sceneId + "");
            align = info != null ? info.getDisplayAlign() : 1;
            onLoadEventHotspot(sceneId, group, align, data);
        }
    }

    /**
     * Indexes the events of one type by trigger time, divided by 1000 when needDividedBy1000, for
     * example 15000 becomes 15. For each next-scene id the first matching SceneData is taken and
     * modified in place with the event's start time and end-event flag. Each matching type 2
     * target also asks the scene to load the event hot-spot.
     */
    public void loadEvents(int type) {
        List<HotPotData.Event> events = mScene.getHotPotDataManager().getEvents(type);
        if (events != null && events.size() > 0) {
            triggerTimeList.clear();
            for (HotPotData.Event event : events) {
                long triggerTime;
                if (mScene.needDividedBy1000) {
                    triggerTime = event.getMTriggerTime() / 1000L;
                } else {
                    triggerTime = event.getMTriggerTime();
                }
                triggerTimeList.add(triggerTime);
                List<Integer> list = event.getMNextSceneIdsList();
                List<SceneData> sceneDataList = new ArrayList<>();
                if (list != null && list.size() > 0) {
                    for (Integer objSceneId : list) {
                        List<SceneData> sceneList = mScene.sceneList;
                        if (sceneList != null && sceneList.size() > 0) {
                            for (SceneData sceneData : mScene.sceneList) {
                                if (objSceneId == sceneData.getSceneId()) {
                                    sceneData.setStartTime(event.getStartTime());
                                    int sceneEndEvent = event.getMIsEndEvent();
                                    if (sceneEndEvent == 1) {
                                        sceneData.setEndEvent(true);
                                    } else {
                                        sceneData.setEndEvent(false);
                                    }
                                    sceneDataList.add(sceneData);

                                    if (sceneData.getSceneType() == 2) {
                                        mScene.loadEventHotpot(event);
                                    }
                                    break;
                                }
                            }
                        }
                    }
                }
                if (sceneDataList.size() > 0) {
                    eventArray.put(triggerTime, sceneDataList);
                    eventTitleArray.put(triggerTime, event.getMName());
                }
            }
        }
    }

    /**
     * Wires the gaze and trigger handling for a scene-switch hot-spot's head group. HotspotInfo
     * overrides the switch data and alignment, and a global trigger setting replaces the
     * hot-spot's own trigger effect. Pause-on-open comes from the hot-spot, or from
     * mScene.isPauseMedia when the target is a type 2 scene.
     */
    public void loadSceneSwitchHotPot(HotPotData.HotPot hotPot, int showType, XActorGroup iconBg) {
        if (hotPot != null && hotPot.getMSceneSwitchHotPot() != null) {
            HotPotData.SceneSwitchHotPot sceneSwitchHotPot = hotPot.getMSceneSwitchHotPot();
            HotPotData.HotspotInfo hotspotInfo = DataUtils.getHotspotInfo(hotPot);
            if (hotspotInfo != null) {
                sceneSwitchHotPot = hotspotInfo.getSceneSwitchHotPot();
            }
            int position = hotPot.getMDisplayAlign();
            if (hotspotInfo != null) {
                position = hotspotInfo.getDisplayAlign();
            }
            HotPotData.SceneSwitchEffectType switchIndex = sceneSwitchHotPot.getSwitchIndex();
            final int sceneId = sceneSwitchHotPot.getMNextScene();
            final XActorGroup headGroup = (XActorGroup) iconBg.getChild("headGroup");
            boolean isSetGlobalTrigger = hotPot.getIsSetGlobalTrigger();
            HotPotData.HotspotTriggerEffect hotspotTriggerEffect = hotPot.getMHotspotTriggerEffect();
            if (isSetGlobalTrigger) {
                hotspotTriggerEffect = mScene.hotspotTriggerEffect;
            }
            boolean isSetVideoPause = hotPot.getIsSetVideoPause();
            SceneData sceneData = mScene.getSceneData(sceneId);
            if (sceneData != null && sceneData.getSceneType() == 2) {
                isSetVideoPause = mScene.isPauseMedia(sceneId);
            }
            final int id = hotPot.getMHotPotID();
            final boolean finalIsSetVideoPause = isSetVideoPause;
            final int finalPosition = position;
            headGroup.setEventListener(new NewNormalActorListener(mScene, headGroup, mScene.navigation.getMClickLarger(),
                    mScene.buildSoundPath(mScene.navigation.getMClickAudioPath()), hotspotTriggerEffect, null) {
                @Override
                public void onGazeEnter(XActor actor) {
                    // Gaze entry acts only on VR with showType 2 and never while the base model
                    // reports dragging. A type 2 target opens its selector component once, pausing
                    // first if configured; any other target switches scene on gaze alone.
                    super.onGazeEnter(actor);
                    if (scene != null && scene.getBaseSceneModel() != null) {
                        if (scene.getBaseSceneModel().isDragging()) {
                            return;
                        }
                    }
                    if (!(ProductType.isVr() && showType == 2)) {
                        return;
                    }
                    SceneData sceneData = mScene.getSceneData(sceneId);
                    if (sceneData == null) {
                        return;
                    }
                    if (sceneData.getSceneType() == 2) {
                        mScene.runOnRenderThread(new Runnable() {
                            @Override
                            public void run() {
                                if (finalIsSetVideoPause) {
                                    BaseVideoSceneModel.this.pauseVideo();
                                }
                                if (iconBg.getChild("selector") == null) {
                                    headGroup.setEnableSelection(false);
                                    mScene.loadComponent(mScene.getHotPotDataManager().getSkyBoxSceneAttribute(sceneId), iconBg, finalPosition, false, -1, null, id);
                                    mScene.lastSelectorId = sceneId;
                                    mScene.selectorStateArray.put(sceneId, true);
                                    mScene.getAllBaseSceneModel().onSelectorExposure(sceneId);//总的曝光点触发
                                }
                            }
                        });
                    } else {
                        mScene.sceneSwitchEffectType = switchIndex;
                        mScene.switchSceneHotpot(sceneData, hotPot);
                    }
                }

                @Override
                public void onGazeExit(XActor actor) {
                    super.onGazeExit(actor);
                }

                @Override
                public boolean onGazeTrigger(XActor actor) {
                    // Acts only when the base listener did not consume the trigger, and always
                    // returns true. A type 2 target toggles its selector on the render thread for
                    // showType 0, or for showType 2 outside basic VR. Other targets switch scene.
                    // Phones also send a hot-spot message.
                    if (!super.onGazeTrigger(actor)) {
                        if (mScene.sceneList.size() > 0) {
                            SceneData sceneData = mScene.getSceneData(sceneId);
                            if (sceneData == null) {
                                onConsumeGazeTrigger();
                                return true;
                            }
                            if (sceneData.getSceneType() == 2) {
                                if (ProductType.isPhone()) {
                                    mScene.sendMessage(MessageHelper.buildHotpotMessageObject(1, id));
                                }
                                mScene.runOnRenderThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (showType == 0 || (!ProductType.isBasicVr() && showType == 2)) {
                                            XActor selector = iconBg.getChild("selector");
                                            if (selector != null) {
                                                iconBg.removeChild(selector);
                                                mScene.selectorStateArray.put(sceneId, false);
                                                if (mScene.type == 1) {
                                                    mScene.stopAudio();
                                                } else if (mScene.type == 2) {
                                                    mScene.stopVideo();
                                                }
                                                // On close, a hot-spot that pauses on open always
                                                // restarts playback; otherwise playback restarts
                                                // only if pauseVideo(true) had recorded
                                                // mScene.isPauseVideo.
                                                if (finalIsSetVideoPause) {
                                                    BaseVideoSceneModel.this.start();
                                                } else {
                                                    if (scene.isPauseVideo) {
                                                        scene.isPauseVideo = false;
                                                        BaseVideoSceneModel.this.start();
                                                    }
                                                }
                                            } else {
                                                if (ProductType.isVr()) {
                                                    headGroup.setEnableSelection(false);
                                                    mScene.loadComponent(mScene.getHotPotDataManager().getSkyBoxSceneAttribute(sceneId), iconBg, finalPosition, false, -1, null, id);
                                                } else {
                                                    mScene.loadComponent(mScene.getHotPotDataManager().getSkyBoxSceneAttribute(sceneId), iconBg, finalPosition, false, -1, null, id);
                                                }
                                                if (finalIsSetVideoPause) {
                                                    BaseVideoSceneModel.this.pauseVideo(true);
                                                }
                                                mScene.lastSelectorId = sceneId;
                                                mScene.selectorStateArray.put(sceneId, true);
                                                mScene.getAllBaseSceneModel().onSelectorExposure(sceneId);//总的曝光点触发
                                            }
                                        }
                                    }
                                });
                            } else {
                                if (ProductType.isPhone()) {
                                    mScene.sendMessage(MessageHelper.buildHotpotMessageObject(1, id, sceneId));
                                }
                                mScene.sceneSwitchEffectType = switchIndex;
                                mScene.switchSceneHotpot(sceneData, hotPot);
                            }
                        }
                    }
                    onConsumeGazeTrigger();
                    return true;
                }

                @Override
                public void onAnimation(XActor actor, boolean b) {

                }
            });
        }
    }

    /**
     * Derives the global VIDEO_WIDTH, VIDEO_HEIGHT and the scene's actorFactor from a source size
     * in pixels. The constants are static, so every later layout uses them. Phones fit the video
     * into the view at the centre depth; other products fix the long side to 16 or the short side
     * to 9.
     */
    public void set2DSize(float width, float height) {
        if (ProductType.isPhone()) {
            float factor = 2f;
            if (!mScene.isLandScape()) {
                factor = 2f / Constants.DEFAULT_NEAR;
            }
            float dst;
            // Visible extent at the centre depth: twice the distance in landscape, or 2 /
            // DEFAULT_NEAR times the distance in portrait.
            dst = Math.abs(mScene.getCenterZ()) * factor;
            if (mScene.isLandScape()) {
                // Fills the screen width when the image scaled to screen height would be at least
                // as wide, otherwise the height. For example, on a 2400 by 1080 screen a 1920 by
                // 960 image scales to 2160 < 2400, so with dst = 10 the height is 10, the width
                // 20, and actorFactor 10 / 19.2 ≈ 0.52.
                if ((int) (CalculateUtils.screenHeight / height * width) >= CalculateUtils.screenWidth) {//显示高度
                    Constants.VIDEO_WIDTH = (float) CalculateUtils.screenWidth / CalculateUtils.screenHeight * dst;
                    Constants.VIDEO_HEIGHT = height / width * Constants.VIDEO_WIDTH;
                    mScene.actorFactor = Constants.VIDEO_WIDTH / (width / 50F);
                } else {
                    Constants.VIDEO_HEIGHT = dst;
                    Constants.VIDEO_WIDTH = width / height * Constants.VIDEO_HEIGHT;
                    mScene.actorFactor = Constants.VIDEO_HEIGHT / (height / 50F);
                }
            } else {
                if ((int) (CalculateUtils.screenWidth / width * height) >= CalculateUtils.screenHeight) {
                    Constants.VIDEO_HEIGHT = dst;
                    Constants.VIDEO_WIDTH = width / height * Constants.VIDEO_HEIGHT;
                    mScene.actorFactor = Constants.VIDEO_HEIGHT / (height / 50F);
                } else {
                    Constants.VIDEO_WIDTH = (float) CalculateUtils.screenWidth / CalculateUtils.screenHeight * dst;
                    Constants.VIDEO_HEIGHT = height / width * Constants.VIDEO_WIDTH;
                    mScene.actorFactor = Constants.VIDEO_WIDTH / (width / 50F);
                }
            }
        } else {
            if (width >= height) {
                if (mScene.renderMode == 0) {
                    // This simplifies to 800 / width whatever the previous factor was, for example
                    // 0.4167 for 1920; 1920 by 960 then gives 16 by 8.
                    mScene.actorFactor /= (width / 50f * mScene.actorFactor / 16f);
                }
                Constants.VIDEO_WIDTH = 16f;
                Constants.VIDEO_HEIGHT = 16f / (1f * width / height);
            } else {
                if (mScene.renderMode == 0) {
                    // Portrait counterpart: actorFactor becomes 450 / height and the height is
                    // fixed at 9.
                    mScene.actorFactor /= (height / 50f * mScene.actorFactor / 9f);
                }
                Constants.VIDEO_WIDTH = 9f * (1f * width / height);
                Constants.VIDEO_HEIGHT = 9f;
            }
        }
    }

    /**
     * Timestamp of the last throttled refresh in updateVideoProgress, in ms; 0 forces the next
     * refresh.
     */
    public long lastRefreshVideoTime;
    /**
     * Copy of the cut start time set by loadNptData; reset() zeroes it.
     */
    public long startTime_video = 0;

    /**
     * Set by switchScene before it leaves for an NPT scene, so later NPT switch requests return
     * early.
     */
    public boolean mFinishing = false;

    public void loadNptData() {
        loadNptData(false);
    }

    /**
     * Called by loadNptData once the render mode is known, before audio, logos and the surface
     * area are set up.
     */
    public abstract void loadNptDataOne(int renderMode);

    /**
     * Called by loadNptData only when the scene is shown, after the camera angle and logos have
     * been applied.
     */
    public abstract void loadNptDataTwo(HotPotData.SkyBoxSceneAttribute skyBoxSceneAttribute, boolean is2D4VR);

    /**
     * Loads the current scene. sceneId -1 selects the project's first scene and reports the
     * project start; if that is still -1 or the scene has no attributes, nothing loads. It applies
     * the show flag and render mode, background audio, live or file source, sizes, view angles,
     * cut times, logos and subtitle, then starts the player. An empty source stops it before the
     * surface area is created.
     */
    public void loadNptData(boolean is2D4VR) {
        List<SceneData> sceneDataList = mScene.app.getSceneList();
        mScene.sceneList.clear();
        mScene.sceneList.addAll(sceneDataList);

        //npt第一次加载时，用缓存的第一个跳转场景id进行加载NPU
        if (mScene.sceneId == -1) {
            mScene.sceneId = CreatorHelper.firstSceneId;
            mScene.getAllBaseSceneModel().onProjectStart();
        }
        if (mScene.sceneId != -1) {
            mScene.needDividedBy1000 = mScene.getHotPotDataManager().needDividedBy1000();
        } else {
            return;
        }
        HotPotData.SkyBoxSceneAttribute skyBoxSceneAttribute;
        skyBoxSceneAttribute = mScene.getHotPotDataManager().getSkyBoxSceneAttribute(mScene.sceneId);
        if (skyBoxSceneAttribute == null) {
            return;
        }
        if (CreatorHelper.version >= 590) {
            mScene.isSceneShow = skyBoxSceneAttribute.getIsShowScene();
        }
        mScene.renderMode = skyBoxSceneAttribute.getMRenderMode().getNumber();
        // When the application disables sky boxes, render mode 2 scenes are treated as hidden.
        if (!mScene.app.isEnableSkybox()) {
            if (mScene.renderMode == 2) {
                mScene.isSceneShow = false;
            }
        }
        loadNptDataOne(mScene.renderMode);
        if (mScene.hasBackgroundAudio(mScene.sceneId)) {
            mScene.loadBackgroundAudio(mScene.sceneId);
        }
        if (mScene.hasAllBackgroundAudio()) {
            getAllBackgroundAudioFlag();
            CreatorGlobalApplication app = mScene.app;
            if (app != null) {
                // Project-wide audio already started is paused or resumed to match this scene's
                // render mode flag instead of being reloaded.
                if (app.isAllBackgroundAudioPlayed()) {
                    if ((mScene.renderMode == 2 && !hasFlag(CreatorAllBaseScene.FLAG_VIDEO))
                            || (mScene.renderMode == 0 && !hasFlag(CreatorAllBaseScene.FLAG_VIDEO_2D))) {
                        mScene.app.pause();
                    } else {
                        mScene.app.start();
                    }
                } else {
                    loadAllBackgroundAudio();
                }
            }
        }
        if (CreatorHelper.version >= 581) {
            BackgroundAudioManager.getInstance().play(mScene.sceneId);
        }
        final HotPotData.SkyBoxSceneAttribute finalSkyBoxSceneAttribute = skyBoxSceneAttribute;
        sceneName = finalSkyBoxSceneAttribute.getMSceneName();
        String dataSource = skyBoxSceneAttribute.getMFileName();
        final String finalDataSource;
        boolean isLive = false;
        HotPotData.LiveScene liveScene = null;
        BaseData.FilePositionInfo filePositionInfo = null;
        // A live scene must carry a LiveScene that differs from the default instance. Its source
        // name is the live id followed by the live name.
        if (skyBoxSceneAttribute.hasLiveScene() && skyBoxSceneAttribute.getLiveScene() != HotPotData.LiveScene.getDefaultInstance()) {
            isLive = true;
            liveScene = skyBoxSceneAttribute.getLiveScene();
            mScene.isLiveScene = true;
            dataSource = liveScene.getLiveId() + liveScene.getLiveName();
            Log.d("Live", liveScene.hasLiveSize() + ", " + liveScene.getLiveSize());
            if (liveScene.hasLiveSize()) {
                HotPotData.Vec2 vec2 = liveScene.getLiveSize();
                liveCoverSize = new int[]{(int) vec2.getMX(), (int) vec2.getMY()};
            }
            initLivePanel(liveScene.getLiveCoverPath());
        }
        if (!TextUtils.isEmpty(dataSource)) {
            if (!isLive) {
                if (Constants.TAG_ISLOCAL || Constants.value_isUSB) {
                    dataSource = dataSource.substring(dataSource.lastIndexOf("/") + 1);
                }
                dataSource = mScene.getHotPotDataManager().getFileUrl(mScene.fileChoose(skyBoxSceneAttribute.getMFileUrl(),
                        dataSource));
            }
            if (!isLive && Constants.TAG_ISLOCAL) {
                if (mScene.app != null && mScene.app.isFromFTP()) {
                    // Files served over FTP are fetched from an HTTP URL built on
                    // CreatorHelper.server instead of a local video path.
                    dataSource = "http://" + CreatorHelper.server + ":" + 8080 + "/" + dataSource;
                } else {
                    dataSource = FileUtils.getVideoPath(((CreatorAllBaseScene) mScene).nptData, dataSource);
                }
            }
            finalDataSource = dataSource;
            // Actor factors: 0.3 for render mode 0 on VR, 0.64 for render mode 0 elsewhere, and
            // 1.35 for other modes; the value is mirrored into Constants.
            if (mScene.renderMode == 0) {
                if (ProductType.isVr()) {
                    mScene.actorFactor = 0.3f;
                } else {
                    mScene.actorFactor = 0.64f;
                }
                Constants.actorFactor = mScene.actorFactor;
            } else {
                mScene.actorFactor = 1.35f;
                Constants.actorFactor = mScene.actorFactor;
            }
            if (isLive && liveCoverSize != null) {
                if (mScene.renderMode == 0) {
                    set2DSize(liveCoverSize[0], liveCoverSize[1]);
                }
            }
            mScene.getAllBaseSceneModel().onSceneStart();
            mScene.initSurfaceArea();
            mScene.northViewAngle = skyBoxSceneAttribute.getMNorthViewAngle();
            // The major view angle is offset by 90, plus 180 more when the view angle needs
            // resetting, the same shifts loadEventHotpot applies to hot-spot positions.
            mScene.majorViewAngle = skyBoxSceneAttribute.getMMajorViewAngle() + 90f;
            if (mScene.isNeedResetViewAngle) {
                mScene.majorViewAngle += 180f;
            }
            mScene.majorViewAngleY = skyBoxSceneAttribute.getMMajorViewAngleY();
            long cutStartTime = skyBoxSceneAttribute.getCutStartTime();
            if (cutStartTime > 0) {
                startTime = cutStartTime;
                startTime_video = startTime;
            }
            endTime = skyBoxSceneAttribute.getCutEndTime();
            // For example, a cut end of 90000 becomes 90 when the data needs dividing; a value of
            // 0 or less falls back to the total time / 1000.
            if (mScene.needDividedBy1000) {
                endTime = endTime / 1000;
            }
            if (endTime <= 0) {
                endTime = skyBoxSceneAttribute.getMTotalTime() / 1000;
            }
            LogUtil.e("startTime: " + startTime + " ,endTime: " + endTime);
            isReplayVideo = skyBoxSceneAttribute.getMReplayVedio();
            isSliderShown = skyBoxSceneAttribute.getIsSliderShown();

            if (mScene.isSceneShow) {
                mScene.getAllBaseSceneModel().changeCameraAngle(skyBoxSceneAttribute.getMMajorViewAngle(), mScene.majorViewAngleY);
                if (skyBoxSceneAttribute.hasMGroundImagehot()) {
                    HotPotData.HotPot groundHotPot = skyBoxSceneAttribute.getMGroundImagehot();
                    if (groundHotPot != null && groundHotPot.getMImageHotPot() != null) {
                        HotPotData.ImageHotPot imageHotPot = groundHotPot.getMImageHotPot();
                        BaseData.FilePositionInfo positionInfo = mScene.getLogoPositionInfo(imageHotPot);
                        // Logos with no package position, whether from the image or from the scene
                        // lookup, load from a file URL or image name; the rest go through the
                        // scene's positioned loader.
                        if (!imageHotPot.hasImageFilePos() && positionInfo == null) {
                            loadLogo(false, Constants.value_isClassCloud ?
                                    groundHotPot.getMImageHotPot().getMFileUrl() : groundHotPot.getMImageHotPot().getMImageName());
                        } else {
                            mScene.loadLogo(false, imageHotPot, positionInfo);
                        }
                    }
                }
                if (skyBoxSceneAttribute.hasMSkyImagehot()) {
                    HotPotData.HotPot skyHotPot = skyBoxSceneAttribute.getMSkyImagehot();
                    if (skyHotPot != null && skyHotPot.getMImageHotPot() != null) {
                        HotPotData.ImageHotPot imageHotPot = skyHotPot.getMImageHotPot();
                        BaseData.FilePositionInfo positionInfo = mScene.getLogoPositionInfo(imageHotPot);
                        if (!imageHotPot.hasImageFilePos() && positionInfo == null) {
                            loadLogo(true, Constants.value_isClassCloud ?
                                    skyHotPot.getMImageHotPot().getMFileUrl() : skyHotPot.getMImageHotPot().getMImageName());
                        } else {
                            mScene.loadLogo(true, imageHotPot, positionInfo);
                        }
                    }
                }
                loadNptDataTwo(skyBoxSceneAttribute, is2D4VR);

            } else {
                mScene.getAllBaseSceneModel().changeCameraAngle(0,0);
                if (ProductType.isPhone()) {
                    mScene.clearSceneEffectController();
                }
            }
            mScene.resetHeadTracker();
            ControlManager controllerManager = mScene.getControllerManager();
            if (controllerManager != null && controllerManager.hasDeviceConntected()) {
                NVRInteractionManager.getInstance().resetController();
            }

            subtitle = skyBoxSceneAttribute.getSubtitle();
            if (!isLive) {
                boolean isNeedCache = false;
                // A recorded scene file position, or one found by the manager lookup (which wins),
                // makes the player read the video from inside the package with caching.
                if (skyBoxSceneAttribute.hasSceneFilePos()) {
                    isNeedCache = true;
                    final BaseData.FilePositionInfo positionInfo = new BaseData.FilePositionInfo(skyBoxSceneAttribute.getSceneFilePos().getPosition(),
                            skyBoxSceneAttribute.getSceneFilePos().getSize());
                    filePositionInfo = positionInfo;
                }
                if (CreatorHelper.isNeedGetFileInfo) {
                    HotPotData.FilePosInfo filePosInfo = mScene.getHotPotDataManager().getFilePosInfo(skyBoxSceneAttribute.getMFileName());
                    if (filePosInfo != null) {
                        final BaseData.FilePositionInfo positionInfo = new BaseData.FilePositionInfo(filePosInfo.getPosition(),
                                filePosInfo.getSize());
                        filePositionInfo = positionInfo;
                        isNeedCache = true;
                    }
                }
                final boolean finalIsNeedCache = isNeedCache;
                final BaseData.FilePositionInfo finalPositionInfo = filePositionInfo;
                ((CreatorAllBaseScene) mScene).handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mScene.initMediaPlayer(finalDataSource, finalIsNeedCache, finalPositionInfo, false);
                    }
                }, 50);
            } else {
                TriggerTaskManager.getInstance().setScene(mScene);
                // When the trigger task manager schedules a pending task, the live content and
                // player are not started here.
                if (TriggerTaskManager.getInstance().scheduleNext()) {
                    return;
                }

                mScene.runOnRenderThread(new Runnable() {
                    @Override
                    public void run() {
                        mScene.loadSceneContentFirst();
                    }
                });
                if (Utils.isNetworkConnected(mScene.getApplicationContext())) {
                    long liveId = liveScene.getLiveId();
                    String liveSourceAddress = liveScene.getLiveSourceAddress();
                    // A live id of 0 plays the configured source address directly. Otherwise the
                    // flow URL is fetched: a response code of 1 with a non-empty flow URL replaces
                    // the configured address, and any other response or an error falls back to it.
                    // With no network the player gets an empty source.
                    if (liveId == 0) {
                        if (!TextUtils.isEmpty(liveSourceAddress)) {
                            mScene.initMediaPlayer(liveSourceAddress, false, null, false);
                        } else {
                            mScene.initMediaPlayer("", false, null, false);
                        }
                    } else {
                        final String finalLiveSourceAddress = liveSourceAddress;
                        RetrofitHelper.getInstance().getLiveData(liveId, new Consumer<BaseResponse<LiveResponseData>>() {
                            @Override
                            public void accept(BaseResponse<LiveResponseData> liveResponseDataBaseResponse) {
                                int resCode = liveResponseDataBaseResponse.getResCode();
                                String address = finalLiveSourceAddress;
                                if (resCode == 1) {
                                    LiveResponseData resData = liveResponseDataBaseResponse.getResData();
                                    if (resData != null && resData.getLive() != null && !TextUtils.isEmpty(resData.getLive().getFlowUrl())) {
                                        address = resData.getLive().getFlowUrl();
                                    }
                                }
                                mScene.initMediaPlayer(address, false, null, false);
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) {
                                mScene.initMediaPlayer(finalLiveSourceAddress, false, null, false);
                            }
                        });
                    }
                } else {
                    mScene.initMediaPlayer("", false, null, false);
                }
            }
        }
    }

    /**
     * Receives the event hot-spot group, the first target scene id, the display alignment and the
     * registered NpvHotPotData so a subclass can add its own layout.
     */
    public abstract void onLoadEventHotspot(int sceneId, XActorGroup actorGroup, int position, NpvHotPotData npvHotPotData);

    public void onLoadSceneSwitchHotPot(int showType, int position) {

    }

    /**
     * Empty hook that switchScene calls before leaving for an NPT scene and goBack calls before
     * finishing.
     */
    public void setAllGroupDisEnable() {

    }

    /**
     * Subtitle settings of the scene most recently loaded by loadNptData.
     */
    public HotPotData.Subtitle subtitle;
}
