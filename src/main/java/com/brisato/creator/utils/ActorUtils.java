/*
 * Static factories that build X UI actors (images, GIFs, a close button, name tags) and size them,
 * plus a bounding-box based model scale. The name-tag builders key a background texture on the
 * tag's computed width and show "transparent.png" until a texture under that key exists. They then
 * ask PicturesUtil to create it, with a setter or updater that puts it on the image. changeImage
 * uses the same check-create-assign pattern for remote URLs, keyed by the URL's MD5.
 */
package com.brisato.creator.utils;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;
import android.view.View;

import app.ui.image.ImageNameSetter;
import app.ui.image.ImageNameUpdater;
import app.ui.image.ImageTextNameSetter;

import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.Arrays;

import x.core.listener.IXActorEventListener;
import x.core.ui.XActor;
import x.core.ui.XActorGroup;
import x.core.ui.XImage;
import x.core.ui.XImageText;
import x.core.ui.XLabel;
import x.core.ui.XModelActor;
import x.core.ui.XSkeletonActor;
import x.core.ui.XStaticModelActor;
import x.core.ui.XUI;
import x.core.ui.animation.XAnimGIFImage;
import x.core.util.PicturesUtil;

public class ActorUtils {
  public static final String TAG = "ActorUtils";

  /**
   * The code reads the box as index 0 > 0 as a validity flag, 1–3 as the max corner and 4–6 as the
   * min corner; otherwise the scale stays 1. For example, a box from (-1,-1,-1) to (1,1,1) gives a
   * squared diagonal of 12 and a scale of 2/3.464 ≈ 0.577, so the diagonal becomes 2. Equal
   * corners give 2/0, which is Infinity.
   */
  public static float getModelScale(XModelActor modelActor) {
    float scale = 1.0f;

    float[] AABBox = null;
    if (modelActor instanceof XStaticModelActor) {
      AABBox = ((XStaticModelActor) modelActor).getAABBox();
    } else {
      AABBox = ((XSkeletonActor) modelActor).getAABBox();
    }

    if (AABBox == null || AABBox.length != 7 || !(AABBox[0] > 0)) {
      Log.d(TAG, "getModelScale: " + AABBox);
    } else {
      float[] maxEdge = new float[] { AABBox[1], AABBox[2], AABBox[3] };
      float[] minEdge = new float[] { AABBox[4], AABBox[5], AABBox[6] };

      Log.d(TAG, "staticModelActor maxEdge = " + Arrays.toString(maxEdge));
      Log.d(TAG, "staticModelActor minEdge = " + Arrays.toString(minEdge));

      /**
       * scale = 2 / sqrt( (maxx-minx)^2 + (maxy-miny)^2 + (maxz-minz)^2)
       */
      float scaleSquare = (maxEdge[0] - minEdge[0])
          * (maxEdge[0] - minEdge[0])
          + (maxEdge[1] - minEdge[1]) * (maxEdge[1] - minEdge[1])
          + (maxEdge[2] - minEdge[2]) * (maxEdge[2] - minEdge[2]);

      scale = (float) (2 / Math.sqrt(scaleSquare));
    }

    Log.d(TAG, "getModelScale: " + scale);
    return scale;
  }

  public static XImage getCloseActor(float width, float height) {
    XImage closeActor = new XImage("ic_close_select.png",
        "ic_close_common.png");
    closeActor.setName("close");
    closeActor.setSize(width, height);

    // On SyncVr products the close button cannot be selected.
    if (ProductType.isSyncVr()) {
      closeActor.setEnableSelection(false);
    }

    return closeActor;
  }

