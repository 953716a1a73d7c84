/*
 * Keeps sent commands until an ACK with the same ip and time arrives, and hands each
 * unacknowledged command back to the listener for resending on a timer. addCmd and addAck may be
 * called from any thread, because both lists are guarded by the one lock on cmds. The run loop
 * calls check about every 100 ms and delivers due commands after that lock is released, so a
 * listener may call addCmd again without blocking. close stops the loop after its current pass and
 * empties both lists.
 */
package ralvaren.udp.core.runnable;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import ralvaren.udp.core.data.ACKInfo;
import ralvaren.udp.core.data.Command;
import ralvaren.udp.core.listener.OnCmdReissueListener;
import ralvaren.udp.core.utils.Log4jLogger;

/**
 * 类描述：命令重发。保存已发送的命令，直到收到相同ip和时间的ACK，每隔REISSUE_INTERVAL毫秒交回重发，
 * 最多MAX_TRIES次。ACK可能先于命令加入，未匹配的ACK保留ACK_KEEP毫秒（实时命令也有ACK但不加入）
 */
public class CmdReissueRunnable implements Runnable {
    public static final long REISSUE_INTERVAL = 1000;
    public static final int MAX_TRIES = 10;
    public static final long ACK_KEEP = 5000;

    /**
     * Set true by the constructor and false by close; run tests it once per pass.
     */
    public boolean isRunning = false;
    public OnCmdReissueListener mListener;

    private final List<Pending> cmds = new ArrayList<>();
    /**
     * ACKs not matched yet, kept so an ACK that arrives before its command still matches it later;
     * guarded by the cmds lock, not by a lock of its own.
     */
    private final List<Pending> acks = new ArrayList<>();

    private static class Pending {
        final String ip;
        final long time;
        final Command command;
        /**
         * Start of the current wait: the time added, reset to the resend time on every resend; for
         * an ACK, the time it arrived.
         */
        long since;
        int tries;

        Pending(String ip, long time, Command command) {
            this.ip = ip;
            this.time = time;
            this.command = command;
            since = System.currentTimeMillis();
        }

        boolean matches(Pending other) {
            // TextUtils.equals treats two null IPs as equal, so null-ip entries can match each
            // other.
            return TextUtils.equals(ip, other.ip) && time == other.time;
        }
    }

    public CmdReissueRunnable(OnCmdReissueListener listener) {
        isRunning = true;
        mListener = listener;
    }

    public void addCmd(Command command) {
        if (command != null) {
            synchronized (cmds) {
                cmds.add(new Pending(command.getIp(), command.getTime(), command));
            }
        }
    }

    public void addAck(ACKInfo ack) {
        if (ack != null) {
            // Locks cmds rather than acks, so both lists share the single lock that check holds.
            synchronized (cmds) {
                acks.add(new Pending(ack.getIp(), ack.getTime(), null));
            }
        }
    }

    /**
     * 关闭线程
     */
    public void close() {
        isRunning = false;
        mListener = null;
        synchronized (cmds) {
            cmds.clear();
            acks.clear();
        }
    }

    /**
     * Drops acked and exhausted commands and old ACKs, and returns the commands due again.
     */
    private List<Command> check(long now) {
        // Example: a command added at t=0 with no ACK is returned by the first check at or after
        // 1000, then about every 1000 ms; after its tenth resend near 10000, the check near 11000
        // logs it and drops it.
        List<Command> due = new ArrayList<>();
        synchronized (cmds) {
            for (Iterator<Pending> it = cmds.iterator(); it.hasNext(); ) {
                Pending cmd = it.next();
                Pending ack = null;
                for (Pending candidate : acks) {
                    if (candidate.matches(cmd)) {
                        ack = candidate;
                        break;
                    }
                }
                if (ack != null) {
                    // One ACK clears one command: a second command with the same ip and time needs
                    // its own ACK, and an extra ACK waits for a later match or expiry.
                    acks.remove(ack);
                    it.remove();
                } else if (now - cmd.since >= REISSUE_INTERVAL) {
                    if (cmd.tries < MAX_TRIES) {
                        cmd.tries++;
                        cmd.since = now;
                        due.add(cmd.command);
                    } else {
                        Log4jLogger.e("no ack, dropped " + cmd.command);
                        it.remove();
                    }
                }
            }
            for (Iterator<Pending> it = acks.iterator(); it.hasNext(); ) {
                // An ACK left unmatched for more than 5000 ms is discarded, so a command added
                // after that is still resent.
                if (now - it.next().since > ACK_KEEP) {
                    it.remove();
                }
            }
        }
        return due;
    }

    @Override
    public void run() {
        while (isRunning) {
            for (Command command : check(System.currentTimeMillis())) {
                // Copied to a local so that close nulling mListener during delivery cannot lead to
                // a call on null.
                OnCmdReissueListener listener = mListener;
                if (listener != null) {
                    listener.onCommandReissue(command);
                }
            }
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                // An interrupt ends the loop at once without clearing the lists; only close clears
                // them.
                return;
            }
        }
    }
}
