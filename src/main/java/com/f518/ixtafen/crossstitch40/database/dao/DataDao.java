/*
 * Maps PatternData objects to rows of the t_data table and back for greenDAO. Properties fixes
 * each field's ordinal and column name. createTable lays the columns out in that same order, the
 * two bindValues overloads write each field to statement slot ordinal plus one, and both
 * readEntity methods read it from cursor position offset plus ordinal. A column that is added or
 * moved has to change in all four places together. After an insert, updateKeyAfterInsert writes
 * the generated row id back into the entity.
 */
package com.f518.ixtafen.crossstitch40.database.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.f518.ixtafen.crossstitch40.data.entity.PatternData;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "t_data".
*/
public class DataDao extends AbstractDao<PatternData, Long> {

    /**
     * Name of the backing table, the same as the literal used in createTable and dropTable.
     */
    public static final String TABLENAME = "t_data";

    /**
     * Properties of entity PatternData.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Property arguments are ordinal, Java type, field name, primary-key flag and column name;
         * Id is the only key property and is stored in _id.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * The four int properties map to NOT NULL INTEGER columns, so they always hold a value.
         */
        public final static Property OffsetX = new Property(1, int.class, "offsetX", false, "offset_x");
        public final static Property OffsetY = new Property(2, int.class, "offsetY", false, "offset_y");
        public final static Property CurSize = new Property(3, int.class, "curSize", false, "cur_size");
        public final static Property CurSelected = new Property(4, int.class, "curSelected", false, "cur_Selected");
        /**
         * The ten byte[] properties from Pieces to Order map to nullable BLOB columns; a missing
         * array is stored as NULL.
         */
        public final static Property Pieces = new Property(5, byte[].class, "pieces", false, "PIECES");
        public final static Property Fills = new Property(6, byte[].class, "fills", false, "FILLS");
        public final static Property Errors = new Property(7, byte[].class, "errors", false, "ERRORS");
        public final static Property ErrorPieces = new Property(8, byte[].class, "errorPieces", false, "error_pieces");
        public final static Property Colors = new Property(9, byte[].class, "colors", false, "COLORS");
        public final static Property Protects = new Property(10, byte[].class, "protects", false, "PROTECTS");
        public final static Property ColorRemains = new Property(11, byte[].class, "colorRemains", false, "color_remains");
        public final static Property RowLines = new Property(12, byte[].class, "rowLines", false, "row_lines");
        public final static Property ColumnLines = new Property(13, byte[].class, "columnLines", false, "column_lines");
        /**
         * ORDER is an SQL keyword; createTable quotes the column name, and any hand-written SQL
         * that touches this column must quote it as well.
         */
        public final static Property Order = new Property(14, byte[].class, "order", false, "ORDER");
    }


    /**
     * Builds the DAO without an owning session.
     */
    public DataDao(DaoConfig config) {
        super(config);
    }
    
    public DataDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists set, calling this on a database that already has t_data does nothing
        // instead of raising an SQL error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"t_data\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"offset_x\" INTEGER NOT NULL ," + // 1: offsetX
                "\"offset_y\" INTEGER NOT NULL ," + // 2: offsetY
                "\"cur_size\" INTEGER NOT NULL ," + // 3: curSize
                "\"cur_Selected\" INTEGER NOT NULL ," + // 4: curSelected
                "\"PIECES\" BLOB," + // 5: pieces
                "\"FILLS\" BLOB," + // 6: fills
                "\"ERRORS\" BLOB," + // 7: errors
                "\"error_pieces\" BLOB," + // 8: errorPieces
                "\"COLORS\" BLOB," + // 9: colors
                "\"PROTECTS\" BLOB," + // 10: protects
                "\"color_remains\" BLOB," + // 11: colorRemains
                "\"row_lines\" BLOB," + // 12: rowLines
                "\"column_lines\" BLOB," + // 13: columnLines
                "\"ORDER\" BLOB);"); // 14: order
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // Without ifExists, dropping a table that does not exist raises an SQL error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"t_data\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, PatternData entity) {
        // Statements are reused, so clearing comes first: a null field binds nothing, and only the
        // cleared slot makes it NULL rather than the previous entity's value.
        stmt.clearBindings();
 
        // A null id leaves slot 1 NULL, so SQLite assigns a new _id through AUTOINCREMENT; a
        // non-null id is written as given.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // Slots are the ordinal plus one: offsetX has ordinal 1 and goes to slot 2, and order,
        // ordinal 14, goes to slot 15.
        stmt.bindLong(2, entity.getOffsetX());
        stmt.bindLong(3, entity.getOffsetY());
        stmt.bindLong(4, entity.getCurSize());
        stmt.bindLong(5, entity.getCurSelected());
 
        // Each blob is bound only when present, and a skipped slot stays NULL because of the clear
        // above.
        byte[] pieces = entity.getPieces();
        if (pieces != null) {
            stmt.bindBlob(6, pieces);
        }
 
        byte[] fills = entity.getFills();
        if (fills != null) {
            stmt.bindBlob(7, fills);
        }
 
        byte[] errors = entity.getErrors();
        if (errors != null) {
            stmt.bindBlob(8, errors);
        }
 
        byte[] errorPieces = entity.getErrorPieces();
        if (errorPieces != null) {
            stmt.bindBlob(9, errorPieces);
        }
 
        byte[] colors = entity.getColors();
        if (colors != null) {
            stmt.bindBlob(10, colors);
        }
 
        byte[] protects = entity.getProtects();
        if (protects != null) {
            stmt.bindBlob(11, protects);
        }
 
        byte[] colorRemains = entity.getColorRemains();
        if (colorRemains != null) {
            stmt.bindBlob(12, colorRemains);
        }
 
        byte[] rowLines = entity.getRowLines();
        if (rowLines != null) {
            stmt.bindBlob(13, rowLines);
        }
 
        byte[] columnLines = entity.getColumnLines();
        if (columnLines != null) {
            stmt.bindBlob(14, columnLines);
        }
 
        byte[] order = entity.getOrder();
        if (order != null) {
            stmt.bindBlob(15, order);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, PatternData entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getOffsetX());
        stmt.bindLong(3, entity.getOffsetY());
        stmt.bindLong(4, entity.getCurSize());
        stmt.bindLong(5, entity.getCurSelected());
 
        byte[] pieces = entity.getPieces();
        if (pieces != null) {
            stmt.bindBlob(6, pieces);
        }
 
        byte[] fills = entity.getFills();
        if (fills != null) {
            stmt.bindBlob(7, fills);
        }
 
        byte[] errors = entity.getErrors();
        if (errors != null) {
            stmt.bindBlob(8, errors);
        }
 
        byte[] errorPieces = entity.getErrorPieces();
        if (errorPieces != null) {
            stmt.bindBlob(9, errorPieces);
        }
 
        byte[] colors = entity.getColors();
        if (colors != null) {
            stmt.bindBlob(10, colors);
        }
 
        byte[] protects = entity.getProtects();
        if (protects != null) {
            stmt.bindBlob(11, protects);
        }
 
        byte[] colorRemains = entity.getColorRemains();
        if (colorRemains != null) {
            stmt.bindBlob(12, colorRemains);
        }
 
        byte[] rowLines = entity.getRowLines();
        if (rowLines != null) {
            stmt.bindBlob(13, rowLines);
        }
 
        byte[] columnLines = entity.getColumnLines();
        if (columnLines != null) {
            stmt.bindBlob(14, columnLines);
        }
 
        byte[] order = entity.getOrder();
        if (order != null) {
            stmt.bindBlob(15, order);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is the cursor column where this entity's columns begin, so the key is always at
        // offset plus 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public PatternData readEntity(Cursor cursor, int offset) {
        // The int columns are NOT NULL and are read directly. Id and the blobs go through isNull
        // first so that an SQL NULL becomes a null field.
        PatternData entity = new PatternData( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getInt(offset + 1), // offsetX
            cursor.getInt(offset + 2), // offsetY
            cursor.getInt(offset + 3), // curSize
            cursor.getInt(offset + 4), // curSelected
            cursor.isNull(offset + 5) ? null : cursor.getBlob(offset + 5), // pieces
            cursor.isNull(offset + 6) ? null : cursor.getBlob(offset + 6), // fills
            cursor.isNull(offset + 7) ? null : cursor.getBlob(offset + 7), // errors
            cursor.isNull(offset + 8) ? null : cursor.getBlob(offset + 8), // errorPieces
            cursor.isNull(offset + 9) ? null : cursor.getBlob(offset + 9), // colors
            cursor.isNull(offset + 10) ? null : cursor.getBlob(offset + 10), // protects
            cursor.isNull(offset + 11) ? null : cursor.getBlob(offset + 11), // colorRemains
            cursor.isNull(offset + 12) ? null : cursor.getBlob(offset + 12), // rowLines
            cursor.isNull(offset + 13) ? null : cursor.getBlob(offset + 13), // columnLines
            cursor.isNull(offset + 14) ? null : cursor.getBlob(offset + 14) // order
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, PatternData entity, int offset) {
        // Fills an existing instance in place from the same columns in the same order as the
        // constructor-based overload above, for when the base class refreshes an object it already
        // holds.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setOffsetX(cursor.getInt(offset + 1));
        entity.setOffsetY(cursor.getInt(offset + 2));
        entity.setCurSize(cursor.getInt(offset + 3));
        entity.setCurSelected(cursor.getInt(offset + 4));
        entity.setPieces(cursor.isNull(offset + 5) ? null : cursor.getBlob(offset + 5));
        entity.setFills(cursor.isNull(offset + 6) ? null : cursor.getBlob(offset + 6));
        entity.setErrors(cursor.isNull(offset + 7) ? null : cursor.getBlob(offset + 7));
        entity.setErrorPieces(cursor.isNull(offset + 8) ? null : cursor.getBlob(offset + 8));
        entity.setColors(cursor.isNull(offset + 9) ? null : cursor.getBlob(offset + 9));
        entity.setProtects(cursor.isNull(offset + 10) ? null : cursor.getBlob(offset + 10));
        entity.setColorRemains(cursor.isNull(offset + 11) ? null : cursor.getBlob(offset + 11));
        entity.setRowLines(cursor.isNull(offset + 12) ? null : cursor.getBlob(offset + 12));
        entity.setColumnLines(cursor.isNull(offset + 13) ? null : cursor.getBlob(offset + 13));
        entity.setOrder(cursor.isNull(offset + 14) ? null : cursor.getBlob(offset + 14));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(PatternData entity, long rowId) {
        // rowId is the SQLite row id of the insert, which equals _id because _id is INTEGER
        // PRIMARY KEY; inserting with a null id that SQLite numbers 7 leaves the entity with id 7.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(PatternData entity) {
        // Returns null both for a null entity and for one that has not been inserted yet.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override    
    public boolean hasKey(PatternData entity) {
        // Unlike getKey, this dereferences the entity, so it needs a non-null argument.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true tells the base class that PatternData objects can be changed in place
        // through their setters, as the three-argument readEntity does.
        return true;
    }
    
}
