/*
 * SQLite helper for the local user-record table, with the same layout as the event table: onCreate
 * adds an event_state column defaulting to 0, which marks pending rows, and onUpgrade adds it to a
 * version 2 database opened as version 3.
 */
package com.zenratra.sdk.dataacqu.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import androidx.annotation.Nullable;

/**
 * User事件存储本地的DB
 */
public class UserDbHelper extends SQLiteOpenHelper {

    public UserDbHelper(@Nullable Context context, @Nullable String name, @Nullable SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table easpro_user_android(id integer primary key autoincrement,event_state int default 0, event_key text , event_values text)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only the step from 2 to 3 changes the schema; other old versions fall through untouched.
        switch (oldVersion){
            case 2:
                if(newVersion == 3){
                    db.execSQL("ALTER TABLE easpro_user_android ADD event_state int default 0");
                }
                break;
        }
    }
}
