/*
 * Implements every IXActorAnimationListener callback with an empty body, so passing it reacts to
 * no start, progress, end, repeat or cancel event.
 */
package com.brisato.creator.listener;

import x.core.listener.IXActorAnimationListener;
import x.core.ui.animation.XAnimation;

public class MyActorAnimationListener implements IXActorAnimationListener {
    @Override
    public void onAnimationStart(XAnimation animation) {

    }

    @Override
    public void onAnimationProcess(XAnimation animation, float v) {
    }

    @Override
    public void onAnimationEnd(XAnimation animation) {

    }

    @Override
    public void onAnimationRepeat(XAnimation animation, int playTime) {

    }

    @Override
    public void onAnimationCancel(XAnimation animation) {
    }
}
