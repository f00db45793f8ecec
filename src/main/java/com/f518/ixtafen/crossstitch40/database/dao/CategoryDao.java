/*
 * Maps Category objects to and from rows of t_category through greenDAO. createTable and dropTable
 * manage the schema, bindValues writes the seven fields into statement slots 1 to 7, and
 * readEntity reads them back from cursor columns starting at an offset. The Properties ordinals,
 * the CREATE TABLE column order, the bind indices (ordinal plus 1) and the cursor offsets must all
 * stay in step, or fields are read into the wrong places.
 */
package com.f518.ixtafen.crossstitch40.database.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.f518.ixtafen.crossstitch40.data.entity.Category;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "t_category".
*/
public class CategoryDao extends AbstractDao<Category, Long> {

    /**
     * createTable and dropTable spell the same table name out as literals, so renaming it means
     * changing all three places.
     */
    public static final String TABLENAME = "t_category";

    /**
     * Properties of entity Category.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Id is the only primary-key property and maps to the _id column; each ordinal equals its
         * cursor offset and is one less than its bind index.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Number = new Property(1, int.class, "number", false, "NUMBER");
        public final static Property State = new Property(2, int.class, "state", false, "STATE");
        /**
         * icon_uri is NOT NULL and is always bound, unlike icon_path, so iconUri needs a value
         * before a save.
         */
        public final static Property IconUri = new Property(3, String.class, "iconUri", false, "icon_uri");
        public final static Property IconPath = new Property(4, String.class, "iconPath", false, "icon_path");
        public final static Property Pos = new Property(5, int.class, "pos", false, "POS");
        public final static Property Version = new Property(6, int.class, "version", false, "VERSION");
    }


    public CategoryDao(DaoConfig config) {
        super(config);
    }
    
    public CategoryDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, creating the table a second time does not fail.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // NUMBER is UNIQUE, so inserting a second category with a number that is already used
        // fails with a constraint error.
        db.execSQL("CREATE TABLE " + constraint + "\"t_category\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"NUMBER\" INTEGER NOT NULL UNIQUE ," + // 1: number
                "\"STATE\" INTEGER NOT NULL ," + // 2: state
                "\"icon_uri\" TEXT NOT NULL ," + // 3: iconUri
                "\"icon_path\" TEXT ," + // 4: iconPath
                "\"POS\" INTEGER NOT NULL ," + // 5: pos
                "\"VERSION\" INTEGER NOT NULL);"); // 6: version
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"t_category\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Category entity) {
        // Statements are reused. A null id or iconPath skips its bind, so without this clear the
        // previous row's value would stay in that slot.
        stmt.clearBindings();

        Long id = entity.getId();
        // A null id leaves slot 1 unbound, so SQLite gives the row a new AUTOINCREMENT key.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getNumber());
        stmt.bindLong(3, entity.getState());
        stmt.bindString(4, entity.getIconUri());

        String iconPath = entity.getIconPath();
        if (iconPath != null) {
            stmt.bindString(5, iconPath);
        }
        stmt.bindLong(6, entity.getPos());
        stmt.bindLong(7, entity.getVersion());
    }

    /**
     * Same binding for the platform SQLiteStatement; both overloads must change together.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, Category entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getNumber());
        stmt.bindLong(3, entity.getState());
        stmt.bindString(4, entity.getIconUri());

        String iconPath = entity.getIconPath();
        if (iconPath != null) {
            stmt.bindString(5, iconPath);
        }
        stmt.bindLong(6, entity.getPos());
        stmt.bindLong(7, entity.getVersion());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public Category readEntity(Cursor cursor, int offset) {
        // The offset lets the row start at a later column; for example, offset 3 reads id from
        // column 3 and version from column 9.
        Category entity = new Category( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0),
            cursor.getInt(offset + 1),
            cursor.getInt(offset + 2),
            cursor.getString(offset + 3),
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4),
            cursor.getInt(offset + 5),
            cursor.getInt(offset + 6)
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, Category entity, int offset) {
        // Fills an existing object in place, from the same columns as the constructor path.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setNumber(cursor.getInt(offset + 1));
        entity.setState(cursor.getInt(offset + 2));
        entity.setIconUri(cursor.getString(offset + 3));
        entity.setIconPath(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setPos(cursor.getInt(offset + 5));
        entity.setVersion(cursor.getInt(offset + 6));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(Category entity, long rowId) {
        // Writes the new row id back into the entity, so later updates and deletes find its row.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(Category entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Category entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets greenDAO update existing rows of this entity.
        return true;
    }
    
}
