/*
 * Holds the state of one trigger as public mutable fields: identity, text styling, a time range,
 * an icon, 2D position and size, a model transform, the XActor that draws it, selection and
 * visibility flags, and optional area, dial, slider, timer and switch modules. Getters and setters
 * read or assign references directly, so lists, vectors and sparse arrays passed in or handed out
 * are shared with the caller rather than copied. Targets are described by the nested TargetData
 * and conditions by TriggerConditionData. The trigger itself keeps only target ids in targetIdList
 * and its conditions in triggerConditionDataList. Both toString methods print only a subset of the
 * fields.
 */
package com.brisato.creator.data;

import android.util.SparseIntArray;

import com.brisato.creator.data.HotPotData.ActiveAreaTrigger;
import com.brisato.creator.data.HotPotData.DialTrigger;
import com.brisato.creator.data.HotPotData.Quaternion;
import com.brisato.creator.data.HotPotData.SliderTrigger;
import com.brisato.creator.data.HotPotData.SwitchTrigger;
import com.brisato.creator.data.HotPotData.TimerTrigger;
import com.brisato.creator.data.HotPotData.Vec2;
import com.brisato.creator.data.HotPotData.Vec3;

import java.util.ArrayList;
import java.util.List;

import x.core.ui.XActor;
import x.core.ui.XActorGroup;

public class TriggerData {
    public int id;
    public int type;
    /**
     * Starts as an empty list, so getTargetIdList returns a non-null list until setTargetIdList
     * stores another reference, which may be null. The list is returned and stored as is, so
     * adding an id through either side changes this trigger.
     */
    public List<Integer> targetIdList = new ArrayList<>();

    //文字
    public String name;
    public boolean showName;
    /**
     * Defaults to 1, while the other numeric style fields such as fontSize and lineSpacing start
     * at 0 until set.
     */
    public float opacity = 1;//透明度
    public String family;
    public int fontSize;
    public int fontColor;
    public boolean bold;
    public boolean italic;
    public boolean underline;
    public float posR;//文字除了坐标还能移动Z轴 零点距离
    public float lineSpacing;
    public float letterSpacing;
    //计时
    public long startTime;
    /**
     * startTime and endTime are stored exactly as given; nothing in this class compares them or
     * fixes their unit.
     */
    public long endTime;
    /**
     * Stays null until setEulerAngle runs, and toString then prints eulerAngle=null.
     */
    public Vec3 eulerAngle;
    //图片
    public String iconPath;
    //多目标触发器的选择器层
    public int level;
    public Vec2 size;
    /*模型*/
    public float modelScale;
    public Quaternion modelRotation;
    public Vec3 modelTranslate;

    public Vec2 position;
    public float scale = 1;

    /**
     * Kept by reference and included in toString, so the printed text depends on XActor's own
     * toString.
     */
    public XActor actor;
    /**
     * Starts true, so a new trigger counts as shown until setShow(false) is called;
     * isAreaTriggered, by contrast, starts false.
     */
    public boolean isShow = true;

    public boolean isChecked;//是否被选中

    public boolean isAreaTriggered = false;

    /**
     * 区域触发模块
     */
    public ActiveAreaTrigger activeAreaTrigger;

    /**
     * 圆盘模块
     */
    public DialTrigger dialTrigger;

    /**
     * 滑块模块
     */
    public SliderTrigger sliderTrigger;

    /**
     * 计时器模块
     */
    public TimerTrigger timerTrigger;

    /**
     * 开关模块
     */
    public SwitchTrigger switchTrigger;

    /**
     * These accessors read and write triggerLevel, declared just below; it is independent of
     * level, which has its own getLevel and setLevel.
     */
    public int getTriggerLevel() {
        return triggerLevel;
    }

    public void setTriggerLevel(int triggerLevel) {
        this.triggerLevel = triggerLevel;
    }

    public int triggerLevel;//触发器/交互器层

    /**
     * 动画数据集合
     */
    public SparseIntArray animationArray ;

    /**
     * 动画触发动作与目标队列
     */
    public SparseIntArray triggerTargetArray;

    /**
     * 动画路径
     */
    public List<String> animationPathList;

