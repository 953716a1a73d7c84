/*
 * Maps each hotspot, ring and trigger record of the project data onto the matching bean. fill
 * first copies the fields every hotspot shares, then each getX copies its own type's fields. Image
 * names become item types through imageType, colours are packed through color, and file positions
 * are wrapped only when the record has them. None of the methods check for null hotspots, so
 * callers pass a record of the matching type.
 */
package com.brisato.creator.utils;

import android.graphics.Color;

import com.brisato.creator.data.AppData;
import com.brisato.creator.data.AudioData;
import com.brisato.creator.data.BaseData;
import com.brisato.creator.data.HotPotData;
import com.brisato.creator.data.ImageData;
import com.brisato.creator.data.ImageListData;
import com.brisato.creator.data.ImageTextData;
import com.brisato.creator.data.LabelData;
import com.brisato.creator.data.NptData;
import com.brisato.creator.data.RingData;
import com.brisato.creator.data.TriggerData;
import com.brisato.creator.data.VideoData;
import com.brisato.creator.data.manager.HotPotDataManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns the project data's hotspots, events and triggers into the beans the scenes build actors
 * from. Sizes stay in the design units of the data.
 */
public class DataUtils {

    /**
     * The hotspot's placement, or null when the data has none.
     */
    public static HotPotData.HotspotInfo getHotspotInfo(HotPotData.HotPot hotPot) {
        return hotPot != null && hotPot.hasHotspotInfo() ? hotPot.getHotspotInfo() : null;
    }

    public static HotPotData.EventInfo getEventInfo(HotPotData.Event event) {
        return event != null && event.hasEventInfo() ? event.getEventInfo() : null;
    }

    /**
     * Fields every hotspot bean shares.
     */
    private static <T extends BaseData> T fill(T data, HotPotData.HotPot hotPot) {
        // Identity, visibility, opacity, scale and trigger condition come from the hotspot record
        // itself, whatever its type.
        data.id = hotPot.getMHotPotID();
        data.hotspotName = hotPot.getMName();
        data.hotspotType = hotPot.getMAttribute().getMHotPotTypeValue();
        data.isEnable = hotPot.getIsShow();
        data.alpha = hotPot.getOpacity();
        data.scale = hotPot.getScale();
        data.displayAlign = hotPot.getMDisplayAlign();
        data.isSetVideoPause = hotPot.getIsSetVideoPause();
        // Read through getHotspotInfo directly, without the hasHotspotInfo check the public helper
        // makes.
        data.isAllowDrag = hotPot.getHotspotInfo().getIsAllowDrag();
        data.objectId = hotPot.getConditionTrigger().getConditionObj();
        data.triggerType = hotPot.getConditionTrigger().getTypeValue();
        return data;
    }

    private static BaseData.FilePositionInfo position(HotPotData.FilePosInfo pos) {
        // Carries a start position and size straight from the data record into a FilePositionInfo.
        return new BaseData.FilePositionInfo(pos.getPosition(), pos.getSize());
    }

    private static int color(HotPotData.Vec4 c) {
        // The vector's w is alpha and x, y, z are red, green, blue, truncated to ints: w 255, x
        // 255, y 0, z 0 gives opaque red 0xFFFF0000.
        return Color.argb((int) c.getMW(), (int) c.getMX(), (int) c.getMY(), (int) c.getMZ());
    }

    /**
     * ImageListItemData type of a file name: gif, webp or a plain image.
     */
    private static int imageType(String name) {
        // Names are tested for gif before webp; anything else is a plain image.
        return FileUtils.isGIF(name) ? ImageListData.ImageListItemData.TYPE_GIF
                : FileUtils.isWebp(name) ? ImageListData.ImageListItemData.TYPE_WEBP
                : ImageListData.ImageListItemData.TYPE_NORMAL;
    }

