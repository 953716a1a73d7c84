/*
 * Plays a video into an XSurfaceArea built inside a scene, hiding which IPlayer implementation is
 * used. play() stores the source settings, rebuilds the player through reset(), then on the render
 * thread builds the surface area and attaches it to the given actor, and then on the UI thread
 * binds a Surface over the area's texture and opens the video. Player events pass through the
 * listener set in reset() to the OnPlayerEventListener; onPrepared starts playback, applies any
 * pending seek and startTime, and starts a 100 ms timer that pauses at endTime. The callbacks and
 * the public controls share the isCompleted, seekTo and pause-by-click/hotspot flags, and
 * readyPlay() stores arguments so toPlay() can call play() later.
 */
package com.brisato.creator.utils;

import android.content.Context;
import android.text.TextUtils;
import android.view.Surface;

import com.brisato.creator.data.BaseData;
import com.brisato.creator.listener.CloseActorListener;
import com.brisato.creator.player.AndroidMediaPlayer;
import com.brisato.creator.player.ExoPlayer;
import com.brisato.creator.player.IPlayer;
import com.brisato.creator.scene.CreatorAllBaseScene;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

import x.core.ui.XActor;
import x.core.ui.XActorGroup;
import x.core.ui.XSpaceRect;
import x.core.ui.surface.XSurfaceArea;
import x.core.ui.surface.XSurfaceConfig;
import x.core.util.XVec3;

public class VideoPlayer {

    public static final String TAG = "VideoPlayer";

    /**
     * Only 3D selects MODE_3D and only VR selects the panorama format with its center at the
     * origin; any other value gives a 2D plane.
     */
    public static final int TYPE_VIDEO_2D = 0;
    public static final int TYPE_VIDEO_3D = 1;
    public static final int TYPE_VIDEO_VR = 2;

    public CreatorAllBaseScene scene;
    public Context context;
    public IPlayer mMediaPlayer;
    public OnPlayerEventListener playerEventListener;
    public XSurfaceArea mActorVideoArea;

    /**
     * Both pause flags are cleared by reset(); start() clears the click flag and reports the
     * hotspot flag to the listener before clearing it.
     */
    public boolean mPauseByHotspot = false;
    public boolean mPauseByClick = false;

    /**
     * Compared directly with getCurrentPosition(), so both are in the player's position units; the
     * end timer runs only when endTime > startTime.
     */
    public long startTime;
    public long endTime;
    public Subscription subscription;
    public boolean isAutoPlay;
    public boolean hasFilePos;
    public boolean isLoop;
    public boolean isCompleted;
    /**
     * Pending seek position that onPrepared applies to a freshly opened player; 0 means none is
     * pending.
     */
    public int seekTo;
    public String dataSource;
    public BaseData.FilePositionInfo positionInfo;
    public boolean isOneEnd = false;
    /**
     * Passed to each CloseActorListener when play() builds a close button.
     */
    public boolean isPauseMedia;
    public XActorGroup selectorComponentGroup;
    public boolean isPlayed;
    public boolean isSelector;
    public int mode; // 2D, 3D, VR
    /**
     * These geometry fields are filled only by readyPlay() and read by toPlay(); play() itself
     * uses its own parameters.
     */
    public float videoWidth;;
    public float videoHeight;
    public XActor actor;
    public boolean isShowCenter;
    public boolean isVideoSceneReplayPause;
    public CloseActorListener.MemberHelper memberHelper;
    public float alpha;

    public interface OnPlayerEventListener {
        void onVideoSizeChanged(int width, int height);

        void onError();

        void onCompletion();

        void onPrepared();

        void onRenderingStart();

        void onComponentPlay(boolean isByHotspot);

        void onComponentPause(boolean isByHotspot);
    }

    public VideoPlayer(CreatorAllBaseScene scene) {
        this.scene = scene;
        this.context = scene.getApplicationContext();
    }

    /**
     * Does nothing when no timer was started or it was already unsubscribed.
     */
    private void clearTimer() {
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
    }

    /**
     * Each play() or replay() gets a new player instance, because the previous one is released
     * first. dataSource must be non-null here; both callers return earlier on an empty source.
     */
    private void reset() {
        isPlayed = true;
        mPauseByClick = false;
        mPauseByHotspot = false;
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }

        // Network sources always use ExoPlayer; local files use it only on a phone with both
        // encryption flags off and no hardware requirement, and otherwise use AndroidMediaPlayer.
        if (dataSource.startsWith("http") || dataSource.startsWith("https")) {
            mMediaPlayer = new ExoPlayer(context);
        } else {
            if (ProductType.isPhone() && !CreatorHelper.isEncrypted && !CreatorHelper.isNpxEncrypted && !CreatorHelper.needHardWare) {
                mMediaPlayer = new ExoPlayer(context);
            } else {
                mMediaPlayer = new AndroidMediaPlayer();
            }
        }

        // Forwards player events to playerEventListener when one is set; seek-complete events are
        // ignored.
        mMediaPlayer.addEventListener(new IPlayer.EventListener() {
            @Override
            public void onVideoSizeChanged(int width, int height) {
                LogUtil.d(TAG, "mMediaPlayer onVideoSizeChanged width = " + width + " height = " + height);
                if (playerEventListener != null) {
                    playerEventListener.onVideoSizeChanged(width, height);
                }
            }

            @Override
            public void onError() {
                if (playerEventListener != null) {
                    playerEventListener.onError();
                }
            }

            @Override
            public void onSeekComplete() {

            }

            @Override
            public void onCompletion() {
                LogUtil.d(TAG, "mMediaPlayer onCompletion");
                // Clearing seekTo makes a replay start from the beginning; with isLoop set,
                // replay() reopens the source on the same surface texture.
                isCompleted = true;
                seekTo = 0;
                if (playerEventListener != null) {
                    playerEventListener.onCompletion();
                }
                if (isLoop) {
                    replay();
                }
            }

            @Override
            public void onPrepared() {
                LogUtil.d(TAG, "mMediaPlayer onPrepared");
                // isCompleted must be false before start(), or start() would call replay() and
                // build another player instead of starting this one.
                isCompleted = false;
                start();
                // Example: seekTo(5000) on a completed video seeks the old player, stores 5000 and
                // replays; when the new player is prepared it seeks to 5000 here and clears the
                // pending value.
                if (seekTo > 0 && mMediaPlayer != null) {
                    mMediaPlayer.seekTo(seekTo);
                    seekTo = 0;
                }
                if (playerEventListener != null) {
                    playerEventListener.onPrepared();
                }

                // Goes through seekTo(int), which also stores the value; isCompleted is false at
                // this point, so no replay is triggered.
                if (startTime > 0) {
                    seekTo((int) startTime);
                }

                // Example: startTime 2000 and endTime 8000 start the timer; endTime 0 leaves
                // playback to run to the end.
                if (endTime > startTime) {
                    startTimer();
                }
            }

            @Override
            public void onRenderingStart() {
                if (playerEventListener != null) {
                    playerEventListener.onRenderingStart();
                }
            }
        });
    }

    private void startTimer() {
        clearTimer();
        // Ticks every 100 ms on the main thread and pauses once the position reaches endTime;
        // after the pause isPlaying() is false, so later ticks do nothing until playback resumes.
        subscription = Observable.interval(100, TimeUnit.MILLISECONDS)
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
                        if (isPlaying()) {
                            if (getCurrentPosition() >= endTime) {
                                pause();
                            }
                        }
                    }
                });
    }

    /**
     * Requires a non-null player; the long position is cast to int.
     */
    public int getCurrentPosition() {
        return (int) mMediaPlayer.getCurrentPosition();
    }

    public int getDuration() {
        return (int) mMediaPlayer.getDuration();
    }

    public IPlayer getMediaPlayer() {
        return mMediaPlayer;
    }

    public boolean isAutoPlay() {
        return isAutoPlay;
    }

    public boolean isCompleted() {
        return isCompleted;
    }

    public boolean isOneEnd() {
        return isOneEnd;
    }

    public boolean isPauseByClick() {
        return mPauseByClick;
    }

    public boolean isPauseByHotspot() {
        return mPauseByHotspot;
    }

    public boolean isPlayed() {
        return isPlayed;
    }

    /**
     * Returns false when there is no player or when the player throws IllegalStateException.
     */
    public boolean isPlaying() {
        if (mMediaPlayer != null) {
            try {
                return mMediaPlayer.isPlaying();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    public boolean isVideoSceneReplayPause() {
        return isVideoSceneReplayPause;
    }

    /**
     * Leaves the click and hotspot flags unchanged, unlike pause(boolean).
     */
    public void pause() {
        if (mMediaPlayer != null) {
            scene.disableVideoMode();
            try {
                mMediaPlayer.pause();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A click pause takes precedence: while mPauseByClick is set, component pauses are ignored. A
     * hotspot pause happens only when the video is playing and not completed, and the flag is
     * recorded even when it returns early. A non-hotspot pause rewinds to 0 first. Nothing is
     * paused unless a playerEventListener is set.
     */
    public void pauseComponent(boolean pauseByHotspot) {
        if (mPauseByClick) {
            return;
        }

        mPauseByHotspot = pauseByHotspot;
        if (pauseByHotspot) {
            if (!isPlaying() || isCompleted) {
                Logger.d(TAG, "not need pause");
                return;
            }
            Logger.d(TAG, "ok pause");
        }

        if (mMediaPlayer != null && playerEventListener != null) {
            scene.disableVideoMode();
            playerEventListener.onComponentPause(pauseByHotspot);
            try {
                if (!pauseByHotspot) {
                    mMediaPlayer.seekTo(0);
                }
                mMediaPlayer.pause();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A null or empty source is ignored. The player is rebuilt on the calling thread, while the
     * surface area is built later on the render thread.
     */
    public void play(String dataSource, boolean isLoop, boolean hasFilePos, BaseData.FilePositionInfo positionInfo, float videoWidth, float videoHeight,
                     boolean isSelector, int mode, XActor actor, boolean isShowCenter, long startTime, long endTime, CloseActorListener.MemberHelper memberHelper, float alpha) {
        if (TextUtils.isEmpty(dataSource)) {
            return;
        }

        this.dataSource = dataSource;
        this.hasFilePos = hasFilePos;
        this.positionInfo = positionInfo;
        this.startTime = startTime;
        this.endTime = endTime;
        this.isLoop = isLoop;

        reset();

        scene.runOnRenderThread(new Runnable() {
            @Override
            public void run() {
                // Without an actor the area is placed 9.8 units along -z; inside an actor's group
                // it sits at the group's origin. VR always centers on the origin.
                XVec3 pos = new XVec3(0, 0, -9.8f);
                if (actor != null) {
                    pos=new XVec3(0f,0f,0f);
                }
                XVec3 rotateAxis = new XVec3(0, 0, 0);
                XSpaceRect face = new XSpaceRect();
                // Faces +z with +y as up.
                face.setFront(0, 0, 1);
                face.setUp(0, 1, 0);

                mActorVideoArea = new XSurfaceArea
                        .Builder(scene, mode == TYPE_VIDEO_3D ? XSurfaceConfig.Mode.MODE_3D : XSurfaceConfig.Mode.MODE_2D, mode == TYPE_VIDEO_VR ?
                        XSurfaceConfig.Format.TYPE_PANORAMA : XSurfaceConfig.Format.TYPE_PLANE)
                        .setCenter(mode == TYPE_VIDEO_VR ?  rotateAxis:pos)
                        .setWidth(videoWidth)
                        .setHeight(videoHeight)
                        .setSizeAdaptive(false)
                        .setPosition(face)
                        .setVideoLayout(XSurfaceConfig.Layout.LAYOUT_HORIZONTAL)
                        .setRadius(12)
                        .build();

                mActorVideoArea.setAlpha(alpha);
                // The area is attached only when actor is an XActorGroup; otherwise it is built
                // but not added to any group.
                if (actor instanceof XActorGroup) {
                    if (isSelector) {
                        ((XActorGroup) actor).addChild(mActorVideoArea, new XActorGroup.LayoutParam(0, 0, 0.01f, 1));
                        // Close-button placement, e.g. actorFactor 1 and width 4: factor 0.7,
                        // phone x = (4 - 0.7) / 2 + 0.3 = 1.95, other devices x = (4 + 0.7) / 2 =
                        // 2.35. Phones skip the button when isShowCenter is set.
                        float factor = Constants.actorFactor * 0.7f;
                        if (ProductType.isPhone()) {
                            if (!isShowCenter) {
                                XActor closeActor = ActorUtils.getCloseActor(factor, factor);
                                ((XActorGroup) actor).addChild(closeActor, new XActorGroup.LayoutParam((videoWidth - factor) / 2 + Constants.actorFactor * 0.3f, (videoHeight - factor) / 2 + Constants.actorFactor * 0.3f, 0.01f, 40));
                                closeActor.setEventListener(new CloseActorListener(scene, 4, mActorVideoArea, ((XActorGroup) actor.getParent()), 0, isPauseMedia, memberHelper));
                            }
                        } else {
                            XActor closeActor = ActorUtils.getCloseActor(factor, factor);
                            ((XActorGroup) actor).addChild(closeActor, new XActorGroup.LayoutParam((videoWidth + factor) / 2, (videoHeight + factor) / 2, 0.01f, 40));
                            closeActor.setEventListener(new CloseActorListener(scene, 4, mActorVideoArea, ((XActorGroup) actor.getParent()), 0, isPauseMedia, true, memberHelper));
                            // Only on non-phone devices is the selector child registered with the
                            // popup view, together with the close button's listener.
                            scene.getAllBaseSceneModel().getPopupView().addSelectorChild(actor.getParent(), mActorVideoArea, closeActor.getEventListener(), false);
                        }
                        scene.setOverLay(actor);
                    } else {
                        // Depth offset of the video area inside the group: 0.005 in a 2D scene on
                        // VR hardware, 0 in other 2D scenes, 0.01 in non-2D scenes.
                        float z;
                        if (scene.is2D()) {
                            if (ProductType.isVr()) {
                                z = 0.005f;
                            } else {
                                z = 0;
                            }
                        } else {
                            z = 0.01f;
                        }
                        ((XActorGroup)actor).addChild(mActorVideoArea, new XActorGroup.LayoutParam(0, 0, z, scene.is2D() ? 0 : 0));
                        // Overlay goes to the selector component group when one was set, otherwise
                        // to the actor itself.
                        if (selectorComponentGroup != null) {
                            scene.setOverLay(selectorComponentGroup);
                        } else {
                            scene.setOverLay(actor);
                        }
                    }
                }

                // Posted after the area exists, so its texture can be wrapped. If the texture is
                // null the video is never opened. The player is checked again because it can be
                // released before this runs.
                scene.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mActorVideoArea.getSurfaceTexture() != null) {
                            Surface surface = new Surface(mActorVideoArea.getSurfaceTexture());
                            if (mMediaPlayer != null) {
                                mMediaPlayer.setVideoSurface(surface);
                                // For network sources '#' is escaped as %23 so it stays part of
                                // the path instead of starting a URI fragment; local paths are
                                // passed unchanged.
                                mMediaPlayer.openVideo(dataSource.startsWith("http") ? dataSource.replaceAll("#","%23") : dataSource, false, hasFilePos, positionInfo);
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Stores every argument without checking the source; call it before toPlay().
     */
    public void readyPlay(String dataSource, boolean isLoop, boolean hasFilePos, BaseData.FilePositionInfo positionInfo, float videoWidth, float videoHeight,
                          boolean isSelector, int mode, XActor actor, boolean isShowCenter, long startTime, long endTime, CloseActorListener.MemberHelper memberHelper, float alpha) {

        this.dataSource = dataSource;
        this.hasFilePos = hasFilePos;
        this.positionInfo = positionInfo;
        this.startTime = startTime;
        this.endTime = endTime;
        this.isLoop = isLoop;

        this.videoWidth = videoWidth;
        this.videoHeight = videoHeight;
        this.isSelector = isSelector;
        this.mode = mode;
        this.actor = actor;
        this.isShowCenter = isShowCenter;
        this.memberHelper = memberHelper;
        this.alpha = alpha;
    }

    /**
     * The area is removed from the scene only on phones. The timer is cleared whether or not a
     * player exists.
     */
    public void release() {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        if (mActorVideoArea != null) {
            if (ProductType.isPhone()) {
                scene.removeActor(mActorVideoArea);
            }
        }
        clearTimer();
    }
    
    public void releaseTexture() {
        if (mActorVideoArea != null && mActorVideoArea.getSurfaceTexture() != null) {
            // Texture release is posted to the render thread.
            scene.runOnRenderThread(new Runnable() {
                @Override
                public void run() {
                	mActorVideoArea.releaseTexture();
                }
            });
        }
    }

    /**
     * Reuses the existing surface area and its texture, so play() must have built the area first;
     * only the player and the Surface wrapper are new.
     */
    public void replay() {
        if (TextUtils.isEmpty(dataSource)) {
            return;
        }
        reset();
        if (mActorVideoArea != null && mActorVideoArea.getSurfaceTexture() != null) {
            Surface surface = new Surface(mActorVideoArea.getSurfaceTexture());
            if (mMediaPlayer != null) {
                mMediaPlayer.setVideoSurface(surface);
                mMediaPlayer.openVideo(dataSource.startsWith("http") ? dataSource.replaceAll("#","%23") : dataSource, false, hasFilePos, positionInfo);
            } else {
                Logger.e(TAG, "media player null");
            }
        } else {
            Logger.e(TAG, "surface texture null");
        }
    }

    /**
     * The value is also stored so that, when the video has completed, replay()'s onPrepared seeks
     * the new player to it. Without a player the call is ignored.
     */
    public void seekTo(int seekToInt) {
        if (mMediaPlayer != null) {
            try {
                mMediaPlayer.seekTo(seekToInt);
                seekTo = seekToInt;
                if (isCompleted) {
                    replay();
                }
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }

    public void setAutoPlay(boolean autoPlay) {
        isAutoPlay = autoPlay;
    }

    public void setOneEnd(boolean oneEnd) {
        isOneEnd = oneEnd;
    }

    public void setPauseMedia(boolean pauseMedia) {
        isPauseMedia = pauseMedia;
    }

    public void setPlayed(boolean played) {
        isPlayed = played;
    }

    public void setPlayerEventListener(OnPlayerEventListener playerEventListener) {
        this.playerEventListener = playerEventListener;
    }

    public void setSelectorComponentGroup(XActorGroup selectorComponentGroup) {
        this.selectorComponentGroup = selectorComponentGroup;
    }

    public void setVideoSceneReplayPause(boolean videoSceneReplayPause) {
        isVideoSceneReplayPause = videoSceneReplayPause;
    }

    /**
     * Completed videos are reopened through replay(), and onPrepared then starts playback.
     * Otherwise the current player resumes.
     */
    public void start() {
        mPauseByClick = false;
        if (mMediaPlayer != null) {
            scene.enableVideoMode();
            try {
                if (playerEventListener != null) {
                    playerEventListener.onComponentPlay(mPauseByHotspot);
                }
                mPauseByHotspot = false;
                if (isCompleted) {
                    replay();
                } else {
                    if (mMediaPlayer != null) {
                        mMediaPlayer.start();
                    }
                }
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Removes the group that holds the video area, stops the player and frees its texture.
     * Resetting seekTo and isCompleted keeps the next start() from replaying or seeking. The timer
     * is cleared even without a player.
     */
    public void stop() {
        if (mMediaPlayer != null) {
            scene.disableVideoMode();

            //移除视频区域所在的组
            if (mActorVideoArea != null) {
                if (mActorVideoArea.getParent() != null) {
                    // Casts the area's parent to XActorGroup and detaches it from its own parent.
                    XActorGroup actorGroup = (XActorGroup) mActorVideoArea.getParent();
                    if (actorGroup.getParent() != null) {
                        actorGroup.getParent().removeChild(actorGroup);
                    }
                } else {
                    // When the area has no parent, its left or right surface's parent is removed
                    // instead; if both surfaces exist, the right one's parent is used.
                    XActor left = mActorVideoArea.getLeftSurface();
                    XActor right = mActorVideoArea.getRightSurface();
                    XActor parent = null;
                    if (left != null) {
                        parent = left.getParent();

                    }
                    if (right != null) {
                        parent = right.getParent();
                    }

                    if (parent != null) {
                        XActorGroup actorGroup = (XActorGroup) parent.getParent();
                        if (actorGroup != null) {
                            actorGroup.removeChild(parent);
                        }
                    }
                }
            }

            try {
                mMediaPlayer.stop();
                scene.runOnRenderThread(new Runnable() {
                    @Override
                    public void run() {
	                    if(mActorVideoArea != null){
	                        mActorVideoArea.releaseTexture();
	                    }
                    }
                });
                seekTo = 0;
                isCompleted = false;
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
        clearTimer();
    }

    /**
     * Replays the arguments saved by readyPlay(); without them dataSource is null and play()
     * returns at once.
     */
    public void toPlay() {
        play(dataSource, isLoop, hasFilePos, positionInfo, videoWidth, videoHeight, isSelector, mode, actor, isShowCenter, startTime, endTime, memberHelper, alpha);
    }

    /**
     * Passing true blocks pauseComponent() until start() clears the flag.
     */
    public void pause(boolean pauseByClick) {
        mPauseByClick = pauseByClick;
        if (mMediaPlayer != null) {
            scene.disableVideoMode();
            try {
                mMediaPlayer.pause();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }

}
