// Stand-in for the maker's ad-mediation library (com.ixtafen.abstractadlib, absent from the first
// commit): told when an ad closes.
package com.ixtafen.abstractadlib;

public interface AdCloseListener {
    /**
     * A rewarded video reports success and isVideo; an interstitial reports isInterstitial. The
     * place may be null (a plain Java String, so implementers declare it String or String?).
     */
    void onAdClose(boolean success, boolean isVideo, boolean isInterstitial, String place);
}