  public static XImageText getNameActor(String userName, float scale) {
    // Width is the text measured at size 30 plus 60 padding, times scale, and divides by 100 for
    // actor units. For example, text width 140 at scale 1 gives 200, actorWidth 2.0 and key
    // "nameBg200.0". Tags of equal width share one texture.
    float actorRealWidth = Utils.measureText(userName, 30) + 60;
    actorRealWidth *= scale;

    float actorWidth = actorRealWidth / 100;
    float actorHeight = 0.65f * scale;

    String strNameBgUrl = "nameBg" + actorRealWidth;

    if (PicturesUtil.isBitmapTextureCreated(strNameBgUrl) == false) {
      strNameBgUrl = "transparent.png";
    }

    final XImageText imageBg = new XImageText(strNameBgUrl, strNameBgUrl);
    imageBg.setName("nameImageText");
    imageBg.setSize(actorWidth, actorHeight);
    imageBg.setSizeOfImage(actorWidth, actorHeight);
    imageBg.setTitle(userName, userName);
    imageBg.setTitleColor(Color.WHITE, Color.WHITE);
    imageBg.setTitleAlign(XLabel.XAlign.Center, XLabel.XAlign.Center);
    imageBg.setTitleArrangementMode(XLabel.XArrangementMode.SingleRowNotMove,
        XLabel.XArrangementMode.SingleRowNotMove);
    imageBg.setSizeOfTitle(actorWidth, 0.3f * scale);
    imageBg.setTitlePosition(0.0f, 0.0f);
    imageBg.getTitle().setRenderOrder(100);
    imageBg.getTitle().getLayoutParam().layer = 20;

    // This check tests strNameBgUrl, which by now is either the existing nameBg key or
    // "transparent.png". The bitmap is built at unscaled size: height 100 × 0.65 = 65 and radius
    // (int)(0.65 × 50) = 32, about half the height.
    if (PicturesUtil.isBitmapTextureCreated(strNameBgUrl) == false) {
      PicturesUtil.createBitmapTexture(
          Utils.generateRoundBitmap((int) (actorRealWidth / scale),
              (int) (100 * (actorHeight / scale)),
              Color.parseColor("#99000000"), (int) ((actorHeight
                  / scale) * 50)), "nameBg" + actorRealWidth,
          new ImageTextNameSetter(imageBg));
    }
    return imageBg;
  }

  /**
   * 在名称组左侧添加语音图标
   * 
   * @param actorGrp
   *          名称组，第0个子元素为背景，第1个为文字
   * @param defaultImageName
   *          图标图像名
   * @param isLocal
   *          是否为本地用户
   * @return 添加的图标
   */
  public static XImage addVoiceImage(final XActorGroup actorGrp,
      final String defaultImageName, boolean isLocal) {

    // Expects child 0 to be the background and child 1 the label. groupWidth is read before the
    // resize. For example, width 2 and label height 0.3 grow the group and background to 2.3 and
    // place the icon at -1 + 0.1 = -0.9, with the label's centre moved to -0.7 + labelWidth/2.
    // Remote users' labels get layer 20 on VR and 8 elsewhere; local users' labels get 2.
    final float groupWidth = actorGrp.getWidth();
    final float iconSize = actorGrp.getChild(1).getHeight();

    XImage actorImage = ActorUtils.getImage(defaultImageName, iconSize, iconSize);
    actorImage.setName("frameImage");
    actorGrp.setSize(groupWidth + iconSize, actorGrp.getHeight());
    actorGrp.getChild(0).setSize(groupWidth + iconSize, actorGrp.getHeight());
    actorGrp.addLayer(actorImage, -groupWidth / 2 + iconSize / 3, 0);

    actorGrp.getChild(1).getLayoutParam().x = -groupWidth / 2 + iconSize
        + actorGrp.getChild(1).getWidth() / 2;
    if (!isLocal) {
      int layer = ProductType.isVr() ? 20 : 8;
      actorGrp.getChild(1).getLayoutParam().layer = layer;
    } else {
      actorGrp.getChild(1).getLayoutParam().layer = 2;
    }
    return actorImage;
  }

  public static XActorGroup getNameActor(String userName, float realTextSize,
      float scale, boolean transYTag, float alpha) {

    // Text is measured at twice realTextSize. The tag adds 40 padding and the label bar adds only
    // 2. Height scales by realTextSize/14. For example, size 14, scale 1 and a measured width of
    // 100 give a 1.4-wide tag, a 1.02-wide label, height 0.65 and label height 0.28.
    float nameLength = Utils.measureText(userName, realTextSize * 2);
    float actorRealWidth = (nameLength + 40) * scale;
    float actorWidth = actorRealWidth / (100);
    float barWidth = (nameLength + 2) * scale / (100);
    float actorHeight = 0.65f * scale;
    actorHeight = (realTextSize / 14) * actorHeight;
    String strNameBgUrl = "nameBg" + actorRealWidth;
    if (!PicturesUtil.isBitmapTextureCreated(strNameBgUrl)) {
      strNameBgUrl = "transparent.png";
    }

    XActorGroup actorGroup = new XActorGroup();
    actorGroup.setSize(actorWidth, actorHeight);
    actorGroup.setName("nameImageText");

    final XImage imageBg = new XImage(strNameBgUrl);
    imageBg.setSize(actorWidth, actorHeight);
    imageBg.setAlpha(alpha);
    // With transYTag set, the background's last LayoutParam argument is 0 and the label gets
    // 0.0005f as its third argument and 0 as its last. Otherwise the background's last argument is
    // 2 and the label's is 20 on VR or 8.
    actorGroup.addChild(imageBg, new XActorGroup.LayoutParam(0, 0, 0, transYTag ? 0 : 2));

    int layer = !transYTag ? (ProductType.isVr() ? 20 : 8) : 0;
    XLabel label = new XLabel(userName);
    label.setTextColor(Color.WHITE);
    label.setAlignment(XLabel.XAlign.Center);
    label.setArrangementMode(XLabel.XArrangementMode.SingleRowNotMove);
    label.setSize(barWidth, realTextSize / 50f * scale);
    label.setAlpha(alpha);
    actorGroup.addChild(label,
        new XActorGroup.LayoutParam(0, 0, transYTag ? 0.0005f : 0f, layer));
    if (!PicturesUtil.isBitmapTextureCreated("nameBg" + actorRealWidth)) {
      // Phones build the bitmap at unscaled size with radius 0 and ImageNameSetter. Other products
      // build it at scaled size with radius 5 and ImageNameUpdater. Both use the same key, so
      // whichever is created first is reused.
      if (ProductType.isPhone()) {
        PicturesUtil
            .createBitmapTexture(
                Utils.generateRoundBitmap((int) (actorRealWidth / scale),
                    (int) (actorHeight / scale * 100), Color
                        .parseColor("#66000000"), 0), "nameBg"
                    + actorRealWidth, new ImageNameSetter(imageBg));
      } else {
        PicturesUtil.createBitmapTexture(Utils.generateRoundBitmap(
            (int) (actorRealWidth), (int) (actorHeight * 100),
            Color.parseColor("#66000000"), 5), "nameBg" + actorRealWidth,
            new ImageNameUpdater(imageBg));
      }
    }
    return actorGroup;
  }

