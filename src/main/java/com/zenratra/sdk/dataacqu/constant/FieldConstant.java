/*
 * Lists the row field names as enum constants. getName lower-cases each name with Locale.ROOT, so
 * the device locale never changes the sent key. For example, __APPID is sent as __appid, with its
 * leading underscores kept.
 */
package com.zenratra.sdk.dataacqu.constant;

import java.util.Locale;

/**
 * The fields of the SDK's rows; each is sent under its constant's name in lower case.
 */
public enum FieldConstant {
    ELAPSED_REALTIME, FIRST_START_TIME_ISCHECK, IS_SDK, SDK_TIME_ISCHECK, SIGN,
    __ACTIVITE_DAYS, __APPID, __BID, __CAID, __CURRENT_VERSION, __DATA_STATUS, __DATA_TYPE,
    __DEVICE_MODEL, __DEVICE_NAME, __DEVICE_TYPE, __DEVICE_VENDER, __DID, __DPI_H, __DPI_W,
    __ENVIRONMENT, __EVENT_MS, __EVENT_NAME, __EVENT_TIME, __FID, __FIRST_START_TIME,
    __FIRST_VERSION, __GAID, __IDFA, __LANGUAGE, __LIFETIME_SESSION_ID, __NETWORK_NAME,
    __NETWORK_TYPE, __NONE_ID, __OAID, __OS_VERSION, __PKG_NAME, __PLATFORM, __PLAY_TIME, __REG,
    __SDK_SEND_TIME, __SDK_VERSION, __SESSION_ID, __STORE, __THIRD_PARTY_ID, __USERAGENT,
    __USER_GROUP, __USER_TAG, __ZONE;

    public String getName() {
        return name().toLowerCase(Locale.ROOT);
    }
}
