/*
 * Callback that is told about a peer device that has been bound.
 */
package ralvaren.udp.core.listener;

import ralvaren.udp.core.data.Device;

public interface OnDeviceBindListener {
    void onDeviceBind(Device device);
}
