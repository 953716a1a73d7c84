package com.qualcomm.svrapi;

/**
 * Stand-in for the Snapdragon VR SDK's SvrApi (a vendor library, not served): only the flag this
 * project sets. The vendor runtime is not here, so nothing reads it.
 */
public class SvrApi {
    public static boolean logVsyncTime;
}