    public static AppData getAppData(HotPotData.HotPot hotPot) {
        AppData data = fill(new AppData(), hotPot);
        HotPotData.AppHotspot app = hotPot.getAppHotspot();
        data.packageName = app.getPackageName();
        // An empty package name marks the hotspot as opening the app list rather than one app.
        data.isOpenAppList = app.getPackageName().isEmpty();
        data.appWidth = app.getMSize().getMX();
        data.appHeight = app.getMSize().getMY();
        return data;
    }

    public static AudioData getAudioData(HotPotData.HotPot hotPot) {
        AudioData data = fill(new AudioData(), hotPot);
        HotPotData.AudioHotPot audio = hotPot.getMAudioHotPot();
        data.audioName = audio.getMAudioName();
        data.loopTime = audio.getMLoopTime();
        data.isPauseMedia = audio.getIsPauseMedia();
        data.hasFilePos = audio.hasAudioFilePos();
        // Left null when the audio has no position in the packed file, and hasFilePos says which.
        data.positionInfo = data.hasFilePos ? position(audio.getAudioFilePos()) : null;
        return data;
    }

    public static ImageData getImageData(HotPotData.HotPot hotPot) {
        ImageData data = fill(new ImageData(), hotPot);
        HotPotData.ImageHotPot image = hotPot.getMImageHotPot();
        data.type = image.getImageType();
        data.imageName = image.getMImageName();
        // The item type is derived from the file name, separately from the data's own image type
        // read above.
        data.imageType = imageType(image.getMImageName());
        // The image size comes from the hotspot's label size, not from the image hotspot record.
        data.imageWidth = hotPot.getMLabelSize().getMX();
        data.imageHeight = hotPot.getMLabelSize().getMY();
        // The gif frame interval is read from the hotspot's appearance attributes.
        data.intervalTime = hotPot.getMAttribute().getMAppearance().getGifFrameTime();
        data.hasFilePos = image.hasImageFilePos();
        data.positionInfo = data.hasFilePos ? position(image.getImageFilePos()) : null;
        return data;
    }

    public static ImageListData getImageListData(HotPotData.HotPot hotPot) {
        ImageListData data = fill(new ImageListData(), hotPot);
        HotPotData.ImageListHotPot list = hotPot.getMImageListHotPot();
        data.type = list.getImageType();
        // A copy, so later changes to the bean's list leave the data record alone.
        data.pathList = new ArrayList<>(list.getMImagePathList());
        data.imageSum = list.getMImagePathCount();
        // AutoPlayGroup auto-plays on 0
        data.autoPlay = list.getAutoPlay() ? 0 : 1;
        data.autoInterVal = list.getIntervalTime();
        data.imageWidth = list.getMSize().getMX();
        data.imageHeight = list.getMSize().getMY();
        // Positions are taken as listed in the data; hasFilePos only asks whether any exist.
        for (HotPotData.FilePosInfo pos : list.getImageFilePosList()) {
            data.positionInfoList.add(position(pos));
        }
        data.hasFilePos = list.getImageFilePosCount() > 0;
        // One item per path, in path order, each typed by its file name.
        for (String path : list.getMImagePathList()) {
            ImageListData.ImageListItemData item = new ImageListData.ImageListItemData();
            item.type = imageType(path);
            data.itemDataList.add(item);
        }
        return data;
    }

    public static ImageTextData getImageTextData(HotPotData.HotPot hotPot) {
        ImageTextData data = fill(new ImageTextData(), hotPot);
        HotPotData.ImageTxtHotPot imageText = hotPot.getMImageTxtHotPot();
        HotPotData.CustomFont font = imageText.getFont();
        data.setText(imageText.getMText());
        data.setImagePath(imageText.getMImagePath());
        data.setImageType(imageText.getImageType());
        data.setTextMode(imageText.getTextMode());
        data.setWidth(imageText.getMSize().getMX());
        data.setHeight(imageText.getMSize().getMY());
        data.setFontSize(font.getSize());
        // Text colour is packed from the font's colour vector through color.
        data.setTextColor(color(font.getColor()));
        // Letter spacing comes from the font's work spacing, line spacing becomes the spacing
        // multiplier.
        data.setLetterSpacing(font.getWorkSpacing());
        data.setSpacingMultiplier(font.getLineSpacing());
        data.setTextAlignment(font.getMFontAlignValue());
        data.setTextFont(font.getFamily());
        data.setIntervalTime(imageText.getIntervalTime());
        data.setBold(font.getBold());
        data.setItalic(font.getItalic());
        data.setUnderline(font.getUnderline());
        data.hasFilePos = imageText.hasImageFilePos();
        data.positionInfo = data.hasFilePos ? position(imageText.getImageFilePos()) : null;
        return data;
    }

