/*
 * Builds a level slider from a background image, a progress bar whose listener records the current
 * progress, and a separate bar image that is moved along the background. The constructor loads the
 * background first, then the progress bar (which sets initProgress), then the bar image, so the
 * bar's starting position can be computed. A confirm key press, or a finger down routed to it,
 * starts a repeating timer that moves the bar to follow progress. Release snaps the bar to a
 * matching level, notifies the listeners and stops the timer. startAnimation and updateBarImage
 * move the bar from code rather than from input.
 */
package com.brisato.creator.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.KeyEvent;
import android.view.ViewConfiguration;

import com.brisato.creator.data.BaseData;
import com.brisato.creator.data.HotPotData;
import com.brisato.creator.data.SliderTriggerData;
import com.brisato.creator.listener.KtxLoadListener;
import com.brisato.creator.scene.CreatorAllBaseScene;
import com.brisato.creator.utils.ActorUtils;
import com.brisato.creator.utils.FileLoader;
import com.brisato.creator.utils.ImageLoaderUtils;
import com.brisato.creator.utils.LogUtil;
import com.brisato.creator.utils.ProductType;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

import x.core.listener.IXActorEventListener;
import x.core.listener.IXActorKeyEventListener;
import x.core.listener.IXProgressBarListener;
import x.core.ui.XActor;
import x.core.ui.XActorGroup;
import x.core.ui.XImage;
import x.core.ui.XProgressBar;
import x.core.ui.animation.XAnimGIFImage;

/**
 * 滑块
 */
public class SliderActor extends XActorGroup implements IXActorKeyEventListener, IXActorEventListener {
  public static final String TAG = "SliderActor";
  public CreatorAllBaseScene scene;
  public SliderTriggerData sliderTriggerData;
  public float alpha = 1.0f;
  public XActor barImage;//bar图片
  /**
   * Last value written by the progress bar listener, compared against fractions of the background
   * width; startAnimation also writes it when its animation ends.
   */
  public float progress;//当前进度
  /**
   * Half the bar icon width as a fraction of the background width, set in initProgressBar. The bar
   * centre is kept between initProgress and 1 - initProgress, and the same value is the snapping
   * tolerance in handleSliderTrigger.
   */
  public float initProgress;//初始化的进度

  /**
   * Guards startTimer so that only one interval subscription runs at a time; onKeyUp resets it.
   */
  public boolean hasStartTimer;//是否开始计时
  public boolean hasPressConfirm;//是否点击确认按钮

  public SparseBooleanArray booleanArray = new SparseBooleanArray();

  public Subscription subscription;
  /**
   * Level most recently reported to onSliderLevelChangeListener; 0 means the last snap matched no
   * level, so the next match is always reported.
   */
  public int lastLevel;

  public OnSliderLevelChangeListener onSliderLevelChangeListener;//滑块等级变化监听器
  public OnSliderProgressChangeListener onSliderProgressChangeListener;//滑块进度监听器

  public SliderActor(CreatorAllBaseScene scene, SliderTriggerData sliderTriggerData) {
    this.scene = scene;
    this.sliderTriggerData = sliderTriggerData;
    this.alpha = sliderTriggerData.getAlpha();
    setSize(sliderTriggerData.getBgWidth(), sliderTriggerData.getBgHeight());
    loadImage();
    setKeyEventListener(this);
    // On phone, onGazeEnter and onGazeExit register and clear this slider as the scene's current
    // slider.
    if (ProductType.isPhone()) {
      setEventListener(this);
    }
  }

  private void cancel() {
    // The subscription is nulled only while it is still active; an already unsubscribed one keeps
    // its reference.
    if (subscription != null && !subscription.isUnsubscribed()) {
      subscription.unsubscribe();
      subscription = null;
    }
  }

