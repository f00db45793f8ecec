package com.f518.ixtafen.crossstitch40.dialog

import android.content.Context

/** The daily bonus dialog as the menu opens it, its claim (23) going to the activity. */
object DailyRewardDialog {
    /**
     * The same dialog. The claim (23) reaches the activity only if it is a DialogClickListener.
     */
    class Builder(context: Context) : DailyBonusDialog.Builder(context)
}
