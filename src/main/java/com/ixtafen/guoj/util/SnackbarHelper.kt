/*
 * Shows long-duration Material snackbars with given action, background and text colors, and
 * message text allowed up to three lines. showSnackbar adds an "OK" action whose click only
 * dismisses the snackbar. showPermissionSnackbar instead adds an action that opens the app's
 * settings through PermissionUtil.
 */
package com.ixtafen.guoj.util

import android.content.Context
import android.graphics.Color
import android.view.View
import android.widget.TextView
import com.ixtafen.guoj.R
import com.ixtafen.util.PermissionUtil
import com.google.android.material.snackbar.Snackbar

object SnackbarHelper {

    fun showSnackbar(
            view: View, msg: Int, actionColor: Int = Color.argb(255, 49, 144, 255),
            backgroundColor: Int = Color.argb(255, 240, 240, 240),
            textColor: Int = Color.argb(255, 34, 34, 34)
    ) {
        val snackbar = Snackbar.make(view, msg, Snackbar.LENGTH_LONG)
        // The action button appears only with a non-null listener; the empty handler leaves
        // dismissal as the click's only effect.
        snackbar.setAction("OK") { ignoreClick(it) }
        snackbar.setActionTextColor(actionColor)
        snackbar.view.setBackgroundColor(backgroundColor)
        // The message view is found by Material's snackbar_text id so its line limit and color can
        // be set.
        val textView = snackbar.view.findViewById<TextView>(R.id.snackbar_text)
        textView.maxLines = 3
        textView.setTextColor(textColor)
        snackbar.show()
    }

    fun showPermissionSnackbar(
            context: Context, view: View, msg: Int,
            actionColor: Int = Color.argb(255, 49, 144, 255),
            backgroundColor: Int = Color.argb(255, 240, 240, 240),
            textColor: Int = Color.argb(255, 34, 34, 34)

    ) {
        val snackbar = Snackbar.make(view, msg, Snackbar.LENGTH_LONG)
        // The context passed in, not the clicked view, is what reaches
        // PermissionUtil.openAppSettings.
        snackbar.setAction(R.string.permission_setting) { openPermissionSettings(context, it) }
        snackbar.setActionTextColor(actionColor)
        snackbar.view.setBackgroundColor(backgroundColor)
        val textView = snackbar.view.findViewById<TextView>(R.id.snackbar_text)
        textView.maxLines = 3
        textView.setTextColor(textColor)
        snackbar.show()
    }

    private fun ignoreClick(view: View) {
    }

    private fun openPermissionSettings(context: Context, view: View) {
        PermissionUtil.openAppSettings(context)
    }
}
