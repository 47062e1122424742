/*
 * One shared SQLiteOpenHelper for database "lemon" at version 2. It creates the three tables on
 * first open, runs versioned upgrade steps, and gives the table classes generic insert, update,
 * delete and query calls. Each write opens the writable database, runs inside its own transaction
 * and reports success as a boolean based on the rows affected. Queries return raw Cursors, and
 * callers must close them. The last handle used is kept in mDataBase; every call overwrites it,
 * and closeDatabase closes it.
 */
package com.lemon.sz.database;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MySQLiteOpenHelper extends SQLiteOpenHelper {
	
	/**
	 * Status codes accepted by getDatabase: 1 asks for a writable handle, 2 for a readable one.
	 */
	public static final int SQLITEDATABASE_WRITE = 1;
	public static final int SQLITEDATABASE_READ = 2;
	 
	private SQLiteDatabase mDataBase;
	private static MySQLiteOpenHelper mEjsHelper = null;
	private static final String DB_NAME = "lemon";
	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade on existing databases with the stored and
	 * the new version, so each new version needs its own case there.
	 */
	private static final int VERSION = 2;
	
	/**
	 * Created lazily; the Context from the first call is kept and any later one is ignored. The
	 * public constructors build separate instances outside this singleton.
	 */
	public static MySQLiteOpenHelper getInstence(Context cxt){
		if(null == mEjsHelper) {
			mEjsHelper = new MySQLiteOpenHelper(cxt);
		}
		return mEjsHelper;
	}
	
    public MySQLiteOpenHelper(Context context) {
        super(context, DB_NAME, null, VERSION);
    }

    public MySQLiteOpenHelper(Context context, String name,
            SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }
    
	@SuppressLint("NewApi")
	public MySQLiteOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version, DatabaseErrorHandler errorHandler) {
		super(context, name, factory, version, errorHandler);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Runs only when the database file does not exist yet, and onUpgrade is then not called,
		// so these statements must already produce the newest schema.
		db.execSQL(BitmapCacheTable.getCreateTableSql());
		db.execSQL(UserTable.getCreateTableSql());
		db.execSQL(AddressTable.getCreateTableSql());
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Applies one step for each version after the stored one, up to the new one. Going from 1
		// to 2 runs case 2 once, which drops and recreates the address table. Versions without a
		// case are passed over.
		for(int i= oldVersion + 1; i <= newVersion; i++) {
			switch(i){
			case 2:
				try {
					AddressTable.updateLocation(db);
					break;
				} catch (Exception e) {
					e.printStackTrace();
					// An exception stops the loop, so steps for any later versions are not run.
					return;
				}
			}
		}
	}
	
	/**
	 * 根据状态 
	 * 1: getWritable, 2: getReadable
	 * */
    public SQLiteDatabase getDatabase(Context cxt, int status){
        // Any status other than 1 or 2 leaves this null.
        SQLiteDatabase sd = null;
        if(MySQLiteOpenHelper.SQLITEDATABASE_WRITE == status){
            sd = getInstence(cxt).getWritableDatabase();
        }else if(MySQLiteOpenHelper.SQLITEDATABASE_READ == status){
            sd =getInstence(cxt).getReadableDatabase();
        }
        return sd;
    }	
	
	/**
	 * 单表插入 插入数据
	 * @param tableName	表名
	 * @param cv		插入的数据
	 * @return
	 */
    public boolean insert(Context cxt, String tableName, ContentValues cv) {
    	boolean res = false;
		// Each call reassigns the shared mDataBase field to the handle it is using.
		mDataBase = this.getDatabase(cxt, MySQLiteOpenHelper.SQLITEDATABASE_WRITE);
		mDataBase.isOpen();
		mDataBase.beginTransaction();
		try {		
			// SQLiteDatabase.insert returns the new row id, or -1 when the row is rejected, for
			// example by a UNIQUE conflict. The transaction is still marked successful in that
			// case; only an exception rolls it back, and res then stays false.
			if (mDataBase.insert(tableName, null, cv) > 0) {
				res = true;
			} else {
				res = false;
			}
			mDataBase.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			mDataBase.endTransaction();
		}
		return res;
	}

	/**
	 *   条件查询
	 * @param tableName
	 * @param colums2
	 * @param strWhere
	 * @param strArgs
	 * @param colums3
	 * @param cv
	 * @return
	 */
	public Cursor select(Context cxt, String tableName, String[] colums2,
			String strWhere, String[] strArgs, String colums3,
			String cv) {
		Cursor cursor = null;
		try {
			mDataBase = this.getDatabase(cxt, MySQLiteOpenHelper.SQLITEDATABASE_READ);
			// On failure this returns null instead of throwing, which is why the table classes
			// check the cursor for null. colums3 is passed as GROUP BY and cv as ORDER BY.
			cursor = mDataBase.query(tableName, colums2, strWhere, strArgs,
					colums3, null, cv);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cursor;
	}
	
	/**
	 *   取得全部数据
	 * @param tableName
	 * @param colums
	 * @param colums2
	 * @param cv
	 * @return
	 */
	public Cursor selectAll(Context cxt, String tableName, String[] colums,
			String colums2, String cv) {
		Cursor cursor = null;
		try {
			mDataBase = this.getDatabase(cxt, MySQLiteOpenHelper.SQLITEDATABASE_READ);
			// Same as select without a where clause; colums2 is GROUP BY and cv is ORDER BY.
			cursor = mDataBase.query(tableName, colums, null, null, colums2,
					null, cv);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cursor;
	}

	/**
	 * 更新数据
	 * @param tableName
	 * @param cv
	 * @param strWhere
	 * @param strArgs
	 * @return
	 */
	public boolean update(Context cxt, String tableName, ContentValues cv,
			String strWhere, String[] strArgs) {
		boolean res = false;
		mDataBase = this.getDatabase(cxt, MySQLiteOpenHelper.SQLITEDATABASE_WRITE);
		mDataBase.beginTransaction();
		try {
			// update returns the number of rows changed; true when at least one row matched.
			if (mDataBase.update(tableName, cv, strWhere, strArgs) > 0) {
				res = true;
			} else {
				res = false;
			}
			mDataBase.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			mDataBase.endTransaction();
		}
		return res;
	}
	
	/**
	 * 删除数据
	 * @param tableName
	 * @param strWhere
	 * @param strArgs
	 * @return
	 */
    public boolean delete(Context cxt, String tableName, 
    		String strWhere, String[] strArgs) {
    	boolean res = false;
        mDataBase = this.getDatabase(cxt, MySQLiteOpenHelper.SQLITEDATABASE_WRITE);
        mDataBase.beginTransaction();
        try {
            // With a where clause, true only when at least one row matched and was deleted.
            if (mDataBase.delete(tableName, strWhere, strArgs) > 0) {
            	res = true;
            }else{
            	res = false;
            }
            mDataBase.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            mDataBase.endTransaction();
        } 
		return res;
    }
    
    /**
     * 判断某张表是否存在
     * @param tableName 表名
     * @return
     */
    public boolean TabbleIsExist(final Context context, String tableName) {
    	Cursor cursor = null;
		boolean result = false;
		// A null name returns false before any database is opened.
		if (tableName == null) {
			return false;
		}
		mDataBase = getDatabase(context, MySQLiteOpenHelper.SQLITEDATABASE_READ);
		try {
			// Counts sqlite_master entries of type table with the trimmed name; any count above
			// zero means the table exists.
			String sql = "select count(*) as c from Sqlite_master  where type ='table' and name = ? ";
			cursor = this.mDataBase.rawQuery(sql, new String[] { tableName.trim() });
			if (cursor != null) {
				if (cursor.moveToNext()) {
					int count = cursor.getInt(0);
					if (count > 0) {
						result = true;
					}
				}
				cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (cursor != null) {
				cursor.close();
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return result;
	}
    
    /**
     * 关闭数据库
     */
    public void closeDatabase(){
    	// Closes only the handle stored by the last call; a later getDatabase call opens the
    	// database again through SQLiteOpenHelper.
    	if( null != mDataBase ){
    		mDataBase.close();
    	}
    }
}
