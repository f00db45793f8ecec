/*
 * Runs the prize wheel dialog, in which the player spins for free, for coins or after watching a
 * rewarded video. Each spin asks TurntableView.spin for a result and stores it in pendingItem. It
 * then hides the controls and blocks keys while the wheel turns. When the animation ends, onReward
 * grants pendingItem and shows a RewardDialog; closing that dialog unblocks keys and calls
 * refreshUi to rebuild the buttons. carryOver links successive spins: each result changes the
 * delta passed to the next spin.
 */
package com.ixtafen.crossstitch40.turntable

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.cross.stitch.color.by.number.cn.R
import com.ixtafen.abstractadlib.AdCloseListener
import com.ixtafen.abstractadlib.AdManager
import com.ixtafen.abstractadlib.AdStateListener
import com.ixtafen.remote_config.runtime.MainThreadHandler
import com.ixtafen.crossstitch40.turntable_backup.SpinCostConfig
import com.f518.ixtafen.crossstitch40.CoinPrefs
import com.f518.ixtafen.crossstitch40.dialog.BaseDialog
import com.f518.ixtafen.crossstitch40.dialog.RewardDialog
import com.f518.ixtafen.crossstitch40.analytics.EventTracker
import com.f518.ixtafen.crossstitch40.importer.NumberFormatter
import com.f518.ixtafen.crossstitch40.render.UserManager

