/*
 * Shows a two-state toggle as two stacked images of the actor's size: a default image and a
 * checked image, with the checked image added disabled. Each image is either built at once as an
 * animated GIF or WebP actor, or loaded asynchronously, so either reference can still be null
 * after construction. A gaze trigger or switchCheckState changes which image is enabled through
 * setChecked and then tells the OnCheckedChangeListener, but only once both images exist.
 */
package com.brisato.creator.view;

import com.brisato.creator.data.BaseData;
import com.brisato.creator.data.HotPotData;
import com.brisato.creator.data.SwitchTriggerData;
import com.brisato.creator.listener.KtxLoadListener;
import com.brisato.creator.utils.ActorUtils;
import com.brisato.creator.utils.FileLoader;
import com.brisato.creator.utils.ImageLoaderUtils;
import com.brisato.creator.utils.LogUtil;

import x.core.listener.IXActorEventListener;
import x.core.ui.XActor;
import x.core.ui.XActorGroup;
import x.core.ui.XBaseScene;
import x.core.ui.XImage;
import x.core.ui.animation.XAnimGIFImage;

public class SwitchActor extends XActorGroup implements IXActorEventListener {
  public XBaseScene scene;
  public SwitchTriggerData switchTriggerData;
  public float alpha = 1.0f;
  /**
   * Starts false, matching the initial setup in which only the default image is enabled.
   */
  public boolean isChecked;
  public XActor defaultImageActor, checkedImageActor;
  public OnCheckedChangeListener mOnCheckedChangeListener;

  public SwitchActor(XBaseScene scene, SwitchTriggerData switchTriggerData) {
    this.scene = scene;
    this.switchTriggerData = switchTriggerData;
    this.alpha = switchTriggerData.getAlpha();
    // Both images are sized to this actor, so they overlap exactly.
    setSize(switchTriggerData.getIconWidth(), switchTriggerData.getIconHeight());
    initImage();
    setEventListener(this);
  }

  private void initCheckedImageActor() {
    boolean isGif = switchTriggerData.isGifChecked();
    boolean isAnimatedWebp = switchTriggerData.isAnimatedWebpChecked();
    boolean hasFilePos = switchTriggerData.isHasCheckedFilePos();
    HotPotData.FilePosInfo filePosInfo = switchTriggerData.getCheckedFilePosInfo();
    if (isGif || isAnimatedWebp) {
      XAnimGIFImage xAnimGIFImage =
              ActorUtils.getGIFImage(hasFilePos
                              ? FileLoader.getInstance().getFileName()
                              : switchTriggerData.getCheckedIconPath(),
                      getWidth(), getHeight());
      // With a file position, the animation data is read from FileLoader's file at the stored
      // offset and size.
      if (hasFilePos && filePosInfo != null) {
        xAnimGIFImage.setGifDataOffset(filePosInfo.getPosition());
        xAnimGIFImage.setGifDataSize(filePosInfo.getSize());
      }
      if (isAnimatedWebp) {
        xAnimGIFImage.setAnimatedWebp(true);
      }

      xAnimGIFImage.setAlpha(alpha);
      // Disabled from the start so that it agrees with isChecked being false.
      xAnimGIFImage.setEnabled(false);
      addChild(xAnimGIFImage);
      checkedImageActor = xAnimGIFImage;
    } else {
      BaseData.FilePositionInfo filePositionInfo = null;
      // A reference-equal default instance counts as no stored position, and the loader falls back
      // to the path.
      if (hasFilePos && HotPotData.FilePosInfo.getDefaultInstance() != filePosInfo) {
        filePositionInfo = new BaseData.FilePositionInfo(filePosInfo.getPosition(), filePosInfo.getSize());
      }
      ImageLoaderUtils.loadImage(scene, filePositionInfo, switchTriggerData.getCheckedIconPath(),
              switchTriggerData.getCheckedIconPath(), new KtxLoadListener() {
                @Override
                public void onLoadComplete(String path) {
                  XImage xImage = new XImage(path);
                  xImage.setSize(getWidth(), getHeight());
                  xImage.setAlpha(alpha);
                  xImage.setEnabled(false);
                  addChild(xImage);
                  // The reference is set only here, after the load completes; until then toggling
                  // is blocked.
                  checkedImageActor = xImage;
                }
              });
    }
  }

