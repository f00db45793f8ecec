/*
 * Gives the app's dialogs a shared window setup: onCreate sets the full-screen flag, and show
 * removes the decor padding, sets a 0.7 dim and the dialog animation style before the platform
 * show runs. Subclasses read the click listener stored by setListener through getListener.
 */
package com.f518.ixtafen.crossstitch40.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Window
import android.view.WindowManager
import com.cross.stitch.color.by.number.cn.R
import com.f518.ixtafen.crossstitch40.listener.DialogClickListener

open class BaseDialog(context: Context) : Dialog(context, R.style.Dialog) {
    private var listener: DialogClickListener? = null
    private fun setFullScreenFlags() {
        val window: Window = this.window!!
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
    }

    protected fun getListener(): DialogClickListener? {
        return listener
    }

    /**
     * Returns this so calls can chain; passing null removes the listener, and subclasses then skip
     * their callbacks through getListener()?.
     */
    fun setListener(listener: DialogClickListener?): BaseDialog {
        this.listener = listener
        return this
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        setFullScreenFlags()
        super.onCreate(savedInstanceState)
    }

    override fun show() {
        val win = window
        win?.decorView?.setPadding(0, 0, 0, 0)
        val wl = this.window!!.attributes
        wl.flags = wl.flags and WindowManager.LayoutParams.FLAG_DIM_BEHIND
        wl.dimAmount = .7f
        wl.windowAnimations = R.style.dialogWindowAnim
        this.window!!.attributes = wl
        super.show()
    }
}
