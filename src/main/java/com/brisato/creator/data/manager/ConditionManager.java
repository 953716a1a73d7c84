/*
 * Evaluates hotspot conditions: each ConditionData holds hotspot ids mapped to on/off states, a
 * type (0 means AND, any other value means OR) and a target id. The trigger methods change those
 * states and report the targets whose condition fires. Two stores exist side by side. The
 * per-scene lists in sceneConditionDataArray are read by the click and switch triggers and by
 * initTriggerLevel, and the flat conditionDataList is read by isTrigger, isTriggerTargetId and
 * onTrigger. Scene lists must be stored with initSceneConditionDataList before the scene triggers
 * find anything. Fired conditions flagged needClear then clear shared hotspots in their sibling
 * conditions, and onTrigger also passes the fired target to registered listeners.
 */
package com.brisato.creator.data.manager;

import android.util.Log;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.util.SparseIntArray;

import com.brisato.creator.data.ConditionData;

import java.util.ArrayList;
import java.util.List;

/**
 * Single process-wide instance reached through getInstance; every method writes into the arrays
 * returned by the stored conditions' getters, so results depend on the order of earlier calls.
 */
public class ConditionManager {
    public static final String TAG = "ConditionManager";

    /**
     * Flat condition list used only by isTrigger, isTriggerTargetId and onTrigger; init replaces
     * its contents without swapping the list object, and the scene-keyed triggers never read it.
     */
    public List<ConditionData> conditionDataList = new ArrayList<>();

    /**
     * Maps a scene id to that scene's conditions; a scene without an entry yields null, and the
     * methods reading it then do nothing and return an empty result.
     */
    public SparseArray<List<ConditionData>> sceneConditionDataArray = new SparseArray<>();

    /**
     * Receivers of onTrigger results, called in registration order; registerConditionMatchListener
     * keeps equal duplicates out.
     */
    public List<OnConditionMatchListener> conditionMatchListeners = new ArrayList<>();

    /**
     * Receives the target id of the condition that onTrigger found fulfilled, at most once per
     * onTrigger call.
     */
    public interface OnConditionMatchListener {
        void onConditionMatch(int targetId);
    }

    /**
     * Private so that the holder's INSTANCE stays the only instance.
     */
    private ConditionManager() {}

    /**
     * Initialization-on-demand holder: INSTANCE is built when getInstance first touches this
     * class, and JVM class initialization builds it exactly once, even with concurrent first
     * calls.
     */
    public static class ConditionManagerHolder {
        public static final ConditionManager INSTANCE = new ConditionManager();
    }

    public static ConditionManager getInstance() {
        return ConditionManagerHolder.INSTANCE;
    }

    /**
     * Runs synchronously on the caller's thread. A listener that registers or unregisters during
     * its callback changes the list under this for-each, and ArrayList's iterator then throws
     * ConcurrentModificationException.
     */
    private void matchCondition(int targetId) {
        for (OnConditionMatchListener conditionMatchListener : conditionMatchListeners) {
            conditionMatchListener.onConditionMatch(targetId);
        }
    }

    /**
     * Sets every stored hotspot back to false but keeps the keys, so the condition keeps its size
     * and can be fulfilled again from scratch; used right after a condition fires in the click
     * triggers, isTriggerTargetId and onTrigger.
     */
    private void reset(SparseBooleanArray hotspotStateArray) {
        int count = hotspotStateArray.size();
        for (int i = 0; i < count; i++) {
            int sceneId = hotspotStateArray.keyAt(i);
            hotspotStateArray.put(sceneId, false);
        }
    }

