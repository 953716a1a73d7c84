/*
 * Callback reporting an acknowledgement from a peer, keyed by its IP and the command time.
 */
package ralvaren.udp.core.listener;

public interface OnAckListener {
    void onAck(String ip, long time);
}
