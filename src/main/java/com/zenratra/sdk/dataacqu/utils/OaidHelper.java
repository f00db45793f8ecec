package com.zenratra.sdk.dataacqu.utils;

/**
 * Stand-in for the OAID lookup through the MSA SDK (com.bun.miitmdid), which is not in this build.
 * DeviceInfoCollector calls it only when that SDK is present, so it reads nothing.
 */
public class OaidHelper {

    /**
     * Returns at once without reading anything.
     */
    public static void requestOaid() {
    }
}
