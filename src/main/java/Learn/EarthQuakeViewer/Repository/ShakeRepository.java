/*
 * Maps Shake readings to rows of the "shakes" table, each tagged with the shakeSetId of the set it
 * belongs to. Each method opens its own DatabaseAdaptor, runs one statement or query, and closes
 * it. GetShakeBySet filters the rows by set id. Update writes nothing, and Delete reports whether
 * a row was removed.
 */
package Learn.EarthQuakeViewer.Repository;

import Learn.EarthQuakeViewer.Adaptor.DatabaseAdaptor;
import Learn.EarthQuakeViewer.BusinessObject.Shake;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;

public class ShakeRepository  extends BaseRepository<Shake> {

	//for shakes table 
	public static final String DATABASE_TABLE = "shakes";
	public static final String DATABASE_CREATE = 	
			"create table shakes ( _id integer primary key autoincrement, "+
					"shakeTime long, LEVEL long, shakeSetId int); ";
	
	private static final String KEY_ID = "_id";
	private static final String KEY_SHAKE_TIME = "shakeTime";
	private static final String KEY_LEVEL = "LEVEL";
	private static final String KEY_SHAKE_SET_ID = "shakeSetId";

	/**
	 * Constructor for the repository with a context
	 * @param context
	 */
	public ShakeRepository(Context context) {	
		_adaptor=new DatabaseAdaptor(context);		
	}	

	private Cursor getCursor(String criteria){
		// Column order fixes the indexes 0 to 3 read by Get, GetAll and GetByFilter.
		String[] columns={KEY_ID,KEY_SHAKE_TIME,KEY_LEVEL,KEY_SHAKE_SET_ID};
		return GetCursor(DATABASE_TABLE, columns, criteria);
	}
	
	public ArrayList<Shake> GetShakeBySet(int shakeSetId){
		// For set 3 the criteria is "shakeSetId=3". A set with no shakes gives an empty list.
		return GetByFilter(KEY_SHAKE_SET_ID+"="+shakeSetId);
	}
	

	@Override
	public Shake Create(Shake entity) {		
		_adaptor.Open();
		ContentValues ctn= GetContentValue(entity);
		int id=(int) _adaptor.DatabaseSource.insert(DATABASE_TABLE, null,ctn);
		entity.set_id(id); //Update id
		_adaptor.Close();
		
		return entity;
	}

	@Override
	public Boolean Update(Shake entity) {
		//Not available
		return null;	
	}

	@Override
	public Boolean Delete(int key) {
		_adaptor.Open();		
		int deleted = _adaptor.DatabaseSource.delete(DATABASE_TABLE, KEY_ID+"="+key, null);		
		_adaptor.Close();
		
		// delete returns the number of rows removed, so an unknown id gives false.
		return deleted>0;
	}

	@Override
	public Shake Get(int key) {
		_adaptor.OpenReadOnly();		
		
		Cursor cursor=getCursor(KEY_ID+"="+key);		
		// A missing key gives null.
		if (!cursor.moveToFirst()) {
			cursor.close();
			_adaptor.Close();
			return null;
		}
		Shake shake=new Shake();
		
		//Set values
		shake.set_id(cursor.getInt(0));
		shake.set_shakeTime(cursor.getLong(1));
		// The LEVEL column is read back as a float.
		shake.set_level(cursor.getFloat(2));
		shake.set_shakeSetId(cursor.getInt(3));
				
		cursor.close();
		_adaptor.Close();
		
		return shake;
	}

	@Override
	public ArrayList<Shake> GetAll() {
		_adaptor.OpenReadOnly();	
		
		ArrayList<Shake> arry=new ArrayList<Shake>();
		//Set criteria
		Cursor cp=getCursor("");		
		
		// Because the criteria is empty, no WHERE clause is applied and every shake is read.
		cp.requery();
		if(cp.moveToFirst()){
			do
			{
				Shake shake=new Shake();
				//Set values
				shake.set_id(cp.getInt(0));
				shake.set_shakeTime(cp.getLong(1));
				shake.set_level(cp.getFloat(2));
				shake.set_shakeSetId(cp.getInt(3));
				
				arry.add(shake);
			}while(cp.moveToNext());
		}	
    	cp.close();
	    _adaptor.Close();
		return arry;
	}

	@Override
	public ArrayList<Shake> GetByFilter(String criteria) {		
		_adaptor.OpenReadOnly();		 
		_adaptor.Open();
		
		ArrayList<Shake> arry=new ArrayList<Shake>();
				
		// criteria is raw WHERE text. An empty result gives an empty list.
		Cursor cp=getCursor(criteria);		
		cp.requery();
		if(cp.moveToFirst()){
			do
			{			
				Shake shake=new Shake();
				//Set values
				shake.set_id(cp.getInt(0));
				shake.set_shakeTime(cp.getLong(1));
				shake.set_level(cp.getFloat(2));
				shake.set_shakeSetId(cp.getInt(3));
				
				arry.add(shake);
			}while(cp.moveToNext());
		}	
    	cp.close();
	    _adaptor.Close();
		return arry;
	}
	
	/**
	 * The id is omitted so insert assigns it through autoincrement.
	 */
	private static ContentValues GetContentValue(Shake shake){
		ContentValues ctn=new ContentValues();
		ctn.put(KEY_SHAKE_TIME, shake.get_shakeTime());
		ctn.put(KEY_LEVEL, shake.get_level());
		ctn.put(KEY_SHAKE_SET_ID, shake.get_shakeSetId());		
		return ctn;
	}
	
	
}