  /**
   * Reports the raw progress, then checks each level's position, moves the bar onto any level
   * within initProgress of progress, and reports that level if it differs from lastLevel.
   */
  private void handleSliderTrigger() {
    //算出当前手指位置对应于刻度位置的哪个等级，如果符合就显示相应等级的样式图片
    boolean showSlider = false;//是否在显示区域内
    if(onSliderProgressChangeListener!=null){
      onSliderProgressChangeListener.onSliderProgressChange(progress);
    }
    // With iconWidth 100 and bgWidth 1000, initProgress is 0.05; for maxLevel 3, unit is 0.9 / 3 =
    // 0.3, giving level positions 0.35, 0.65 and 0.95.
    float unit = (1 - initProgress * 2) / sliderTriggerData.getMaxLevel();//每级对应的进度
    for (int i = 0; i < sliderTriggerData.getMaxLevel(); i++) {
      float scaledProgress = (i + 1) * unit + initProgress;
      // With the numbers above, progress 0.62 is 0.03 from 0.65, so level 2 matches and the bar x
      // becomes (0.65 - 0.5) * 1000 = 150. Progress 0.5 matches no level. If several levels match,
      // the last one decides the bar position.
      if (Math.abs(progress - scaledProgress) < initProgress) {//不应该小于1/2，而是1/2的图片
        float temp = scaledProgress;
        if (barImage != null) {
          barImage.getLayoutParam().x = (temp - 0.5f) * sliderTriggerData.getBgWidth();
          barImage.refreshLayoutParam();
        }
        if (lastLevel != i + 1) {
          if (onSliderLevelChangeListener != null) {
            onSliderLevelChangeListener.onSliderLevelChange(i + 1);
          }
          lastLevel = i + 1;
        }
        showSlider = true;
      }
    }
    // Leaving lastLevel at 0 makes the next snap onto any level fire the listener again.
    if (!showSlider) {//不在显示区域内
      lastLevel = 0;
    }
  }

  private void initBar(String path) {
    barImage = new XImage(path);
    barImage.setSize(sliderTriggerData.getIconWidth(), sliderTriggerData.getIconHeight());
    barImage.setAlpha(alpha);
    // Starts at the left end: with initProgress 0.05 and bgWidth 1000, x is (0.05 - 0.5) * 1000 =
    // -450, the bar centre half an icon in from the edge.
    addChild(barImage,
            new LayoutParam((initProgress - 0.5f) * sliderTriggerData.getBgWidth(), 0, 0.011f, 4));
  }


  private void initProgressBar(String path) {
    // For example, 100 / 2 / 1000 = 0.05; the multiplication by 1.0f forces float division.
    initProgress = sliderTriggerData.getIconWidth() * 1.0f / 2 / sliderTriggerData.getBgWidth();
    Log.d(TAG, "initProgress = " + initProgress);
    XProgressBar progressBar = new XProgressBar(initProgress, path, "transparent.png", "transparent.png");
    progressBar.setBarSizeRatio(sliderTriggerData.getIconWidth() * 1.0f / sliderTriggerData.getBgWidth(),
            sliderTriggerData.getIconHeight() * 1.0f / sliderTriggerData.getBgHeight());
    progressBar.setBarBtnDefaultEnabled(true);
    progressBar.setBarTranslateTo(false);
    progressBar.setProgressBarListener(new IXProgressBarListener() {
      @Override
      public void onProgress(XProgressBar xProgressBar, float percent) {
        Log.d(TAG, "onProgress = " + percent);
        // Only records the value; the bar image is moved by the timer, and the level is evaluated
        // on release.
        progress = percent;
      }
    });
    progressBar.setSize(getWidth(), getHeight());
    progressBar.setAlpha(alpha);
    addChild(progressBar);
  }


