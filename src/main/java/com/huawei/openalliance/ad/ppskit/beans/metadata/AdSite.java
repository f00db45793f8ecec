/*
 * Plain data holder for an ad request site with no behavior of its own: the app, options, user
 * consent, cached content ids, several slots and a non-personalized-ad flag.
 */
package com.huawei.openalliance.ad.ppskit.beans.metadata;

import com.huawei.openalliance.ad.ppskit.annotations.DataKeep;
import com.huawei.openalliance.ad.ppskit.annotations.Sensitive;
import com.huawei.openalliance.ad.ppskit.annotations.SerializedName;

import java.util.List;

@DataKeep
public class AdSite {

    private App app;

    /**
     * Serialized under the key regs, not under the field name.
     */
    @SerializedName("regs")
    private Options opts;

    /**
     * users consent
     */
    @Sensitive
    private String consent;

    private List<String> cachecontentid;

    private List<AdSlot30> multislot;

    private Integer nonPersonalizedAd;
}
