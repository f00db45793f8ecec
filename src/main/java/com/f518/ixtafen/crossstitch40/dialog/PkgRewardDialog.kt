package com.f518.ixtafen.crossstitch40.dialog

import android.content.Context

/** A progress package of the game: its coins are had by watching a video (29). */
object PkgRewardDialog {
    /**
     * video = true shows the watch button, which reports 29.
     */
    class Builder(context: Context) : RewardDialog.Builder(context, video = true) {
        /**
         * Another name for setCoins.
         */
        fun setReward(coins: Int) = setCoins(coins)
    }
}