  private void loadBarImage() {
    boolean isGif = sliderTriggerData.isGif();
    boolean isAnimatedWebp = sliderTriggerData.isAnimatedWebp();
    boolean hasFilePos = sliderTriggerData.isHasFilePos();
    HotPotData.FilePosInfo filePosInfo = sliderTriggerData.getFilePosInfo();
    // GIF or animated WebP bars are created and added immediately; static images load
    // asynchronously and are added in initBar.
    if (isGif || isAnimatedWebp) {
      // With a file position, the image is read from FileLoader's file at the stored offset and
      // size instead of from the icon path.
      barImage = ActorUtils.getGIFImage(hasFilePos ? FileLoader.getInstance().getFileName() : sliderTriggerData.getIconPath(), sliderTriggerData.getIconWidth(), sliderTriggerData.getIconHeight());
      if (hasFilePos && filePosInfo != null) {
        ((XAnimGIFImage) barImage).setGifDataOffset(filePosInfo.getPosition());
        ((XAnimGIFImage) barImage).setGifDataSize(filePosInfo.getSize());
      }
      if (isAnimatedWebp) {
        ((XAnimGIFImage) barImage).setAnimatedWebp(true);
      }
      barImage.setAlpha(alpha);
      addChild(barImage,
              new LayoutParam((initProgress - 0.5f) * sliderTriggerData.getBgWidth(), 0, 0.011f, 4));
    } else {
      BaseData.FilePositionInfo filePositionInfo = null;
      // A reference-equal default instance counts as no stored position, so the loader gets null
      // and uses the path.
      if (hasFilePos && HotPotData.FilePosInfo.getDefaultInstance() != filePosInfo) {
        filePositionInfo = new BaseData.FilePositionInfo(filePosInfo.getPosition(), filePosInfo.getSize());
      }
      ImageLoaderUtils.loadImage(scene, filePositionInfo, sliderTriggerData.getIconPath(), sliderTriggerData.getIconPath(), new KtxLoadListener() {
        @Override
        public void onLoadComplete(String path) {
          initBar(path);
        }
      });
    }
  }


  private void loadImage() {
    boolean isGIF = sliderTriggerData.isGifBg();
    boolean isAnimatedWebp = sliderTriggerData.isAnimatedWebpBg();
    //存储于磁盘中的图片信息
    boolean hasBgFilePos = sliderTriggerData.isHasBgFilePos();
    HotPotData.FilePosInfo bgFilePosInfo = sliderTriggerData.getBgFilePosInfo();
    // An animated background becomes its own child, so the progress bar is given a transparent
    // image instead of the background path.
    if (isGIF || isAnimatedWebp) {
      XAnimGIFImage gifImage = ActorUtils.getGIFImage(hasBgFilePos ? FileLoader.getInstance().getFileName() : sliderTriggerData.getBgPath(), getWidth(), getHeight());
      if (hasBgFilePos && bgFilePosInfo != null) {
        gifImage.setGifDataOffset(bgFilePosInfo.getPosition());
        gifImage.setGifDataSize(bgFilePosInfo.getSize());
      }
      if (isAnimatedWebp) {
        gifImage.setAnimatedWebp(true);
      }
      addChild(gifImage);
      gifImage.setAlpha(alpha);
      // Must run before loadBarImage, because the bar's starting x depends on initProgress.
      initProgressBar("transparent.png");
      loadBarImage();
    } else {
      BaseData.FilePositionInfo filePositionInfo = null;
      if (hasBgFilePos && HotPotData.FilePosInfo.getDefaultInstance() != bgFilePosInfo) {
        filePositionInfo = new BaseData.FilePositionInfo(bgFilePosInfo.getPosition(), bgFilePosInfo.getSize());
      }
      // Both the progress bar and the bar image are created only after the background path has
      // loaded.
      ImageLoaderUtils.loadImage(scene, filePositionInfo, sliderTriggerData.getBgPath(), sliderTriggerData.getBgPath(), new KtxLoadListener() {
        @Override
        public void onLoadComplete(String path) {
          initProgressBar(path);
          loadBarImage();
        }
      });
    }


  }

