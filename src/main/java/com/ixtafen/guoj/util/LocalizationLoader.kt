/*
 * Turns JSON localization tables into maps from a numeric id to localized text, and reads JSON
 * from files or assets. In each table the keys are integer ids, and each row has a "def" default
 * plus optional language entries. A language entry is either a direct value or an object keyed by
 * country with its own "def". The language is looked up first and then the country, with "def"
 * used whenever an entry is missing or JSON null. Each map value also carries a key built from the
 * default text.
 */
package com.ixtafen.guoj.util

import android.content.Context
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.util.Locale

object LocalizationLoader {

    /**
     * Fills map with id to [text, textKey]. A JSONException stops the loop and keeps the entries
     * added so far; a non-numeric id throws NumberFormatException, which this catch does not
     * handle.
     */
    fun parseStrings(jsonObject: JSONObject, map: HashMap<Int, Array<String>>, lng: String, cty: String) {
        var keys: Iterator<String>
        var key: String
        try {
            keys = jsonObject.keys()
            while (keys.hasNext()) {
                key = keys.next()
                val row = jsonObject.getJSONObject(key)
                var textKey = row.getString("def") ?: "error"
                // Builds textKey from "def": "Don't Stop" becomes "don't_stop" and then
                // "dont_stop"; lowercasing follows the default locale.
                textKey = textKey.replace(" ", "_").lowercase(Locale.getDefault())
                textKey = textKey.replace("'", "")
                val value = arrayOf("", textKey)
                val text: String

                // isNull is true both when lng is absent and when it maps to JSON null.
                if (row.isNull(lng)) {
                    text = row.getString("def")
                } else {
                    val node = row[lng]
                    if (node is String) {
                        text = node
                    } else {
                        // A language value that is neither a string nor an object fails this cast
                        // with ClassCastException.
                        val nodeObject = node as JSONObject
                        if (nodeObject.isNull(cty)) {
                            text = nodeObject.getString("def")
                        } else {
                            text = nodeObject.getString(cty)
                        }
                    }
                }
                value[0] = text
                map[key.toInt()] = value
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * Same lookup as parseStrings, but each text is a two-element array. The map value is [first,
     * second, textKey], with textKey built from the first default string.
     */
    fun parseStringPairs(
            jsonObject: JSONObject,
            map: HashMap<Int, Array<String>>,
            lng: String,
    cty: String
    ) {
        var keys: Iterator<String>
        var key: String
        var row: JSONObject
        var textKey: String
        var value: Array<String>
        var texts: JSONArray
        try {
            keys = jsonObject.keys()
            while (keys.hasNext()) {
                key = keys.next()
                row = jsonObject.getJSONObject(key)
                textKey = row.getJSONArray("def").getString(0) ?: "error"
                textKey = textKey.replace(" ", "_").lowercase(Locale.getDefault())
                textKey = textKey.replace("'", "")
                value = arrayOf("", "", textKey)
                if (row.isNull(lng)) {
                    texts = row.getJSONArray("def")
                    value[0] = texts.getString(0)
                    value[1] = texts.getString(1)
                } else {
                    val node = row[lng]
                    if (node is JSONArray) {
                        value[0] = node.getString(0)
                        value[1] = node.getString(1)
                    } else {
                        val nodeObject = node as JSONObject
                        if (nodeObject.isNull(cty)) {
                            texts = nodeObject.getJSONArray("def")
                        } else {
                            texts = nodeObject.getJSONArray(cty)
                        }
                        value[0] = texts.getString(0)
                        value[1] = texts.getString(1)
                    }
                }
                map[key.toInt()] = value
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * 读取 json 文件
     */
    fun loadJsonFile(file: File): JSONObject? {
        // Returns null on any failure, including a missing file or malformed JSON.
        var inputStream: FileInputStream? = null
        var inputStreamReader: InputStreamReader? = null
        var bufferedReader: BufferedReader? = null
        try {
            inputStream = FileInputStream(file)
            inputStreamReader = InputStreamReader(inputStream, "UTF-8")
            bufferedReader = BufferedReader(inputStreamReader)
            val builder = StringBuilder()
            // Lines are joined without separators; JSON stays valid because its strings cannot
            // hold raw line breaks.
            var line = bufferedReader.readLine()
            while (line != null) {
                builder.append(line)
                line = bufferedReader.readLine()
            }
            return JSONObject(builder.toString())
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            // Each close is guarded on its own, so one failing close does not skip the others.
            try {
                //关闭数据流
                if (inputStream != null)
                    inputStream.close()
            } catch (e: IOException) {
            }
            try {
                if (inputStreamReader != null)
                    inputStreamReader.close()
            } catch (e: IOException) {
            }
            try {
                if (bufferedReader != null)
                    bufferedReader.close()
            } catch (e: IOException) {
            }

        }
        return null
    }

    /**
     * 读取 assets 下的 json 文件，失败时返回空的 JSONObject
     */
    fun loadJsonAsset(context: Context, assetsName: String): JSONObject {
        // Reads the asset the same way as loadJsonFile, but a failure returns an empty object, so
        // callers can walk its keys without a null check.
        var inputStream: InputStream? = null
        var inputStreamReader: InputStreamReader? = null
        var bufferedReader: BufferedReader? = null
        try {
            inputStream = context.assets.open(assetsName)
            inputStreamReader = InputStreamReader(inputStream, "UTF-8")
            bufferedReader = BufferedReader(inputStreamReader)
            val builder = StringBuilder()
            var line = bufferedReader.readLine()
            while (line != null) {
                builder.append(line)
                line = bufferedReader.readLine()
            }
            return JSONObject(builder.toString())
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            try {
                //关闭数据流
                if (inputStream != null)
                    inputStream.close()
            } catch (e: IOException) {
            }
            try {
                if (inputStreamReader != null)
                    inputStreamReader.close()
            } catch (e: IOException) {
            }
            try {
                if (bufferedReader != null)
                    bufferedReader.close()
            } catch (e: IOException) {
            }

        }
        return JSONObject()

    }
}
