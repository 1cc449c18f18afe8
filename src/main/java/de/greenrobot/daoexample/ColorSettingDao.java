/*
 * Maps ColorSetting entities to rows of the COLOR_SETTING table and back for greenDAO's
 * AbstractDao, which calls these overrides. createTable and dropTable set up the schema, and
 * Properties gives each field an ordinal and a column name. bindValues writes an entity into an
 * insert or update statement, readEntity and readKey read rows from a Cursor, and
 * updateKeyAfterInsert stores the generated id. Four orders must stay in step: the Property
 * ordinals, the CREATE TABLE column order, the bind indexes (ordinal + 1) and the cursor offsets
 * (offset + ordinal). Every column is nullable, and a null field round-trips as SQL NULL.
 */
package de.greenrobot.daoexample;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table COLOR_SETTING: every field of ColorSetting, one column each.
 */
public class ColorSettingDao extends AbstractDao<ColorSetting, Long> {

    /**
     * Must equal the quoted table name in createTable and dropTable, so renaming the table means
     * changing all three.
     */
    public static final String TABLENAME = "COLOR_SETTING";

    /**
     * Properties of entity ColorSetting.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Arguments are ordinal, Java type, property name, primary-key flag and column name. The
         * ordinal is both the cursor offset used in readEntity and one less than the bind index,
         * so Id (0) binds at 1 and ColorV (14) binds at 15. Only Id is flagged as the key.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property UserId = new Property(1, String.class, "UserId", false, "USER_ID");
        public final static Property ColorWorkingH = new Property(2, Integer.class, "ColorWorkingH", false, "COLOR_WORKING_H");
        public final static Property ColorWorkingS = new Property(3, Integer.class, "ColorWorkingS", false, "COLOR_WORKING_S");
        public final static Property ColorWorkingV = new Property(4, Integer.class, "ColorWorkingV", false, "COLOR_WORKING_V");
        public final static Property ColorOverconcentrationH = new Property(5, Integer.class, "ColorOverconcentrationH", false, "COLOR_OVERCONCENTRATION_H");
        public final static Property ColorOverconcentrationS = new Property(6, Integer.class, "ColorOverconcentrationS", false, "COLOR_OVERCONCENTRATION_S");
        public final static Property ColorOverconcentrationV = new Property(7, Integer.class, "ColorOverconcentrationV", false, "COLOR_OVERCONCENTRATION_V");
        public final static Property ColorSiestaH = new Property(8, Integer.class, "ColorSiestaH", false, "COLOR_SIESTA_H");
        public final static Property ColorSiestaS = new Property(9, Integer.class, "ColorSiestaS", false, "COLOR_SIESTA_S");
        public final static Property ColorSiestaV = new Property(10, Integer.class, "ColorSiestaV", false, "COLOR_SIESTA_V");
        public final static Property ColorLongSiestaH = new Property(11, Integer.class, "ColorLongSiestaH", false, "COLOR_LONG_SIESTA_H");
        public final static Property ColorLongSiestaS = new Property(12, Integer.class, "ColorLongSiestaS", false, "COLOR_LONG_SIESTA_S");
        public final static Property ColorLongSiestaV = new Property(13, Integer.class, "ColorLongSiestaV", false, "COLOR_LONG_SIESTA_V");
        public final static Property ColorV = new Property(14, Integer.class, "ColorV", false, "COLOR_V");
    }

    public ColorSettingDao(DaoConfig config) {
        super(config);
    }

    /**
     * The DaoSession passed here is handed on to AbstractDao; the one-argument form leaves it out.
     */
    public ColorSettingDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With false, creating a table that already exists makes execSQL throw.
        // DaoMaster.OpenHelper.onCreate passes false because it runs only on a new database.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // '_id' INTEGER PRIMARY KEY makes the column an alias of SQLite's rowid, so an insert with
        // a NULL id gets a fresh number. updateKeyAfterInsert then writes that number back to the
        // entity.
        db.execSQL("CREATE TABLE " + constraint + "'COLOR_SETTING' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'USER_ID' TEXT ," + // 1: UserId
                "'COLOR_WORKING_H' INTEGER ," + // 2: ColorWorkingH
                "'COLOR_WORKING_S' INTEGER ," + // 3: ColorWorkingS
                "'COLOR_WORKING_V' INTEGER ," + // 4: ColorWorkingV
                "'COLOR_OVERCONCENTRATION_H' INTEGER ," + // 5: ColorOverconcentrationH
                "'COLOR_OVERCONCENTRATION_S' INTEGER ," + // 6: ColorOverconcentrationS
                "'COLOR_OVERCONCENTRATION_V' INTEGER ," + // 7: ColorOverconcentrationV
                "'COLOR_SIESTA_H' INTEGER ," + // 8: ColorSiestaH
                "'COLOR_SIESTA_S' INTEGER ," + // 9: ColorSiestaS
                "'COLOR_SIESTA_V' INTEGER ," + // 10: ColorSiestaV
                "'COLOR_LONG_SIESTA_H' INTEGER ," + // 11: ColorLongSiestaH
                "'COLOR_LONG_SIESTA_S' INTEGER ," + // 12: ColorLongSiestaS
                "'COLOR_LONG_SIESTA_V' INTEGER ," + // 13: ColorLongSiestaV
                "'COLOR_V' INTEGER);"); // 14: ColorV
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // Without IF EXISTS, dropping a table that is missing throws, so upgrade code passes true.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'COLOR_SETTING'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, ColorSetting entity) {
        // Clears values bound for the previous entity. Without this, a null field would keep the
        // old value: a row with UserId "a" followed by one with null UserId would store "a" twice.
        stmt.clearBindings();

