/*
 * Maps Picture objects to rows of the t_picture table and back for greenDAO. The ordinals in
 * Properties, the column list in createTable, the statement slots at ordinal plus one and the
 * cursor reads at offset plus ordinal must all agree. Three text columns, recentWorkId and the id
 * may be NULL, so they are bound or read only after a null check; every other column is NOT NULL
 * and is bound unconditionally. Because the number column is UNIQUE, no two stored pictures can
 * share a number.
 */
package com.f518.ixtafen.crossstitch40.database.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.f518.ixtafen.crossstitch40.data.entity.Picture;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "t_picture".
*/
public class PictureDao extends AbstractDao<Picture, Long> {

    public static final String TABLENAME = "t_picture";

    /**
     * Properties of entity Picture.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Id is the only key property; the other fields are plain columns, some stored under
         * shortened names.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property State = new Property(1, int.class, "state", false, "STATE");
        public final static Property PixelsBitmap = new Property(2, String.class, "pixelsBitmap", false, "pixels_bitmap");
        public final static Property SrcBitmap = new Property(3, String.class, "srcBitmap", false, "src_bitmap");
        public final static Property PixelsUri = new Property(4, String.class, "pixelsUri", false, "pixels_uri");
        public final static Property SrcUri = new Property(5, String.class, "srcUri", false, "src_uri");
        /**
         * subjectId lives in column s_id, so raw SQL must use that name; it is a primitive long
         * with a NOT NULL column, so every row stores a value.
         */
        public final static Property SubjectId = new Property(6, long.class, "subjectId", false, "s_id");
        public final static Property Rows = new Property(7, int.class, "rows", false, "ROWS");
        public final static Property Columns = new Property(8, int.class, "columns", false, "COLUMNS");
        public final static Property RecentFill = new Property(9, String.class, "recentFill", false, "recent_fill");
        public final static Property RecentProgress = new Property(10, int.class, "recentProgress", false, "recent_progress");
        /**
         * A boxed Long because its column allows NULL, unlike the primitive subjectId.
         */
        public final static Property RecentWorkId = new Property(11, Long.class, "recentWorkId", false, "recent_work_id");
        public final static Property Pos = new Property(12, int.class, "pos", false, "POS");
        /**
         * createTable declares NUMBER as UNIQUE; inserting a second picture with a number that is
         * already stored fails with a constraint error.
         */
        public final static Property Number = new Property(13, int.class, "number", false, "NUMBER");
        /**
         * Stored as a 64-bit INTEGER and read back with getLong, so values beyond the int range
         * survive the round trip.
         */
        public final static Property ShareWidgetFlag = new Property(14, long.class, "shareWidgetFlag", false, "share_widget_flag");
    }


    public PictureDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * The constructor DaoSession uses, binding this DAO to its session.
     */
    public PictureDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists set, a table that already exists is left as it is instead of raising an
        // error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"t_picture\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"STATE\" INTEGER NOT NULL ," + // 1: state
                "\"pixels_bitmap\" TEXT," + // 2: pixelsBitmap
                "\"src_bitmap\" TEXT," + // 3: srcBitmap
                "\"pixels_uri\" TEXT NOT NULL ," + // 4: pixelsUri
                "\"src_uri\" TEXT NOT NULL ," + // 5: srcUri
                "\"s_id\" INTEGER NOT NULL ," + // 6: subjectId
                "\"ROWS\" INTEGER NOT NULL ," + // 7: rows
                "\"COLUMNS\" INTEGER NOT NULL ," + // 8: columns
                "\"recent_fill\" TEXT," + // 9: recentFill
                "\"recent_progress\" INTEGER NOT NULL ," + // 10: recentProgress
                "\"recent_work_id\" INTEGER," + // 11: recentWorkId
                "\"POS\" INTEGER NOT NULL ," + // 12: pos
                "\"NUMBER\" INTEGER NOT NULL UNIQUE ," + // 13: number
                "\"share_widget_flag\" INTEGER NOT NULL );"); // 14: shareWidgetFlag
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // Without ifExists, dropping a missing table raises an SQL error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"t_picture\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Picture entity) {
        // Clearing first lets skipped nullable fields end up as NULL instead of keeping values
        // bound for an earlier entity on this reused statement.
        stmt.clearBindings();
 
        // A null id leaves slot 1 NULL, so SQLite assigns the next _id; a non-null id is written
        // as given.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getState());
 
        // pixelsBitmap, srcBitmap and recentFill are nullable TEXT columns and are bound only when
        // present.
        String pixelsBitmap = entity.getPixelsBitmap();
        if (pixelsBitmap != null) {
            stmt.bindString(3, pixelsBitmap);
        }
 
        String srcBitmap = entity.getSrcBitmap();
        if (srcBitmap != null) {
            stmt.bindString(4, srcBitmap);
        }
        // pixelsUri and srcUri have no null check because their columns are NOT NULL; Android
        // statements reject a null string argument, so both must be set before any insert or
        // update.
        stmt.bindString(5, entity.getPixelsUri());
        stmt.bindString(6, entity.getSrcUri());
        // Slot 7 is ordinal 6 plus one, which is the s_id column.
        stmt.bindLong(7, entity.getSubjectId());
        stmt.bindLong(8, entity.getRows());
        stmt.bindLong(9, entity.getColumns());
 
        String recentFill = entity.getRecentFill();
        if (recentFill != null) {
            stmt.bindString(10, recentFill);
        }
        stmt.bindLong(11, entity.getRecentProgress());
 
        // A null recentWorkId leaves slot 12 NULL.
        Long recentWorkId = entity.getRecentWorkId();
        if (recentWorkId != null) {
            stmt.bindLong(12, recentWorkId);
        }
        stmt.bindLong(13, entity.getPos());
        // NUMBER is UNIQUE, so this bind is where an insert or update fails if the number already
        // belongs to another row.
        stmt.bindLong(14, entity.getNumber());
        stmt.bindLong(15, entity.getShareWidgetFlag());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Picture entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getState());
 
        String pixelsBitmap = entity.getPixelsBitmap();
        if (pixelsBitmap != null) {
            stmt.bindString(3, pixelsBitmap);
        }
 
        String srcBitmap = entity.getSrcBitmap();
        if (srcBitmap != null) {
            stmt.bindString(4, srcBitmap);
        }
        stmt.bindString(5, entity.getPixelsUri());
        stmt.bindString(6, entity.getSrcUri());
        stmt.bindLong(7, entity.getSubjectId());
        stmt.bindLong(8, entity.getRows());
        stmt.bindLong(9, entity.getColumns());
 
        String recentFill = entity.getRecentFill();
        if (recentFill != null) {
            stmt.bindString(10, recentFill);
        }
        stmt.bindLong(11, entity.getRecentProgress());
 
        Long recentWorkId = entity.getRecentWorkId();
        if (recentWorkId != null) {
            stmt.bindLong(12, recentWorkId);
        }
        stmt.bindLong(13, entity.getPos());
        stmt.bindLong(14, entity.getNumber());
        stmt.bindLong(15, entity.getShareWidgetFlag());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset marks where this entity's columns start in the cursor; the key is its first
        // column.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public Picture readEntity(Cursor cursor, int offset) {
        // pixelsUri and srcUri are read with plain getString because their columns cannot be NULL;
        // the nullable text columns and recentWorkId go through isNull first so an SQL NULL
        // becomes a Java null.
        Picture entity = new Picture( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getInt(offset + 1), // state
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // pixelsBitmap
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // srcBitmap
            cursor.getString(offset + 4), // pixelsUri
            cursor.getString(offset + 5), // srcUri
            cursor.getLong(offset + 6), // subjectId
            cursor.getInt(offset + 7), // rows
            cursor.getInt(offset + 8), // columns
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // recentFill
            cursor.getInt(offset + 10), // recentProgress
            cursor.isNull(offset + 11) ? null : cursor.getLong(offset + 11), // recentWorkId
            cursor.getInt(offset + 12), // pos
            cursor.getInt(offset + 13), // number
            cursor.getLong(offset + 14) // shareWidgetFlag
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, Picture entity, int offset) {
        // Overwrites every field of an existing instance from the cursor, using the same positions
        // as the constructor-based overload.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setState(cursor.getInt(offset + 1));
        entity.setPixelsBitmap(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setSrcBitmap(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setPixelsUri(cursor.getString(offset + 4));
        entity.setSrcUri(cursor.getString(offset + 5));
        entity.setSubjectId(cursor.getLong(offset + 6));
        entity.setRows(cursor.getInt(offset + 7));
        entity.setColumns(cursor.getInt(offset + 8));
        entity.setRecentFill(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setRecentProgress(cursor.getInt(offset + 10));
        entity.setRecentWorkId(cursor.isNull(offset + 11) ? null : cursor.getLong(offset + 11));
        entity.setPos(cursor.getInt(offset + 12));
        entity.setNumber(cursor.getInt(offset + 13));
        entity.setShareWidgetFlag(cursor.getLong(offset + 14));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(Picture entity, long rowId) {
        // rowId equals the new _id because _id is the INTEGER PRIMARY KEY; an insert that SQLite
        // numbers 12 leaves the entity with id 12.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(Picture entity) {
        // Returns null for a null entity as well as for one that has no id yet.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override    
    public boolean hasKey(Picture entity) {
        // Dereferences the entity, so the argument must not be null.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true tells the base class that Picture objects can be updated in place through
        // their setters.
        return true;
    }
    
}