    /**
     * Clears, in every other condition of the list, the hotspot states that the given condition also uses.
     */
    private void reset(List<ConditionData> conditionDataList, ConditionData curCondition) {
        // A null condition clears nothing. Only keys already present in a sibling are set false,
        // and none are added. Example: the current condition holds hotspots 3 and 4, and a sibling
        // holding 4 and 7 ends with 4 false and 7 untouched.
        if (curCondition == null) return;
        SparseBooleanArray hotspotStateArray = curCondition.getHotspotStateArray();
        int count = hotspotStateArray.size();
        for (int i = 0; i < count; i++) {
            int hotspotId = hotspotStateArray.keyAt(i);
            if (conditionDataList != null && conditionDataList.size() > 0) {
                for (ConditionData conditionData : conditionDataList) {
                    // Every condition whose id equals the current one is skipped, including
                    // curCondition itself, so its own states are left as they are.
                    if (curCondition.getId() == conditionData.getId()) continue;
                    SparseBooleanArray hotState = conditionData.getHotspotStateArray();
                    if (hotState.indexOfKey(hotspotId) >= 0) {
                        hotState.put(hotspotId, false);
                    }
                }
            }
        }
    }

    /**
     * Switch trigger: updates the state of a hotspot and collects the targets whose condition changed.
     * @param nowSceneId     current scene id
     * @param hotspotId      id of the hotspot that was switched
     * @param curHotspotType new state of the hotspot
     * @return               ids of the triggered targets
     */
    public List<Integer> clickSwitchTrigger(int nowSceneId, int hotspotId, boolean curHotspotType) {
        List<Integer> triggerTargetIDList = new ArrayList<>();
        // Null when the scene has no registered conditions; the method then returns an empty list.
        List<ConditionData> conditionDataList = sceneConditionDataArray.get(nowSceneId);
        // Fired needClear conditions are collected here and cleared only after every condition has
        // been evaluated, so the clearing cannot change the outcome of conditions later in this
        // same pass.
        List<ConditionData> needClearList = new ArrayList<>();
        if (conditionDataList != null && conditionDataList.size() > 0) {
            for (ConditionData conditionData : conditionDataList) {
                int type = conditionData.getType();
                boolean typeBool = type == 0;
                boolean hasMatch = false;
                // Records the state before this switch: for AND whether all hotspots were on, for
                // OR whether any was already on. The AND default of true matters only when
                // switching off, where the loop below may lower it. The OR default of false
                // matters only when switching on.
                boolean increasedBasicValue = typeBool;
                SparseBooleanArray hotspotStateArray = conditionData.getHotspotStateArray();
                // Conditions that do not already list this hotspot are skipped, so switching never
                // adds keys.
                if (hotspotStateArray.indexOfKey(hotspotId) >= 0) {
                    // AND
                    if (typeBool){
                        if (!curHotspotType) { // was every hotspot on before this switch-off?
                            int hotSize = hotspotStateArray.size();
                            for (int i = 0; i < hotSize; i++) {
                                if (!hotspotStateArray.get(hotspotStateArray.keyAt(i))) {
                                    increasedBasicValue = false;
                                    break;
                                }
                            }
                        }
                    } else { // OR
                        if (curHotspotType) { // was any hotspot already on before this switch-on?
                            int hotSize = hotspotStateArray.size();
                            for (int i = 0; i < hotSize; i++) {
                                if (hotspotStateArray.get(hotspotStateArray.keyAt(i))) {
                                    increasedBasicValue = true;
                                    break;
                                }
                            }
                        }
                    }
                    // The new state is written only after the checks above, because they must read
                    // the old value.
                    hotspotStateArray.put(hotspotId, curHotspotType);
                    if (typeBool) { // AND
                        // hasMatch ends true only when every hotspot is on now; the array holds at
                        // least this hotspot, so the loop always runs.
                        int hotSize = hotspotStateArray.size();
                        for (int i = 0; i < hotSize; i++) {
                            if (!hotspotStateArray.get(hotspotStateArray.keyAt(i))) {
                                hasMatch = false;
                                break;
                            }
                            hasMatch = true;
                        }
                        // AND fires on both edges: when the last hotspot turns on, and when a
                        // hotspot turns off while all were on. Example: with {1:on, 2:off},
                        // switching 2 on fires; switching 1 off next fires again, because all were
                        // on before. Switching on an already-on hotspot while all are on fires as
                        // well.
                        if (hasMatch || (!curHotspotType && increasedBasicValue)) {
                            Log.d(TAG, "Trigger AND: " + curHotspotType);
                            if (conditionData.isNeedClear()) {
                                needClearList.add(conditionData);
                            }
                            // The list may hold the same target twice when two fired conditions
                            // share it.
                            triggerTargetIDList.add(conditionData.getTargetId());
                        }
                    } else { // OR
                        // For OR, hasMatch here means no hotspot is on any more; it turns false at
                        // the first on state.
                        int hotSize = hotspotStateArray.size();
                        for (int i = 0; i < hotSize; i++) {
                            if (hotspotStateArray.get(hotspotStateArray.keyAt(i))) {
                                hasMatch = false;
                                break;
                            }
                            hasMatch = true;
                        }
                        // OR also fires on both edges: switching on when none was on, or switching
                        // off the last one that was on. && binds tighter than ||, so the two
                        // halves stand apart. Example with {1, 2} both off: 1 on fires, 2 on does
                        // not, 1 off does not, 2 off fires.
                        if (!curHotspotType && hasMatch || (curHotspotType && !increasedBasicValue)) {
                            Log.d(TAG, "Trigger OR: " + curHotspotType);
                            if (conditionData.isNeedClear()) {
                                needClearList.add(conditionData);
                            }
                            triggerTargetIDList.add(conditionData.getTargetId());
                        }
                    }
                }
            }
            // Each fired needClear condition clears its hotspots in the other conditions of the
            // same scene.
            if (needClearList.size() > 0) {
                for (ConditionData conditionData : needClearList) {
                    reset(conditionDataList, conditionData);
                }
            }
        }
        return triggerTargetIDList;
    }