  public static XImage getImage(String mediaFileName, float width, float height, float alpha, IXActorEventListener listener) {
    XImage image = new XImage(mediaFileName);
    image.setSize(width, height);
    image.setAlpha(alpha);
    image.setEventListener(listener);
    return image;
  }

  public static XImage getNtxImage(String mediaFileName, float width,
      float height) {
    XImage image = new XImage(mediaFileName);
    image.setSize(width, height);
    // Unlike getImage, this reads the file from the SDCARD location.
    image.setLocation(XUI.Location.SDCARD);
    return image;
  }

  public static XImage getImage(String mediaFileName, float width, float height) {
    XImage image = new XImage(mediaFileName);
    image.setSize(width, height);
    return image;
  }

  public static XAnimGIFImage getGIFImage(String mediaFileName,
      float width, float height) {
    // These two GIF factories load from SDCARD and always loop. The boolean overload loads from
    // ASSETS and lets the caller choose looping. All three use an interval of 100.
    XAnimGIFImage image = new XAnimGIFImage(mediaFileName,
        XUI.Location.SDCARD);
    image.setSize(width, height);
    image.setLoop(true);
    image.setIntervalTime(100);
    return image;
  }

  public static void changeImage(final XActor image, final String url) {
    // The MD5 of the URL keys the texture, so repeated calls with one URL reuse a single texture.
    final String textureName = "hotPotImage_" + Utils.getStringMD5(url);

    if (!PicturesUtil.isBitmapTextureCreated(textureName)) {

      ImageLoaderUtils.loadImage(false, url, new SimpleImageLoadingListener() {
        @Override
        public void onLoadingComplete(String imageUri, View view,
            final Bitmap loadedImage) {
          // Another load of the same URL may have created the texture while this one was loading,
          // so it is reused rather than created twice. Actors that are not XImage are never
          // updated.
          if (PicturesUtil.isBitmapTextureCreated(textureName)) {
            if (image instanceof XImage) {
              ((XImage) image).setImageName(textureName);
            }
            return;
          }
          if (null == loadedImage || loadedImage.isRecycled()) {
            return;
          }
          // The texture name is assigned only when creation reports success.
          PicturesUtil.createBitmapTexture(loadedImage, textureName,
              (name, success) -> {
                if (success) {
                  if (image instanceof XImage) {
                    ((XImage) image).setImageName(textureName);
                  }
                }
              });
        }
      });

    } else {
      if (image instanceof XImage) {
        ((XImage) image).setImageName(textureName);
      }
    }
  }

  public static XAnimGIFImage getGIFImage(String mediaFileName,
      float width, float height, float alpha,
      IXActorEventListener listener) {
    XAnimGIFImage image = new XAnimGIFImage(mediaFileName,
        XUI.Location.SDCARD);
    image.setSize(width, height);
    image.setLoop(true);
    image.setIntervalTime(100);
    image.setAlpha(alpha);
    image.setEventListener(listener);

    return image;
  }

  public static XAnimGIFImage getGIFImage(String mediaFileName,
      float width, float height, boolean looped) {
    XAnimGIFImage image = new XAnimGIFImage(mediaFileName,
        XUI.Location.ASSETS);
    image.setSize(width, height);
    image.setLoop(looped);
    image.setIntervalTime(100);
    return image;
  }
}
