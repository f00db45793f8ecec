package com.f518.ixtafen.crossstitch40.dialog

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.f518.ixtafen.crossstitch40.listener.DialogClickListener
import com.ixtafen.guoj.util.ScreenUtils

/**
 * A dialog of one layout whose buttons each report a code to the listener (0 is close). It closes
 * after a tap unless the listener answers false, which keeps it open under the next dialog.
 */
open class CodeDialog(context: Context, layoutId: Int, private val codes: Map<Int, Int>) : BaseDialog(context),
    View.OnClickListener {
    /**
     * Inflated without a parent; its size comes from the layout params given to addContentView
     * below.
     */
    protected val root: View = LayoutInflater.from(context).inflate(layoutId, null)

    init {
        // Every key of codes must be a view id in the layout. findViewById would give null, and
        // the call would fail.
        codes.keys.forEach { root.findViewById<View>(it).setOnClickListener(this) }
        // Width is 280 times the scaled density, e.g. 840 px at 3.0; height follows the content.
        addContentView(root, ViewGroup.LayoutParams((280 * ScreenUtils.getScaledDensity(context)).toInt(), ViewGroup.LayoutParams.WRAP_CONTENT))
    }

    override fun onClick(v: View) {
        // Only ids from codes get this listener, so getValue finds them. With no listener the
        // result is null, not false, so the dialog closes.
        if (getListener()?.onDialogClick(codes.getValue(v.id)) != false) dismiss()
    }

    /** Sets a dialog up and shows it; every setter answers the builder itself. */
    abstract class Builder<B : Builder<B>>(val context: Context) {
        private var listener: DialogClickListener? = null

        @Suppress("UNCHECKED_CAST")
        fun setListener(listener: DialogClickListener?): B {
            this.listener = listener
            // The unchecked cast holds because each subclass names itself as B.
            return this as B
        }

        /** The activity hears the codes when it is a DialogClickListener. */
        fun setActivity(activity: Activity?): B = setListener(activity as? DialogClickListener)

        protected abstract fun create(): BaseDialog

        /**
         * The listener is set before showing, so no tap can come before it is in place.
         */
        open fun show(): Dialog = create().also {
            it.setListener(listener)
            it.show()
        }
    }
}
