/*
 * Applies gaze feedback to actors, meaning a colour tint on enter and exit plus translate or scale
 * gaze animations. Each method acts only when ProductType.isBasicVr() is true and does nothing on
 * other products.
 */
package com.brisato.creator.utils;

import x.core.ui.XActor;
import x.core.ui.XBaseScene;
import x.core.ui.animation.XAnimation;

public class GazeEventHelper {

    public static void onGazeEnter(XBaseScene actor) {
        if (ProductType.isBasicVr()) {
            // Enter sets (0,1,1) and exit restores (1,1,1), so calls are expected in pairs.
            actor.setGazeColor(0,1,1);
        }
    }

    public static void onGazeExit(XBaseScene actor) {
        if (ProductType.isBasicVr()) {
            actor.setGazeColor(1,1,1);
        }
    }

    public static void setTranslateAnimation(XActor actor,float distance) {
        if (ProductType.isBasicVr()) {
            actor.setGazeAnimation(XAnimation.AnimationType.TRANSLATE, distance, 150);
        }
    }

    public static void setTranslateAnimation(XActor actor) {
        if (ProductType.isBasicVr()) {
            // Same as the overload above, with a fixed distance of 0.8 and duration 150.
            actor.setGazeAnimation(XAnimation.AnimationType.TRANSLATE, .8f, 150);
        }
    }

    public static void setScaleAnimation(XActor actor) {
        // Scale animation with amount 0.1 and the same duration of 150.
        if (ProductType.isBasicVr()) {
            actor.setGazeAnimation(XAnimation.AnimationType.SCALE, 0.1F, 150);
        }
    }
}
