package info.calvovex.android.huemoroid.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;

import de.greenrobot.daoexample.DaoMaster;

/**
 * Opens one of the app's greenDAO databases; on a schema change the tables are dropped and made
 * again, so stored rows are lost.
 */
public class DBOpenHelper extends DaoMaster.OpenHelper {

	public DBOpenHelper(Context context, String name, CursorFactory factory) {
		super(context, name, factory);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// IF EXISTS lets the upgrade go on even if a table is missing. Every stored row is lost.
		DaoMaster.dropAllTables(db, true);
		onCreate(db);
	}

	public SQLiteDatabase getDatabase() {
		// The first call may create or upgrade the file, running onCreate or onUpgrade.
		return getWritableDatabase();
	}
}
