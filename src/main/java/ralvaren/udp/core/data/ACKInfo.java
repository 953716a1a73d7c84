/*
 * Immutable pair of sender IP and command time that CmdReissueRunnable matches against a pending
 * command with the same pair.
 */
package ralvaren.udp.core.data;

/**
 * An acknowledgement from ip of the command sent at time.
 */
public class ACKInfo {
    private final String ip;
    private final long time;

    public ACKInfo(String ip, long time) {
        this.ip = ip;
        this.time = time;
    }

    public String getIp() {
        return ip;
    }

    public long getTime() {
        return time;
    }
}