  private void startTimer() {
    if (hasStartTimer) {
      return;
    }
    hasStartTimer = true;
    // The first tick comes after the system long-press timeout, then every 10 ms on phone or 50 ms
    // otherwise. observeOn delivers the ticks on the Android main thread, where the layout is
    // changed.
    subscription = Observable.interval(ViewConfiguration.getLongPressTimeout(), ProductType.isPhone() ? 10 : 50,
            TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Long>() {
      @Override
      public void onCompleted() {
        Log.d(TAG, "onCompleted");
      }

      @Override
      public void onError(Throwable e) {
      }

      @Override
      public void onNext(Long aLong) {
        // On VR the bar image must also be under the gaze; elsewhere it only needs to have loaded.
        boolean showBar = ProductType.isVr() ? (barImage != null && barImage.isGazeInner()) : (barImage != null);
        if (hasPressConfirm && showBar) {//点击确定按钮并且在滑块背景上
          LayoutParam layoutParam = barImage.getLayoutParam();
          // Clamps the bar centre to the track. With initProgress 0.05 and bgWidth 1000, progress
          // 0.02 gives -450, 0.98 gives 450, and 0.3 gives -200.
          if (progress < initProgress) {//起始位置
            layoutParam.x = (initProgress - 0.5f) * sliderTriggerData.getBgWidth();
          } else if (progress > 1 - initProgress) {//终止位置
            layoutParam.x = (0.5f - initProgress) * sliderTriggerData.getBgWidth();
          } else {
            layoutParam.x = (progress - 0.5f) * sliderTriggerData.getBgWidth();
          }
          barImage.refreshLayoutParam();
        }
      }
    });

  }


  @Override
  public void onDestroy() {
    super.onDestroy();
    // Stops the interval so that it no longer moves a destroyed actor.
    cancel();
  }

  @Override
  public void onAnimation(XActor xActor, boolean b) {

  }

  @Override
  public boolean onGazeTrigger(XActor xActor) {
    return false;
  }

  public void onFingerDown() {
    // A finger down is treated exactly as a DPAD_CENTER key press.
    onKeyDown(KeyEvent.KEYCODE_DPAD_CENTER);
  }

  public void onFingerMove() {
    // Handles a gesture that starts as a move: the first move acts as the press.
    if (!hasPressConfirm) {//no press手势，手指先移动后落下来
      onFingerDown();
    }
  }

  public void onFingerUp() {
    // scene is declared as CreatorAllBaseScene, so this check only rules out null.
    if (scene instanceof CreatorAllBaseScene) {
      scene.setCurSliderActor(null);
    }
    onKeyUp(KeyEvent.KEYCODE_DPAD_CENTER);
  }

  @Override
  public void onGazeEnter(XActor xActor) {
    if (ProductType.isPhone()) {
      LogUtil.d(TAG, "onGazeEnter");
      if (scene instanceof CreatorAllBaseScene) {
        scene.setCurSliderActor(this);
      }
    }
  }

  @Override
  public void onGazeExit(XActor xActor) {
    if (ProductType.isPhone()) {
      LogUtil.d(TAG, "onGazeExit");
      if (scene instanceof CreatorAllBaseScene) {
        scene.setCurSliderActor(null);
      }
      // Moving the gaze off the slider on phone ends the drag as if the confirm key were released.
      onKeyUp(KeyEvent.KEYCODE_DPAD_CENTER);
    }
  }

  @Override
  public boolean onKeyDown(int keycode) {
    Log.d(TAG, "onKeyDown = " + keycode);
    boolean showBar = ProductType.isVr() ? (barImage != null && barImage.isGazeInner()) : (barImage != null);
    if (isConfirmKey(keycode)) {
      // Presses are ignored when the gaze is not on the slider or while the scene model reports
      // dragging.
      if (isGazeInner() && !(scene instanceof CreatorAllBaseScene && scene.getBaseSceneModel() != null && scene.getBaseSceneModel().isDragging())) {
        if (showBar) {
          hasPressConfirm = true;
        }
        // The timer starts even if showBar was false. In that case its ticks do nothing until
        // hasPressConfirm is set.
        startTimer();
      }
    }
    // Always returns false, in onKeyUp as well.
    return false;
  }