class TurntableDialog(private val activity: Activity) : BaseDialog(activity), View.OnClickListener, AdStateListener,
    AdCloseListener, TurntableView.OnRewardListener {

  /**
   * The layout is inflated without a parent and attached in init through addContentView with -1/-1
   * (match_parent) params.
   */
  private val view: View = LayoutInflater.from(activity).inflate(R.layout.dialog_turntable, null)
  /**
   * The key listener returns this value, so while it is true every key event, including Back, is
   * consumed. A running spin therefore cannot be dismissed by key.
   */
  private var keyBlocked = false
  private val shieldNumText = view.findViewById<TextView>(R.id.shield_num)
  private val reviseNumText = view.findViewById<TextView>(R.id.revise_num)
  private val importNumText = view.findViewById<TextView>(R.id.import_num)
  private val balanceText = view.findViewById<TextView>(R.id.balance)
  private val turntableView = view.findViewById<TurntableView>(R.id.turntable_view)
  private val spinVideoBtn = view.findViewById<View>(R.id.spin_video)
  private val adIcon = view.findViewById<View>(R.id.ad_icon)
  private val spinBtn = view.findViewById<View>(R.id.spin)
  private val closeBtn = view.findViewById<View>(R.id.close)
  private val spinPriceText = view.findViewById<TextView>(R.id.spin_price)
  private val spinCoinIcon = view.findViewById<View>(R.id.spin_coin)
  /**
   * Once any spin has started, closing the dialog no longer tries to show an interstitial.
   */
  private var hasSpun = false
  /**
   * Example: with spinCost 200 and carryOver 0, a prize whose unitValue*count is 40 leaves
   * carryOver at 160, so the next button spin passes a delta of 360. A prize worth more than the
   * sum resets it to 0.
   */
  private var carryOver = 0 // 累计花费与所得奖励之差，传给下一次旋转

  /**
   * Set as soon as a spin starts and read only when the animation ends, so the grant matches the
   * sector the wheel lands on.
   */
  private var pendingItem: SpinItem? = null  // 转盘停下后要发放的奖励

  companion object {
    /**
     * This is the delta that button spins pass to TurntableView.spin, not the price charged. The
     * coin charge comes from SpinCostConfig.cost.
     */
    private val spinCost = 200      // 每次旋转计入的花费
    /**
     * Used both to arrange items in setItems and as the base delta for video spins.
     */
    private val spinThreshold = 60  // 初始化及看视频旋转时使用的额度
  }


  init {
    turntableView.setOnRewardListener(this)
    spinBtn.setOnClickListener(this)
    refreshUi()
    spinVideoBtn.setOnClickListener(this)
    view.findViewById<View>(R.id.close).setOnClickListener(this)
    // Six slots are built here; TurntableView keeps at most eight.
    val items = arrayOf<SpinItem>(
        SpinItem(TurnTableItem.COINS_1, 20),
        SpinItem(TurnTableItem.COINS_1, 40),
        SpinItem(TurnTableItem.COINS_2, 120),
        SpinItem(TurnTableItem.COINS_2, 200),
        SpinItem(TurnTableItem.COINS_3, 999),
        SpinItem(TurnTableItem.COINS_4, 9999)
    )
    turntableView.setItems(items, spinThreshold)
    setOnKeyListener { _,_,_ -> keyBlocked }
    setCanceledOnTouchOutside(false)
    addContentView(view, ViewGroup.LayoutParams(-1, -1))

    // Removing both ad listeners here stops later ad callbacks from spinning or enabling views on
    // a closed dialog. The interstitial is only attempted when no spin happened, and it is logged
    // only when showInterstitial returns exactly true.
    setOnDismissListener {
      // Tells the opener (the game screen restarts its idle timer) that the wheel closed.
      getListener()?.onDialogClick(0)
      AdManager.closeListeners().remove(this)
      AdManager.stateListeners().remove(this)
      if (!hasSpun && AdManager.showInterstitial(activity, true) == true) {
        EventTracker.logInterstitial("interstitial_for_close_turntable")
      }
    }

  }

  /**
   * Controls stay hidden and keys blocked until the RewardDialog opened in onReward is dismissed.
   */
  private fun hideControls() {
    closeBtn.visibility = View.INVISIBLE
    spinBtn.visibility = View.INVISIBLE
    spinVideoBtn.visibility = View.INVISIBLE
    keyBlocked = true
  }

  /**
   * Rebuilds the counters and chooses a button layout. With free spins left, only the spin button
   * shows, labelled with the remaining count. Otherwise the coin spin shows with its price and is
   * enabled only if the balance covers it, and the video button shows as well.
   */
  private fun refreshUi() {
    shieldNumText.text = NumberFormatter.format(UserManager.getShields())
    reviseNumText.text = NumberFormatter.format(UserManager.getClears())
    importNumText.text = NumberFormatter.format(UserManager.getImports())
    balanceText.text = NumberFormatter.format(UserManager.getCoins())
    if (CoinPrefs.freeSpin.get() > 0) {
      spinBtn.visibility = View.VISIBLE
      spinVideoBtn.visibility = View.GONE

      spinCoinIcon.visibility = View.GONE
      spinPriceText.text = context.resources.getString(R.string.turntable_spin, CoinPrefs.freeSpin.get())
    } else {
      // When CoinPrefs.spinCoin equals spinMaxCoin, the coin spin button is hidden entirely.
      if (CoinPrefs.spinCoin.get() == CoinPrefs.spinMaxCoin) {
        spinBtn.visibility = View.GONE
      } else {
        spinBtn.visibility = View.VISIBLE
        spinCoinIcon.visibility = View.VISIBLE
        spinPriceText.text = NumberFormatter.format(SpinCostConfig.cost)
        spinBtn.isEnabled = UserManager.getCoins() >= SpinCostConfig.cost
      }

      spinVideoBtn.visibility = View.VISIBLE
      if (AdManager.isVideoReady() == true) {
        spinVideoBtn.isEnabled = true
        adIcon.isEnabled = true
      } else {
        spinVideoBtn.isEnabled = false
        adIcon.isEnabled = false
        // With no video ready, the dialog registers for load events so that onAdLoadSuccess can
        // enable the button later.
        AdManager.stateListeners().add(this)
      }

    }
  }


  /**
   * Only a successfully finished video triggers a spin. The spin is posted 400 ms later on the
   * main thread and costs no coins or free spins.
   */
  override fun onAdClose(success: Boolean, isVideo: Boolean, isInterstitial: Boolean, place: String) {
    if (success && isVideo) {
      EventTracker.logVideo("turntable")
      MainThreadHandler.postOnMainDelayed({
        // Video spins use spinThreshold rather than spinCost as their base delta.
        val spin = turntableView.spin(spinThreshold + carryOver)
        if (spin != null) {
          pendingItem = spin
          // Same carryOver rule as the button spin, so both spin paths share one running balance.
          carryOver = maxOf(0, spinCost - spin.unit.unitValue * spin.count + carryOver)
          hasSpun = true
          hideControls()

          // Maps the prize unit to an analytics key; every unit not listed is logged as "coins".
          val rewardKey = when (spin.unit) {
            TurnTableItem.REVISE -> "revise"
            TurnTableItem.SHIELD -> "shield"
            TurnTableItem.IMPORT -> "import"
            TurnTableItem.BOMB -> "bomb"
            TurnTableItem.BUCKET -> "bucket"
            else -> "coins"
          }
          EventTracker.logEvent("turntable", rewardKey to spin.count, "type" to "video")
        } else {
          // If the wheel yields nothing, the watched video is credited as one free spin instead.
          CoinPrefs.freeSpin.set(CoinPrefs.freeSpin.get() + 1)
        }
      }, 400)
    }
  }
  override fun onAdLoadFail(success: Boolean, isVideo: Boolean, place: String) {
    super.onAdLoadFail(success, isVideo, place)
  }
  /**
   * Views are enabled on the main thread because this handler touches UI from an ad callback.
   */
  override fun onAdLoadSuccess(success: Boolean, isVideo: Boolean, place: String) {
    if (success) {
      MainThreadHandler.runOnMainThread {
        spinVideoBtn.isEnabled = true
        adIcon.isEnabled = true
      }
    }
  }
  override fun onAdShow(success: Boolean, isVideo: Boolean, place: String) {
    super.onAdShow(success, isVideo, place)
  }
  override fun onClick(view: View?) {
    when (view?.id) {
      // The dialog registers for the close callback only when a video is actually shown, and
      // onAdClose then performs the spin.
      R.id.spin_video -> {
        if (AdManager.isVideoReady() == true) {
          AdManager.showVideo(activity)
          AdManager.closeListeners().add(this)
        }
      }
      R.id.spin -> {
        // Re-checks at click time: the spin proceeds only with a free spin left or enough coins
        // for SpinCostConfig.cost.
        if (CoinPrefs.freeSpin.get() <= 0 && UserManager.getCoins() < SpinCostConfig.cost) {
          return
        }

        // The wheel is spun before anything is charged, so a null result returns without using a
        // free spin or coins.
        val spin = turntableView.spin(spinCost + carryOver) ?: return
        pendingItem = spin
        carryOver = maxOf(0, spinCost - spin.unit.unitValue * spin.count + carryOver)
        hasSpun = true
        hideControls()

        val spinType: String
        // A free spin is used before coins whenever one is available.
        if (CoinPrefs.freeSpin.get() > 0) {
          CoinPrefs.freeSpin.set(CoinPrefs.freeSpin.get() - 1)
          spinType = "free"
        } else {
          UserManager.removeCoins(SpinCostConfig.cost)
          EventTracker.logCoinsSpent("turntable", SpinCostConfig.cost)
          // The balance label is updated at once; the other counters refresh only after the reward
          // dialog closes.
          balanceText.text = NumberFormatter.format(UserManager.getCoins())
          spinType = "coins"
        }

        val rewardKey = when (spin.unit) {
          TurnTableItem.REVISE -> "revise"
          TurnTableItem.SHIELD -> "shield"
          TurnTableItem.IMPORT -> "import"
          TurnTableItem.BOMB -> "bomb"
          TurnTableItem.BUCKET -> "bucket"
          else -> "coins"
        }
        EventTracker.logEvent("turntable", rewardKey to spin.count, "type" to spinType)
      }
      R.id.close -> {
        dismiss()
      }
    }
  }

  /**
   * Called by TurntableView when the spin animation ends; with no pendingItem nothing is granted.
   */
  override fun onReward() {
    val spinItem = pendingItem ?: return
    TurnTableItem.grantReward(spinItem)
    RewardDialog(context).withReward(spinItem.unit.drawableId, spinItem.count).also {
      it.show()
      it.setOnDismissListener { _ ->
        keyBlocked = false
        closeBtn.visibility = View.VISIBLE
        spinBtn.visibility = View.VISIBLE
        // refreshUi can hide the spin button again, so it decides the final button state after the
        // unhide above.
        refreshUi()
      }
    }
  }
}