    /**
     * Switch trigger that also reports the animation to play for each triggered target.
     * @param nowSceneId     current scene id
     * @param hotspotId      id of the hotspot that was switched
     * @param curHotspotType new state of the hotspot
     * @return               triggered target ids mapped to their animation id (negative plays it reversed, 0 for none)
     */
    public SparseIntArray clickSwitchTriggerNew(int nowSceneId, int hotspotId, boolean curHotspotType) {
        // Keyed by target id, so when two fired conditions share a target, the one later in the
        // list overwrites the earlier value.
        SparseIntArray triggerTargetIDList = new SparseIntArray();
        List<ConditionData> conditionDataList = sceneConditionDataArray.get(nowSceneId);
        List<ConditionData> needClearList = new ArrayList<>();
        if (conditionDataList != null && conditionDataList.size() > 0) {
            for (ConditionData conditionData : conditionDataList) {
                int type = conditionData.getType();
                boolean typeBool = type == 0;
                boolean hasMatch = false;
                boolean increasedBasicValue = typeBool;
                SparseBooleanArray hotspotStateArray = conditionData.getHotspotStateArray();
                if (hotspotStateArray.indexOfKey(hotspotId) >= 0) {
                    // AND
                    if (typeBool){
                        if (!curHotspotType) { // was every hotspot on before this switch-off?
                            int hotSize = hotspotStateArray.size();
                            for (int i = 0; i < hotSize; i++) {
                                if (!hotspotStateArray.get(hotspotStateArray.keyAt(i))) {
                                    increasedBasicValue = false;
                                    break;
                                }
                            }
                        }
                    } else { // OR
                        if (curHotspotType) { // was any hotspot already on before this switch-on?
                            int hotSize = hotspotStateArray.size();
                            for (int i = 0; i < hotSize; i++) {
                                if (hotspotStateArray.get(hotspotStateArray.keyAt(i))) {
                                    increasedBasicValue = true;
                                    break;
                                }
                            }
                        }
                    }
                    hotspotStateArray.put(hotspotId, curHotspotType);
                    if (typeBool) { // AND
                        int hotSize = hotspotStateArray.size();
                        for (int i = 0; i < hotSize; i++) {
                            if (!hotspotStateArray.get(hotspotStateArray.keyAt(i))) {
                                hasMatch = false;
                                break;
                            }
                            hasMatch = true;
                        }
                        if (hasMatch || (!curHotspotType && increasedBasicValue)) {
                            Log.d(TAG, "Trigger AND: " + curHotspotType);
                            if (conditionData.isNeedClear()) {
                                needClearList.add(conditionData);
                            }
                            int targetId = conditionData.getTargetId();
                            int animID = conditionData.getAnimationId();
                            // Animation ids of zero or below are reported as 0 and are never
                            // reversed.
                            if (animID > 0) {
                                // Example with animation 4: switching 2 on from {1:on, 2:off}
                                // reports 4; switching 1 off from {1:on, 2:on} reports -4.
                                if (!curHotspotType && increasedBasicValue) { // condition left the fulfilled state: play reversed
                                    animID = -animID;
                                }
                                triggerTargetIDList.put(targetId, animID);
                            } else {
                                triggerTargetIDList.put(targetId, 0);
                            }
                        }
                    } else { // OR
                        int hotSize = hotspotStateArray.size();
                        for (int i = 0; i < hotSize; i++) {
                            if (hotspotStateArray.get(hotspotStateArray.keyAt(i))) {
                                hasMatch = false;
                                break;
                            }
                            hasMatch = true;
                        }
                        // The third clause makes an OR condition with a positive animation id fire
                        // on every switch of its hotspots, not only on the edges. Example with
                        // animation 5 and {1, 2} off: 1 on gives 5, 2 on gives 5, 1 off gives 5, 2
                        // off gives -5.
                        if (!curHotspotType && hasMatch || (curHotspotType && !increasedBasicValue) || conditionData.getAnimationId() > 0) {
                            Log.d(TAG, "Trigger OR: " + curHotspotType);
                            if (conditionData.isNeedClear()) {
                                needClearList.add(conditionData);
                            }
                            int targetId = conditionData.getTargetId();
                            int animID = conditionData.getAnimationId();
                            if (animID > 0) {
                                if (hasMatch) { // no hotspot is on any more: play reversed
                                    animID = -animID;
                                }
                                triggerTargetIDList.put(targetId, animID);
                            } else {
                                triggerTargetIDList.put(targetId, 0);
                            }
                        }
                    }
                }
            }
            // Same deferred sibling clearing as in clickSwitchTrigger, applied to this scene's
            // list.
            if (needClearList.size() > 0) {
                for (ConditionData conditionData : needClearList) {
                    reset(conditionDataList, conditionData);
                }
            }
        }
        return triggerTargetIDList;
    }

