/*
 * Callback for changes in a peer's state, with the status code passed beside the device.
 */
package ralvaren.udp.core.listener;

import ralvaren.udp.core.data.Device;

public interface OnDeviceListener {
    /**
     * @param status 0 handshake, 1 heartbeat, 2 offline
     */
    void onDevice(int status, Device device);
}
