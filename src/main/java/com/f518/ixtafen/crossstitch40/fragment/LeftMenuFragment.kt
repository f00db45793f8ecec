/*
 * Builds the side drawer menu and sends every tap on its rows to one click handler. That handler
 * opens a dialog or activity, closes the drawer through MainActivity and logs an analytics event.
 * The vibrate setting is stored in preferences under "vibrate_open". onViewCreated reads that
 * value and pushes it through onCheckedChanged, which both sets the switch and writes the value
 * back. The fields are filled in onCreateView, and updateDailyBonusState shows or hides the daily
 * reward hint based on the DailyReward entries.
 */
package com.f518.ixtafen.crossstitch40.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.SwitchCompat

import com.cross.stitch.color.by.number.cn.R
import com.ixtafen.abstractadlib.AdManager
import com.ixtafen.guoj.util.IntentHelper
import com.ixtafen.shared_preferences.PreferenceUtil
import com.ixtafen.util.DeviceUtil
import com.ixtafen.util.EwUtils
import com.f518.ixtafen.crossstitch40.activity.MainActivity
import com.f518.ixtafen.crossstitch40.activity.PolicyActivity
import com.f518.ixtafen.crossstitch40.activity.TermActivity
import com.f518.ixtafen.crossstitch40.activity.TutorialActivity
import com.f518.ixtafen.crossstitch40.dialog.DailyRewardDialog
import com.f518.ixtafen.crossstitch40.dialog.RateDialog
import com.f518.ixtafen.crossstitch40.enums.DailyReward
import com.f518.ixtafen.crossstitch40.importer.AppConfig
import com.f518.ixtafen.crossstitch40.importer.ClickGuard
import com.f518.ixtafen.crossstitch40.importer.NumberFormatter
import com.f518.ixtafen.crossstitch40.render.UserManager
import com.ixtafen.crossstitch40.turntable.TurntableDialog
import com.umeng.analytics.MobclickAgent

/**
 * 侧滑菜单模块Fragment
 */
class LeftMenuFragment : BaseFragment(), View.OnClickListener {
    /**
     * Hint icon whose visibility updateDailyBonusState sets; it stays null until onCreateView
     * runs, and the null check there skips it until then.
     */
    private var dailyBonusTipIcon: ImageView? = null
    /**
     * Switch holding the vibration setting; the vibrate click branch reads it and onCheckedChanged
     * writes it.
     */
    private var vibrateSwitch: SwitchCompat? = null
    private var loginView: View? = null
    private var loginDivider: View? = null

