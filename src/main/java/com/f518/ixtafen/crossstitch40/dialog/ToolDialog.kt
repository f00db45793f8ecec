/*
 * Shows a prompt for one of three tools (shield, revise, bomb). The init block fills the title,
 * picture, cost and text from the tool type and the user's stock, and onClick turns each button
 * into a numeric action code for the DialogClickListener. While no video or interstitial ad is
 * ready, the watch-ad button stays disabled and the dialog listens to AdManager until
 * onAdLoadSuccess enables it. After an add-coins tap it registers with DialogTracker so
 * onCoinsChange can refresh the balance, and the dismiss listener removes it from both registries.
 */
package com.f518.ixtafen.crossstitch40.dialog

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.cross.stitch.color.by.number.cn.R
import com.ixtafen.abstractadlib.AdManager
import com.ixtafen.abstractadlib.AdListener
import com.ixtafen.guoj.util.ScreenUtils
import com.ixtafen.remote_config.runtime.MainThreadHandler
import com.f518.ixtafen.crossstitch40.observer.DialogTracker
import com.f518.ixtafen.crossstitch40.importer.NumberFormatter
import com.f518.ixtafen.crossstitch40.listener.DialogClickListener
import com.f518.ixtafen.crossstitch40.render.UserManager

class ToolDialog private constructor(context: Context, count: Int, char: String, toolType: Int) : BaseDialog(context), View.OnClickListener, AdListener, DialogTracker {
    /**
     * One of the TOOL_ constants; onClick reads it again to pick the action codes.
     */
    private val toolType: Int
    /**
     * Balance label, set in init and rewritten by onCoinsChange.
     */
    private val coinsBalance: TextView
    private val watchAdButton: View
    private val adIcon: View
    /**
     * Close has no case, so it falls through to the final dismiss with no callback; use_coins and
     * watch_ad send their code and then also dismiss.
     */
    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.use_coins -> {
                // The code depends on the type and on whether the user owns one, e.g. TOOL_BOMB
                // with getBombs() == 0 gives 31; a type outside the three constants dismisses
                // without any callback.
                val action = when {
                    toolType == TOOL_SHIELD && UserManager.getShields() > 0 -> 17
                    toolType == TOOL_SHIELD -> 19
                    toolType == TOOL_REVISE && UserManager.getClears() > 0 -> 18
                    toolType == TOOL_REVISE -> 20
                    toolType == TOOL_BOMB && UserManager.getBombs() > 0 -> 30
                    toolType == TOOL_BOMB -> 31
                    else -> {
                        dismiss()
                        return
                    }
                }
                getListener()?.onDialogClick(action)
            }
            R.id.watch_ad -> {
                getListener()?.onDialogClick(
                    when (toolType) {
                        TOOL_SHIELD -> 21
                        TOOL_REVISE -> 22
                        TOOL_BOMB -> 32
                        else -> {
                            dismiss()
                            return
                        }
                    }
                )
            }
            // Sends 1 and returns early so the dialog stays open; registering lets onCoinsChange
            // update the balance once coins are added.
            R.id.add_coins -> {
                getListener()?.onDialogClick(1)
                DialogTracker.notifier().register(this)
                return
            }
        }
        dismiss()
    }

    override fun onCoinsChange() {
        coinsBalance.text = NumberFormatter.format(UserManager.getCoins())
    }

    /**
     * Either flag enables the button; the view changes are posted to the main thread, and the
     * dialog removes itself from AdManager so later load events are ignored.
     */
    override fun onAdLoadSuccess(success: Boolean, isVideo: Boolean, place: String?) {
        if (success || isVideo) {
            MainThreadHandler.runOnMainThread {
                watchAdButton.isEnabled = true
                adIcon.isEnabled = true
            }
            AdManager.stateListeners().remove(this)
        }
    }

    class Builder(val context: Context) {
        private var listener: DialogClickListener? = null
        /**
         * The defaults give a revise dialog with count 0 and character A.
         */
        private var toolType = TOOL_REVISE
        private var count = 0
        private var character = "A"
        fun setToolType(toolType: Int): Builder {
            this.toolType = toolType
            return this
        }

        fun setCount(count: Int): Builder {
            this.count = count
            return this
        }

        /**
         * Also forces TOOL_SHIELD, so a later setToolType call is needed to pick another tool; the
         * order of calls matters.
         */
        fun setCharacter(character: String): Builder {
            this.character = character
            toolType = TOOL_SHIELD
            return this
        }

        fun setListener(listener: DialogClickListener): Builder {
            this.listener = listener
            return this
        }

        /**
         * Builds the dialog, attaches the listener and shows it in one step; the returned dialog
         * is already on screen.
         */
        fun show(): Dialog {
            val dialog = ToolDialog(context, count, character, toolType)
            dialog.setListener(listener)
            dialog.show()
            return dialog
        }
    }

    init {
        this.toolType = toolType
        // Inflated without a parent; the size comes from addContentView below.
        val root = LayoutInflater.from(context).inflate(R.layout.dialog_tool, null)
        adIcon = root.findViewById(R.id.ad_icon)
        root.findViewById<View>(R.id.close).setOnClickListener(this)
        root.findViewById<View>(R.id.add_coins).setOnClickListener(this)
        coinsBalance = root.findViewById(R.id.coins_balance)
        coinsBalance.text = NumberFormatter.format(UserManager.getCoins())
        watchAdButton = root.findViewById(R.id.watch_ad)
        watchAdButton.setOnClickListener(this)
        // No ad ready yet: keep the watch-ad button disabled until one loads
        if (AdManager.isVideoReady() != true && AdManager.isInterstitialReady(false) != true) {
            watchAdButton.isEnabled = false
            adIcon.setEnabled(false)
            AdManager.stateListeners().add(this)
        }
        // With stock the cost reads 1 and add_coins is hidden (INVISIBLE keeps its space); without
        // stock the cost is the negated count, e.g. count 50 shows -50.
        when (toolType) {
            // The shield text takes the character as its format argument, the revise text takes
            // count, and the bomb text takes none.
            TOOL_SHIELD -> {
                root.findViewById<TextView>(R.id.title).setText(R.string.tool_shield_title)
                root.findViewById<ImageView>(R.id.img).setImageResource(R.drawable.img_dialog_shield)
                if (UserManager.getShields() > 0) {
                    root.findViewById<ImageView>(R.id.tool_icon).setImageResource(R.drawable.ic_shield_big)
                    root.findViewById<View>(R.id.use_coins).setOnClickListener(this)
                    root.findViewById<View>(R.id.add_coins).setVisibility(View.INVISIBLE)
                    root.findViewById<TextView>(R.id.coins_text).text = "1"
                    root.findViewById<TextView>(R.id.desc).text = context.getString(R.string.tool_shield_msg2, char)
                } else {
                    root.findViewById<TextView>(R.id.coins_text).text = (-count).toString()
                    root.findViewById<View>(R.id.use_coins).setOnClickListener(this)
                    root.findViewById<TextView>(R.id.desc).text = context.getString(R.string.tool_shield_msg, char)
                }
            }
            TOOL_REVISE -> {
                root.findViewById<TextView>(R.id.title).setText(R.string.tool_revise_title)
                root.findViewById<ImageView>(R.id.img).setImageResource(R.drawable.img_dialog_revise)
                if (UserManager.getClears() > 0) {
                    root.findViewById<ImageView>(R.id.tool_icon).setImageResource(R.drawable.ic_revise_all)
                    root.findViewById<View>(R.id.use_coins).setOnClickListener(this)
                    root.findViewById<View>(R.id.add_coins).setVisibility(View.INVISIBLE)
                    root.findViewById<TextView>(R.id.coins_text).text = "1"
                    root.findViewById<TextView>(R.id.desc).text = context.getString(R.string.tool_revise_msg2, count)
                } else {
                    root.findViewById<TextView>(R.id.coins_text).text = (-count).toString()
                    root.findViewById<View>(R.id.use_coins).setOnClickListener(this)
                    root.findViewById<TextView>(R.id.desc).text = context.getString(R.string.tool_revise_msg, count)
                }
            }
            else -> {
                root.findViewById<TextView>(R.id.title).setText(R.string.tool_bomb_title)
                root.findViewById<ImageView>(R.id.img).setImageResource(R.drawable.img_dialog_bomb)
                if (UserManager.getBombs() > 0) {
                    root.findViewById<ImageView>(R.id.tool_icon).setImageResource(R.drawable.ic_bomb)
                    root.findViewById<View>(R.id.use_coins).setOnClickListener(this)
                    root.findViewById<View>(R.id.add_coins).setVisibility(View.INVISIBLE)
                    root.findViewById<TextView>(R.id.coins_text).text = "1"
                    root.findViewById<TextView>(R.id.desc).text = context.getString(R.string.tool_bomb_msg2)
                } else {
                    root.findViewById<TextView>(R.id.coins_text).text = (-count).toString()
                    root.findViewById<TextView>(R.id.desc).text = context.getString(R.string.tool_bomb_msg)
                    root.findViewById<View>(R.id.use_coins).setOnClickListener(this)
                }
            }
        }
        root.findViewById<View>(R.id.add_coins).setOnClickListener(this)
        // Undoes both registrations so neither AdManager nor DialogTracker keeps calling this
        // dialog after it closes.
        setOnDismissListener { dialog: DialogInterface? ->
            AdManager.stateListeners().remove(this)
            DialogTracker.notifier().unregister(this)
        }
        // Fixed 280-unit width scaled by the scaled density; height wraps content.
        val width = (280 * ScreenUtils.getScaledDensity(context)).toInt()
        addContentView(root, ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT))
    }

    companion object {
        /**
         * Values passed to Builder.setToolType; only these three map to action codes in onClick.
         */
        const val TOOL_SHIELD = 1
        const val TOOL_REVISE = 2
        const val TOOL_BOMB = 3
    }
}
