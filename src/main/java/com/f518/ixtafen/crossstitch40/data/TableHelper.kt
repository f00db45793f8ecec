package com.f518.ixtafen.crossstitch40.data

import android.database.Cursor
import org.greenrobot.greendao.AbstractDao
import org.greenrobot.greendao.database.Database
import org.json.JSONObject

/** Table chores over the generated DAOs' static createTable/dropTable, and the catalogue dump. */
object TableHelper {
    fun dropTables(db: Database, ifExists: Boolean, vararg daos: Class<out AbstractDao<*, *>>) {
        for (dao in daos) {
            // Calls the static method with a null receiver. The primitive boolean type is needed
            // to match the parameter, and a class without the method throws NoSuchMethodException.
            dao.getMethod("dropTable", Database::class.java, Boolean::class.javaPrimitiveType).invoke(null, db, ifExists)
        }
    }

    fun createTables(db: Database, ifNotExists: Boolean, vararg daos: Class<out AbstractDao<*, *>>) {
        for (dao in daos) {
            // Same as dropTables. With ifNotExists true an existing table is left as it is.
            dao.getMethod("createTable", Database::class.java, Boolean::class.javaPrimitiveType).invoke(null, db, ifNotExists)
        }
    }

    /**
     * Every row of the table as dump lines, one JSON object a row: {"t": table, "v": {column: value}},
     * which DatabaseInitializer.initialize replays.
     */
    fun export(db: Database, table: String): String {
        val sb = StringBuilder()
        // The name is double-quoted so it is read as an identifier.
        db.rawQuery("SELECT * FROM \"$table\"", null).use { cursor ->
            while (cursor.moveToNext()) {
                val values = JSONObject()
                // A NULL column is left out; the replay leaves it NULL.
                for (i in 0 until cursor.columnCount) {
                    when (cursor.getType(i)) {
                        Cursor.FIELD_TYPE_NULL -> {}
                        // Integers stay JSON numbers. Every other type is written as its text.
                        Cursor.FIELD_TYPE_INTEGER -> values.put(cursor.getColumnName(i), cursor.getLong(i))
                        else -> values.put(cursor.getColumnName(i), cursor.getString(i))
                    }
                }
                // Every row ends with a newline, and an empty table gives an empty string.
                sb.append(JSONObject().put("t", table).put("v", values)).append('\n')
            }
        }
        return sb.toString()
    }
}
