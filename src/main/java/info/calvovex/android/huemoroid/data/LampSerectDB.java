/*
 * Keeps an on/off switch for each Hue lamp in a greenDAO SQLite table, with rows keyed 1..n in the
 * order HueLampList returns its lamps. createDb rebuilds the table from the current lamp list with
 * every switch on. updateDb maps the current list onto the stored rows by position, so saved
 * switches survive. The remaining methods read or change single rows or the whole list, and close
 * shuts the database, so it should come last.
 */
package info.calvovex.android.huemoroid.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.philips.lighting.model.PHLight;

import de.greenrobot.daoexample.DaoMaster;
import de.greenrobot.daoexample.DaoSession;
import de.greenrobot.daoexample.LampSerect;
import de.greenrobot.daoexample.LampSerectDao;

import info.calvovex.android.huemoroid.Hue.HueLampList;

import java.util.ArrayList;
import java.util.List;

public class LampSerectDB {
    private static final String DB_NAME = "LampSettingdb";
    private SQLiteDatabase db;
    private LampSerectDao lampSerectDao;
    private DaoMaster daoMaster;
    private DaoSession daoSession;
    int j = 0;

    public LampSerectDB(Context context) {
        DBOpenHelper helper = new DBOpenHelper(context, DB_NAME, null);
        db = helper.getDatabase();
        daoMaster = new DaoMaster(db);
        daoSession = daoMaster.newSession();
        lampSerectDao = daoSession.getLampSerectDao();
    }
    /**
     * delete all and state reset All lamp.
     *
     * */
    public void createDb() {
        HueLampList huelamp = new HueLampList();
        List<PHLight> list = huelamp.getLampList();
        // Clearing before inserting makes the ids restart at 1, so they match list positions.
        deleteAll();
        Long i = 1L;
        for(PHLight l :list){
            LampSerect ob = new LampSerect(i);
            ob.setLampName(l.getName());
            ob.setSwich(true);
            lampSerectDao.insert(ob);
            i++;
        }
    }

    /**
     Updating the list from the last saved settings.
    * */
    public void updateDb() {
        HueLampList huelamp = new HueLampList();
        List<PHLight> list = huelamp.getLampList();
        List<LampSerect> oldOb = getLampList();

        Long i = 1L;
        for(PHLight l :list){
            LampSerect ob = new LampSerect(i);
            ob.setLampName(l.getName());
            // Position i pairs lamp i with stored row i-1; e.g. with 3 rows stored and 5 lamps
            // now, ids 1 to 3 are rewritten keeping their switches and ids 4 and 5 are inserted
            // switched on. Stored rows past the current lamp count are left in place.
            if(i <= oldOb.size()){
                LampSerect old = oldOb.get((int)((i-1L)));
                ob.setSwich(old.getSwich());
                // update writes by id i, so this relies on stored ids running 1..n, as createDb
                // leaves them.
                lampSerectDao.update(ob);
            }else {
                ob.setSwich(true);
                lampSerectDao.insert(ob);
            }
            i++;
        }
    }

    /**
     *     saving the list.
    * */
    public void setLampList(List<LampSerect> list) {
        for(LampSerect ob : list){
            // Each entity is inserted as a new row, so its id must not already be stored.
            lampSerectDao.insert(ob);
        }
    }

    public void updateSwich(Long id, boolean b){
        LampSerect ob = getLampSerect(id);
        ob.setSwich(b);
        lampSerectDao.update(ob);
    }

    public boolean getSwich(Long id){
        LampSerect ob = getLampSerect(id);
        return ob.getSwich();
    }

    public void updateLampList(List<LampSerect> list) {
        for(LampSerect ob : list){
            lampSerectDao.update(ob);
        }
    }

    public List<LampSerect> getLampList() {
        return lampSerectDao.queryBuilder().list();
    }

    public ArrayList<LampSerect> getLampArrayList() {
        List<LampSerect> list = getLampList();
        ArrayList<LampSerect> l = new ArrayList<LampSerect>();
        for(LampSerect ob : list) l.add(ob);

        return l;
    }

    /**
     * @return number of stored lamps.
     * */
    public long count(){
        return lampSerectDao.queryBuilder().count();
    }

    private LampSerect getLampSerect(Long id) {
        List<LampSerect> rows = lampSerectDao.queryBuilder()
                .where(LampSerectDao.Properties.Id.eq(id))
                .list();

        // An unknown id leaves the list empty, and get(0) then throws IndexOutOfBoundsException.
        return rows.get(0);
    }

    public void delete(Long id) {
        lampSerectDao.deleteByKey(id);
    }

    public void deleteAll() {
        lampSerectDao.deleteAll();
    }

    public void close(){
        db.close();
    }
}
