/*
 * Maps ImageItem objects to rows of the IMAGE_ITEM table for the greenDAO base class. Properties
 * gives each field's column index and name, and createTable builds the matching schema. bindValues
 * writes an entity into an insert or update statement, and readEntity reads it back from a cursor,
 * both in the same column order 0 to 7. The key is the row id, which is copied into the entity
 * after an insert.
 */
package dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import data.DaoSession;
import model.ImageItem;

/**
 * DAO for table "IMAGE_ITEM".
 */
public class ImageItemDao extends AbstractDao<ImageItem, Long> {

    public static final String TABLENAME = "IMAGE_ITEM";

    public static class Properties {
        /**
         * Each ordinal here equals its statement bind position minus one and its cursor offset in
         * readEntity. Reordering one without the others mixes up columns.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Path = new Property(1, String.class, "path", false, "PATH");
        public final static Property ThumbPath = new Property(2, String.class, "thumbPath", false, "THUMB_PATH");
        public final static Property OriginalPath = new Property(3, String.class, "originalPath", false, "ORIGINAL_PATH");
        public final static Property BuiltIn = new Property(4, boolean.class, "builtIn", false, "BUILT_IN");
        public final static Property Downloaded = new Property(5, boolean.class, "downloaded", false, "DOWNLOADED");
        public final static Property CreatedAt = new Property(6, java.util.Date.class, "createdAt", false, "CREATED_AT");
        public final static Property UpdatedAt = new Property(7, java.util.Date.class, "updatedAt", false, "UPDATED_AT");
    }

    public ImageItemDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Booleans and dates are stored in INTEGER columns, with dates as epoch milliseconds.
        db.execSQL("CREATE TABLE " + constraint + "\"IMAGE_ITEM\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"PATH\" TEXT NOT NULL ," + // 1: path
                "\"THUMB_PATH\" TEXT," + // 2: thumbPath
                "\"ORIGINAL_PATH\" TEXT," + // 3: originalPath
                "\"BUILT_IN\" INTEGER NOT NULL ," + // 4: builtIn
                "\"DOWNLOADED\" INTEGER NOT NULL ," + // 5: downloaded
                "\"CREATED_AT\" INTEGER NOT NULL ," + // 6: createdAt
                "\"UPDATED_AT\" INTEGER NOT NULL );"); // 7: updatedAt
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, ImageItem entity) {
        // Clearing first means a null id, thumbPath or originalPath is bound as SQL NULL instead
        // of keeping a value from the statement's previous use. A null id lets AUTOINCREMENT
        // choose the key.
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // path, createdAt and updatedAt fill NOT NULL columns and are bound without a null check,
        // so the entity must have all three set.
        stmt.bindString(2, entity.getPath());
        String thumbPath = entity.getThumbPath();
        if (thumbPath != null) {
            stmt.bindString(3, thumbPath);
        }
        String originalPath = entity.getOriginalPath();
        if (originalPath != null) {
            stmt.bindString(4, originalPath);
        }
        stmt.bindLong(5, entity.getBuiltIn() ? 1L : 0L);
        stmt.bindLong(6, entity.getDownloaded() ? 1L : 0L);
        stmt.bindLong(7, entity.getCreatedAt().getTime());
        stmt.bindLong(8, entity.getUpdatedAt().getTime());
    }

    @Override
    public Long getKey(ImageItem entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }

    @Override
    public ImageItem readEntity(Cursor cursor, int offset) {
        ImageItem entity = new ImageItem();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, ImageItem entity, int offset) {
        // offset is the cursor column of the id; the other columns follow it in Properties order.
        entity.setId(cursor.isNull(offset) ? null : cursor.getLong(offset));
        entity.setPath(cursor.getString(offset + 1));
        entity.setThumbPath(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setOriginalPath(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        // Any nonzero value reads as true, the reverse of binding 1 or 0.
        entity.setBuiltIn(cursor.getShort(offset + 4) != 0);
        entity.setDownloaded(cursor.getShort(offset + 5) != 0);
        entity.setCreatedAt(new java.util.Date(cursor.getLong(offset + 6)));
        entity.setUpdatedAt(new java.util.Date(cursor.getLong(offset + 7)));
    }

    @Override
    protected Long updateKeyAfterInsert(ImageItem entity, long rowId) {
        // Stores the new row id in the entity, so the entity can later be updated or deleted by
        // key.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }
}
