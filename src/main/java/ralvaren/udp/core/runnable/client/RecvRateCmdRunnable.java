/*
 * Runs the same receive-and-parse loop as RecvCmdRunnable, but its constructor sets port 3562
 * before the first bind.
 */
package ralvaren.udp.core.runnable.client;

import android.content.Context;

import ralvaren.udp.core.listener.OnCommandListener;

/**
 * 类描述：接收服务端的实时命令
 */
public class RecvRateCmdRunnable extends RecvCmdRunnable {

    public RecvRateCmdRunnable(Context mContext, OnCommandListener listener) {
        super(mContext, listener);
        port = 3562;
    }
}
