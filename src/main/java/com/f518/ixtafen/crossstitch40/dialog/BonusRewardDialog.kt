package com.f518.ixtafen.crossstitch40.dialog

import android.content.Context

/** The coins of the daily bonus just claimed. */
object BonusRewardDialog {
    /**
     * A plain coin reward: default coin icon, no watch button.
     */
    class Builder(context: Context) : RewardDialog.Builder(context)
}