    /**
     * Sets the given button's checked state, then saves and logs it only when the button is the
     * vibrate switch; a null button changes nothing, because its id compares as null. Both the
     * click handler and onViewCreated call it, so restoring the saved value also re-saves it and
     * sends a menu_vibrate event.
     */
    fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        val context = context ?: return
        buttonView?.isChecked = isChecked
        if (buttonView?.id == R.id.vibrate_switch) {
            PreferenceUtil.put(context, "vibrate_open", isChecked)
            MobclickAgent.onEvent(context, "menu_vibrate" ,if (isChecked){"open"} else {"close"})
        }
    }

    override fun onClick(v: View?) {
        // A tap that ClickGuard rejects is dropped before any dialog, activity or event starts.
        if (!ClickGuard.canClick()) {
            return
        }
        val context = context ?: return
        // Every branch needs MainActivity, for closeDrawer or as the owner of a dialog, so under
        // any other host the tap does nothing.
        val activity = activity as? MainActivity ?: return
        when (v?.id) {
            // The login row only closes the drawer and logs its event.
            R.id.menu_login -> {
                activity.closeDrawer()
                MobclickAgent.onEvent(context, "menu_login")
            }

            R.id.menu_turntable -> {
                // The turntable dialog opens over the drawer without closing it.
                TurntableDialog(activity).show()
                MobclickAgent.onEvent(context, "menu_turntable")
            }

            R.id.menu_daily_reward -> {
                DailyRewardDialog.Builder(context).setActivity(activity).show()
                activity.closeDrawer()
                MobclickAgent.onEvent(context, "menu_daily_bonus")
            }

            R.id.menu_tutorial -> {
                activity.startActivity(Intent(context, TutorialActivity::class.java))
                activity.closeDrawer()
                MobclickAgent.onEvent(context, "menu_tutorial")
            }

            R.id.menu_rate -> {
                RateDialog.Builder(context).setActivity(activity).show()
                activity.closeDrawer()
                MobclickAgent.onEvent(context, "menu_rate")
            }

            R.id.menu_feedback -> {
                IntentHelper.sendFeedbackEmail(context, context.getString(R.string.email), getString(R.string.app_name), DeviceUtil.getDeviceInfo())
                activity.closeDrawer()
                MobclickAgent.onEvent(context, "menu_feedback")
            }

            R.id.menu_terms -> {
                // While AppConfig.featureOn is set, this row shows an interstitial when one
                // reports ready and otherwise does nothing. The terms screen, drawer close and
                // event are reached only when the flag is off. Comparing to true means only a true
                // result counts as ready.
                if (AppConfig.featureOn) {
                    if (AdManager.isInterstitialReady() == true) {
                        AdManager.showInterstitial(activity)
                    }
                } else {
                    activity.startActivity(Intent(context, TermActivity::class.java))
                    activity.closeDrawer()
                    MobclickAgent.onEvent(context, "menu_terms")
                }
            }

            R.id.menu_policy -> {
                // Same flag split as the terms row, but both ad calls pass false.
                if (AppConfig.featureOn) {
                    if (AdManager.isInterstitialReady(false)) {
                        AdManager.showInterstitial(activity, false)
                    }
                } else {
                    activity.startActivity(Intent(context, PolicyActivity::class.java))
                    activity.closeDrawer()
                    MobclickAgent.onEvent(context, "menu_policy")
                }
            }

            // The whole menu row and the switch itself share one handler: a tap on the row flips
            // the switch, and a tap on the switch keeps the state the switch already took.
            R.id.menu_vibrate, R.id.vibrate_switch -> {
                // In a debug build each tap here also credits coins, buckets and bombs before the
                // switch state is applied.
                if (EwUtils.isDebug()) {
                    UserManager.addCoins(1000000)
                    UserManager.addBuckets(99)
                    UserManager.addBombs(99)
                }
                // A missing switch is treated as checked, so a row tap computes false.
                val checked = vibrateSwitch?.isChecked ?: true
                // Example: with the switch on, a row tap yields false and saves vibration as off;
                // a tap on the switch itself saves whatever state the switch now shows.
                onCheckedChanged(vibrateSwitch, if (v?.id == R.id.vibrate_switch) checked else !checked)
            }

            R.id.close -> {
                activity.closeDrawer()
            }


        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_menu, container, false)
        // One listener serves every row; onClick picks the branch by view id.
        view.findViewById<View>(R.id.menu_login).setOnClickListener(this)
        view.findViewById<View>(R.id.menu_turntable).setOnClickListener(this)
        view.findViewById<View>(R.id.menu_daily_reward).setOnClickListener(this)
        view.findViewById<View>(R.id.menu_tutorial).setOnClickListener(this)
        view.findViewById<View>(R.id.menu_rate).setOnClickListener(this)
        view.findViewById<View>(R.id.menu_feedback).setOnClickListener(this)
        view.findViewById<View>(R.id.menu_terms).setOnClickListener(this)
        view.findViewById<View>(R.id.menu_policy).setOnClickListener(this)
        view.findViewById<View>(R.id.menu_vibrate).setOnClickListener(this)
        view.findViewById<View>(R.id.vibrate_switch).setOnClickListener(this)
        view.findViewById<View>(R.id.close).setOnClickListener(this)
        dailyBonusTipIcon = view.findViewById(R.id.daily_bonus_tip)
        vibrateSwitch = view.findViewById(R.id.vibrate_switch)
        loginView = view.findViewById(R.id.menu_login)
        loginDivider = view.findViewById(R.id.login_divider)
        // The coins label is fixed text: NumberFormatter output for the computed amount, prefixed
        // with a plus sign.
        view.findViewById<TextView>(R.id.coins_text).text = "+" + NumberFormatter.format(3600 / 2)

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val context = context ?: return
        // A missing preference defaults to true, so vibration starts on.
        onCheckedChanged(vibrateSwitch, PreferenceUtil.getBoolean(context, "vibrate_open", true))

        updateDailyBonusState()
    }

    fun updateDailyBonusState() {
        // Only the first entry whose isToday is true decides the icon: unsigned shows it, signed
        // hides it but keeps its layout space. If no entry is today, the icon keeps its current
        // visibility.
        for (reward in DailyReward.values()) {
            if (reward.isToday) {
                if (dailyBonusTipIcon != null) {
                    dailyBonusTipIcon!!.visibility = if (reward.isSigned) View.INVISIBLE else View.VISIBLE
                }
                break
            }
        }
    }
}
