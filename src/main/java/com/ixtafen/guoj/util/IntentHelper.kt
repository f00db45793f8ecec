/*
 * Launches outside apps for a feedback email or an app's store page. When no handler exists, it
 * shows a toast or falls back to another target.
 */
package com.ixtafen.guoj.util

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.widget.Toast
import com.ixtafen.guoj.R
import java.util.Locale

object IntentHelper {

    fun sendFeedbackEmail(context: Context, email: String, appName: String, versionName: String) {
        val intent = Intent(Intent.ACTION_SENDTO)
        // The subject joins app name, version name, device model, SDK level and a country-language
        // tag such as "US-en", laid out by R.string.format_feedback_info.
        val info: String = context.getString(
            R.string.format_feedback_info, appName,
            versionName, Build.MODEL, Build.VERSION.SDK_INT,
            Locale.getDefault().country + "-" + Locale.getDefault().language
        )

        // The same subject text goes both into the mailto query and into EXTRA_SUBJECT.
        intent.data = Uri.parse("mailto:$email?subject=$info")
        intent.putExtra(Intent.EXTRA_EMAIL, arrayOf(email))
        intent.putExtra(Intent.EXTRA_SUBJECT, info)

        val packageManager = context.packageManager
        // Resolving first avoids ActivityNotFoundException; when no mail app matches, a toast is
        // shown instead.
        val resolveInfoList = packageManager.queryIntentActivities(intent, 0)
        if (resolveInfoList.isNotEmpty()) {
            context.startActivity(intent)
        } else {
            Toast.makeText(context, R.string.no_mailbox, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Tries the Play Store app by package, then any app handling market URIs, then the Play web
     * page; an exception from the last attempt is not caught here.
     */
    fun openAppStore(context: Context, pkgName: String) {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$pkgName"))
        intent.setPackage("com.android.vending")
        // NEW_TASK lets the activity start from a context that is not an activity.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        try {
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            val anyStoreIntent = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$pkgName"))
            anyStoreIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            try {
                context.startActivity(anyStoreIntent)
            } catch (ignored: ActivityNotFoundException) {
                val webIntent = Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=$pkgName")
                )
                webIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                context.startActivity(webIntent)
            }
        }
    }
}
