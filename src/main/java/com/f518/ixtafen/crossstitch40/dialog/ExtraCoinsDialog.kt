package com.f518.ixtafen.crossstitch40.dialog

import android.content.Context

/** The extra coins granted on a screen's return (the share bonus). */
object ExtraCoinsDialog {
    /**
     * A coin reward with no watch button.
     */
    class Builder(context: Context) : RewardDialog.Builder(context)
}
