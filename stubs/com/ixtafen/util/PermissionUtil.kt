// Replacement for the maker's utility library (com.ixtafen.util, absent from the first commit):
// runtime-permission helpers.
package com.ixtafen.util

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.provider.Settings
import com.ixtafen.shared_preferences.PreferenceUtil
import java.lang.ref.WeakReference

/**
 * check*: 0 granted (or not needed on this Android), 1 asked (the answer comes to
 * onRequestPermissionsResult), 2 refused for good. parseResult: 0 not our request, 1 granted,
 * 2 denied, 3 denied for good.
 */
object PermissionUtil {
    private const val REQUEST_CODE = 0x5A
    private var asking: WeakReference<Activity>? = null
    private var askedPermission: String? = null

    fun checkCamera(activity: Activity) = check(activity, Manifest.permission.CAMERA, true)

    /** Picking a photo needs no permission from Android 13 on. */
    fun checkReadStorage(activity: Activity) =
        check(activity, Manifest.permission.READ_EXTERNAL_STORAGE, Build.VERSION.SDK_INT < 33)

    /** Saving through the media store needs no permission from Android 10 on. */
    fun checkWritePermission(activity: Activity) =
        check(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE, Build.VERSION.SDK_INT < Build.VERSION_CODES.Q)

    private fun check(activity: Activity, permission: String, needed: Boolean): Int {
        if (!needed || Build.VERSION.SDK_INT < Build.VERSION_CODES.M ||
            activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) return 0
        val askedKey = "permission_asked_$permission"
        // Android gives no rationale both before the first question and after "never ask again".
        if (PreferenceUtil.prefs(activity).getBoolean(askedKey, false) &&
            !activity.shouldShowRequestPermissionRationale(permission)) return 2
        PreferenceUtil.put(activity, askedKey, true)
        asking = WeakReference(activity)
        askedPermission = permission
        activity.requestPermissions(arrayOf(permission), REQUEST_CODE)
        return 1
    }

    fun parseResult(requestCode: Int, grantResults: IntArray): Int {
        if (requestCode != REQUEST_CODE) return 0
        if (grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }) return 1
        val activity = asking?.get()
        val permission = askedPermission
        return if (grantResults.isNotEmpty() && activity != null && permission != null &&
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !activity.shouldShowRequestPermissionRationale(permission)) 3 else 2
    }

    /** Opens this app's page in the system settings, where its permissions are granted. */
    fun openAppSettings(context: Context) {
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", context.packageName, null))
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        context.startActivity(intent)
    }
}
