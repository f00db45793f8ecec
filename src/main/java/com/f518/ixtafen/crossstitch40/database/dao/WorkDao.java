/*
 * Maps Work entities to rows of t_work for greenDAO, with twelve columns: id, picId, dataId,
 * width, height, remainNum, fillBitmap, createTime, updateTime, state, number and uuid. Writes
 * bind the entity's getters into 1-based statement slots. Reads rebuild or refill a Work from a
 * cursor starting at a given offset. An insert writes SQLite's row id back into the entity. When a
 * column changes, four things must change together: the Properties ordinals, the CREATE TABLE
 * order, the bind slots and the cursor offsets.
 */
package com.f518.ixtafen.crossstitch40.database.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.f518.ixtafen.crossstitch40.data.entity.Work;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "t_work".
*/
public class WorkDao extends AbstractDao<Work, Long> {

    public static final String TABLENAME = "t_work";

    /**
     * Properties of entity Work.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each ordinal is the column's position. Its bind slot is the ordinal plus one, and its
         * cursor column is offset plus the ordinal. The field id lives in the column _id.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * picId is a primitive long in a NOT NULL column, while dataId is a boxed Long in a
         * nullable column. That difference decides which values bindValues and readEntity
         * null-check.
         */
        public final static Property PicId = new Property(1, long.class, "picId", false, "pic_id");
        public final static Property DataId = new Property(2, Long.class, "dataId", false, "data_id");
        public final static Property Width = new Property(3, int.class, "width", false, "WIDTH");
        public final static Property Height = new Property(4, int.class, "height", false, "HEIGHT");
        /**
         * The field remainNum is stored in the column REMAIN, so raw SQL must use REMAIN, not the
         * field name.
         */
        public final static Property RemainNum = new Property(5, int.class, "remainNum", false, "REMAIN");
        public final static Property FillBitmap = new Property(6, String.class, "fillBitmap", false, "fill_bitmap");
        public final static Property CreateTime = new Property(7, long.class, "createTime", false, "create_time");
        public final static Property UpdateTime = new Property(8, long.class, "updateTime", false, "update_time");
        public final static Property State = new Property(9, int.class, "state", false, "STATE");
        public final static Property Number = new Property(10, int.class, "number", false, "NUMBER");
        public final static Property Uuid = new Property(11, String.class, "uuid", false, "UUID");
    }


    public WorkDao(DaoConfig config) {
        super(config);
    }
    
    public WorkDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // With ifNotExists true, the statement begins CREATE TABLE IF NOT EXISTS "t_work", so a
        // database that already has the table is left unchanged instead of raising an error.
        db.execSQL("CREATE TABLE " + constraint + "\"t_work\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"pic_id\" INTEGER NOT NULL ," + // 1: picId
                "\"data_id\" INTEGER ," + // 2: dataId
                "\"WIDTH\" INTEGER NOT NULL ," + // 3: width
                "\"HEIGHT\" INTEGER NOT NULL ," + // 4: height
                "\"REMAIN\" INTEGER NOT NULL ," + // 5: remainNum
                "\"fill_bitmap\" TEXT ," + // 6: fillBitmap
                "\"create_time\" INTEGER NOT NULL ," + // 7: createTime
                "\"update_time\" INTEGER NOT NULL ," + // 8: updateTime
                "\"STATE\" INTEGER NOT NULL ," + // 9: state
                "\"NUMBER\" INTEGER NOT NULL ," + // 10: number
                "\"UUID\" TEXT);"); // 11: uuid
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"t_work\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Work entity) {
        // Statements are reused across entities. Without clearing, a previous Work's id, dataId,
        // fillBitmap or uuid would remain in its slot when the current value is null.
        stmt.clearBindings();

        Long id = entity.getId();
        // A null id leaves slot 1 unbound, so NULL is inserted and SQLite assigns the next
        // AUTOINCREMENT value.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getPicId());

        // Only slots 1, 3, 7 and 12 can be left unbound (giving NULL). Every other slot comes from
        // a primitive getter and is always bound, which matches the NOT NULL columns.
        Long dataId = entity.getDataId();
        if (dataId != null) {
            stmt.bindLong(3, dataId);
        }
        stmt.bindLong(4, entity.getWidth());
        stmt.bindLong(5, entity.getHeight());
        stmt.bindLong(6, entity.getRemainNum());

        String fillBitmap = entity.getFillBitmap();
        if (fillBitmap != null) {
            stmt.bindString(7, fillBitmap);
        }
        stmt.bindLong(8, entity.getCreateTime());
        stmt.bindLong(9, entity.getUpdateTime());
        stmt.bindLong(10, entity.getState());
        stmt.bindLong(11, entity.getNumber());

        String uuid = entity.getUuid();
        if (uuid != null) {
            stmt.bindString(12, uuid);
        }
    }

    /**
     * Same bindings as the DatabaseStatement overload, for a raw Android statement; both overloads
     * must stay identical.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, Work entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getPicId());

        Long dataId = entity.getDataId();
        if (dataId != null) {
            stmt.bindLong(3, dataId);
        }
        stmt.bindLong(4, entity.getWidth());
        stmt.bindLong(5, entity.getHeight());
        stmt.bindLong(6, entity.getRemainNum());

        String fillBitmap = entity.getFillBitmap();
        if (fillBitmap != null) {
            stmt.bindString(7, fillBitmap);
        }
        stmt.bindLong(8, entity.getCreateTime());
        stmt.bindLong(9, entity.getUpdateTime());
        stmt.bindLong(10, entity.getState());
        stmt.bindLong(11, entity.getNumber());

        String uuid = entity.getUuid();
        if (uuid != null) {
            stmt.bindString(12, uuid);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor. At offset 0, id is column 0
        // and uuid is column 11; at offset 5 they are columns 5 and 16.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public Work readEntity(Cursor cursor, int offset) {
        // Arguments follow the column order. Nullable columns (positions 0, 2, 6 and 11) are
        // null-checked, and the NOT NULL ones are read directly with getInt or getLong.
        Work entity = new Work( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0),
            cursor.getLong(offset + 1),
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2),
            cursor.getInt(offset + 3),
            cursor.getInt(offset + 4),
            cursor.getInt(offset + 5),
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6),
            cursor.getLong(offset + 7),
            cursor.getLong(offset + 8),
            cursor.getInt(offset + 9),
            cursor.getInt(offset + 10),
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11)
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, Work entity, int offset) {
        // Refills an existing Work in place from the same layout, so references held elsewhere see
        // the new values.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setPicId(cursor.getLong(offset + 1));
        entity.setDataId(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setWidth(cursor.getInt(offset + 3));
        entity.setHeight(cursor.getInt(offset + 4));
        entity.setRemainNum(cursor.getInt(offset + 5));
        entity.setFillBitmap(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setCreateTime(cursor.getLong(offset + 7));
        entity.setUpdateTime(cursor.getLong(offset + 8));
        entity.setState(cursor.getInt(offset + 9));
        entity.setNumber(cursor.getInt(offset + 10));
        entity.setUuid(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(Work entity, long rowId) {
        // Stores SQLite's assigned row id in the entity, so hasKey answers true after the insert.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(Work entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Work entity) {
        // A Work whose id is still null, as before its first insert, has no key.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Answering true lets update calls rewrite existing rows of this table.
        return true;
    }
    
}
