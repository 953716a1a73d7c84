/*
 * Mutable record of a peer whose ip has no setter: a Device built with the no-argument constructor
 * keeps a null ip for good, while mac, name, status and time can be updated later.
 */
package ralvaren.udp.core.data;

/**
 * A peer: its IP, MAC, name, online status and the time it was last heard from. Hand, heart and
 * bind packets carry the peer's MAC, which the 4-argument constructor keeps as mac.
 */
public class Device {
    private String ip;
    private String mac;
    private String name;
    private int status;
    private long time;

    public Device() {
    }

    /**
     * name is not set here and stays null until setName is called.
     */
    public Device(String ip, String mac, int status, long time) {
        this.ip = ip;
        this.mac = mac;
        this.status = status;
        this.time = time;
    }

    public String getIp() {
        return ip;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    @Override
    public String toString() {
        // Prints every field, with null fields shown as the text null.
        return "Device{ip=" + ip + ", mac=" + mac + ", name=" + name + ", status=" + status
                + ", time=" + time + "}";
    }
}
