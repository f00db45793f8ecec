/*
 * Maps Subject objects to rows of table t_subject and back through greenDAO's AbstractDao, which
 * calls these overrides when it writes, loads, refreshes or keys an entity. Properties fixes each
 * column's ordinal, and the same ordinal is the cursor offset in both readEntity methods and, plus
 * one, the bind index in both bindValues methods, so these places must change together. Rows are
 * keyed by a nullable Long _id: a Subject with a null id is inserted without a key, SQLite assigns
 * one, and updateKeyAfterInsert writes it back. createTable and dropTable are static and work on a
 * Database without needing a DAO instance.
 */
package com.f518.ixtafen.crossstitch40.database.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.f518.ixtafen.crossstitch40.data.entity.Subject;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "t_subject".
*/
public class SubjectDao extends AbstractDao<Subject, Long> {

    /**
     * The same name is spelled out literally in createTable and dropTable, so renaming the table
     * means editing all three.
     */
    public static final String TABLENAME = "t_subject";

    /**
     * Properties of entity Subject.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each Property takes ordinal, Java type, field name, primary-key flag and column name;
         * for example Price has ordinal 3, is read at offset+3 and bound at index 4.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * The NUMBER column is UNIQUE, so inserting a second subject with the same number violates
         * the constraint instead of adding a row.
         */
        public final static Property Number = new Property(1, int.class, "number", false, "NUMBER");
        public final static Property State = new Property(2, int.class, "state", false, "STATE");
        public final static Property Price = new Property(3, int.class, "price", false, "PRICE");
        /**
         * The field is categoryId but the column is c_id, so raw SQL and query conditions must use
         * c_id.
         */
        public final static Property CategoryId = new Property(4, long.class, "categoryId", false, "c_id");
        public final static Property BtnColor = new Property(5, int.class, "btnColor", false, "btn_color");
        public final static Property ShowAfter = new Property(6, int.class, "showAfter", false, "show_after");
        public final static Property Count = new Property(7, int.class, "count", false, "COUNT");
        /**
         * Cover and banner URIs are NOT NULL in the schema, while the four path columns that
         * follow accept NULL.
         */
        public final static Property CoverUri = new Property(8, String.class, "coverUri", false, "cover_uri");
        public final static Property BannerUri = new Property(9, String.class, "bannerUri", false, "banner_uri");
        public final static Property CoverPath = new Property(10, String.class, "coverPath", false, "cover_path");
        public final static Property BannerPath = new Property(11, String.class, "bannerPath", false, "banner_path");
        public final static Property TopPath = new Property(12, String.class, "topPath", false, "top_path");
        public final static Property RecentFill = new Property(13, String.class, "recentFill", false, "recent_fill");
        public final static Property UnlockTime = new Property(14, long.class, "unlockTime", false, "unlock_time");
        public final static Property Progress = new Property(15, long.class, "progress", false, "PROGRESS");
        public final static Property Uuid = new Property(16, String.class, "uuid", false, "UUID");
    }


    public SubjectDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Both constructors only hand their arguments to AbstractDao; this one also ties the DAO to a
     * DaoSession.
     */
    public SubjectDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement does nothing on an existing table; with false, an
        // existing table makes execSQL fail.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Columns are declared in ordinal order; because _id is INTEGER PRIMARY KEY AUTOINCREMENT,
        // SQLite supplies the key when none is bound and does not reuse keys of deleted rows. Only
        // _id, cover_path, banner_path, top_path, recent_fill and UUID lack NOT NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"t_subject\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"NUMBER\" INTEGER NOT NULL UNIQUE ," + // 1: number
                "\"STATE\" INTEGER NOT NULL ," + // 2: state
                "\"PRICE\" INTEGER NOT NULL ," + // 3: price
                "\"c_id\" INTEGER NOT NULL ," + // 4: categoryId
                "\"btn_color\" INTEGER NOT NULL ," + // 5: btnColor
                "\"show_after\" INTEGER NOT NULL ," + // 6: showAfter
                "\"COUNT\" INTEGER NOT NULL ," + // 7: count
                "\"cover_uri\" TEXT NOT NULL ," + // 8: coverUri
                "\"banner_uri\" TEXT NOT NULL ," + // 9: bannerUri
                "\"cover_path\" TEXT," + // 10: coverPath
                "\"banner_path\" TEXT," + // 11: bannerPath
                "\"top_path\" TEXT," + // 12: topPath
                "\"recent_fill\" TEXT," + // 13: recentFill
                "\"unlock_time\" INTEGER NOT NULL ," + // 14: unlockTime
                "\"PROGRESS\" INTEGER NOT NULL ," + // 15: progress
                "\"UUID\" TEXT);"); // 16: uuid
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // ifExists avoids an error when the table is absent; without it, dropping a missing table
        // makes execSQL fail.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"t_subject\"";
        db.execSQL(sql);
    }

    /**
     * Fills the prepared statement the base class runs to write a Subject; SQLite numbers
     * parameters from 1, so all 17 columns use ordinal plus one.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, Subject entity) {
        // Resets every parameter to NULL first; the statement can be reused, and a field skipped
        // below for being null must go in as NULL rather than the previous entity's value.
        stmt.clearBindings();
 
        // A null id leaves parameter 1 as NULL, which lets SQLite choose the key on insert.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getNumber());
        stmt.bindLong(3, entity.getState());
        stmt.bindLong(4, entity.getPrice());
        stmt.bindLong(5, entity.getCategoryId());
        stmt.bindLong(6, entity.getBtnColor());
        stmt.bindLong(7, entity.getShowAfter());
        stmt.bindLong(8, entity.getCount());
        // Cover and banner URIs are bound with no null check, matching their NOT NULL columns.
        stmt.bindString(9, entity.getCoverUri());
        stmt.bindString(10, entity.getBannerUri());
 
        // Optional text fields are bound only when non-null; otherwise their slot keeps the NULL
        // left by clearBindings.
        String coverPath = entity.getCoverPath();
        if (coverPath != null) {
            stmt.bindString(11, coverPath);
        }
 
        String bannerPath = entity.getBannerPath();
        if (bannerPath != null) {
            stmt.bindString(12, bannerPath);
        }
 
        String topPath = entity.getTopPath();
        if (topPath != null) {
            stmt.bindString(13, topPath);
        }
 
        String recentFill = entity.getRecentFill();
        if (recentFill != null) {
            stmt.bindString(14, recentFill);
        }
        stmt.bindLong(15, entity.getUnlockTime());
        stmt.bindLong(16, entity.getProgress());
 
        String uuid = entity.getUuid();
        if (uuid != null) {
            stmt.bindString(17, uuid);
        }
    }

    /**
     * Same bindings for Android's own SQLiteStatement; indices and null checks must match the
     * overload above, or rows written through the two paths would differ.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, Subject entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getNumber());
        stmt.bindLong(3, entity.getState());
        stmt.bindLong(4, entity.getPrice());
        stmt.bindLong(5, entity.getCategoryId());
        stmt.bindLong(6, entity.getBtnColor());
        stmt.bindLong(7, entity.getShowAfter());
        stmt.bindLong(8, entity.getCount());
        // Android's bindString throws IllegalArgumentException for null, so a Subject whose
        // coverUri or bannerUri is null cannot be written here.
        stmt.bindString(9, entity.getCoverUri());
        stmt.bindString(10, entity.getBannerUri());
 
        String coverPath = entity.getCoverPath();
        if (coverPath != null) {
            stmt.bindString(11, coverPath);
        }
 
        String bannerPath = entity.getBannerPath();
        if (bannerPath != null) {
            stmt.bindString(12, bannerPath);
        }
 
        String topPath = entity.getTopPath();
        if (topPath != null) {
            stmt.bindString(13, topPath);
        }
 
        String recentFill = entity.getRecentFill();
        if (recentFill != null) {
            stmt.bindString(14, recentFill);
        }
        stmt.bindLong(15, entity.getUnlockTime());
        stmt.bindLong(16, entity.getProgress());
 
        String uuid = entity.getUuid();
        if (uuid != null) {
            stmt.bindString(17, uuid);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the row, nonzero when a query selects
        // other columns first; a NULL _id yields a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Subject readEntity(Cursor cursor, int offset) {
        // Passes every column to the all-fields constructor in ordinal order; NOT NULL columns are
        // read directly, nullable ones only after an isNull check.
        Subject entity = new Subject(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getInt(offset + 1), // number
            cursor.getInt(offset + 2), // state
            cursor.getInt(offset + 3), // price
            cursor.getLong(offset + 4), // categoryId
            cursor.getInt(offset + 5), // btnColor
            cursor.getInt(offset + 6), // showAfter
            cursor.getInt(offset + 7), // count
            cursor.getString(offset + 8), // coverUri
            cursor.getString(offset + 9), // bannerUri
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // coverPath
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // bannerPath
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // topPath
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // recentFill
            cursor.getLong(offset + 14), // unlockTime
            cursor.getLong(offset + 15), // progress
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16) // uuid
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Subject entity, int offset) {
        // Overwrites every field of an existing Subject from the same column layout, so an object
        // the caller already holds can be refreshed in place.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setNumber(cursor.getInt(offset + 1));
        entity.setState(cursor.getInt(offset + 2));
        entity.setPrice(cursor.getInt(offset + 3));
        entity.setCategoryId(cursor.getLong(offset + 4));
        entity.setBtnColor(cursor.getInt(offset + 5));
        entity.setShowAfter(cursor.getInt(offset + 6));
        entity.setCount(cursor.getInt(offset + 7));
        entity.setCoverUri(cursor.getString(offset + 8));
        entity.setBannerUri(cursor.getString(offset + 9));
        entity.setCoverPath(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setBannerPath(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setTopPath(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setRecentFill(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setUnlockTime(cursor.getLong(offset + 14));
        entity.setProgress(cursor.getLong(offset + 15));
        entity.setUuid(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(Subject entity, long rowId) {
        // Stores the row id from the insert as the entity's id; the first insert into an empty
        // t_subject gives rowId 1, so later saves of that object target row 1.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Subject entity) {
        // A null entity yields a null key instead of an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(Subject entity) {
        // Unlike getKey this dereferences entity, so it needs a non-null argument; false means no
        // id has been set, as for a Subject not yet inserted.
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true declares that Subject has setters, which the in-place readEntity relies
        // on.
        return true;
    }
    
}