  @Override
  public boolean onKeyUp(int keycode) {
    Log.d(TAG, "onKeyUp = " + keycode);
    if (isConfirmKey(keycode)) {
      if (hasPressConfirm && !(scene instanceof CreatorAllBaseScene && scene.getBaseSceneModel() != null && scene.getBaseSceneModel().isDragging())) {//抬起后才显示
        hasPressConfirm = false;
        // Snaps and notifies before the timer is cancelled, using the progress recorded at
        // release.
        handleSliderTrigger();
        cancel();
        hasStartTimer = false;
      }
    }
    return false;
  }

  private boolean isConfirmKey(int keycode) {
    return keycode == KeyEvent.KEYCODE_DPAD_CENTER || keycode == KeyEvent.KEYCODE_ENTER;
  }

  public void setOnSliderLevelChangeListener(OnSliderLevelChangeListener onSliderLevelChangeListener) {
    this.onSliderLevelChangeListener = onSliderLevelChangeListener;
  }

  public void setOnSliderProgressChangeListener(OnSliderProgressChangeListener onSliderProgressChangeListener) {
    this.onSliderProgressChangeListener = onSliderProgressChangeListener;
  }

  /**
   * 开启动画，底层控制滑动
   *
   * @param progress 动画结束时的进度
   */
  public void startAnimation(final float progress) {
    // Animates over 200 ms from the current progress to the target; the field is updated only when
    // the animation ends.
    ValueAnimator valueAnimator = ValueAnimator.ofFloat(this.progress, progress).setDuration(200);
    valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
      @Override
      public void onAnimationUpdate(ValueAnimator animation) {
        float value = ((Float) (animation.getAnimatedValue())).floatValue();
        if (barImage != null) {
          LayoutParam layoutParam = barImage.getLayoutParam();
          // Uses the same clamping as the timer ticks, so the bar never leaves the track during
          // the animation.
          if (value < initProgress) {//起始位置
            layoutParam.x = (initProgress - 0.5f) * sliderTriggerData.getBgWidth();
          } else if (value > 1 - initProgress) {//终止位置
            layoutParam.x = (0.5f - initProgress) * sliderTriggerData.getBgWidth();
          } else {
            layoutParam.x = (value - 0.5f) * sliderTriggerData.getBgWidth();
          }
          barImage.refreshLayoutParam();
        }
      }
    });
    valueAnimator.addListener(new AnimatorListenerAdapter() {
      @Override
      public void onAnimationEnd(Animator animation) {
        // Stores the target before snapping, so handleSliderTrigger judges the final value and
        // fires both listeners.
        SliderActor.this.progress = progress;
        handleSliderTrigger();
      }
    });
    valueAnimator.start();
  }

  /**
   * 更新当前显示的图片
   *
   * @param level 要显示的等级
   */
  public void updateBarImage(int level) {
    float unit = (1 - initProgress * 2) / sliderTriggerData.getMaxLevel();//每级对应的进度
    // Level 0 maps to initProgress, the left end. With the numbers above, level 2 gives 0.65 and x
    // = 150.
    float scaledProgress = level * unit + initProgress;//从起始到结尾，滑动的进度
    if (barImage != null) {
      barImage.getLayoutParam().x = sliderTriggerData.getBgWidth() * (scaledProgress - 0.5f);
      barImage.refreshLayoutParam();
      // Unlike handleSliderTrigger, this notifies even when level equals lastLevel, and it does
      // nothing at all before the bar image has loaded.
      if (onSliderLevelChangeListener != null) {
        onSliderLevelChangeListener.onSliderLevelChange(level);
      }
      lastLevel = level;
    }
  }

  public interface OnSliderLevelChangeListener {
    void onSliderLevelChange(int level);
  }

  public interface OnSliderProgressChangeListener {
    void onSliderProgressChange(float value);
  }
}
