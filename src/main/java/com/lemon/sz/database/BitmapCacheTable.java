/*
 * Tracks cached images: each row ties one URL to a local file path, along with creation and
 * last-update time strings and a use counter. Writes build ContentValues from a BitmapCacheEntity,
 * and reads copy every cursor column back into new entities. All database access goes through the
 * MySQLiteOpenHelper singleton, which opens the connection and runs each write in a transaction.
 * Rows are looked up by URL with search and then changed or removed by their numeric id.
 */
package com.lemon.sz.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.lemon.sz.entity.BitmapCacheEntity;
import com.lemon.sz.util.Tools;

import java.util.ArrayList;
import java.util.List;

public class BitmapCacheTable {

	public static final String TABLENAME = "bitmap_cache";
	public static final String ID = "id";
	public static final String CREATETIME = "createtime";
	public static final String UPDATETIME = "updatetime";
	public static final String USECOUNT = "usecount";
	public static final String URL = "url";
	public static final String FILEPATH = "pathname";

	public Context mContext;
	private static BitmapCacheTable mBitmapCacheTable = null;

	public static String getCreateTableSql() {
		// URL is UNIQUE, so SQLite rejects a second row for the same URL. SQLiteDatabase.insert
		// reports that as -1, which makes insert here return false instead of creating a
		// duplicate.
		String createTable = "Create table  IF NOT EXISTS " + TABLENAME + "("
				+ ID + " INTEGER DEFAULT '1' NOT NULL PRIMARY KEY AUTOINCREMENT ," + CREATETIME
				+ " TEXT, " + UPDATETIME + " TEXT, " + USECOUNT + " INTEGER, "
				+ URL + " TEXT UNIQUE, " + FILEPATH + " TEXT );";
		return createTable;
	}

	public BitmapCacheTable(Context cxt) {
		this.mContext = cxt;
	}

	/**
	 * Created lazily; the Context from the first call is kept and any later one is ignored.
	 */
	public static BitmapCacheTable getInstence(Context cxt) {
		if (null == mBitmapCacheTable) {
			mBitmapCacheTable = new BitmapCacheTable(cxt);
		}
		return mBitmapCacheTable;
	}

	/**
	 * 插入
	 * @param entity
	 * @return
	 */
	public boolean insert(BitmapCacheEntity entity) {
		MySQLiteOpenHelper ejsHelper = MySQLiteOpenHelper.getInstence(mContext);
		ContentValues cv = new ContentValues();
		cv.put(CREATETIME, entity.createtime);
		cv.put(UPDATETIME, entity.updatetime);
		cv.put(USECOUNT, entity.usecount);
		cv.put(URL, entity.url);
		cv.put(FILEPATH, entity.pathname);
		// For a URL that is already stored this returns false, so an existing row has to be
		// changed through update instead.
		return ejsHelper.insert(mContext, TABLENAME, cv);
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
		return ejsHelper.delete(mContext, TABLENAME, whereClause, whereArgs);
	}
	
	/**
	 * 删除所有
	 * @return
	 */
	public boolean deleteAll(){
		MySQLiteOpenHelper ejsHelper = MySQLiteOpenHelper.getInstence(mContext);
		return ejsHelper.delete(mContext, TABLENAME, null, null);
	}

	/**
	 * 查询单个
	 * @param url
	 * @return
	 */
	public BitmapCacheEntity search(String url) {
		// Stays null when no row has this URL or when the query fails.
		BitmapCacheEntity entity = null;
		Cursor cursor = null;
		MySQLiteOpenHelper ejsHelper = MySQLiteOpenHelper.getInstence(mContext);
		try {
			cursor = ejsHelper.select(mContext, TABLENAME, null,
					URL + "=?", new String[]{url}, null, null);
			if (cursor != null) {
				// Because URL is unique, at most one row matches; even so, the loop keeps only the
				// last row it reads.
				while (cursor.moveToNext()) {
					entity = new BitmapCacheEntity();
					entity.id = cursor.getLong((cursor.getColumnIndex(ID)));
					entity.createtime = cursor.getString(cursor
							.getColumnIndex(CREATETIME));
					entity.updatetime = cursor.getString(cursor
							.getColumnIndex(UPDATETIME));
					entity.usecount = cursor.getLong(cursor
							.getColumnIndex(USECOUNT));
					entity.url = cursor.getString(cursor.getColumnIndex(URL));
					entity.pathname = cursor.getString(cursor
							.getColumnIndex(FILEPATH));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (null != cursor) {
				cursor.close();
			}
		}
		return entity;
	}

	/**
	 * 查询全部
	 * @return
	 */
	public List<BitmapCacheEntity> searchAll() {
		Cursor cursor = null;
		List<BitmapCacheEntity> list = new ArrayList<BitmapCacheEntity>();
		MySQLiteOpenHelper ejsHelper = MySQLiteOpenHelper.getInstence(mContext);
		try {
			// No where, group or order arguments are passed, so this returns every row in the
			// order SQLite gives them.
			cursor = ejsHelper.selectAll(mContext, TABLENAME, null, null, null);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					BitmapCacheEntity entity = new BitmapCacheEntity();
					entity.id = cursor.getLong((cursor.getColumnIndex(ID)));
					entity.createtime = cursor.getString(cursor
							.getColumnIndex(CREATETIME));
					entity.updatetime = cursor.getString(cursor
							.getColumnIndex(UPDATETIME));
					entity.usecount = cursor.getLong(cursor
							.getColumnIndex(USECOUNT));
					entity.url = cursor.getString(cursor.getColumnIndex(URL));
					entity.pathname = cursor.getString(cursor
							.getColumnIndex(FILEPATH));
					list.add(entity);
				}
			}
		} catch (Exception e) {
			// A failure partway through is only logged, and the list built so far is returned.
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
		// The stored count is replaced by the value passed in, not incremented, so a caller
		// counting uses passes the old count plus one. The update time is reset to the current
		// time string from Tools.
		cv.put(UPDATETIME, Tools.getDateYYYYMMDDHHMMSS());
		cv.put(USECOUNT, usecount);
		String whereClause = ID + "=?";
		String[] whereArgs = { id + "" };
		// False when no row has this id.
		return ejsHelper.update(mContext, TABLENAME, cv, whereClause, whereArgs);
	}
}
