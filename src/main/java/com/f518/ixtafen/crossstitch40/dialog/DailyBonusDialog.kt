package com.f518.ixtafen.crossstitch40.dialog

import android.content.Context
import com.cross.stitch.color.by.number.cn.R
import com.f518.ixtafen.crossstitch40.dailybonus.DailyBonus
import com.f518.ixtafen.crossstitch40.enums.DailyReward

/** The five days of the daily bonus as they stand now; claiming today's reports 23. */
class DailyBonusDialog private constructor(context: Context) :
    CodeDialog(context, R.layout.dialog_daily_bonus, mapOf(R.id.confirm to 23, R.id.close to 0)) {

    init {
        // Rewards are refreshed first, so each day's view shows the current state.
        DailyBonus.refreshRewards()
        DailyReward.values().forEach { it.updateViewInfo(root) }
    }

    open class Builder(context: Context) : CodeDialog.Builder<Builder>(context) {
        override fun create() = DailyBonusDialog(context)
    }

    companion object {
        /**
         * Kept only in memory; it is false again after the process restarts.
         */
        private var deferred = false

        /** Another dialog took the daily dialog's turn; it is due when the main screen comes back. */
        fun isDeferred() = deferred

        fun setDeferred(deferred: Boolean) {
            this.deferred = deferred
        }
    }
}
