package x.core.ui;

import android.os.CountDownTimer;

import x.core.util.XLog;

public class XUILoadLayoutTimer extends CountDownTimer {
    public final XUILoadLayoutTask task;

    public XUILoadLayoutTimer(XUILoadLayoutTask task, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        //bind variable
        this.task = task;

    }

    /**
     * Reached only if enableStudioState stayed at a value other than 0 or 1 for the whole timeout.
     */
    @Override
    public void onFinish() {
        //cancel the count down timer
        task.xui.countdown.cancel();
        XLog.logErrorInfo("Basis service has not been verified!");
    }

    /**
     * Any state other than 1 or 0 leaves the timer running, and the state is checked again on the
     * next tick.
     */
    @Override
    public void onTick(long millisUntilFinished) {
        //check the studio enable state
        if (task.xui.enableStudioState == 1) {
            //load the layout on the GL thread
            task.xui.runOnGLThread(new XUILoadLayoutTickTask(this));
            //cancel the count down timer
            task.xui.countdown.cancel();
        } else if (task.xui.enableStudioState == 0) {
            //cancel the count down timer
            task.xui.countdown.cancel();
            XLog.logErrorInfo("Basis service has not been verified!");
        }
    }
}
