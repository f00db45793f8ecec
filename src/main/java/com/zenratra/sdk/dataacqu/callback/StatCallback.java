package com.zenratra.sdk.dataacqu.callback;

/**
 * Receives per-format counts, or a failure message instead of counts.
 */
public interface StatCallback {
    void onStats(int videoCount, int interstitialCount, int rewardCount, int bannerCount);
    void onFailed(String message);
}