        // SQLite parameters are 1-based, hence ordinal 0 binds at index 1. A null id is left
        // unbound, so it goes in as NULL and SQLite assigns the rowid.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String userId = entity.getUserId();
        if (userId != null) {
            stmt.bindString(2, userId);
        }

        // Each Integer is unboxed and widened to long for bindLong, because SQLite stores INTEGER
        // columns as 64-bit values.
        Integer colorWorkingH = entity.getColorWorkingH();
        if (colorWorkingH != null) {
            stmt.bindLong(3, colorWorkingH);
        }

        Integer colorWorkingS = entity.getColorWorkingS();
        if (colorWorkingS != null) {
            stmt.bindLong(4, colorWorkingS);
        }

        Integer colorWorkingV = entity.getColorWorkingV();
        if (colorWorkingV != null) {
            stmt.bindLong(5, colorWorkingV);
        }

        Integer colorOverconcentrationH = entity.getColorOverconcentrationH();
        if (colorOverconcentrationH != null) {
            stmt.bindLong(6, colorOverconcentrationH);
        }

        Integer colorOverconcentrationS = entity.getColorOverconcentrationS();
        if (colorOverconcentrationS != null) {
            stmt.bindLong(7, colorOverconcentrationS);
        }

        Integer colorOverconcentrationV = entity.getColorOverconcentrationV();
        if (colorOverconcentrationV != null) {
            stmt.bindLong(8, colorOverconcentrationV);
        }

        Integer colorSiestaH = entity.getColorSiestaH();
        if (colorSiestaH != null) {
            stmt.bindLong(9, colorSiestaH);
        }

        Integer colorSiestaS = entity.getColorSiestaS();
        if (colorSiestaS != null) {
            stmt.bindLong(10, colorSiestaS);
        }

        Integer colorSiestaV = entity.getColorSiestaV();
        if (colorSiestaV != null) {
            stmt.bindLong(11, colorSiestaV);
        }

        Integer colorLongSiestaH = entity.getColorLongSiestaH();
        if (colorLongSiestaH != null) {
            stmt.bindLong(12, colorLongSiestaH);
        }

        Integer colorLongSiestaS = entity.getColorLongSiestaS();
        if (colorLongSiestaS != null) {
            stmt.bindLong(13, colorLongSiestaS);
        }

        Integer colorLongSiestaV = entity.getColorLongSiestaV();
        if (colorLongSiestaV != null) {
            stmt.bindLong(14, colorLongSiestaV);
        }

        // Index 15 is the last placeholder, ColorV's ordinal 14 plus one. A new column must extend
        // this run and the CREATE TABLE list alike.
        Integer colorV = entity.getColorV();
        if (colorV != null) {
            stmt.bindLong(15, colorV);
        }
    }

    @Override
    protected Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns begin in the cursor, which is not 0 when other
        // columns come first. A NULL _id yields a null key rather than 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    protected ColorSetting readEntity(Cursor cursor, int offset) {
        // Each column is tested with isNull before getInt. Otherwise a NULL column would turn into
        // whatever getInt returns for NULL, and an unset colour could not be told apart from 0.
        // The argument order must match the ColorSetting constructor's parameter order.
        ColorSetting entity = new ColorSetting( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // UserId
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // ColorWorkingH
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // ColorWorkingS
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // ColorWorkingV
            cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5), // ColorOverconcentrationH
            cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6), // ColorOverconcentrationS
            cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7), // ColorOverconcentrationV
            cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8), // ColorSiestaH
            cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9), // ColorSiestaS
            cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10), // ColorSiestaV
            cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11), // ColorLongSiestaH
            cursor.isNull(offset + 12) ? null : cursor.getInt(offset + 12), // ColorLongSiestaS
            cursor.isNull(offset + 13) ? null : cursor.getInt(offset + 13), // ColorLongSiestaV
            cursor.isNull(offset + 14) ? null : cursor.getInt(offset + 14) // ColorV
        );
        return entity;
    }

    @Override
    protected void readEntity(Cursor cursor, ColorSetting entity, int offset) {
        // Refills an existing instance. Every field is overwritten, so a NULL column clears a
        // value the object held before.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUserId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setColorWorkingH(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setColorWorkingS(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setColorWorkingV(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setColorOverconcentrationH(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
        entity.setColorOverconcentrationS(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
        entity.setColorOverconcentrationV(cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7));
        entity.setColorSiestaH(cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8));
        entity.setColorSiestaS(cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9));
        entity.setColorSiestaV(cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10));
        entity.setColorLongSiestaH(cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11));
        entity.setColorLongSiestaS(cursor.isNull(offset + 12) ? null : cursor.getInt(offset + 12));
        entity.setColorLongSiestaV(cursor.isNull(offset + 13) ? null : cursor.getInt(offset + 13));
        entity.setColorV(cursor.isNull(offset + 14) ? null : cursor.getInt(offset + 14));
    }

    @Override
    protected Long updateKeyAfterInsert(ColorSetting entity, long rowId) {
        // For an INTEGER PRIMARY KEY table the rowid returned by the insert is the _id value. It
        // is stored on the entity and also returned as its key.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    protected Long getKey(ColorSetting entity) {
        // A null entity gives a null key instead of throwing.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    protected boolean isEntityUpdateable() {
        // Returning true tells AbstractDao that entities of this DAO may be updated and refreshed
        // in place.
        return true;
    }

}