    /**
     * Click trigger: marks the hotspot as hit and collects the targets whose condition is met.
     * @param nowSceneId    current scene id
     * @param hotspotId     id of the clicked hotspot
     * @return              triggered target ids mapped to their animation id (0 for none)
     */
    public SparseIntArray clickTrigger(int nowSceneId, int hotspotId) {
        SparseIntArray triggerTargetIDList = new SparseIntArray();
        // Null when the scene has no registered conditions; the result map then stays empty.
        List<ConditionData> conditionDataList = sceneConditionDataArray.get(nowSceneId);
        List<ConditionData> needClearList = new ArrayList<>();
        if (conditionDataList != null && conditionDataList.size() > 0) {
            for (ConditionData conditionData : conditionDataList) {
                int type = conditionData.getType();
                boolean hasMatch = false;
                SparseBooleanArray hotspotStateArray = conditionData.getHotspotStateArray();
                if (hotspotStateArray.indexOfKey(hotspotId) >= 0) {
                    // A click only ever sets its hotspot on. States return to off only through the
                    // resets, so clicks add up across calls until the condition fires.
                    hotspotStateArray.put(hotspotId, true);
                    // AND fires once every listed hotspot has been clicked since the last reset.
                    // Example: with hotspots {1, 2}, clicking 1 fires nothing; clicking 2 then
                    // fires and sets both back to false.
                    if (type == 0) { // AND
                        int hotSize = hotspotStateArray.size();
                        for (int i = 0; i < hotSize; i++) {
                            if (!hotspotStateArray.get(hotspotStateArray.keyAt(i))) {
                                hasMatch = false;
                                break;
                            }
                            hasMatch = true;
                        }
                        if (hasMatch) {
                            Log.d(TAG, "Trigger AND");
                            // Re-arms the condition so the next round of clicks starts with all
                            // hotspots off.
                            reset(hotspotStateArray);
                            if (conditionData.isNeedClear()) {
                                needClearList.add(conditionData);
                            }
                            int targetId = conditionData.getTargetId();
                            int animID = conditionData.getAnimationId();
                            // Zero or negative animation ids are reported as 0; click triggers
                            // never report reversed animations.
                            if (animID > 0) {
                                triggerTargetIDList.put(targetId, animID);
                            } else {
                                triggerTargetIDList.put(targetId, 0);
                            }
                        }
                    } else { // OR
                        // The clicked hotspot was just set on, so this loop always finds a true
                        // entry, and an OR condition fires on every click of any of its hotspots.
                        int hotSize = hotspotStateArray.size();
                        for (int i = 0; i < hotSize; i++) {
                            if (hotspotStateArray.get(hotspotStateArray.keyAt(i))) {
                                hasMatch = true;
                                break;
                            }
                        }
                        if (hasMatch) {
                            Log.d(TAG, "Trigger OR");
                            reset(hotspotStateArray);
                            if (conditionData.isNeedClear()) {
                                needClearList.add(conditionData);
                            }
                            int targetId = conditionData.getTargetId();
                            int animID = conditionData.getAnimationId();
                            if (animID > 0) {
                                triggerTargetIDList.put(targetId, animID);
                            } else {
                                triggerTargetIDList.put(targetId, 0);
                            }
                        }
                    }
                }
            }
            // Sibling clearing runs after the loop, so it cannot affect conditions evaluated in
            // this call.
            if (needClearList.size() > 0) {
                for (ConditionData conditionData : needClearList) {
                    reset(conditionDataList, conditionData);
                }
            }
        }
        return triggerTargetIDList;
    }