    /*新增的触发条件*/
    public int triggerType;
    /**
     * triggerType and objectId both default to 0 here, whereas TargetData starts its objectId at
     * -1, so here a 0 does not by itself show that setObjectId was never called.
     */
    public int objectId;


    public int getTriggerType() {
        return triggerType;
    }

    public void setTriggerType(int triggerType) {
        this.triggerType = triggerType;
    }

    public int getObjectId() {
        return objectId;
    }

    public void setObjectId(int objectId) {
        this.objectId = objectId;
    }

    /**
     * Returns the live condition list, which starts empty; callers that add or remove conditions
     * change this trigger directly.
     */
    public List<TriggerConditionData> getTriggerConditionDataList() {
        return triggerConditionDataList;
    }

    /**
     * Replaces the list reference outright; passing null makes the getter return null instead of
     * the empty list the field starts with.
     */
    public void setTriggerConditionDataList(List<TriggerConditionData> triggerConditionDataList) {
        this.triggerConditionDataList = triggerConditionDataList;
    }

    /**
     * 多条件
     */
    public List<TriggerConditionData> triggerConditionDataList = new ArrayList<>();

    /**
     * The five module fields have no initializer, so each getter returns null until its setter
     * runs, and nothing stops several modules being set on the same trigger at once.
     */
    public ActiveAreaTrigger getActiveAreaTrigger() {
        return activeAreaTrigger;
    }

    public void setActiveAreaTrigger(ActiveAreaTrigger activeAreaTrigger) {
        this.activeAreaTrigger = activeAreaTrigger;
    }

    public DialTrigger getDialTrigger() {
        return dialTrigger;
    }

    public void setDialTrigger(DialTrigger dialTrigger) {
        this.dialTrigger = dialTrigger;
    }

    public SliderTrigger getSliderTrigger() {
        return sliderTrigger;
    }

    public void setSliderTrigger(SliderTrigger sliderTrigger) {
        this.sliderTrigger = sliderTrigger;
    }

    public TimerTrigger getTimerTrigger() {
        return timerTrigger;
    }

    public void setTimerTrigger(TimerTrigger timerTrigger) {
        this.timerTrigger = timerTrigger;
    }

    public SwitchTrigger getSwitchTrigger() {
        return switchTrigger;
    }

    public void setSwitchTrigger(SwitchTrigger switchTrigger) {
        this.switchTrigger = switchTrigger;
    }

    /**
     * Selection flag for this trigger; TriggerConditionData keeps its own separate isChecked, so
     * checking a condition does not check the trigger.
     */
    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    public int getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public List<Integer> getTargetIdList() {
        return targetIdList;
    }

    public String getName() {
        return name;
    }

    public boolean isShowName() {
        return showName;
    }

    public float getOpacity() {
        return opacity;
    }

    public String getFamily() {
        return family;
    }

    public int getFontSize() {
        return fontSize;
    }

    public int getFontColor() {
        return fontColor;
    }

    public boolean isBold() {
        return bold;
    }

    public boolean isItalic() {
        return italic;
    }

    public boolean isUnderline() {
        return underline;
    }

    public float getPosR() {
        return posR;
    }

    public float getLineSpacing() {
        return lineSpacing;
    }

