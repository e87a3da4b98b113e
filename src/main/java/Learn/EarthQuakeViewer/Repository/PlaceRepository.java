/*
 * Maps Place objects to rows of the "places" table through a DatabaseAdaptor the repository
 * creates for itself. Each public method opens the adaptor, runs one statement or query, copies
 * values between a Place and ContentValues or cursor columns, and closes it again. Reads use
 * OpenReadOnly and writes use Open. Id filters are built by concatenating the key into the WHERE
 * text.
 */
package Learn.EarthQuakeViewer.Repository;

import Learn.EarthQuakeViewer.Adaptor.DatabaseAdaptor;
import Learn.EarthQuakeViewer.BusinessObject.Place;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;

public class PlaceRepository extends BaseRepository<Place>{
	//for Position table 
	public static final String DATABASE_TABLE = "places";
	public static final String DATABASE_CREATE = 	
			"create table places ( _id integer primary key autoincrement, "+
					"_name text, Latitude long, Longtitude long, iconId int); ";
	
	private static final String KEY_ID = "_id";
	private static final String KEY_POSITION_NAME = "_name";
	private static final String KEY_LATITUDE = "Latitude";
	private static final String KEY_LONGTITUDE = "Longtitude";
	private static final String KEY_ICON_ID = "iconId";
	/**
	 * Constructor for the repository with a context
	 * @param context
	 */
	public PlaceRepository(Context context) {	
		_adaptor=new DatabaseAdaptor(context);		
	}	
	
	private Cursor getCursor(String criteria){
		// This column order fixes the cursor indexes 0 to 4 that Get, GetAll and GetByFilter read.
		String[] columns={KEY_ID,KEY_POSITION_NAME,KEY_LATITUDE,KEY_LONGTITUDE,KEY_ICON_ID};
		return GetCursor(DATABASE_TABLE, columns, criteria);
	}
	
	/**
	 * The id is left out, so insert lets autoincrement assign it and update never changes _id.
	 */
	public static ContentValues GetContentValue(Place position){
		ContentValues ctn=new ContentValues();
		ctn.put(KEY_POSITION_NAME, position.getName());
		ctn.put(KEY_LATITUDE, position.getLatitude());
		ctn.put(KEY_LONGTITUDE, position.getLongtitude());
		ctn.put(KEY_ICON_ID, position.getIconId());		
		return ctn;
	}
	
	@Override
	public Place Create(Place position) {		
		_adaptor.Open();
		ContentValues ctn= GetContentValue(position);
		// SQLiteDatabase.insert returns the new row id, or -1 if the insert fails, and that value
		// is copied into the Place.
		int id=(int) _adaptor.DatabaseSource.insert(DATABASE_TABLE, null,ctn);
		position.setId(id);
		_adaptor.Close();
		return position;
	}
	
	public void DeleteAll(){
		_adaptor.Open();		
		_adaptor.DatabaseSource.delete( DATABASE_TABLE, null, null);
		_adaptor.Close();		
	}

	@Override
	public Boolean Delete(int key) {		
		_adaptor.Open();		
		_adaptor.DatabaseSource.delete(DATABASE_TABLE, KEY_ID+"="+key, null);		
		_adaptor.Close();
		// Returns null whether or not a row matched, so callers cannot learn the outcome here.
		return null;	
	}

	@Override
	public Place Get(int key) {
		_adaptor.OpenReadOnly();		 
		Place position=new Place();
		
		// For key 5 the criteria is "_id=5".
		Cursor cp=getCursor( KEY_ID+"="+key);		
		// When no row matches, the Place built above is dropped and null is returned. The cursor
		// and adaptor are closed on both branches.
		if(cp.moveToFirst()){
			position.setId(cp.getInt(0));
			position.setName(cp.getString(1));
			position.setLatitude(cp.getLong(2));
			position.setLongtitude(cp.getLong(3));		
			position.setIconId(cp.getInt(4));
			
			cp.close();
			_adaptor.Close();
		}
		else{   
			
			cp.close();
			_adaptor.Close();
			
			return null;
		}		
    	
		return position;
	}

	@Override
	public ArrayList<Place> GetAll() {
		_adaptor.OpenReadOnly();		 
		ArrayList<Place> arry=new ArrayList<Place>();
		
		// An empty criteria produces no WHERE clause, so every place is returned.
		Cursor cp=getCursor("");		
		cp.requery();
		if(cp.moveToFirst()){
			do
			{			
				Place position=new Place();
				position.setId(cp.getInt(0));
				position.setName(cp.getString(1));
				position.setLatitude(cp.getLong(2));
				position.setLongtitude(cp.getLong(3));	
				position.setIconId(cp.getInt(4));
				arry.add(position);
			}while(cp.moveToNext());
		}	
    	cp.close();
	    _adaptor.Close();
		return arry;
	}

	@Override
	public ArrayList<Place> GetByFilter(String query) {		
		 _adaptor.OpenReadOnly();		 
		 ArrayList<Place> arry=new ArrayList<Place>();
		
		 Cursor cp=getCursor(query);		
		 cp.requery();
		 if(cp.moveToFirst()){
			 do
			 {			
				Place position=new Place();
				position.setId(cp.getInt(0));
				position.setName(cp.getString(1));
				position.setLatitude(cp.getLong(2));
				position.setLongtitude(cp.getLong(3));	
				position.setIconId(cp.getInt(4));
				arry.add(position);
			 }while(cp.moveToNext());
		}	
    	cp.close();
	    _adaptor.Close();
		return arry;
	}
	
	@Override
	public Boolean Update(Place entity) {
		_adaptor.Open();	
		ContentValues ctn= GetContentValue(entity);
		int tp=entity.getId();		
		// Only the row whose _id equals the entity's id is rewritten, and null is always returned.
		_adaptor.DatabaseSource.update(DATABASE_TABLE, ctn, KEY_ID+"="+tp, null);
		_adaptor.Close();	
		return null;
	}
}
