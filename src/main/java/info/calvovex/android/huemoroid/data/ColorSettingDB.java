/*
 * Stores one row of lamp colours per id in a greenDAO-backed SQLite table, holding an HSV triple
 * for each of four phases: working, overconcentration, siesta and long siesta. The constructor
 * opens the database and gets the DAO that every later method uses. Each update loads the whole
 * row by id, changes three fields and writes the row back, so the row must already exist.
 * createFirstRecoad seeds row 1 from colour resources when the table is empty, using the integer
 * ranges that HSV.floatToint produces.
 */
package info.calvovex.android.huemoroid.data;

import android.content.Context;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;

import de.greenrobot.daoexample.ColorSetting;
import de.greenrobot.daoexample.ColorSettingDao;
import de.greenrobot.daoexample.DaoMaster;
import de.greenrobot.daoexample.DaoSession;

import info.calvovex.android.huemoroid.R;

import java.util.List;

public class ColorSettingDB {
    private static final String DB_NAME = "ColorSettingdb";
    private SQLiteDatabase db;
    private ColorSettingDao colorSettingDao;
    private DaoMaster daoMaster;
    private DaoSession daoSession;

    public ColorSettingDB(Context context){
        DBOpenHelper helper = new DBOpenHelper(context, DB_NAME, null);
        db = helper.getDatabase();
        // The DaoMaster wraps the open database, and the session hands out the DAO through which
        // all reads and writes below go.
        daoMaster = new DaoMaster(db);
        daoSession = daoMaster.newSession();
        colorSettingDao = daoSession.getColorSettingDao();
    }

    //save record
    public void createNewRecord(Long id, String UserId){
        // Creates the row with only its id and user id set; the colour fields are filled
        // afterwards by the update methods, as createFirstRecoad does.
        ColorSetting mData = new ColorSetting(id);
        mData.setUserId(UserId);
        colorSettingDao.insert(mData);
    }

    public void updateuserid(Long id, String UserId){
        ColorSetting mData = getColorSetting(id);
        mData.setUserId(UserId);
        colorSettingDao.update(mData);
    }

    public String getuserid(Long id) {
        ColorSetting mData = getColorSetting(id);
        return mData.getUserId();
    }

    public void updateColorWorking(Long id, int[] working){
        // Expects at least three elements ordered hue, saturation, brightness, as HSV.floatToint
        // returns them; any extra elements are ignored.
        updateColorWorking(id, working[0], working[1], working[2]);
    }

    public void updateColorWorking(Long id, int h, int s, int v){
        // The full row is loaded first so that fields other than these three keep their stored
        // values when update writes the whole entity back.
        ColorSetting mData = getColorSetting(id);
        mData.setColorWorkingH(h);
        mData.setColorWorkingS(s);
        mData.setColorWorkingV(v);
        colorSettingDao.update(mData);
    }

    public int[] getColorWorking(Long id){
        ColorSetting mData = getColorSetting(id);
        // The triple is packed in the same hue, saturation, brightness order that the int[] update
        // overloads expect, so a read result can be passed straight back.
        int[] working = new int[3];
        working[0] = mData.getColorWorkingH();
        working[1] = mData.getColorWorkingS();
        working[2] = mData.getColorWorkingV();
        return working;
    }

    public void updateColorOverconcentration(Long id, int[] overconcentration){
        updateColorOverconcentration(id, overconcentration[0], overconcentration[1], overconcentration[2]);
    }

    public void updateColorOverconcentration(Long id, int h, int s, int v) {
        ColorSetting mData = getColorSetting(id);
        mData.setColorOverconcentrationH(h);
        mData.setColorOverconcentrationS(s);
        mData.setColorOverconcentrationV(v);
        colorSettingDao.update(mData);
    }

    public int[] getColorOverconcentration(Long id){
        ColorSetting mData = getColorSetting(id);
        return new int[]{
                mData.getColorOverconcentrationH(),
                mData.getColorOverconcentrationS(),
                mData.getColorOverconcentrationV()
        };
    }

    public void updateColorSiesta(Long id, int[] siesta){
        updateColorSiesta(id, siesta[0], siesta[1], siesta[2]);
    }

    public void updateColorSiesta(Long id, int h, int s, int v) {
        ColorSetting mData = getColorSetting(id);
        mData.setColorSiestaH(h);
        mData.setColorSiestaS(s);
        mData.setColorSiestaV(v);
        colorSettingDao.update(mData);
    }

    public int[] getColorSiesta(Long id){
        ColorSetting mData = getColorSetting(id);
        return new int[]{
                mData.getColorSiestaH(),
                mData.getColorSiestaS(),
                mData.getColorSiestaV()
        };
    }

    public void updateColorLongSiesta(Long id, int[] siesta){
        updateColorLongSiesta(id, siesta[0], siesta[1], siesta[2]);
    }

    public void updateColorLongSiesta(Long id, int h, int s, int v) {
        ColorSetting mData = getColorSetting(id);
        mData.setColorLongSiestaH(h);
        mData.setColorLongSiestaS(s);
        mData.setColorLongSiestaV(v);
        colorSettingDao.update(mData);
    }

    public int[] getColorLongSiesta(Long id){
        ColorSetting mData = getColorSetting(id);
        return new int[]{
                mData.getColorLongSiestaH(),
                mData.getColorLongSiestaS(),
                mData.getColorLongSiestaV()
        };
    }

    //delete record
    public void delete(Long id) {
        // Removes the row whose key equals id; later reads or updates of that id then fail in
        // getColorSetting.
        colorSettingDao.deleteByKey(id);
    }
    public void deleteAll() {
        colorSettingDao.deleteAll();
    }

    private ColorSetting getColorSetting(Long id) {
        // Queries by id and takes the first match, so every getter and updater shares this lookup.
        List<ColorSetting> rows = colorSettingDao.queryBuilder()
                .where(ColorSettingDao.Properties.Id.eq(id))
                .list();

        // Callers must pass a stored id: with no match the list is empty and get(0) throws
        // IndexOutOfBoundsException.
        return rows.get(0);
    }

    public void createFirstRecoad(String UserId, Resources res){
        // Seeds only an empty table, so calling this on every start leaves existing colours
        // untouched.
        if(colorSettingDao.count() == 0){
            float[] working = new float[3];
            float[] overconcentration = new float[3];
            float[] siesta = new float[3];
            float[] longsiesta = new float[3];
            // Fixed id 1 is the only row this method creates.
            final long id = 1L;
            // Color.colorToHSV fills hue in degrees 0..360 and saturation and value in 0..1;
            // floatToint then rescales them, e.g. hue 180, saturation 0.5 and value 1 become
            // 32767, 127 and 254.
            Color.colorToHSV(res.getColor(R.color.default_lamp_color_working), working);
            Color.colorToHSV(res.getColor(R.color.default_lamp_color_overconcentration), overconcentration);
            Color.colorToHSV(res.getColor(R.color.default_lamp_color_siesta), siesta);
            Color.colorToHSV(res.getColor(R.color.default_lamp_color_longsiesta), longsiesta);

            // The row must be inserted before the four updates, since each of them looks it up by
            // id.
            createNewRecord(id, UserId);
            updateColorWorking(id, (HSV.floatToint(working)));
            updateColorOverconcentration(id, (HSV.floatToint(overconcentration)));
            updateColorSiesta(id, (HSV.floatToint(siesta)));
            updateColorLongSiesta(id, (HSV.floatToint(longsiesta)));
        }
    }


}