  private void initDefaultImageActor() {
    boolean isGif = switchTriggerData.isGif();
    boolean isAnimatedWebp = switchTriggerData.isAnimatedWebp();
    boolean hasFilePos = switchTriggerData.isHasFilePos();
    HotPotData.FilePosInfo filePosInfo = switchTriggerData.getFilePosInfo();
    if (isGif || isAnimatedWebp) {
      XAnimGIFImage xAnimGIFImage =
              ActorUtils.getGIFImage(hasFilePos
                              ? FileLoader.getInstance().getFileName()
                              : switchTriggerData.getIconPath(),
                      getWidth(), getHeight());
      if (hasFilePos && filePosInfo != null) {
        xAnimGIFImage.setGifDataOffset(filePosInfo.getPosition());
        xAnimGIFImage.setGifDataSize(filePosInfo.getSize());
      }
      if (isAnimatedWebp) {
        xAnimGIFImage.setAnimatedWebp(true);
      }
      xAnimGIFImage.setAlpha(alpha);
      addChild(xAnimGIFImage);
      defaultImageActor = xAnimGIFImage;
    } else {
      BaseData.FilePositionInfo filePositionInfo = null;
      if (hasFilePos && HotPotData.FilePosInfo.getDefaultInstance() != filePosInfo) {
        filePositionInfo = new BaseData.FilePositionInfo(filePosInfo.getPosition(), filePosInfo.getSize());
      }
      ImageLoaderUtils.loadImage(scene, filePositionInfo, switchTriggerData.getIconPath(),
              switchTriggerData.getIconPath(), new KtxLoadListener() {
                @Override
                public void onLoadComplete(String path) {
                  XImage xImage = new XImage(path);
                  xImage.setSize(getWidth(), getHeight());
                  xImage.setAlpha(alpha);
                  addChild(xImage);
                  defaultImageActor = xImage;
                }
              });
    }
  }

  private void initImage() {
    // The default image is requested first; for asynchronous loads, the order in which the
    // children are added follows load completion.
    initDefaultImageActor();
    initCheckedImageActor();
  }

  public boolean isChecked() {
    return isChecked;
  }

  @Override
  public void onGazeEnter(XActor xActor) {
    LogUtil.d("SwitchActor", "onGazeEnter");
  }

  @Override
  public void onGazeExit(XActor xActor) {
    LogUtil.d("SwitchActor", "onGazeExit");
  }

  @Override
  public void onAnimation(XActor xActor, boolean b) {

  }

  @Override
  public boolean onGazeTrigger(XActor xActor) {
    LogUtil.d("SwitchActor", "onGazeTrigger");
    // Toggling is ignored until both images exist, because setChecked dereferences both of them.
    if (defaultImageActor != null && checkedImageActor != null) {
      setChecked(!isChecked());
      if (mOnCheckedChangeListener != null) {
        mOnCheckedChangeListener.onCheckedChanged(isChecked());
      }
    }
    // Returns true whether or not the state changed.
    return true;
  }

  /**
   * Expects both image actors to be non-null. Each state enables exactly one image and disables
   * the other.
   */
  public void setChecked(boolean checked) {
    isChecked = checked;
    if (checked) {
      checkedImageActor.setEnabled(true);
      defaultImageActor.setEnabled(false);
    } else {
      defaultImageActor.setEnabled(true);
      checkedImageActor.setEnabled(false);
    }
  }

  public void setOnCheckedChangeListener(OnCheckedChangeListener onCheckedChangeListener) {
    mOnCheckedChangeListener = onCheckedChangeListener;
  }

  /**
   * 外部控制switch状态时调用此方法，必须两个actor都有才能控制
   *
   * @param checked 要设置的选中状态
   */
  public void switchCheckState(boolean checked) {
    // The listener is called even when checked equals the current state.
    if (defaultImageActor != null && checkedImageActor != null) {
      setChecked(checked);
      if (mOnCheckedChangeListener != null) {
        mOnCheckedChangeListener.onCheckedChanged(isChecked());
      }
    }
  }

  public interface OnCheckedChangeListener {
    void onCheckedChanged(boolean checked);
  }
}
