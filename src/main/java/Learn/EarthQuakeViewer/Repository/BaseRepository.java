/*
 * Declares the create, read, update, delete and filter contract for table repositories of entity
 * type E. Subclasses set _adaptor, and GetCursor queries its DatabaseSource.
 */
package Learn.EarthQuakeViewer.Repository;

import Learn.EarthQuakeViewer.Adaptor.DatabaseAdaptor;

import android.database.Cursor;

import java.util.ArrayList;

public abstract class BaseRepository<E>  {
	protected DatabaseAdaptor _adaptor;
	
	public abstract E Create(E entity);
	
	public abstract Boolean Update(E entity);
	
	public abstract Boolean Delete(int key);
	
	public abstract E Get(int key);
	
	public abstract ArrayList<E> GetAll();
	
	public abstract ArrayList<E> GetByFilter(String criteria);
	
	/**
	 * criteria is raw WHERE text with no bound arguments. A null or empty value returns every row.
	 * The caller must have opened _adaptor.
	 */
	protected Cursor GetCursor(String db_table,String [] selectName, String criteria){
		return _adaptor.DatabaseSource.query(db_table, selectName, 
				criteria, null, null, null, null);
	}
	
}
