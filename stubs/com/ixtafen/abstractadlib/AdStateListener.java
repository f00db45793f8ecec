// Stand-in for the maker's ad-mediation library (com.ixtafen.abstractadlib): told when ads load
// or show; each call may be left out.
package com.ixtafen.abstractadlib;

public interface AdStateListener {
    default void onAdLoadFail(boolean success, boolean isVideo, String place) {
    }

    default void onAdLoadSuccess(boolean success, boolean isVideo, String place) {
    }

    default void onAdShow(boolean success, boolean isVideo, String place) {
    }
}
