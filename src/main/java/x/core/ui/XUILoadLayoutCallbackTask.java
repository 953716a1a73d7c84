/*
 * Runnable that calls onLoadCompleted on the listener held by the originating XUILoadLayoutTask,
 * which it reaches through the tick task and timer.
 */
package x.core.ui;

public class XUILoadLayoutCallbackTask implements Runnable {
    public final XUILoadLayoutTickTask tickTask;

    public XUILoadLayoutCallbackTask(XUILoadLayoutTickTask tickTask) {
        this.tickTask = tickTask;
    }

    @Override
    public void run() {
        //call the callback listener
        tickTask.timer.task.callback.onLoadCompleted();
    }
}
