package com.zenratra.sdk.dataacqu

import android.content.Context
import android.database.sqlite.SQLiteOpenHelper
import com.zenratra.sdk.dataacqu.db.EventDataManager

/** Helpers for tests of the data-acquisition SDK, whose state is static. */
object YifanTestKit {
    /** Drops the databases an earlier test's application opened, so init opens this test's. */
    fun forgetDatabases() {
        for (name in listOf("eventDbHelper", "userDbHelper")) {
            // These are static fields, so get and set take null as the receiver.
            val field = EventDataManager::class.java.getDeclaredField(name).apply { isAccessible = true }
            (field.get(null) as SQLiteOpenHelper?)?.close()
            // Set to null after closing, so the next init opens new helpers.
            field.set(null, null)
        }
    }

    /** A column (the key, or the values as JSON) of the rows waiting in one of the SDK's tables. */
    fun rows(context: Context, db: String, table: String, state: Int?, column: String = "event_key"): List<String> {
        val where = if (state == null) "" else " WHERE event_state = $state"
        // Creates an empty file if the SDK has not; the query then fails on the missing table.
        context.openOrCreateDatabase(db, 0, null).use { database ->
            database.rawQuery("SELECT $column FROM $table$where", null).use {
                // Stops at the first row whose column is NULL, as getString then gives null.
                return generateSequence { if (it.moveToNext()) it.getString(0) else null }.toList()
            }
        }
    }

    fun events(context: Context, state: Int? = null) = rows(context, "easpro_android.db", "easpro_android", state)

    fun eventValues(context: Context) = rows(context, "easpro_android.db", "easpro_android", null, "event_values")

    fun users(context: Context, state: Int? = null) = rows(context, "easpro_user_android", "easpro_user_android", state)

    fun waitFor(what: String, condition: () -> Boolean) {
        // Polls every 50 ms for up to 20 seconds, then fails naming what it waited for.
        val end = System.currentTimeMillis() + 20_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            Thread.sleep(50)
        }
    }
}
