// Replacement for the maker's utility library (com.ixtafen.util, absent from the first commit):
// copies a file into the shared media collections.
package com.ixtafen.util

import android.content.ContentValues
import android.content.Context
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import java.io.File

object MediaStoreSaver {
    /**
     * Copies the file at path into Pictures/folder (or Movies/folder for a video mime) as name,
     * and gives its media Uri, or null when the copy failed.
     */
    fun save(context: Context, path: String, folder: String, name: String, mime: String): Uri? {
        val video = mime.startsWith("video")
        val values = ContentValues()
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, name)
        values.put(MediaStore.MediaColumns.MIME_TYPE, mime)
        val directory = if (video) Environment.DIRECTORY_MOVIES else Environment.DIRECTORY_PICTURES
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, directory + File.separator + folder)
        } else {
            @Suppress("DEPRECATION")
            val dest = File(File(Environment.getExternalStoragePublicDirectory(directory), folder), name)
            dest.parentFile?.mkdirs()
            @Suppress("DEPRECATION")
            values.put(MediaStore.MediaColumns.DATA, dest.absolutePath)
        }
        val collection = if (video) MediaStore.Video.Media.EXTERNAL_CONTENT_URI else MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        val resolver = context.contentResolver
        val uri = resolver.insert(collection, values) ?: return null
        return try {
            resolver.openOutputStream(uri)!!.use { out -> File(path).inputStream().use { it.copyTo(out) } }
            uri
        } catch (e: Exception) {
            resolver.delete(uri, null, null)
            null
        }
    }
}
