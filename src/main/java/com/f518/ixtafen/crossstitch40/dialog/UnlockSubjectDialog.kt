/*
 * Asks the user to spend coins on a subject. With enough coins, a Lottie animation counts the
 * balance down by the price, shows a done icon, and after 500 ms sends code 3 and closes. With too
 * few coins it sends code 1, stays open and registers with DialogTracker so onCoinsChange can
 * refresh the balance; the dismiss listener unregisters it. Once the animation starts, the
 * animating flag turns every click into a no-op.
 */
package com.f518.ixtafen.crossstitch40.dialog

import android.animation.Animator
import android.app.Dialog
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.airbnb.lottie.LottieAnimationView
import com.cross.stitch.color.by.number.cn.R
import com.ixtafen.guoj.util.ScreenUtils
import com.ixtafen.img_loader.ImageLoader
import com.f518.ixtafen.crossstitch40.data.entity.Subject
import com.f518.ixtafen.crossstitch40.image.request.SubjectImageRequest
import com.f518.ixtafen.crossstitch40.observer.DialogTracker
import com.f518.ixtafen.crossstitch40.importer.AppConfig
import com.f518.ixtafen.crossstitch40.importer.NumberFormatter
import com.f518.ixtafen.crossstitch40.listener.AnimatorCallbackAdapter
import com.f518.ixtafen.crossstitch40.listener.DialogClickListener
import com.f518.ixtafen.crossstitch40.render.UserManager

class UnlockSubjectDialog private constructor(context: Context, subject: Subject) : BaseDialog(context), View.OnClickListener, DialogTracker {
    private val coinsBalance: TextView
    private val animationView: LottieAnimationView
    private val price: Int
    private val priceText: TextView
    private val priceIcon: ImageView
    /**
     * Set when the unlock animation starts and never cleared, so clicks can neither restart it nor
     * close the dialog midway.
     */
    private var animating = false

    override fun onClick(v: View) {
        if (animating) return
        when (v.id) {
            R.id.use_coins -> {
                // E.g. price 300 with 250 coins sends 1 and keeps the dialog open; with 300 or
                // more coins the animation runs instead.
                if (UserManager.getCoins() < price) {
                    getListener()?.onDialogClick(1)
                    DialogTracker.notifier().register(this)
                } else {
                    startUnlockAnimation()
                }
                return
            }
            R.id.close -> getListener()?.onDialogClick(0)
            // Unlike the short-of-coins path, this button sends 1 and then dismisses.
            R.id.add_coins -> getListener()?.onDialogClick(1)
        }
        dismiss()
    }

    private fun startUnlockAnimation() {
        animating = true
        // Captured once so each frame subtracts from the same start, e.g. start 1000, price 300
        // and progress 0.5 show 850.
        val startCoins = UserManager.getCoins()
        animationView.addAnimatorUpdateListener { animation ->
            val value = animation.animatedValue as Float
            val coins = price * value
            coinsBalance.text = NumberFormatter.format(startCoins - coins.toInt())
        }
        animationView.addAnimatorListener(object : AnimatorCallbackAdapter() {
            override fun onAnimationStart(animation: Animator) {
                priceIcon.visibility = View.INVISIBLE
                priceText.visibility = View.GONE
            }

            override fun onAnimationEnd(animation: Animator) {
                showUnlockedState()
            }
        })
        animationView.visibility = View.VISIBLE
        animationView.playAnimation()
    }

    private fun showUnlockedState() {
        // Shows the current stored coins minus the price; nothing here writes to UserManager.
        coinsBalance.text = NumberFormatter.format(UserManager.getCoins() - price)
        priceIcon.visibility = View.VISIBLE
        priceIcon.setImageResource(R.drawable.ic_work_done)
        animationView.visibility = View.INVISIBLE
        // The 500 ms delay leaves the done icon visible; code 3 is sent even if the dialog was
        // already dismissed, and the isShowing check avoids dismissing twice.
        priceIcon.postDelayed({
            getListener()?.onDialogClick(3)
            if (isShowing) {
                dismiss()
            }
        }, 500L)
    }

    override fun onCoinsChange() {
        coinsBalance.text = NumberFormatter.format(UserManager.getCoins())
    }

    init {
        val root = LayoutInflater.from(context).inflate(R.layout.dialog_unlock_subject, null)
        animationView = root.findViewById(R.id.lottie_animator)
        priceText = root.findViewById(R.id.price_text)
        priceIcon = root.findViewById(R.id.price_icon)
        coinsBalance = root.findViewById(R.id.coins_balance)
        price = subject.price
        val img = root.findViewById<ImageView>(R.id.img)
        ImageLoader.load(SubjectImageRequest(subject, img))
        // The price is shown after NumberFormatter with a leading minus sign.
        priceText.text = "-" + NumberFormatter.format(price)
        coinsBalance.text = NumberFormatter.format(UserManager.getCoins())
        // The text is the first config entry for subject.number; a null anywhere in the chain
        // leaves the text null.
        root.findViewById<TextView>(R.id.desc).text = AppConfig.getSubjects()?.get(subject.number)?.get(0)
        root.findViewById<View>(R.id.use_coins).setOnClickListener(this)
        root.findViewById<View>(R.id.close).setOnClickListener(this)
        root.findViewById<View>(R.id.add_coins).setOnClickListener(this)
        val width = (280 * ScreenUtils.getScaledDensity(context)).toInt()
        addContentView(root, ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT))
        setOnDismissListener { dialog -> DialogTracker.notifier().unregister(this) }
    }

    class Builder(val context: Context) {
        private var subject: Subject? = null
        private var listener: DialogClickListener? = null
        fun setSubject(subject: Subject): Builder {
            this.subject = subject
            return this
        }

        fun setListener(listener: DialogClickListener): Builder {
            this.listener = listener
            return this
        }

        /**
         * Returns null without showing anything when no subject was set; otherwise the returned
         * dialog is already shown.
         */
        fun build(): Dialog? {
            subject?.let{
                val dialog = UnlockSubjectDialog(context, it)
                dialog.setListener(listener)
                dialog.show()
                return dialog
            }
            return null
        }
    }
}