    /**
     * Marks the hotspot as hit in the conditions that contain the given object and returns the first fulfilled target.
     * @param hotspotId     id of the hotspot
     * @param curSceneId    id of the condition object
     * @return              target id of the fulfilled condition, or -1
     */
    public int isTriggerTargetId(int hotspotId, int curSceneId) {
        Log.d(TAG, "isTrigger: " + hotspotId + ", " + curSceneId);
        // Walks the flat list in order. The first fulfilled condition wins, and conditions after
        // it are not marked in this call.
        for (ConditionData conditionData : conditionDataList) {
            int type = conditionData.getType();
            List<ConditionData.ConditionObjectData> conObjectDataList = conditionData.getConditionObjectDataList();
            SparseBooleanArray hotspotStateArray = conditionData.getHotspotStateArray();
            // Conditions with a null or empty object list are neither marked nor evaluated.
            if (conObjectDataList != null && conObjectDataList.size() > 0) {
                for (ConditionData.ConditionObjectData objectData : conObjectDataList) {
                    // Sets the hotspot on in a condition that lists an object with this id. put
                    // adds the key if the condition did not list that hotspot yet, which grows the
                    // array the checks below read.
                    if (curSceneId == objectData.getId()) {
                        hotspotStateArray.put(hotspotId, true);
                        break;
                    }
                }
                // Evaluation runs whether or not an object matched, so a condition fulfilled by
                // earlier calls fires here too.
                boolean hasMatch = false;
                if (type == 0) { // AND
                    // Starting from true means an AND condition with no hotspot entries counts as
                    // fulfilled.
                    hasMatch = true;
                    int hotSize = hotspotStateArray.size();
                    for (int i = 0; i < hotSize; i++) {
                        if (!hotspotStateArray.get(hotspotStateArray.keyAt(i))) {
                            hasMatch = false;
                            break;
                        }
                    }
                    if (hasMatch) {
                        Log.d(TAG, "AND");
                        // Cleared before returning so the condition has to be fulfilled again
                        // before it can fire next time.
                        reset(hotspotStateArray);
                        return conditionData.getTargetId();
                    }
                } else { // OR
                    int hotSize = hotspotStateArray.size();
                    for (int i = 0; i < hotSize; i++) {
                        if (hotspotStateArray.get(hotspotStateArray.keyAt(i))) {
                            hasMatch = true;
                            break;
                        }
                    }
                    if (hasMatch) {
                        Log.d(TAG, "OR");
                        reset(hotspotStateArray);
                        return conditionData.getTargetId();
                    }
                }
            }
        }
        // Returned when no condition is fulfilled after this call's marking.
        return -1;
    }

