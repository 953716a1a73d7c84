/*
 * A command whose identity, ip and time, never changes after construction, with either a text or a
 * byte payload and a protocol type that setType may change. Whichever payload the chosen
 * constructor did not set stays null.
 */
package ralvaren.udp.core.data;

import ralvaren.udp.core.utils.Protocol;

/**
 * A command sent to or received from ip, identified by ip and time. A received command holds
 * its text in msg (a custom one its bytes in cmd); a sent one holds its payload in cmd. The type
 * is Protocol.PROTOCOL_COMMAND unless set to Protocol.PROTOCOL_CUSTOM.
 */
public class Command {
    private final String ip;
    /**
     * Together with ip, this is the key CmdReissueRunnable uses to match an ACK to this command.
     */
    private final long time;
    private String msg;
    private byte[] cmd;
    /**
     * Starts as the command type; only setType changes it.
     */
    private int type = Protocol.PROTOCOL_COMMAND;

    public Command(String ip, long time, String msg) {
        this.ip = ip;
        this.time = time;
        this.msg = msg;
    }

    public Command(String ip, long time, byte[] cmd) {
        this.ip = ip;
        this.time = time;
        this.cmd = cmd;
    }

    public String getIp() {
        return ip;
    }

    public long getTime() {
        return time;
    }

    public String getMsg() {
        return msg;
    }

    public byte[] getCmd() {
        return cmd;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public String toString() {
        // Prints only the length of cmd, never its bytes, and leaves the cmd part out when it is
        // null.
        return "Command{ip=" + ip + ", time=" + time + ", type=" + type + ", msg=" + msg
                + (cmd != null ? ", cmd=" + cmd.length + " bytes" : "") + "}";
    }
}
