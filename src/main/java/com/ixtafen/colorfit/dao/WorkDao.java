/*
 * Maps Work entities to rows of the WORK table for greenDAO's AbstractDao. createTable and
 * dropTable manage the schema, bindValues writes an entity into a statement, and the readEntity
 * and readKey methods rebuild entities or keys from a cursor. Column order 0 to 11 is shared by
 * Properties, the CREATE statement, bindValues (shifted to 1-based parameters) and the cursor
 * reads, so adding or reordering a field means changing all four together. Booleans are stored as
 * 0 or 1 integers and dates as epoch milliseconds.
 */
package com.ixtafen.colorfit.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;

import java.util.Date;

import de.greenrobot.dao.internal.DaoConfig;
import data.DaoSession;
import data.Work;

/**
 * DAO for table "WORK".
*/
public class WorkDao extends AbstractDao<Work, Long> {

    /**
     * Must match the quoted table name used in createTable and dropTable.
     */
    public static final String TABLENAME = "WORK";

    /**
     * Properties of entity Work.<br/>
     * Can be used for QueryBuilder and for referencing column names.
*/
    public static class Properties {
        /**
         * Each Property's first argument is its column ordinal, which the cursor readers add to
         * their base offset; only Id is marked as the primary key, mapped to the _id column.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property PatternPath = new Property(1, String.class, "patternPath", false, "PATTERN_PATH");
        public final static Property PaintPath = new Property(2, String.class, "paintPath", false, "PAINT_PATH");
        public final static Property SnapshotPath = new Property(3, String.class, "snapshotPath", false, "SNAPSHOT_PATH");
        public final static Property ThumbPath = new Property(4, String.class, "thumbPath", false, "THUMB_PATH");
        public final static Property HasModified = new Property(5, boolean.class, "hasModified", false, "HAS_MODIFIED");
        public final static Property ShowInGallery = new Property(6, boolean.class, "showInGallery", false, "SHOW_IN_GALLERY");
        public final static Property IsGallery = new Property(7, boolean.class, "isGallery", false, "IS_GALLERY");
        public final static Property Show = new Property(8, boolean.class, "show", false, "SHOW");
        public final static Property Lock = new Property(9, boolean.class, "lock", false, "LOCK");
        public final static Property CreatedAt = new Property(10, java.util.Date.class, "createdAt", false, "CREATED_AT");
        public final static Property UpdatedAt = new Property(11, java.util.Date.class, "updatedAt", false, "UPDATED_AT");
    }


    public WorkDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so running it on
        // an existing schema does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Only _id, PAINT_PATH and THUMB_PATH accept NULL, and a NULL _id on insert lets SQLite's
        // AUTOINCREMENT assign the next row id.
        db.execSQL("CREATE TABLE " + constraint + "\"WORK\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"PATTERN_PATH\" TEXT NOT NULL ," + // 1: patternPath
                "\"PAINT_PATH\" TEXT," + // 2: paintPath
                "\"SNAPSHOT_PATH\" TEXT NOT NULL ," + // 3: snapshotPath
                "\"THUMB_PATH\" TEXT," + // 4: thumbPath
                "\"HAS_MODIFIED\" INTEGER NOT NULL ," + // 5: hasModified
                "\"SHOW_IN_GALLERY\" INTEGER NOT NULL ," + // 6: showInGallery
                "\"IS_GALLERY\" INTEGER NOT NULL ," + // 7: isGallery
                "\"SHOW\" INTEGER NOT NULL ," + // 8: show
                "\"LOCK\" INTEGER NOT NULL ," + // 9: lock
                "\"CREATED_AT\" INTEGER NOT NULL ," + // 10: createdAt
                "\"UPDATED_AT\" INTEGER NOT NULL );"); // 11: updatedAt
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"WORK\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, Work entity) {
        // Clearing first matters because the statement is reused: a null paintPath or thumbPath
        // leaves its parameter unbound, and without the clear it would keep the previous entity's
        // value instead of becoming NULL.
        stmt.clearBindings();
 
        // Column ordinal n binds to parameter n+1, and a null id is left unbound so the row gets a
        // generated key.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // patternPath and snapshotPath are bound without a null check, matching their NOT NULL
        // columns.
        stmt.bindString(2, entity.getPatternPath());
 
        String paintPath = entity.getPaintPath();
        if (paintPath != null) {
            stmt.bindString(3, paintPath);
        }
        stmt.bindString(4, entity.getSnapshotPath());
 
        String thumbPath = entity.getThumbPath();
        if (thumbPath != null) {
            stmt.bindString(5, thumbPath);
        }
        // True binds 1 and false binds 0, which readEntity turns back into booleans with a nonzero
        // test.
        stmt.bindLong(6, entity.getHasModified() ? 1L: 0L);
        stmt.bindLong(7, entity.getShowInGallery() ? 1L: 0L);
        stmt.bindLong(8, entity.getIsGallery() ? 1L: 0L);
        stmt.bindLong(9, entity.getShow() ? 1L: 0L);
        stmt.bindLong(10, entity.getLock() ? 1L: 0L);
        // Both dates must be non-null, since getTime is called on them directly and a null date
        // throws NullPointerException here.
        stmt.bindLong(11, entity.getCreatedAt().getTime());
        stmt.bindLong(12, entity.getUpdatedAt().getTime());
    }

    @Override
    public Long getKey(Work entity) {
        // A null entity yields a null key rather than an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
    
    @Override
    public Work readEntity(Cursor cursor, int offset) {
        // offset is where this entity's first column sits in the cursor, so the same code works
        // when Work columns follow other columns in a query; for offset 3, id is read from column
        // 3 and updatedAt from column 14.
        Work entity = new Work( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getString(offset + 1), // patternPath
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // paintPath
            cursor.getString(offset + 3), // snapshotPath
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // thumbPath
            cursor.getShort(offset + 5) != 0, // hasModified
            cursor.getShort(offset + 6) != 0, // showInGallery
            cursor.getShort(offset + 7) != 0, // isGallery
            cursor.getShort(offset + 8) != 0, // show
            cursor.getShort(offset + 9) != 0, // lock
            new java.util.Date(cursor.getLong(offset + 10)), // createdAt
            new java.util.Date(cursor.getLong(offset + 11)) // updatedAt
        );
        return entity;
    }
    
    @Override
    public void readEntity(Cursor cursor, Work entity, int offset) {
        // Refills an existing instance with the same mapping as the constructor-based readEntity,
        // so the two must stay in step.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setPatternPath(cursor.getString(offset + 1));
        entity.setPaintPath(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setSnapshotPath(cursor.getString(offset + 3));
        entity.setThumbPath(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setHasModified(cursor.getShort(offset + 5) != 0);
        entity.setShowInGallery(cursor.getShort(offset + 6) != 0);
        entity.setIsGallery(cursor.getShort(offset + 7) != 0);
        entity.setShow(cursor.getShort(offset + 8) != 0);
        entity.setLock(cursor.getShort(offset + 9) != 0);
        entity.setCreatedAt(new java.util.Date(cursor.getLong(offset + 10)));
        entity.setUpdatedAt(new java.util.Date(cursor.getLong(offset + 11)));
    }

    @Override
    protected Long updateKeyAfterInsert(Work entity, long rowId) {
        // Copies the row id SQLite assigned back into the entity: inserting one with a null id
        // that becomes row 7 leaves getId returning 7.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the key column, so a key is found without decoding the other eleven fields.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }
    
}
