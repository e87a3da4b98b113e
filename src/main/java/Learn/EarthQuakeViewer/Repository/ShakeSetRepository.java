/*
 * Stores ShakeSet rows in the "shakeSets" table and keeps each set's shakes in the shakes table
 * through RepositoryContent.ShakeRepository. Create inserts the set first, then saves every shake
 * under the new set id. Get and GetByFilter attach each set's shakes with one extra query per set.
 * Delete removes the set row and all shakes carrying its id.
 */
package Learn.EarthQuakeViewer.Repository;

import Learn.EarthQuakeViewer.Adaptor.DatabaseAdaptor;
import Learn.EarthQuakeViewer.BusinessObject.Shake;
import Learn.EarthQuakeViewer.BusinessObject.ShakeSet;
import Learn.EarthQuakeViewer.Utilities.RepositoryContent;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;

public class ShakeSetRepository extends BaseRepository<ShakeSet> {

	//for shakeSets table 
	public static final String DATABASE_TABLE = "shakeSets";
	/**
	 * name is declared not null, so a set must have a name for the insert to succeed.
	 */
	public static final String DATABASE_CREATE = 	
			"create table shakeSets ( _id integer primary key autoincrement, "+
					"name text not null, recordedTime long ); ";
	
	private static final String KEY_ID = "_id";
	private static final String KEY_NAME = "name";
	private static final String KEY_DATETIME = "recordedTime";

	/**
	 * Constructor for the repository with a context
	 * @param context
	 */
	public ShakeSetRepository(Context context) {	
		_adaptor=new DatabaseAdaptor(context);		
	}	

	private Cursor GetShakeSetCursor(String criteria){
		// Column order fixes the indexes 0 to 2 read by Get and GetByFilter.
		String[] columns={KEY_ID,KEY_NAME,KEY_DATETIME};
		Cursor cursor = _adaptor.DatabaseSource.query(DATABASE_TABLE, columns, 
				criteria, null, null, null, null);
	
		return cursor;
	}

	@Override
	public ShakeSet Create(ShakeSet shakeSet) {
		_adaptor.Open();
		
		//Save the shake set
		ContentValues ctn=new ContentValues();
		ctn.put(KEY_NAME, shakeSet.get_name());
		ctn.put(KEY_DATETIME, shakeSet.get_recordedTime());
		
		// The set row must be inserted first, because its generated id is what each shake stores
		// as shakeSetId.
		int id=(int) _adaptor.DatabaseSource.insert(DATABASE_TABLE, null,ctn);
		shakeSet.set_id(id); //Assign the generated id
		
		//Save its shakes under the new set id
		for(Shake shake : shakeSet.get_shakes()){
			shake.set_shakeSetId(id);
			// Each shake is inserted through the shake repository, which opens and closes its own
			// adaptor while this one stays open.
			RepositoryContent.ShakeRepository.Create(shake);
		}
		
		_adaptor.Close();
		
		return shakeSet;		
	}

	@Override
	public Boolean Update(ShakeSet entity) {
		//Not available
		return null;	
	}

	@Override
	public Boolean Delete(int key) {
		_adaptor.Open();		
		// The set's shakes go with it.
		int deleted = _adaptor.DatabaseSource.delete(DATABASE_TABLE, KEY_ID+"="+key, null);		
		// The set's shakes are matched by a bound shakeSetId argument. The return value reflects
		// only whether the set row itself was removed.
		_adaptor.DatabaseSource.delete(ShakeRepository.DATABASE_TABLE, "shakeSetId=?", new String[] { String.valueOf(key) });
		_adaptor.Close();		
		return deleted>0;
	}

	@Override
	public ShakeSet Get(int key) {
		_adaptor.OpenReadOnly();		
		
		Cursor cursor=GetShakeSetCursor(KEY_ID+"="+key);		
		// A missing key gives null.
		if (!cursor.moveToFirst()) {
			cursor.close();
			_adaptor.Close();
			return null;
		}
		ShakeSet shakeSet=new ShakeSet();
		
		//Set values
		shakeSet.set_id(cursor.getInt(0));
		shakeSet.set_name(cursor.getString(1));
		shakeSet.set_recordedTime(cursor.getLong(2));
		// Shakes are loaded by a separate query on the set's id, giving an empty list if it has
		// none.
		shakeSet.set_shakes(RepositoryContent.ShakeRepository.GetShakeBySet(shakeSet.get_id()));
		
		cursor.close();
		_adaptor.Close();
		
		return shakeSet;
	}

	@Override
	public ArrayList<ShakeSet> GetAll() {
		
		// An empty criteria applies no WHERE clause, so every set is returned along with its
		// shakes.
		return GetByFilter("");
	}

	@Override
	public ArrayList<ShakeSet> GetByFilter(String criteria) {		
		 _adaptor.OpenReadOnly();		 
		 
		 ArrayList<ShakeSet> arry=new ArrayList<ShakeSet>();
		 //Set criteria
		 Cursor cp=GetShakeSetCursor(criteria);		
		 
		 cp.requery();
		 if(cp.moveToFirst()){
			 do
			 {			
				ShakeSet shakeSet=new ShakeSet();
				//Set shakeSet values
				shakeSet.set_id(cp.getInt(0));
				shakeSet.set_name(cp.getString(1));
				shakeSet.set_recordedTime(cp.getLong(2));
				// One shake query runs for every set row in the cursor.
				shakeSet.set_shakes(RepositoryContent.ShakeRepository.GetShakeBySet(shakeSet.get_id()));
				
				arry.add(shakeSet);
			 }while(cp.moveToNext());
		}	
    	cp.close();
	    _adaptor.Close();
		return arry;
	}
}
