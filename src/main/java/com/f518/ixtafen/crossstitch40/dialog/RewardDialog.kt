package com.f518.ixtafen.crossstitch40.dialog

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.DrawableRes
import com.cross.stitch.color.by.number.cn.R
import com.f518.ixtafen.crossstitch40.importer.NumberFormatter

/** Shows a reward: its icon and "+count". OK reports 0; the watch button, shown for a video reward, 29. */
open class RewardDialog(context: Context) :
    CodeDialog(context, R.layout.dialog_reward, mapOf(R.id.confirm to 0, R.id.watch_ad to 29)) {

    fun withReward(@DrawableRes icon: Int, count: Int): RewardDialog {
        root.findViewById<ImageView>(R.id.img).setImageResource(icon)
        // The formatted count with a leading plus, e.g. 50 shows as "+" followed by the formatted
        // 50.
        root.findViewById<TextView>(R.id.coins_text).text = "+" + NumberFormatter.format(count)
        return this
    }

    /** The coin dialogs' builder: the coins and their icon; with video, the coins are had by watching one. */
    open class Builder(context: Context, private val video: Boolean = false) : CodeDialog.Builder<Builder>(context) {
        /**
         * Unless set, the builder shows 0 coins with the 32 px coin icon.
         */
        private var coins = 0
        private var icon = R.drawable.ic_coin_32

        fun setCoins(coins: Int) = apply { this.coins = coins }

        fun setIcon(@DrawableRes icon: Int) = apply { this.icon = icon }

        override fun create() = RewardDialog(context).withReward(icon, coins).also {
            // Without video the watch button keeps the visibility the layout gives it.
            if (video) it.root.findViewById<View>(R.id.watch_ad).visibility = View.VISIBLE
        }
    }
}
