/*
 * Specializes AdContentReq only through four overrides that return constants: the express splash
 * ad type and its matching path, a fixed token and a fixed slot id.
 */
package com.huawei.openalliance.ad.ppskit.beans.server;

import com.huawei.openalliance.ad.ppskit.annotations.DataKeep;

/**
 * class as pps cacheexsplash req bean
 *
 */
@DataKeep
public class CacheExSplashReq extends AdContentReq {
    @Override
    public String getAdType() {
        return "expressSplash";
    }

    @Override
    public String getToken() {
        // The token is three literal segments joined into one string.
        return "9ba9f7373c31aaddbf83e114a06d02aab0d2a0af61e1d3578df8180c3fcd1492"
                + "096bcc78611eb20969af28c0643a16e177a866004afd5c954e7d6a2"
                + "573e1481050191f8cd287b6ee";
    }

    @Override
    public String getPath() {
        return "/expressSplash";
    }

    @Override
    public String getSlotId() {
      return "100003";
    }
}
