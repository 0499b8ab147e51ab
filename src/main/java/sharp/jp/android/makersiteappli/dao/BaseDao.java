/*
 * Base for DAOs over one model type: the constructor fetches the shared DbHelper and context, and
 * subclasses supply insert, delete, update, full read and bulk insert.
 */
package sharp.jp.android.makersiteappli.dao;

import android.content.Context;

import java.util.ArrayList;

public abstract class BaseDao<T> {

	protected DbHelper mDbHelper;
	protected Context mContext;
	public BaseDao(Context context)
	{
		this.mContext = context;
		mDbHelper = DbHelper.getInstanceDbHelper(context);
	}
	
	
    public abstract long insert(T model);
    public abstract long delete(T model);
    public abstract void update(T oldModel, T newModel);
    public abstract ArrayList<T> getAllData();
    public abstract void insertList(ArrayList<T> list);
    
}