    /**
     * Marks the hotspot as hit in the conditions that contain the given object and tells whether any condition is fulfilled.
     * @param hotspotId     id of the hotspot
     * @param curSceneId    id of the condition object
     * @return              whether a condition is fulfilled
     */
    public boolean isTrigger(int hotspotId, int curSceneId) {
        Log.d(TAG, "isTrigger: " + hotspotId + ", " + curSceneId);
        // Marks like isTriggerTargetId but never resets. A fulfilled condition stays fulfilled,
        // and later calls keep returning true until another method resets its states.
        for (ConditionData conditionData : conditionDataList) {
            int type = conditionData.getType();
            List<ConditionData.ConditionObjectData> conObjectDataList = conditionData.getConditionObjectDataList();
            SparseBooleanArray hotspotStateArray = conditionData.getHotspotStateArray();
            if (conObjectDataList != null && conObjectDataList.size() > 0) {
                for (ConditionData.ConditionObjectData objectData : conObjectDataList) {
                    if (curSceneId == objectData.getId()) {
                        hotspotStateArray.put(hotspotId, true);
                        break;
                    }
                }
                boolean hasMatch = false;
                // Same test as in isTriggerTargetId: AND with no hotspot entries counts as
                // fulfilled, and OR needs at least one hotspot on.
                if (type == 0) { // AND
                    hasMatch = true;
                    int hotSize = hotspotStateArray.size();
                    for (int i = 0; i < hotSize; i++) {
                        if (!hotspotStateArray.get(hotspotStateArray.keyAt(i))) {
                            hasMatch = false;
                            break;
                        }
                    }
                    if (hasMatch) {
                        Log.d(TAG, "AND");
                        return true;
                    }
                } else { // OR
                    int hotSize = hotspotStateArray.size();
                    for (int i = 0; i < hotSize; i++) {
                        if (hotspotStateArray.get(hotspotStateArray.keyAt(i))) {
                            hasMatch = true;
                            break;
                        }
                    }
                    if (hasMatch) {
                        Log.d(TAG, "OR");
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Marks the hotspot as hit and notifies the registered listeners about the first fulfilled condition.
     * @param hotspotId     id of the hotspot
     * @param curSceneId    id of the condition object
     * @return              whether a condition is fulfilled
     */
    public boolean onTrigger(int hotspotId, int curSceneId) {
        Log.d(TAG, "onTrigger: " + hotspotId + ", " + curSceneId);
        // Same marking and evaluation as isTriggerTargetId; the first fulfilled condition is
        // reset, its target goes to the listeners, and the loop stops.
        for (ConditionData conditionData : conditionDataList) {
            int type = conditionData.getType();
            List<ConditionData.ConditionObjectData> conObjectDataList = conditionData.getConditionObjectDataList();
            SparseBooleanArray hotspotStateArray = conditionData.getHotspotStateArray();
            if (conObjectDataList != null && conObjectDataList.size() > 0) {
                for (ConditionData.ConditionObjectData objectData : conObjectDataList) {
                    if (curSceneId == objectData.getId()) {
                        hotspotStateArray.put(hotspotId, true);
                        break;
                    }
                }
                boolean hasMatch = false;
                if (type == 0) { // AND
                    hasMatch = true;
                    int hotSize = hotspotStateArray.size();
                    for (int i = 0; i < hotSize; i++) {
                        if (!hotspotStateArray.get(hotspotStateArray.keyAt(i))) {
                            hasMatch = false;
                            break;
                        }
                    }
                    if (hasMatch) {
                        Log.d(TAG, "AND");
                        reset(hotspotStateArray);
                        // Listeners run after the reset and before this method returns, so a
                        // listener that reads this condition sees all its hotspots off.
                        matchCondition(conditionData.getTargetId());
                        return true;
                    }
                } else { // OR
                    int hotSize = hotspotStateArray.size();
                    for (int i = 0; i < hotSize; i++) {
                        if (hotspotStateArray.get(hotspotStateArray.keyAt(i))) {
                            hasMatch = true;
                            break;
                        }
                    }
                    if (hasMatch) {
                        Log.d(TAG, "OR");
                        reset(hotspotStateArray);
                        matchCondition(conditionData.getTargetId());
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Stores the trigger level of a hotspot for the condition with the given id, unless one is already set.
     * @param nowSceneId   scene id
     * @param hotspotId    hotspot id
     * @param index        condition id
     * @param triggerLevel level that triggers the hotspot
     */
    public void initTriggerLevel(int nowSceneId, int hotspotId, int index, int triggerLevel) {
        // Only the given scene's list is searched; nothing is stored if the scene has no
        // conditions.
        List<ConditionData> conditionDataList = sceneConditionDataArray.get(nowSceneId);
        if (conditionDataList != null && conditionDataList.size() > 0) {
            for (ConditionData conditionData : conditionDataList) {
                // Every condition with this id is updated, because the loop does not stop at the
                // first match.
                if (conditionData.getId() == index) {
                    SparseIntArray triggerLevelArray = conditionData.getTriggerLevelArray();
                    // The first level stored for a hotspot wins; later calls for the same hotspot
                    // leave it unchanged.
                    if (triggerLevelArray.indexOfKey(hotspotId) < 0) {
                        triggerLevelArray.put(hotspotId, triggerLevel);
                    }
                }
            }
        }
    }

    /**
     * Click trigger that only marks the hotspot as hit when the given level matches its trigger level.
     * @param nowSceneId    current scene id
     * @param hotspotId     id of the clicked hotspot
     * @param triggerLevel  current level
     * @return    triggered target ids mapped to their animation id (0 for none)
     */
    public SparseIntArray clickTrigger(int nowSceneId, int hotspotId, int triggerLevel) {
        SparseIntArray triggerTargetIDList = new SparseIntArray();
        List<ConditionData> conditionDataList = sceneConditionDataArray.get(nowSceneId);
        List<ConditionData> needClearList = new ArrayList<>();
        if (conditionDataList != null && conditionDataList.size() > 0) {
            for (ConditionData conditionData : conditionDataList) {
                int type = conditionData.getType();
                boolean hasMatch = false;
                SparseBooleanArray hotspotStateArray = conditionData.getHotspotStateArray();
                // Only hotspots the condition already lists are considered; no keys are added
                // here.
                if (hotspotStateArray.indexOfKey(hotspotId) >= 0) {
                    SparseIntArray triggerLevelArray = conditionData.getTriggerLevelArray();
                    int levelIndex = triggerLevelArray.indexOfKey(hotspotId);
                    // A hotspot without a stored level is never marked by this method. Example:
                    // with stored level 2, a click at level 1 leaves it off, and a click at level
                    // 2 sets it on.
                    if (levelIndex >= 0) {
                        int level = triggerLevelArray.get(hotspotId);
                        if (triggerLevel == level) {
                            hotspotStateArray.put(hotspotId, true);
                        }
                    }
                    // The check runs even when the level did not match, so a condition can still
                    // fire here from hotspots that earlier calls left on.
                    if (type == 0) { // AND
                        int hotSize = hotspotStateArray.size();
                        for (int i = 0; i < hotSize; i++) {
                            if (!hotspotStateArray.get(hotspotStateArray.keyAt(i))) {
                                hasMatch = false;
                                break;
                            }
                            hasMatch = true;
                        }
                        if (hasMatch) {
                            Log.d(TAG, "Trigger AND");
                            reset(hotspotStateArray);
                            if (conditionData.isNeedClear()) {
                                needClearList.add(conditionData);
                            }
                            int targetId = conditionData.getTargetId();
                            int animID = conditionData.getAnimationId();
                            if (animID > 0) {
                                triggerTargetIDList.put(targetId, animID);
                            } else {
                                triggerTargetIDList.put(targetId, 0);
                            }
                        }
                    } else { // OR
                        // Unlike clickTrigger without a level, OR fires here only if some hotspot
                        // is actually on, which after a level mismatch depends on states left by
                        // earlier calls.
                        int hotSize = hotspotStateArray.size();
                        for (int i = 0; i < hotSize; i++) {
                            if (hotspotStateArray.get(hotspotStateArray.keyAt(i))) {
                                hasMatch = true;
                                break;
                            }
                        }
                        if (hasMatch) {
                            Log.d(TAG, "Trigger OR");
                            reset(hotspotStateArray);
                            if (conditionData.isNeedClear()) {
                                needClearList.add(conditionData);
                            }
                            int targetId = conditionData.getTargetId();
                            int animID = conditionData.getAnimationId();
                            if (animID > 0) {
                                triggerTargetIDList.put(targetId, animID);
                            } else {
                                triggerTargetIDList.put(targetId, 0);
                            }
                        }
                    }
                }
            }
            // Sibling clearing runs after every condition has been evaluated, as in the other
            // scene triggers.
            if (needClearList.size() > 0) {
                for (ConditionData conditionData : needClearList) {
                    reset(conditionDataList, conditionData);
                }
            }
        }
        return triggerTargetIDList;
    }

    /**
     * Sets the conditions of a scene.
     * @param sceneId           scene id
     * @param conditionDataList conditions of the scene
     */
    public void initSceneConditionDataList(int sceneId, List<ConditionData> conditionDataList) {
        // Replaces any earlier list for the scene and keeps the given list object itself, so later
        // changes the caller makes to that list are seen by the triggers.
        this.sceneConditionDataArray.put(sceneId, conditionDataList);
    }

    /**
     * Null for a scene with no stored list; otherwise the stored list object, so changes to it
     * affect later triggers.
     */
    public List<ConditionData> getConditionDataList(int sceneId) {
        return this.sceneConditionDataArray.get(sceneId);
    }

    /**
     * Replaces the global condition list.
     * @param conditionDataList new conditions
     */
    public void init(List<ConditionData> conditionDataList) {
        // Clearing and refilling keeps the same list object. A null argument makes addAll throw
        // NullPointerException after the old contents are already gone.
        this.conditionDataList.clear();
        this.conditionDataList.addAll(conditionDataList);
    }

    /**
     * Registers a listener, once.
     * @param listener listener to add
     */
    public void registerConditionMatchListener(OnConditionMatchListener listener) {
        // contains compares with equals, so a listener equal to one already registered is not
        // added again.
        if (!this.conditionMatchListeners.contains(listener)) {
            this.conditionMatchListeners.add(listener);
        }
    }

    /**
     * Removes the first equal entry; a listener that was never registered leaves the list
     * unchanged.
     */
    public void unregisterConditionMatchListener(OnConditionMatchListener listener) {
        this.conditionMatchListeners.remove(listener);
    }
}
