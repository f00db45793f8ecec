package com.f518.ixtafen.crossstitch40.dialog

import android.content.Context

/** The coins just won in the game (finish, video, progress package), with their icon. */
object CoinRewardDialog {
    /**
     * A coin reward with the icon set on the builder; no watch button.
     */
    class Builder(context: Context) : RewardDialog.Builder(context)
}
