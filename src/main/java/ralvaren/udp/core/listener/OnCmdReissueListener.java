/*
 * Callback that receives a pending command each time it is due to be sent again.
 */
package ralvaren.udp.core.listener;

import ralvaren.udp.core.data.Command;

public interface OnCmdReissueListener {
    void onCommandReissue(Command command);
}
