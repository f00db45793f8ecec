/*
 * Maps Chosen entities to rows of the t_chosen SQLite table for greenDAO: a nullable autoincrement
 * id, two required integers and a nullable text column. Four things describe one column layout:
 * the Properties ordinals, the CREATE TABLE order, the 1-based bind slots and the cursor offsets.
 * A column added or moved must change all four together. Writes go through bindValues and reads go
 * through readEntity. After an insert, updateKeyAfterInsert stores the new row id back into the
 * entity.
 */
package com.f518.ixtafen.crossstitch40.database.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.f518.ixtafen.crossstitch40.data.entity.Chosen;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "t_chosen".
*/
public class ChosenDao extends AbstractDao<Chosen, Long> {

    public static final String TABLENAME = "t_chosen";

    /**
     * Properties of entity Chosen.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each ordinal is the column's position. Its bind slot is the ordinal plus one, and its
         * cursor column is offset plus the ordinal. The field is id, but the column is _id.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Start = new Property(1, int.class, "start", false, "START");
        public final static Property End = new Property(2, int.class, "end", false, "END");
        public final static Property Themes = new Property(3, String.class, "themes", false, "THEMES");
    }


    public ChosenDao(DaoConfig config) {
        super(config);
    }
    
    public ChosenDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, the statement reads CREATE TABLE IF NOT EXISTS "t_chosen", so
        // running it against an existing table does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"t_chosen\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"START\" INTEGER NOT NULL ," + // 1: start
                "\"END\" INTEGER NOT NULL ," + // 2: end
                "\"THEMES\" TEXT);"); // 3: themes
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"t_chosen\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Chosen entity) {
        // Statements are reused across entities. Without clearing, a previous entity's id or
        // themes would stay bound in slot 1 or 4 when the current value is null.
        stmt.clearBindings();

        Long id = entity.getId();
        // A null id leaves slot 1 unbound, so SQL NULL is inserted and SQLite assigns the next
        // AUTOINCREMENT value.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getStart());
        stmt.bindLong(3, entity.getEnd());

        String themes = entity.getThemes();
        if (themes != null) {
            stmt.bindString(4, themes);
        }
    }

    /**
     * Same bindings as the DatabaseStatement overload, for a raw Android statement; the two
     * overloads must stay identical.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, Chosen entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getStart());
        stmt.bindLong(3, entity.getEnd());

        String themes = entity.getThemes();
        if (themes != null) {
            stmt.bindString(4, themes);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns begin in the cursor. With offset 0 the id is
        // column 0 and themes is column 3; with offset 4 they are columns 4 and 7.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public Chosen readEntity(Cursor cursor, int offset) {
        // START and END are NOT NULL, so they are read without a null check, while id and themes
        // may be NULL.
        Chosen entity = new Chosen( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0),
            cursor.getInt(offset + 1),
            cursor.getInt(offset + 2),
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3)
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, Chosen entity, int offset) {
        // Refills an existing Chosen in place from the same column layout, so the caller keeps the
        // same object.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setStart(cursor.getInt(offset + 1));
        entity.setEnd(cursor.getInt(offset + 2));
        entity.setThemes(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(Chosen entity, long rowId) {
        // Gives the entity the row id SQLite assigned, so hasKey answers true for it afterwards.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(Chosen entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Chosen entity) {
        // A Chosen whose id is still null, as before its first insert, has no key.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
