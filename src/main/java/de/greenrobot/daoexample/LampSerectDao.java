/*
 * Maps LampSerect entities to the LAMP_SERECT table for greenDAO's AbstractDao. The entity has
 * three nullable fields: the id key, a name and a Boolean flag. createTable defines the columns in
 * Property-ordinal order. bindValues writes fields at index ordinal + 1, and readEntity reads them
 * at offset + ordinal. The flag is stored as an INTEGER, 1 or 0, and read back as nonzero meaning
 * true.
 */
package de.greenrobot.daoexample;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table LAMP_SERECT: every field of LampSerect, one column each.
 */
public class LampSerectDao extends AbstractDao<LampSerect, Long> {

    /**
     * Must match the quoted name used in createTable and dropTable.
     */
    public static final String TABLENAME = "LAMP_SERECT";

    /**
     * Properties of entity LampSerect.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property LampName = new Property(1, String.class, "LampName", false, "LAMP_NAME");
        /**
         * Boolean has no SQLite type of its own, so the column is declared INTEGER in createTable.
         */
        public final static Property Swich = new Property(2, Boolean.class, "Swich", false, "SWICH");
    }

    public LampSerectDao(DaoConfig config) {
        super(config);
    }

    public LampSerectDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // '_id' INTEGER PRIMARY KEY aliases the rowid, so inserting a null id makes SQLite
        // generate one.
        db.execSQL("CREATE TABLE " + constraint + "'LAMP_SERECT' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'LAMP_NAME' TEXT ," + // 1: LampName
                "'SWICH' INTEGER);"); // 2: Swich
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'LAMP_SERECT'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, LampSerect entity) {
        // Clears the previous entity's values so that null fields go in as NULL.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String lampName = entity.getLampName();
        if (lampName != null) {
            stmt.bindString(2, lampName);
        }

        Boolean swich = entity.getSwich();
        if (swich != null) {
            // true is stored as 1 and false as 0; a null Boolean leaves the slot unbound, that is
            // NULL.
            stmt.bindLong(3, swich ? 1L : 0L);
        }
    }

    @Override
    protected Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    protected LampSerect readEntity(Cursor cursor, int offset) {
        // Any nonzero stored value reads as true, so 1, or 2 written by other code, both give
        // true. NULL gives null, not false.
        LampSerect entity = new LampSerect( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // LampName
            cursor.isNull(offset + 2) ? null : cursor.getShort(offset + 2) != 0 // Swich
        );
        return entity;
    }

    @Override
    protected void readEntity(Cursor cursor, LampSerect entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setLampName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        // Overwrites every field of the given instance, including setting Swich back to null for a
        // NULL column.
        entity.setSwich(cursor.isNull(offset + 2) ? null : cursor.getShort(offset + 2) != 0);
    }

    @Override
    protected Long updateKeyAfterInsert(LampSerect entity, long rowId) {
        // The insert's rowid is the _id value; it is written back so the entity carries its key.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    protected Long getKey(LampSerect entity) {
        // A null entity gives a null key.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }

}