    public static LabelData getLabelData(HotPotData.HotPot hotPot) {
        LabelData data = fill(new LabelData(), hotPot);
        HotPotData.LabelHotPot label = hotPot.getMLabelHotPot();
        HotPotData.CustomFont font = label.getFont();
        data.setTitle(label.getMTitle());
        data.setTextFont(font.getFamily());
        data.setBgColor(color(label.getBgColor()));
        data.setTextColor(color(font.getColor()));
        data.setAlignment(font.getMFontAlignValue());
        data.setTextEffect(label.getTextEffect());
        data.setFontSize(font.getSize());
        data.setLetterSpacing(font.getWorkSpacing());
        data.setSpacingMultiplier(font.getLineSpacing());
        data.setBgWidth(label.getMSize().getMX());
        data.setBgHeight(label.getMSize().getMY());
        data.setBold(font.getBold());
        data.setItalic(font.getItalic());
        data.setUnderline(font.getUnderline());
        return data;
    }

    public static VideoData getVideoData(HotPotData.HotPot hotPot) {
        VideoData data = fill(new VideoData(), hotPot);
        HotPotData.VideoImageHotPot video = hotPot.getMVideoImageHotPot();
        // The video path becomes the bean's data source; the snapshot path is kept for the
        // thumbnail.
        data.setDataSource(video.getMVideoPath());
        data.setSnapPath(video.getMSnapPath());
        data.setVideoType(video.getVideoType());
        // The float size is truncated to ints: 1280.7 becomes 1280.
        data.setVideoWidth((int) video.getMSize().getMX());
        data.setVideoHeight((int) video.getMSize().getMY());
        data.setStartTime(video.getStartTime());
        data.setEndTime(video.getEndTime());
        data.setAutoPlay(video.getIsAutoPlay());
        data.setAutoReplay(video.getIsAutoReplay());
        data.setPauseMedia(video.getIsPauseMedia());
        data.hasFilePos = video.hasVideoFilePos();
        data.positionInfo = data.hasFilePos ? position(video.getVideoFilePos()) : null;
        // The thumbnail's file position is copied only when the snapshot has one, else it stays
        // null.
        data.setHasThumbPos(video.hasSnapFilePos());
        data.setThumbPositionInfo(video.hasSnapFilePos() ? position(video.getSnapFilePos()) : null);
        return data;
    }

    public static VideoData getLiveVideoData(HotPotData.HotPot hotPot) {
        VideoData data = fill(new VideoData(), hotPot);
        HotPotData.LiveHotspot live = hotPot.getLiveHotspot();
        // A live hotspot has no start or end time and no file position; its source address is both
        // the live address and the data source.
        data.setLive(true);
        data.setLiveId(live.getLiveId());
        data.setLiveAddress(live.getLiveSourceAddress());
        // Playback reads the same live address that is stored above.
        data.setDataSource(live.getLiveSourceAddress());
        data.setSnapPath(live.getLiveCoverPath());
        data.setVideoWidth((int) live.getLiveSize().getMX());
        data.setVideoHeight((int) live.getLiveSize().getMY());
        data.setAutoPlay(live.getIsAutoPlay());
        return data;
    }

