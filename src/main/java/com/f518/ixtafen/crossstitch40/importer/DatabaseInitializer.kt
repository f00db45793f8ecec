package com.f518.ixtafen.crossstitch40.importer

import android.content.Context
import android.graphics.Bitmap
import org.greenrobot.greendao.database.Database
import org.json.JSONObject
import java.io.File

/** Fills the database and the app's files from the assets, and writes files. */
object DatabaseInitializer {
    /**
     * Replays a catalogue dump (written by TableHelper.export, one row a line: {"t": table, "v":
     * {column: value}}) from the asset into the database.
     */
    fun initialize(context: Context, assetName: String, db: Database) {
        context.assets.open(assetName).bufferedReader().useLines { lines ->
            for (line in lines) {
                if (line.isBlank()) continue
                val row = JSONObject(line)
                val values = row.getJSONObject("v")
                val columns = values.keys().asSequence().toList()
                db.execSQL(
                    "INSERT INTO \"${row.getString("t")}\" (${columns.joinToString(",") { "\"$it\"" }}) " +
                        "VALUES (${columns.joinToString(",") { "?" }})",
                    columns.map { values.get(it) }.toTypedArray()
                )
            }
        }
    }

    /** Copies the asset to filesDir/dir/asset. */
    fun copyAssetFile(context: Context, asset: String, dir: String) {
        val file = File(File(context.filesDir, dir), asset)
        file.parentFile?.mkdirs()
        context.assets.open(asset).use { input -> file.outputStream().use { input.copyTo(it) } }
    }

    fun writeFile(text: String, file: File) {
        file.parentFile?.mkdirs()
        file.writeText(text)
    }

    /** Copies a pattern asset to dest and gives dest's path, which exists only when the copy did. */
    fun copyPixels(context: Context, assetName: String, dest: File): String {
        try {
            dest.parentFile?.mkdirs()
            context.assets.open(assetName).use { input -> dest.outputStream().use { input.copyTo(it) } }
        } catch (e: Exception) {
            dest.delete()
        }
        return dest.absolutePath
    }

    /** Writes the bitmap to the file as a PNG. */
    fun saveBitmap(bitmap: Bitmap, file: File) {
        file.parentFile?.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
