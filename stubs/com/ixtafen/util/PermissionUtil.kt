// Replacement for the maker's utility library (com.ixtafen.util, absent from the first commit):
// runtime-permission helpers.
package com.ixtafen.util

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings

object PermissionUtil {
    /** Opens this app's page in the system settings, where its permissions are granted. */
    fun openAppSettings(context: Context) {
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", context.packageName, null))
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        context.startActivity(intent)
    }
}
