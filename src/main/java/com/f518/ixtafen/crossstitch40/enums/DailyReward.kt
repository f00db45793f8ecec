/*
 * Defines the five daily sign-in rewards, each pairing a label and coin amount with the view ids
 * of its slot in a layout. The caller sets isSigned and isToday on these shared enum constants,
 * then calls updateViewInfo with the layout root to paint that slot.
 */
package com.f518.ixtafen.crossstitch40.enums

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.cross.stitch.color.by.number.cn.R

/**
 * Enum constants are process-wide singletons, so values written to the var fields stay in place
 * for every later caller.
 */
enum class DailyReward(var dateString: String, var coins: Int, private val bagId: Int, private val dateId: Int, private val coinsId: Int, private val receivedId: Int, val hasAd: Boolean, var isSigned: Boolean, var isToday: Boolean) {
    DAILY_REWARD_1("day 1", 80, R.id.bag_1, R.id.date_1, R.id.coins_1, R.id.received_1, hasAd = true, isSigned = false, isToday = false),
    DAILY_REWARD_2("day 2", 120, R.id.bag_2, R.id.date_2, R.id.coins_2, R.id.received_2, hasAd = true, isSigned = false, isToday = false),
    DAILY_REWARD_3("day 3", 180, R.id.bag_3, R.id.date_3, R.id.coins_3, R.id.received_3, hasAd = true, isSigned = false, isToday = false),
    DAILY_REWARD_4("day 4", 300, R.id.bag_4, R.id.date_4, R.id.coins_4, R.id.received_4, hasAd = true, isSigned = false, isToday = false),
    DAILY_REWARD_5("day 5", 600, R.id.bag_5, R.id.date_5, R.id.coins_5, R.id.received_5,hasAd =  true, isSigned = false, isToday = false);

    fun updateViewInfo(view: View) {
        view.findViewById<TextView>(dateId).text = dateString
        view.findViewById<TextView>(coinsId).text = "+$coins"
        // Only the bag lookup allows null, so a layout lacking this bag id skips enable and
        // select; the date, coins and selection-background lookups do not allow a missing view.
        val bag = view.findViewById<View?>(bagId)
        bag?.isEnabled = !isSigned
        bag?.isSelected = isToday
        if (isToday) {
            // Anchor the selection background to this day's bag
            view.findViewById<View>(R.id.bag_select_bg).apply {
                visibility = View.VISIBLE
                // The cast requires the selection background's parent to be a ConstraintLayout;
                // pinning all four edges to the bag centers it over that bag.
                val layoutParams = layoutParams as ConstraintLayout.LayoutParams
                layoutParams.leftToLeft = bagId
                layoutParams.rightToRight = bagId
                layoutParams.topToTop = bagId
                layoutParams.bottomToBottom = bagId
            }
        }

        // An unsigned day with hasAd reuses the received view as an ad play icon, and every entry
        // has hasAd set. Neither branch ever hides the view.
        if (isSigned) {
            view.findViewById<View?>(receivedId)?.visibility = View.VISIBLE
        } else if (hasAd) {
            view.findViewById<ImageView?>(receivedId)?.apply {
                visibility = View.VISIBLE
                setImageResource(R.drawable.selector_ad_play)
            }
        }
    }
}
