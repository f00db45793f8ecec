package com.f518.ixtafen.crossstitch40.importer

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import androidx.core.content.FileProvider
import java.io.File

/** Hands files to other apps. */
object ShareUtil {
    /** The apps of the share targets: 6 WeChat, 7 Weibo, 8 TikTok; any other target (5: more) lets the user choose. */
    private val packages = mapOf(6 to "com.tencent.mm", 7 to "com.sina.weibo", 8 to "com.ss.android.ugc.aweme")

    /**
     * Offers the video, else the image, through the app's FileProvider. False when there is no
     * file or the target app is not installed.
     */
    fun share(target: Int, context: Context, imagePath: String?, videoPath: String? = null): Boolean {
        val file = File(videoPath ?: imagePath ?: return false)
        if (!file.exists()) return false
        val uri = FileProvider.getUriForFile(context, context.packageName + ".fileprovider", file)
        val type = when (file.extension) {
            "mp4" -> "video/mp4"
            "png" -> "image/png"
            else -> "*/*"
        }
        val intent = Intent(Intent.ACTION_SEND)
            .setType(type)
            .putExtra(Intent.EXTRA_STREAM, uri)
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        val pkg = packages[target]
        val start = if (pkg == null) Intent.createChooser(intent, null) else intent.setPackage(pkg)
        return try {
            context.startActivity(start.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
            true
        } catch (e: ActivityNotFoundException) {
            false
        }
    }
}
