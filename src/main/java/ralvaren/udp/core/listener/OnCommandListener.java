/*
 * Callback that receives each command parsed from an incoming packet.
 */
package ralvaren.udp.core.listener;

import ralvaren.udp.core.data.Command;

public interface OnCommandListener {
    void onCommand(Command command);
}
