/*
 * Maps Quake objects to rows of the "quakes" table through a DatabaseAdaptor the repository
 * creates for itself. Writes go through GetContentValue, and reads rebuild a Quake from cursor
 * columns 0 to 7, turning stored milliseconds back into a Calendar and latitude and longitude into
 * a Location. Each method opens and closes the adaptor around its own work. GetFirstQuake returns
 * the newest stored quake, and SaveAll inserts a list while skipping separator entries.
 */
package Learn.EarthQuakeViewer.Repository;

import Learn.EarthQuakeViewer.Adaptor.DatabaseAdaptor;
import Learn.EarthQuakeViewer.BusinessObject.Quake;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.location.Location;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class QuakeRepository extends BaseRepository<Quake>{
	//for quake table 
	public static final String DATABASE_TABLE = "quakes";
	public static final String DATABASE_CREATE = 	
			"create table quakes ( _id integer primary key autoincrement, "+
					"_date long, _detail text, _latitude text, _longtitude text, _magnitude int, _link text, _html text);";

	private static final String KEY_ID = "_id";
	private static final String KEY_DATE = "_date";
	private static final String KEY_DETAIL = "_detail";
	private static final String KEY_LATITUDE = "_latitude";
	private static final String KEY_LONGTITUDE = "_longtitude";
	private static final String KEY_MAGNITUDE = "_magnitude";
	private static final String KEY_LINK = "_link";
	private static final String KEY_HTML = "_html";

	/**
	 * Constructor for the repository with a context
	 * @param context
	 */
	public QuakeRepository(Context context) {	
		_adaptor=new DatabaseAdaptor(context);		
	}	

	public static ContentValues GetContentValue(Quake quake){
		ContentValues ctn=new ContentValues();

		// A quake without a date is stored as 0 ms, so reading it back gives a Calendar at the
		// epoch rather than null.
		if(quake.getDate()==null){
			ctn.put(KEY_DATE, 0);
		}
		else{
			Calendar cn=quake.getDate();		
			ctn.put(KEY_DATE, cn.getTimeInMillis() );
		}

		ctn.put(KEY_DETAIL, quake.getDetails());
		// getLocation must not be null, or building the values throws.
		ctn.put(KEY_LATITUDE, quake.getLocation().getLatitude());
		ctn.put(KEY_LONGTITUDE, quake.getLocation().getLongitude());
		ctn.put(KEY_MAGNITUDE, quake.getMagnitude());
		ctn.put(KEY_LINK, quake.getLink() );
		ctn.put(KEY_HTML, quake.getHtml() );

		return ctn;
	}

	private Cursor getCursor(String criteria){
		// This order sets the indexes 0 to 7 read by Get and GetByFilter.
		String[] columns={KEY_ID,KEY_DATE,KEY_DETAIL,KEY_LATITUDE,KEY_LONGTITUDE,KEY_MAGNITUDE,KEY_LINK,KEY_HTML};
		return GetCursor(DATABASE_TABLE, columns, criteria);
	}



	@Override
	public Quake Create(Quake entity) {		
		_adaptor.Open();
		ContentValues ctn= GetContentValue(entity);
		// The generated row id, or -1 if the insert fails, is written back into the entity.
		int id=(int) _adaptor.DatabaseSource.insert(DATABASE_TABLE, null,ctn);
		entity.setId(id);
		_adaptor.Close();
		return entity;
	}

	@Override
	public Boolean Delete(int key) {
		_adaptor.Open();		
		_adaptor.DatabaseSource.delete(DATABASE_TABLE, KEY_ID+"="+key, null);		
		_adaptor.Close();
		return null;
	}

	public Boolean DeleteAll() {
		_adaptor.Open();		
		// A null WHERE clause removes every quake row. Null is returned regardless.
		_adaptor.DatabaseSource.delete(DATABASE_TABLE, null, null);		
		_adaptor.Close();
		return null;
	}

	@Override
	public Quake Get(int key) {
		_adaptor.OpenReadOnly();		 
		Quake quake=new Quake();

		Cursor cp=getCursor( KEY_ID+"="+key);		
		if(cp.moveToFirst()){
			quake.setId(cp.getInt(0)); 
			// The stored milliseconds become a Calendar in the device's default zone.
			long dt=cp.getLong(1);		    		
			Calendar cn=Calendar.getInstance();
			cn.setTime(new Date(dt));		    		 
			quake.setDate(cn);
			quake.setDetails(cp.getString(2));			
			Location lcn=new Location("l");
			lcn.setLatitude(cp.getDouble(3));
			lcn.setLongitude(cp.getDouble(4));  
			quake.setLocation(lcn);
			quake.setMagnitude(cp.getDouble(5));
			quake.setLink(cp.getString(6));
			quake.setHtml(cp.getString(7));

			cp.close();
			_adaptor.Close();
		}
		else{   

			cp.close();
			_adaptor.Close();

			return null;
		}		

		return quake;
	}

	@Override
	public ArrayList<Quake> GetAll() {
		// Null criteria means no WHERE clause, so all quakes are returned.
		return GetByFilter(null);		
	} 
	
	@Override
	public ArrayList<Quake> GetByFilter(String query) {		
		_adaptor.OpenReadOnly();		 
		ArrayList<Quake> arry=new ArrayList<Quake>();

		// query is raw WHERE text. An empty result gives an empty list.
		Cursor cp=getCursor(query);		
		cp.requery();
		if(cp.moveToFirst()){
			do
			{			
				Quake qk=new Quake();
				qk.setId(cp.getInt(0));

				long dt=cp.getLong(1);		    		
				Calendar cn=Calendar.getInstance();
				cn.setTime(new Date(dt));		    		 
				qk.setDate(cn);
				qk.setDetails(cp.getString(2));
				Location lcn=new Location("l");
				lcn.setLatitude(cp.getDouble(3));
				lcn.setLongitude(cp.getDouble(4));  
				qk.setLocation(lcn);
				qk.setMagnitude(cp.getDouble(5));
				qk.setLink(cp.getString(6));
				qk.setHtml(cp.getString(7));
				arry.add(qk);
			}while(cp.moveToNext());
		}	
		cp.close();
		_adaptor.Close();
		return arry;
	}

	public Quake GetFirstQuake() {		
		_adaptor.OpenReadOnly();		 
		Quake quake=new Quake();

		// "Select *" returns columns in the order of DATABASE_CREATE, which matches indexes 0 to 7
		// below. DESC LIMIT 1 picks the largest _date, and an empty table gives null.
		String strSQL="Select * from "+DATABASE_TABLE+" Order By "+KEY_DATE+" DESC LIMIT 1";
		Cursor cp=_adaptor.DatabaseSource.rawQuery(strSQL, null);
		
		if(cp.moveToFirst()){
			quake.setId(cp.getInt(0));
			long dt=cp.getLong(1);		    		
			Calendar cn=Calendar.getInstance();
			cn.setTime(new Date(dt));		    		 
			quake.setDate(cn);
			quake.setDetails(cp.getString(2));			
			Location lcn=new Location("l");
			lcn.setLatitude(cp.getDouble(3));
			lcn.setLongitude(cp.getDouble(4));  
			quake.setLocation(lcn);
			quake.setMagnitude(cp.getDouble(5));
			quake.setLink(cp.getString(6));
			quake.setHtml(cp.getString(7));

			cp.close();
			_adaptor.Close();
		}
		else{   

			cp.close();
			_adaptor.Close();

			return null;
		}		

		return quake;
	}

	@Override
	public Boolean Update(Quake entity) {
		_adaptor.Open();	
		ContentValues ctn= GetContentValue(entity);
		int tp=entity.getId();		
		_adaptor.DatabaseSource.update(DATABASE_TABLE, ctn, KEY_ID+"="+tp, null);
		_adaptor.Close();	
		return null;
	}

	/**
	 * Entries flagged by IsSaperator are not stored. Every other quake goes through Create, which
	 * opens and closes the adaptor once per quake and sets its new id.
	 */
	public void SaveAll(ArrayList<Quake> quakes) {
		for(Quake qk:quakes){			
			if (! qk.IsSaperator()){
				Create(qk);
			}
		}
	}

}
