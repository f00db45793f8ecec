/*
 * Records a "shutdown" event through EventLogger.record when the system broadcasts
 * ACTION_SHUTDOWN; a null context or any other action is ignored.
 */
package com.ixtafen.guoj.date

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.ixtafen.guoj.util.EventLogger

class ShutdownReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        if (context == null) {
            return
        }
        val action = intent?.action

        if (Intent.ACTION_SHUTDOWN == action) {
            EventLogger.record(context, "shutdown", true)
        }
    }
}
