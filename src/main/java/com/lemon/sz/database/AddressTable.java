/*
 * Keeps saved points of interest in the "address" table. PoiInfo objects are stored as name,
 * address and coordinate columns and read back as PoiInfo objects with a LatLng. Every read and
 * write is handed to the MySQLiteOpenHelper singleton, which opens the database and wraps each
 * write in its own transaction. That helper calls the static create-table SQL from onCreate and
 * updateLocation from its version-2 upgrade step, so any schema change here has to suit both
 * paths.
 */
package com.lemon.sz.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;

import java.util.ArrayList;
import java.util.List;

public class AddressTable {

	public static final String TABLENAME = "address";
	public static final String ID = "id";
	public static final String NAME = "name";
	public static final String ADDRESS = "address";
	public static final String LONGITUDE = "longitude";
	public static final String LATITUDE = "latitude";

	public Context mContext;
	private static AddressTable mAddressTable = null;

	public static String getCreateTableSql() {
		// The only key is the autoincrement id and nothing else is unique, so saving the same
		// place twice stores two rows.
		String createTable = "Create table  IF NOT EXISTS " + TABLENAME + "("
				+ ID + " INTEGER DEFAULT '1' NOT NULL PRIMARY KEY AUTOINCREMENT ," + NAME
				+ " TEXT, " + ADDRESS + " TEXT, " + LONGITUDE + " DOUBLE, "
				+ LATITUDE + " DOUBLE );";
		return createTable;
	}

	public AddressTable(Context cxt) {
		this.mContext = cxt;
	}

	/**
	 * Created lazily; the Context from the first call is kept and any later one is ignored.
	 */
	public static AddressTable getInstence(Context cxt) {
		if (null == mAddressTable) {
			mAddressTable = new AddressTable(cxt);
		}
		return mAddressTable;
	}

	/**
	 * 插入
	 * @param entity
	 * @return
	 */
	public boolean insert(PoiInfo entity) {
		MySQLiteOpenHelper ejsHelper = MySQLiteOpenHelper.getInstence(mContext);
		
		// A PoiInfo without a location is saved as longitude 0, latitude 0, and reads back as
		// LatLng(0, 0) rather than as a missing location.
		double longitude = 0;
		double latitude = 0;
		if (entity.location != null) {
			longitude = entity.location.longitude;
			latitude = entity.location.latitude;
		}
		
		ContentValues cv = new ContentValues();
		cv.put(NAME, entity.name);
		cv.put(ADDRESS, entity.address);
		cv.put(LONGITUDE, longitude);
		cv.put(LATITUDE, latitude);
		// True only when the helper's insert got a row id above zero; false if the insert failed.
		return ejsHelper.insert(mContext, TABLENAME, cv);
	}
	
	/**
	 * 数据库更新：删除并重建地址表
	 */
	public static void updateLocation(SQLiteDatabase sd){
		try {
			sd.beginTransaction();
			String deleteSql;
			String createSql;
			{
				// Dropping first empties the table, so every saved address is lost in this step.
				// The drop has no IF EXISTS, so on a missing table it throws, the create is
				// skipped, and the catch below ends the transaction without marking it successful;
				// the exception does not reach onUpgrade.
				deleteSql = "drop table "+TABLENAME;
				sd.execSQL(deleteSql);
				createSql = getCreateTableSql();
				sd.execSQL(createSql);
			}
			sd.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			sd.endTransaction();
		}
	}

	/**
	 * 删除
	 * @param id
	 * @return
	 */
	public boolean delete(long id) {
		MySQLiteOpenHelper ejsHelper = MySQLiteOpenHelper.getInstence(mContext);
		String whereClause = ID + "=?";
		String[] whereArgs = { id + "" };
		// True only if a row with this id existed and was removed.
		return ejsHelper.delete(mContext, TABLENAME, whereClause, whereArgs);
	}
	
	/**
	 * 删除所有
	 * @return
	 */
	public boolean deleteAll(){
		MySQLiteOpenHelper ejsHelper = MySQLiteOpenHelper.getInstence(mContext);
		// A null where clause removes every row of the table.
		return ejsHelper.delete(mContext, TABLENAME, null, null);
	}

	/**
	 * 查询全部
	 * @return
	 */
	public List<PoiInfo> searchAll() {
		Cursor cursor = null;
		List<PoiInfo> list = new ArrayList<PoiInfo>();
		MySQLiteOpenHelper ejsHelper = MySQLiteOpenHelper.getInstence(mContext);
		try {
			cursor = ejsHelper.selectAll(mContext, TABLENAME, null, null, null);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					PoiInfo entity = new PoiInfo();
					entity.name = cursor.getString(cursor.getColumnIndex(NAME));
					entity.address = cursor.getString(cursor.getColumnIndex(ADDRESS));
					// LatLng takes latitude first, then longitude.
					entity.location = new LatLng(cursor.getDouble(cursor.getColumnIndex(LATITUDE)), 
							cursor.getDouble(cursor.getColumnIndex(LONGITUDE)));
					list.add(entity);
				}
			}
		} catch (Exception e) {
			// A failure partway through is only logged, so the caller gets the rows built so far,
			// or an empty list.
			e.printStackTrace();
		} finally {
			if (null != cursor) {
				cursor.close();
			}
		}
		return list;
	}

	/**
	 * 更新 编辑用
	 * @param id
	 * @return
	 */
	public boolean update(long id, int usecount) {
		MySQLiteOpenHelper ejsHelper = MySQLiteOpenHelper.getInstence(mContext);
		ContentValues cv = new ContentValues();
		String whereClause = ID + "=?";
		String[] whereArgs = { id + "" };
		return ejsHelper.update(mContext, TABLENAME, cv, whereClause, whereArgs);
	}
}
