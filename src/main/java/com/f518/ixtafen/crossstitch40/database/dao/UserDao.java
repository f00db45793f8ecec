/*
 * Stores User objects in table t_user through greenDAO's AbstractDao, which calls these overrides
 * when it writes, loads, refreshes or keys an entity. The 24 columns are declared in Properties,
 * created in createTable, bound in the two bindValues methods and read in the two readEntity
 * methods, all in one order: column k sits at cursor offset+k and bind index k+1. The primary key
 * _id is a nullable Long that SQLite fills on insert when null, and updateKeyAfterInsert copies it
 * back into the entity. Apart from id, only the five text fields uuid, photoUri, photoPath,
 * displayName and inviteLink may be null.
 */
package com.f518.ixtafen.crossstitch40.database.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.f518.ixtafen.crossstitch40.data.entity.User;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "t_user".
*/
public class UserDao extends AbstractDao<User, Long> {

    /**
     * Matches the literal "t_user" in createTable and dropTable; all three must stay identical.
     */
    public static final String TABLENAME = "t_user";

    /**
     * Properties of entity User.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Id is the only property flagged as primary key; the remaining 23 are plain columns.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * Single-word fields use the upper-cased name as column, while camel-case fields map to
         * snake_case columns such as coins_change; conditions and raw SQL must use these column
         * strings, not field names.
         */
        public final static Property State = new Property(1, int.class, "state", false, "STATE");
        public final static Property Coins = new Property(2, int.class, "coins", false, "COINS");
        public final static Property Shields = new Property(3, int.class, "shields", false, "SHIELDS");
        public final static Property Buckets = new Property(4, int.class, "buckets", false, "BUCKETS");
        public final static Property Imports = new Property(5, int.class, "imports", false, "IMPORTS");
        public final static Property Clears = new Property(6, int.class, "clears", false, "CLEARS");
        public final static Property Tips = new Property(7, int.class, "tips", false, "TIPS");
        public final static Property Bombs = new Property(8, int.class, "bombs", false, "BOMBS");
        /**
         * The seven change columns at ordinals 9 to 15 follow the seven counts at ordinals 2 to 8
         * in the same order, and all fourteen are NOT NULL ints.
         */
        public final static Property CoinsChange = new Property(9, int.class, "coinsChange", false, "coins_change");
        public final static Property ShieldsChange = new Property(10, int.class, "shieldsChange", false, "shields_change");
        public final static Property BucketsChange = new Property(11, int.class, "bucketsChange", false, "buckets_change");
        public final static Property ImportsChange = new Property(12, int.class, "importsChange", false, "imports_change");
        public final static Property ClearsChange = new Property(13, int.class, "clearsChange", false, "clears_change");
        public final static Property TipsChange = new Property(14, int.class, "tipsChange", false, "tips_change");
        public final static Property BombsChange = new Property(15, int.class, "bombsChange", false, "bombs_change");
        /**
         * Uuid at ordinal 16 is read at offset+16 and bound at index 17; inserting a property in
         * the middle shifts every later ordinal, offset and index in the schema and in all four
         * bind and read methods.
         */
        public final static Property Uuid = new Property(16, String.class, "uuid", false, "UUID");
        public final static Property PhotoUri = new Property(17, String.class, "photoUri", false, "photo_uri");
        public final static Property PhotoPath = new Property(18, String.class, "photoPath", false, "photo_path");
        public final static Property DisplayName = new Property(19, String.class, "displayName", false, "display_name");
        /**
         * The two sync times are long while CreateDate is int; the read methods use getLong and
         * getInt to match, and reading a long column with getInt would truncate large values.
         */
        public final static Property LastSyncTime = new Property(20, long.class, "lastSyncTime", false, "last_sync_time");
        public final static Property LastWorksSyncTime = new Property(21, long.class, "lastWorksSyncTime", false, "last_works_sync_time");
        public final static Property InviteLink = new Property(22, String.class, "inviteLink", false, "invite_link");
        public final static Property CreateDate = new Property(23, int.class, "createDate", false, "create_date");
    }


    public UserDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Both constructors only pass their arguments to AbstractDao; this one also links the DAO to a
     * DaoSession.
     */
    public UserDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // ifNotExists true turns creation into a no-op for an existing table; false makes execSQL
        // fail in that case.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Every column except _id and the five text columns uuid, photo_uri, photo_path,
        // display_name and invite_link is NOT NULL, so an insert that left one of them unbound
        // would be rejected; the bind methods bind all of them.
        db.execSQL("CREATE TABLE " + constraint + "\"t_user\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"STATE\" INTEGER NOT NULL ," + // 1: state
                "\"COINS\" INTEGER NOT NULL ," + // 2: coins
                "\"SHIELDS\" INTEGER NOT NULL ," + // 3: shields
                "\"BUCKETS\" INTEGER NOT NULL ," + // 4: buckets
                "\"IMPORTS\" INTEGER NOT NULL ," + // 5: imports
                "\"CLEARS\" INTEGER NOT NULL ," + // 6: clears
                "\"TIPS\" INTEGER NOT NULL ," + // 7: tips
                "\"BOMBS\" INTEGER NOT NULL ," + // 8: bombs
                "\"coins_change\" INTEGER NOT NULL ," + // 9: coinsChange
                "\"shields_change\" INTEGER NOT NULL ," + // 10: shieldsChange
                "\"buckets_change\" INTEGER NOT NULL ," + // 11: bucketsChange
                "\"imports_change\" INTEGER NOT NULL ," + // 12: importsChange
                "\"clears_change\" INTEGER NOT NULL ," + // 13: clearsChange
                "\"tips_change\" INTEGER NOT NULL ," + // 14: tipsChange
                "\"bombs_change\" INTEGER NOT NULL ," + // 15: bombsChange
                "\"UUID\" TEXT," + // 16: uuid
                "\"photo_uri\" TEXT," + // 17: photoUri
                "\"photo_path\" TEXT," + // 18: photoPath
                "\"display_name\" TEXT," + // 19: displayName
                "\"last_sync_time\" INTEGER NOT NULL ," + // 20: lastSyncTime
                "\"last_works_sync_time\" INTEGER NOT NULL ," + // 21: lastWorksSyncTime
                "\"invite_link\" TEXT," + // 22: inviteLink
                "\"create_date\" INTEGER NOT NULL );"); // 23: createDate
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // Removes the table with all its rows; with ifExists false a missing table makes execSQL
        // fail.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"t_user\"";
        db.execSQL(sql);
    }

    /**
     * Binds all 24 fields in ordinal order; parameters run from 1 to 24 because SQLite counts them
     * from 1.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, User entity) {
        // Resets all parameters to NULL so that a reused statement does not keep a text value from
        // the previous User when the current field is null.
        stmt.clearBindings();
 
        // A null id leaves parameter 1 NULL, so SQLite assigns the next key on insert.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // State through bombsChange come from primitive int getters and are always bound.
        stmt.bindLong(2, entity.getState());
        stmt.bindLong(3, entity.getCoins());
        stmt.bindLong(4, entity.getShields());
        stmt.bindLong(5, entity.getBuckets());
        stmt.bindLong(6, entity.getImports());
        stmt.bindLong(7, entity.getClears());
        stmt.bindLong(8, entity.getTips());
        stmt.bindLong(9, entity.getBombs());
        stmt.bindLong(10, entity.getCoinsChange());
        stmt.bindLong(11, entity.getShieldsChange());
        stmt.bindLong(12, entity.getBucketsChange());
        stmt.bindLong(13, entity.getImportsChange());
        stmt.bindLong(14, entity.getClearsChange());
        stmt.bindLong(15, entity.getTipsChange());
        stmt.bindLong(16, entity.getBombsChange());
 
        // The five nullable text fields are bound only when set; when null their slot stays NULL
        // from clearBindings.
        String uuid = entity.getUuid();
        if (uuid != null) {
            stmt.bindString(17, uuid);
        }
 
        String photoUri = entity.getPhotoUri();
        if (photoUri != null) {
            stmt.bindString(18, photoUri);
        }
 
        String photoPath = entity.getPhotoPath();
        if (photoPath != null) {
            stmt.bindString(19, photoPath);
        }
 
        String displayName = entity.getDisplayName();
        if (displayName != null) {
            stmt.bindString(20, displayName);
        }
        // Both sync times are bound as longs at indices 21 and 22, matching ordinals 20 and 21.
        stmt.bindLong(21, entity.getLastSyncTime());
        stmt.bindLong(22, entity.getLastWorksSyncTime());
 
        String inviteLink = entity.getInviteLink();
        if (inviteLink != null) {
            stmt.bindString(23, inviteLink);
        }
        // createDate is last, at index 24 for ordinal 23.
        stmt.bindLong(24, entity.getCreateDate());
    }

    /**
     * Mirror of the DatabaseStatement overload for Android's SQLiteStatement; any change to
     * indices or null checks must be made in both.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, User entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getState());
        stmt.bindLong(3, entity.getCoins());
        stmt.bindLong(4, entity.getShields());
        stmt.bindLong(5, entity.getBuckets());
        stmt.bindLong(6, entity.getImports());
        stmt.bindLong(7, entity.getClears());
        stmt.bindLong(8, entity.getTips());
        stmt.bindLong(9, entity.getBombs());
        stmt.bindLong(10, entity.getCoinsChange());
        stmt.bindLong(11, entity.getShieldsChange());
        stmt.bindLong(12, entity.getBucketsChange());
        stmt.bindLong(13, entity.getImportsChange());
        stmt.bindLong(14, entity.getClearsChange());
        stmt.bindLong(15, entity.getTipsChange());
        stmt.bindLong(16, entity.getBombsChange());
 
        String uuid = entity.getUuid();
        if (uuid != null) {
            stmt.bindString(17, uuid);
        }
 
        String photoUri = entity.getPhotoUri();
        if (photoUri != null) {
            stmt.bindString(18, photoUri);
        }
 
        String photoPath = entity.getPhotoPath();
        if (photoPath != null) {
            stmt.bindString(19, photoPath);
        }
 
        String displayName = entity.getDisplayName();
        if (displayName != null) {
            stmt.bindString(20, displayName);
        }
        stmt.bindLong(21, entity.getLastSyncTime());
        stmt.bindLong(22, entity.getLastWorksSyncTime());
 
        String inviteLink = entity.getInviteLink();
        if (inviteLink != null) {
            stmt.bindString(23, inviteLink);
        }
        stmt.bindLong(24, entity.getCreateDate());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads _id at the start of this entity's block of columns; offset is nonzero when the
        // query places other columns before it, and a NULL _id gives a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public User readEntity(Cursor cursor, int offset) {
        // Builds a new User through its all-fields constructor in ordinal order; only _id and the
        // five text columns go through isNull, the rest are NOT NULL and read directly.
        User entity = new User(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getInt(offset + 1), // state
            cursor.getInt(offset + 2), // coins
            cursor.getInt(offset + 3), // shields
            cursor.getInt(offset + 4), // buckets
            cursor.getInt(offset + 5), // imports
            cursor.getInt(offset + 6), // clears
            cursor.getInt(offset + 7), // tips
            cursor.getInt(offset + 8), // bombs
            cursor.getInt(offset + 9), // coinsChange
            cursor.getInt(offset + 10), // shieldsChange
            cursor.getInt(offset + 11), // bucketsChange
            cursor.getInt(offset + 12), // importsChange
            cursor.getInt(offset + 13), // clearsChange
            cursor.getInt(offset + 14), // tipsChange
            cursor.getInt(offset + 15), // bombsChange
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // uuid
            cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17), // photoUri
            cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18), // photoPath
            cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19), // displayName
            cursor.getLong(offset + 20), // lastSyncTime
            cursor.getLong(offset + 21), // lastWorksSyncTime
            cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22), // inviteLink
            cursor.getInt(offset + 23) // createDate
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, User entity, int offset) {
        // Rewrites every field of an existing User from the same layout, letting the base class
        // refresh an object the caller already holds.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setState(cursor.getInt(offset + 1));
        entity.setCoins(cursor.getInt(offset + 2));
        entity.setShields(cursor.getInt(offset + 3));
        entity.setBuckets(cursor.getInt(offset + 4));
        entity.setImports(cursor.getInt(offset + 5));
        entity.setClears(cursor.getInt(offset + 6));
        entity.setTips(cursor.getInt(offset + 7));
        entity.setBombs(cursor.getInt(offset + 8));
        entity.setCoinsChange(cursor.getInt(offset + 9));
        entity.setShieldsChange(cursor.getInt(offset + 10));
        entity.setBucketsChange(cursor.getInt(offset + 11));
        entity.setImportsChange(cursor.getInt(offset + 12));
        entity.setClearsChange(cursor.getInt(offset + 13));
        entity.setTipsChange(cursor.getInt(offset + 14));
        entity.setBombsChange(cursor.getInt(offset + 15));
        entity.setUuid(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setPhotoUri(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
        entity.setPhotoPath(cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18));
        entity.setDisplayName(cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19));
        entity.setLastSyncTime(cursor.getLong(offset + 20));
        entity.setLastWorksSyncTime(cursor.getLong(offset + 21));
        entity.setInviteLink(cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22));
        entity.setCreateDate(cursor.getInt(offset + 23));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(User entity, long rowId) {
        // Copies the row id returned by the insert into the entity; e.g. the third row inserted
        // into an empty t_user gets rowId 3, and later saves of that User address row 3.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(User entity) {
        // Null-safe: a null entity gives a null key.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(User entity) {
        // Needs a non-null entity, unlike getKey; false means the User has no id, as before its
        // first insert.
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        // true marks User as having setters, which the in-place readEntity depends on.
        return true;
    }
    
}