    /**
     * The ring's images (of the hotspot info's ring when it has one, where the scene finds it)
     * with their paths in the opened project (newImageNames) and, for a packed project, their
     * places in the packed file.
     */
    public static RingData getRingData(HotPotData.HotPot hotPot, NptData nptData, HotPotDataManager manager) {
        RingData data = fill(new RingData(), hotPot);
        HotPotData.HotspotInfo info = getHotspotInfo(hotPot);
        // A ring inside the hotspot info wins over the hotspot's own ring field.
        HotPotData.RingHotspot ring = info != null && info.hasRingHotspot() ? info.getRingHotspot() : hotPot.getRingHotspot();
        List<String> paths = new ArrayList<>();
        for (String name : ring.getMImagePathList()) {
            // Each name is turned into its path inside the opened project.
            paths.add(FileUtils.getImageHotPotPath(nptData, name));
            // Positions are looked up by the original name; names without one are skipped, so the
            // list holds only the found positions, in image order.
            BaseData.FilePositionInfo pos = manager.getFilePositionInfo(name);
            if (pos != null) {
                data.positionInfoList.add(pos);
            }
        }
        // Both the original names and the resolved paths are kept, at matching indexes.
        data.setImageNames(ring.getMImagePathList());
        data.setNewImageNames(paths);
        // True as soon as any one image has a packed position.
        data.hasFilePos = !data.positionInfoList.isEmpty();
        data.setImageWidth(ring.getMSize().getMX());
        data.setImageHeight(ring.getMSize().getMY());
        data.setPlaySpeed(ring.getIntervalTime());
        data.setAutoPlay(ring.getIsAutoPlay());
        return data;
    }

    /**
     * Trigger beans do not go through fill: triggers carry their own id, font, placement and
     * condition fields.
     */
    public static TriggerData getTriggerData(HotPotData.Trigger trigger) {
        TriggerData data = new TriggerData();
        HotPotData.CustomFont font = trigger.getFont();
        data.id = trigger.getId();
        data.type = trigger.getType();
        // Target ids are kept in the order of the relation lines.
        for (HotPotData.RelationLine line : trigger.getRelationList()) {
            data.targetIdList.add(line.getTargetId());
        }
        data.name = trigger.getName();
        data.showName = trigger.getShowName();
        data.opacity = trigger.getOpacity();
        data.family = font.getFamily();
        data.fontSize = font.getSize();
        data.fontColor = color(font.getColor());
        data.bold = font.getBold();
        data.italic = font.getItalic();
        data.underline = font.getUnderline();
        data.lineSpacing = font.getLineSpacing();
        data.letterSpacing = font.getWorkSpacing();
        data.posR = trigger.getPosR();
        data.startTime = trigger.getStartTime();
        data.endTime = trigger.getEndTime();
        data.eulerAngle = trigger.getEulerAngle();
        data.iconPath = trigger.getIconTrigger().getIconPath();
        data.level = trigger.getLevel();
        data.size = trigger.getIconTrigger().getSize();
        data.modelScale = trigger.getModelScale();
        data.modelRotation = trigger.getModelRotation();
        data.modelTranslate = trigger.getModelTranslate();
        data.position = trigger.getPosition();
        data.scale = trigger.getScale();
        data.isShow = trigger.getIsShow();
        data.triggerLevel = trigger.getTriggerLevel();
        data.animationPathList = trigger.getAnimationPathList();
        data.triggerType = trigger.getConditionTrigger().getTypeValue();
        data.objectId = trigger.getConditionTrigger().getConditionObj();
        // Each kind of trigger detail is copied only when present; absent ones keep the bean's
        // default.
        if (trigger.hasActiveAreaTrigger()) {
            data.activeAreaTrigger = trigger.getActiveAreaTrigger();
        }
        if (trigger.hasDialTrigger()) {
            data.dialTrigger = trigger.getDialTrigger();
        }
        if (trigger.hasSliderTrigger()) {
            data.sliderTrigger = trigger.getSliderTrigger();
        }
        if (trigger.hasTimerTrigger()) {
            data.timerTrigger = trigger.getTimerTrigger();
        }
        if (trigger.hasSwitchTrigger()) {
            data.switchTrigger = trigger.getSwitchTrigger();
        }
        return data;
    }
}
