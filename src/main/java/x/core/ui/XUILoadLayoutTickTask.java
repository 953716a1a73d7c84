package x.core.ui;

import x.core.interfaces.BrisatoBind;

/**
 * Runs on the GL thread. It sets the layout, marks the skybox loaded, injects bindings, and then
 * queues the callback.
 */
public class XUILoadLayoutTickTask implements Runnable {
    public final XUILoadLayoutTimer timer;

    public XUILoadLayoutTickTask(XUILoadLayoutTimer timer) {
        this.timer = timer;
    }

    @Override
    public void run() {
        //set the content layout of the scene
        timer.task.xui.nativeSetContentLayout(timer.task.scene, timer.task.layoutName, timer.task.location.ordinal());
        // The skybox flag is set only when both the renderer and its skybox manager exist.
        if (timer.task.scene.getRenderer() != null && timer.task.scene.getRenderer().getSkyboxManager() != null) {
            timer.task.scene.getRenderer().getSkyboxManager().setDefaultSkyBoxLoaded(true);
        }
        //inject bindings into the scene
        BrisatoBind.inject(timer.task.scene);
        //whether have a callback
        if (timer.task.callback != null) {
            //run the callback on the GL thread
            timer.task.xui.runOnGLThread(new XUILoadLayoutCallbackTask(this), true);
        }
    }
}
