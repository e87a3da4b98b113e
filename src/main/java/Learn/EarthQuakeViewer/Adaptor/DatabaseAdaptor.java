/*
 * Opens the app's SQLite database through a nested SQLiteOpenHelper and exposes the open
 * connection as the public DatabaseSource field. Open and OpenReadOnly each close any connection
 * still held before asking the helper for a new one. Callers should use DatabaseSource only after
 * one of them has run, and should call Close when finished. On first creation the helper builds
 * all four tables. When the version rises, it replays the numbered upgrade steps in order inside a
 * single transaction.
 */
package Learn.EarthQuakeViewer.Adaptor;

import android.app.Application;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DatabaseAdaptor extends Application {
	/**
	 * Raising this number makes the helper call onUpgrade on the next open, so each new step also
	 * needs a matching case in onUpgrade.
	 */
	private static final int DATABASE_VERSION = 14;
	private static final String DATABASE_NAME = "QuickQuakeViewer.db";

	private DataBaseOpenHelper _dbHelper;
    /**
     * Holds whatever connection the last Open or OpenReadOnly produced; Close acts on this field.
     */
    public SQLiteDatabase DatabaseSource;

    public DatabaseAdaptor(Context context) {
		_dbHelper = new DataBaseOpenHelper(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

    public void Close() {
    	DatabaseSource.close();
    }
	
	public boolean Open() throws SQLiteException {
    	// A connection left open from an earlier call is closed first, so only one connection is
    	// held at a time.
    	if(DatabaseSource!=null && DatabaseSource.isOpen())
    		DatabaseSource.close();
    	
    	// Tries up to three times and sleeps one second after each failure, so a caller may wait
    	// about three seconds before getting false.
    	for(int i = 0; i< 3;i++) {
    		try
    	    {
    	    	DatabaseSource = _dbHelper.getWritableDatabase();
    	    	return true;
    	    }
    	    //Accounts for if the database is already being used when trying to access it
    	    catch(SQLiteException ex)
    	    {	
    	    	Log.e("EarthQuake", "Can't get writable DB, wait...");
    	    	try
    	    	{
    	    		Thread.sleep(1000);
    	    	}
    	    	catch(InterruptedException iex)
    	    	{
    	    		Log.e("EarthQuake", "Can't sleep!");
    	    	}
    	    }
    	}
	    
	    return false;
	}
	
	public void OpenReadOnly() throws SQLiteException {
		if(DatabaseSource!=null && DatabaseSource.isOpen())
			DatabaseSource.close();
		
		try
	    {
	    	// A failure here is logged and not rethrown, and no value reports it to the caller.
	    	DatabaseSource = _dbHelper.getReadableDatabase();
	    }
	    //Accounts for if the database is already being used when trying to access it
	    catch(SQLiteException ex)
	    {	
	    	Log.e("EarthQuake", "Can't get writable DB, wait...");
	    }
	}
	

	private static void upgradeTo12(SQLiteDatabase db) {
        db.execSQL("create table places ( _id integer primary key autoincrement, _name text, Latitude long, Longtitude long, iconId int); ");

    }
	private static void upgradeTo13(SQLiteDatabase db) {
	    db.execSQL("create table quakes ( _id integer primary key autoincrement, _date long, _detail text, _latitude text, _longtitude text, _magnitude int, _link text, _html text);");
	}
	private static void upgradeTo14(SQLiteDatabase db) {
		// Keeps the quakes table but removes every stored row.
		db.execSQL("delete from quakes");
	}
	public static class DataBaseOpenHelper extends  SQLiteOpenHelper {

		public DataBaseOpenHelper(Context context, String name,
				SQLiteDatabase.CursorFactory factory, int version) {
			super(context, name, factory, version);
		}
		

		@Override
		public void onCreate(SQLiteDatabase db) { 
		    db.execSQL("create table shakeSets ( _id integer primary key autoincrement, name text not null, recordedTime long ); "); 
		    db.execSQL("create table shakes ( _id integer primary key autoincrement, shakeTime long, LEVEL long, shakeSetId int); ");
		    db.execSQL("create table places ( _id integer primary key autoincrement, _name text, Latitude long, Longtitude long, iconId int); ");
		    db.execSQL("create table quakes ( _id integer primary key autoincrement, _date long, _detail text, _latitude text, _longtitude text, _magnitude int, _link text, _html text);");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			Log.w("TaskDBDapator", "Upgrading from version" + 
		              oldVersion + " to " + newVersion);
			boolean success = false;
			if(newVersion>oldVersion){
				db.beginTransaction();
				int version = oldVersion;
				// Steps one version at a time so each migration runs once and in order: from 11 to
				// 14 it runs upgradeTo12, upgradeTo13 and upgradeTo14, and from 12 only the last
				// two. Versions with no case, such as anything up to 11, add nothing.
				while(version<newVersion)
				{
					switch(++version)
					{
					case 12:
						upgradeTo12(db);
						break;
					case 13:
						upgradeTo13(db);
						break;
					case 14:
						upgradeTo14(db);
						break;
					default:
						break;
					}
				}
				
				success = true;
				// Marking the transaction successful before endTransaction commits all steps
				// together; without it every step would be rolled back.
				if(success)
					db.setTransactionSuccessful();
				db.endTransaction();
			}
			else
			{
				// When the version does not rise, the listed tables are dropped and onCreate
				// rebuilds the schema.
				db.execSQL("DROP TABLE IF EXISTS shakes");  
				db.execSQL("DROP TABLE IF EXISTS shakeSets"); 
				db.execSQL("DROP TABLE IF EXISTS places"); 
				onCreate(db);
			}
			
		}
	}
}
