/*
 * Blocking HTTP GET helpers: downloadFile streams a response into a temp file and then moves it
 * onto the destination, fetchText reads a body into a string, and fetchJson parses that string.
 * Each accepts only status 200, returns false or null on any other status or exception, and
 * disconnects and closes its streams in finally. Calls do network I/O on the calling thread, so
 * they belong off Android's main thread.
 */
package com.f518.ixtafen.crossstitch40.importer

import android.content.Context
import org.json.JSONObject
import java.io.BufferedReader
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL

object HttpFetcher {

    /** ── 文件下载 ── */
    fun downloadFile(downloadUrl: String?, dest: File, context: Context? = null): Boolean {
        // A null URL returns false before any file or network work.
        if (downloadUrl == null) return false

        // 有 context 时临时文件放在缓存目录，否则放在目标文件旁边
        val temp = if (context == null) {
            File("${dest.absolutePath}.temp")
        } else {
            val tempDir = File(context.cacheDir, "temp")
            if (!tempDir.exists()) tempDir.mkdirs()
            File(tempDir, "${dest.name}.temp")
        }

        var conn: HttpURLConnection? = null
        var ins: InputStream? = null
        var out: FileOutputStream? = null
        return try {
            conn = (URL(downloadUrl).openConnection() as HttpURLConnection).apply {
                // Connecting and each read are bounded at 10 seconds; a stalled read throws.
                connectTimeout = 10_000
                readTimeout = 10_000
                doInput   = true
                doOutput  = false
                requestMethod = "GET"
            }

            // Any other status, including 204 or 206, counts as failure; the early return still
            // runs finally.
            if (conn.responseCode != 200) return false

            ins = conn.inputStream
            out = FileOutputStream(temp)
            val buf = ByteArray(1024)
            var len = ins.read(buf)
            while (len != -1) {
                out.write(buf, 0, len)
                out.flush()
                len = ins.read(buf)
            }

            // 删除旧文件，再用临时文件替换; the result is whether the rename succeeded
            dest.delete()
            temp.renameTo(dest)
        } catch (e: Exception) {
            e.printStackTrace()
            false
        } finally {
            conn?.disconnect()
            try { ins?.close(); out?.close() } catch (_: IOException) {}
        }
    }

    /** ── 获取远程文本 ── */
    fun fetchText(urlString: String): String? {
        var conn: HttpURLConnection? = null
        var ins: InputStream? = null
        var ir: InputStreamReader? = null
        var reader: BufferedReader? = null
        return try {
            conn = (URL(urlString).openConnection() as HttpURLConnection).apply {
                // Same 10 second connect and read limits as downloadFile.
                connectTimeout = 10_000
                readTimeout = 10_000
                doInput   = true
                doOutput  = false
                requestMethod = "GET"
            }
            if (conn.responseCode != 200) return null

            ins = conn.inputStream
            ir = InputStreamReader(ins, "UTF-8")
            reader = BufferedReader(ir)
            val sb = StringBuilder()
            val buf = CharArray(1024)
            var len = reader.read(buf)
            while (len != -1) {
                sb.append(buf, 0, len)
                len = reader.read(buf)
            }
            sb.toString()
        } catch (e: Exception) {
            e.printStackTrace(); null
        } finally {
            try { ins?.close(); ir?.close(); reader?.close() } catch (_: IOException) {}
            conn?.disconnect()
        }
    }



    /** ── 获取远程 JSON ── */
    fun fetchJson(urlString: String): JSONObject? {
        val text = fetchText(urlString) ?: return null
        return try {
            JSONObject(text)
        } catch (_: Exception) {
            null
        }
    }

}