    public float getLetterSpacing() {
        return letterSpacing;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public Vec3 getEulerAngle() {
        return eulerAngle;
    }

    public String getIconPath() {
        return iconPath;
    }

    public int getLevel() {
        return level;
    }

    public Vec2 getSize() {
        return size;
    }

    public Vec2 getPosition() {
        return position;
    }

    public float getScale() {
        return scale;
    }

    public boolean isShow() {
        return isShow;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setTargetIdList(List<Integer> targetIdList) {
        this.targetIdList = targetIdList;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setShowName(boolean showName) {
        this.showName = showName;
    }

    public void setOpacity(float opacity) {
        this.opacity = opacity;
    }

    public void setFamily(String family) {
        this.family = family;
    }

    public void setFontSize(int fontSize) {
        this.fontSize = fontSize;
    }

    public void setFontColor(int fontColor) {
        this.fontColor = fontColor;
    }

    public void setBold(boolean bold) {
        this.bold = bold;
    }

    public void setItalic(boolean italic) {
        this.italic = italic;
    }

    public void setUnderline(boolean underline) {
        this.underline = underline;
    }

    public void setPosR(float posR) {
        this.posR = posR;
    }

    public void setLineSpacing(float lineSpacing) {
        this.lineSpacing = lineSpacing;
    }

    public void setLetterSpacing(float letterSpacing) {
        this.letterSpacing = letterSpacing;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setEulerAngle(Vec3 eulerAngle) {
        this.eulerAngle = eulerAngle;
    }

    public void setIconPath(String iconPath) {
        this.iconPath = iconPath;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setSize(Vec2 size) {
        this.size = size;
    }

    public void setPosition(Vec2 position) {
        this.position = position;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public void setShow(boolean show) {
        isShow = show;
    }

    public boolean isAreaTriggered() {
        return isAreaTriggered;
    }

    public void setAreaTriggered(boolean areaTriggered) {
        isAreaTriggered = areaTriggered;
    }

    public XActor getActor() {
        return actor;
    }

    public void setActor(XActor actor) {
        this.actor = actor;
    }

    public float getModelScale() {
        return modelScale;
    }

    public void setModelScale(float modelScale) {
        this.modelScale = modelScale;
    }

    public Quaternion getModelRotation() {
        return modelRotation;
    }

    public void setModelRotation(Quaternion modelRotation) {
        this.modelRotation = modelRotation;
    }

    public Vec3 getModelTranslate() {
        return modelTranslate;
    }

    public void setModelTranslate(Vec3 modelTranslate) {
        this.modelTranslate = modelTranslate;
    }


    /**
     * Describes one target of a trigger: an id and type, alignment and icon style codes, an
     * optional SceneData and XActorGroup, and a level, trigger type, object id and data type. It
     * holds values only; every setter assigns directly with no checks.
     */
    public static class TargetData {
        public int id;
        public int type;
        public int displayAlign; //目标中心坐标
        public int showType; //目标图标样式
        public SceneData sceneData;
        /**
         * Held by reference and printed by toString through XActorGroup's own toString.
         */
        public XActorGroup headGroup;

        public XActorGroup getHeadGroup() {
            return headGroup;
        }

        public void setHeadGroup(XActorGroup headGroup) {
            this.headGroup = headGroup;
        }

        public int getTriggerTargetLevel() {
            return triggerTargetLevel;
        }

        public void setTriggerTargetLevel(int triggerTargetLevel) {
            this.triggerTargetLevel = triggerTargetLevel;
        }

        public int triggerTargetLevel;

        public int getTriggerType() {
            return triggerType;
        }

        public void setTriggerType(int triggerType) {
            this.triggerType = triggerType;
        }

        public int triggerType;

        /**
         * objectId starts at -1, so reading -1 means setObjectId was never called, unless -1
         * itself was stored.
         */
        public int getObjectId() {
            return objectId;
        }

        public void setObjectId(int objectId) {
            this.objectId = objectId;
        }

        /**
         * 真实的ID 不同于上面的ID
         */
        public int objectId = -1;


        /**
         * Defaults to 0 and, like triggerTargetLevel, triggerType and objectId, does not appear in
         * toString.
         */
        public int dataType;

        public int getDataType() {
            return dataType;
        }

        public void setDataType(int dataType) {
            this.dataType = dataType;
        }

        public int getId() {
            return id;
        }

        public int getType() {
            return type;
        }

        public int getDisplayAlign() {
            return displayAlign;
        }

        public int getShowType() {
            return showType;
        }

        public SceneData getSceneData() {
            return sceneData;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setType(int type) {
            this.type = type;
        }

        public void setDisplayAlign(int displayAlign) {
            this.displayAlign = displayAlign;
        }

        public void setShowType(int showType) {
            this.showType = showType;
        }

        public void setSceneData(SceneData sceneData) {
            this.sceneData = sceneData;
        }

        @Override
        public String toString() {
            // Prints id, type, displayAlign, showType, sceneData and headGroup only, so two
            // targets that differ just in level, trigger type, object id or data type print the
            // same.
            return "TargetData{" +
                    "id=" + id +
                    ", type=" + type +
                    ", displayAlign=" + displayAlign +
                    ", showType=" + showType +
                    ", sceneData=" + sceneData +
                    ", headGroup=" + headGroup +
                    '}';
        }
    }

    /**
     * One condition of a multi-condition trigger, stored in the outer triggerConditionDataList: a
     * trigger type, the target id, an animation id, two level values and a checked flag. All ints
     * start at 0 and isChecked at false.
     */
    public static class TriggerConditionData {
        public int triggerType;

        //条件在目标触发器中的层级
        public int triggerTargetLevel;

        public boolean isChecked() {
            return isChecked;
        }

        public boolean isChecked;

        /**
         * targetId defaults to 0 and is the only link from a condition to a target; nothing here
         * checks it against targetIdList.
         */
        public int getTargetId() {
            return targetId;
        }

        public void setTargetId(int targetId) {
            this.targetId = targetId;
        }

        public int targetId; //目标的id

        public int getTriggerLevel() {
            return triggerLevel;
        }

        public void setTriggerLevel(int triggerLevel) {
            this.triggerLevel = triggerLevel;
        }

        /**
         * triggerLevel and triggerTargetLevel are separate fields with separate accessors; setting
         * one leaves the other unchanged.
         */
        public int triggerLevel;

        public int getAnimationId() {
            return animationId;
        }

        public void setAnimationId(int animationId) {
            this.animationId = animationId;
        }

        public int animationId;


        public int getTriggerTargetLevel() {
            return triggerTargetLevel;
        }

        public void setTriggerType(int triggerType) {
            this.triggerType = triggerType;
        }

        public void setTriggerTargetLevel(int triggerTargetLevel) {
            this.triggerTargetLevel = triggerTargetLevel;
        }

        public int getTriggerType() {
            return triggerType;
        }

        public void setChecked(boolean checked) {
            isChecked = checked;
        }
    }

    @Override
    public String toString() {
        // Prints identity, text style, time range, icon, size, model transform and actor,
        // labelling targetIdList as targetArray; opacity, posR, position, scale, the flags,
        // modules, levels, animation data and conditions are left out. String fields are quoted,
        // so a null name prints as name='null'.
        return "TriggerData{" +
                "id=" + id +
                ", type=" + type +
                ", targetArray=" + targetIdList +
                ", name='" + name + '\'' +
                ", showName=" + showName +
                ", family='" + family + '\'' +
                ", fontSize=" + fontSize +
                ", fontColor=" + fontColor +
                ", bold=" + bold +
                ", italic=" + italic +
                ", underline=" + underline +
                ", lineSpacing=" + lineSpacing +
                ", letterSpacing=" + letterSpacing +
                ", startTime=" + startTime +
                ", endTime=" + endTime +
                ", eulerAngle=" + eulerAngle +
                ", iconPath='" + iconPath + '\'' +
                ", size=" + size +
                ", modelScale=" + modelScale +
                ", modelRotation=" + modelRotation +
                ", modelTranslate=" + modelTranslate +
                ", actor=" + actor +
                '}';
    }

    /**
     * animationArray and triggerTargetArray have no initializer, so their getters return null
     * until set; each is an int-to-int SparseIntArray stored and returned by reference.
     */
    public SparseIntArray getAnimationArray() {
        return animationArray;
    }

    public void setAnimationArray(SparseIntArray animationArray) {
        this.animationArray = animationArray;
    }

    public SparseIntArray getTriggerTargetArray() {
        return triggerTargetArray;
    }

    public void setTriggerTargetArray(SparseIntArray triggerTargetArray) {
        this.triggerTargetArray = triggerTargetArray;
    }

    /**
     * Unlike targetIdList and triggerConditionDataList, animationPathList starts null, so callers
     * must set a list before adding paths.
     */
    public List<String> getAnimationPathList() {
        return animationPathList;
    }

    public void setAnimationPathList(List<String> animationPathList) {
        this.animationPathList = animationPathList;
    }
}
