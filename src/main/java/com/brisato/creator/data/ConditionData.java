/*
 * Describes a condition: an id, a type, a name, a target id and an animation id. It also holds
 * per-key boolean hotspot states, per-key integer trigger levels and a list of ConditionObjectData
 * entries, each linking an id to a hotspot id. AND and OR are the int constants 0 and 1, declared
 * next to the int type field. The two sparse arrays and the list are created empty with each
 * instance, so getters return non-null containers unless a setter replaces them with null.
 */
package com.brisato.creator.data;

import android.util.SparseBooleanArray;
import android.util.SparseIntArray;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

public class ConditionData {

    public static final int AND = 0;
    public static final int OR = 1;

    /**
     * An annotation with no elements and SOURCE retention. It is dropped at compile time and
     * cannot be read at runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ConditionType {

    }

    /**
     * 满足条件是否需要清除现场  true 清除 false 不清除
     */
    public boolean needClear;

    public int id;
    public int type;
    public String name;
    public int targetId;
    public int animationId;
    /**
     * Maps int keys to booleans without boxing. A key that was never put reads as false from
     * SparseBooleanArray.get(key).
     */
    public SparseBooleanArray hotspotStateArray = new SparseBooleanArray();
    /**
     * Maps int keys to ints without boxing. A key that was never put reads as 0 from
     * SparseIntArray.get(key) unless a default is passed.
     */
    public SparseIntArray triggerLevelArray = new SparseIntArray();

    public List<ConditionObjectData> conditionObjectDataList = new ArrayList<ConditionObjectData>();

    public int getAnimationId() {
        return animationId;
    }

    public List<ConditionObjectData> getConditionObjectDataList() {
        return conditionObjectDataList;
    }

    public SparseBooleanArray getHotspotStateArray() {
        return hotspotStateArray;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getTargetId() {
        return targetId;
    }

    public SparseIntArray getTriggerLevelArray() {
        return triggerLevelArray;
    }

    public int getType() {
        return type;
    }

    public boolean isNeedClear() {
        return needClear;
    }

    public void setAnimationId(int animationId) {
        this.animationId = animationId;
    }

    public void setConditionObjectDataList(List<ConditionObjectData> conditionObjectDataList) {
        this.conditionObjectDataList = conditionObjectDataList;
    }

    public void setHotspotStateArray(SparseBooleanArray hotspotStateArray) {
        this.hotspotStateArray = hotspotStateArray;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNeedClear(boolean needClear) {
        this.needClear = needClear;
    }

    public void setTargetId(int targetId) {
        this.targetId = targetId;
    }

    public void setType(int type) {
        this.type = type;
    }


    /**
     * Pairs an entry id with a hotspot id. Both default to 0 until set.
     */
    public static class ConditionObjectData {

        public int id;
        public int hotspotId;

        public int getHotspotId() {
            return hotspotId;
        }

        public int getId() {
            return id;
        }

        public void setHotspotId(int hotspotId) {
            this.hotspotId = hotspotId;
        }

        public void setId(int id) {
            this.id = id;
        }
    }
}
