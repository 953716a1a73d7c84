/*
 * Holds one shared queue of trigger tasks and the scene they run against. Callers add tasks, then
 * call scheduleNext, which pops and runs them in order until one switches the scene or the queue
 * empties. Tasks left behind stay queued for the next scheduleNext, typically once setScene has
 * given the new scene. destroy drops both the queue and the scene.
 */
package com.brisato.creator.model;

import com.brisato.creator.data.SceneData;
import com.brisato.creator.data.TriggerData;
import com.brisato.creator.scene.CreatorAllBaseScene;

import java.util.LinkedList;
import java.util.List;

import x.core.listener.IXActorEventListener;
import x.core.ui.XActorGroup;

/**
 * The targets a trigger has fired, run in order on the current scene: a scene switch hotspot
 * switches the scene (and ends the run, the rest waits for the new scene); any other target is
 * shown and triggered, or hidden when an unchecked switch trigger fired it.
 */
public class TriggerTaskManager {
    /**
     * Target type that isRingHotpot compares against.
     */
    public static final int TYPE_RING = 20;

    private static final TriggerTaskManager INSTANCE = new TriggerTaskManager();

    /**
     * A LinkedList, so the remove(0) in scheduleNext is cheap.
     */
    private final List<TriggerTask> tasks = new LinkedList<>();
    private CreatorAllBaseScene scene;

    private TriggerTaskManager() {
    }

    public static TriggerTaskManager getInstance() {
        return INSTANCE;
    }

    public void setScene(CreatorAllBaseScene scene) {
        this.scene = scene;
    }

    public void add(TriggerTask task) {
        tasks.add(task);
    }

    /**
     * The queued tasks; its iterator may remove.
     */
    public List<TriggerTask> getTasks() {
        return tasks;
    }

    /**
     * Runs the queued tasks; true when one of them switched the scene.
     */
    public boolean scheduleNext() {
        // With no scene set, nothing runs and every task stays queued.
        while (scene != null && !tasks.isEmpty()) {
            // The task is removed before it runs, so a task that switches the scene is not run
            // again when the queue resumes.
            if (tasks.remove(0).run(scene)) {
                return true;
            }
        }
        return false;
    }

    public void destroy() {
        tasks.clear();
        scene = null;
    }

    public static class TriggerTask {
        public TriggerData.TargetData targetData;
        public TriggerData.TriggerConditionData conditionData;

        public TriggerTask(TriggerData.TargetData targetData) {
            this.targetData = targetData;
        }

        public TriggerTask(TriggerData.TargetData targetData, TriggerData.TriggerConditionData conditionData) {
            this.targetData = targetData;
            this.conditionData = conditionData;
        }

        public boolean isRingHotpot() {
            return targetData.getType() == TYPE_RING;
        }

        /**
         * True when it switched the scene.
         */
        boolean run(CreatorAllBaseScene scene) {
            SceneData sceneData = targetData.getSceneData();
            // A scene target whose scene type is 2 does not switch; it falls through to the head
            // group handling like any other target.
            if (sceneData != null && sceneData.getSceneType() != 2) {
                scene.switchScene(sceneData);
                return true;
            }
            XActorGroup headGroup = targetData.getHeadGroup();
            if (headGroup == null) {
                return false;
            }
            // No condition shows the target; a condition shows it only when checked, else the
            // group is disabled and its listener is not called.
            boolean show = conditionData == null || conditionData.isChecked();
            headGroup.setEnabled(show);
            IXActorEventListener listener = headGroup.getEventListener();
            if (show && listener != null) {
                listener.onGazeTrigger(headGroup);
            }
            return false;
        }
    }
}
