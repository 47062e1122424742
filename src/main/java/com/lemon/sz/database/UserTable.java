/*
 * Caches a user profile in the "user" table. Each row has a local autoincrement t_id plus uid,
 * mobile, nickname, picture, sex, name, points and points-name fields, with uid stored as an
 * integer and the rest as text. Insert and update copy UserEntity fields into ContentValues,
 * search rebuilds an entity by uid, and delete clears the whole table. Everything goes through the
 * MySQLiteOpenHelper singleton, which runs each write in its own transaction.
 */
package com.lemon.sz.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lemon.sz.entity.UserEntity;

public class UserTable {

	public static final String TABLENAME = "user";
	public static final String TID = "t_id";
	public static final String ID = "uid";
	/**
	 * The stored column name is this constant's value; changing it would stop the existing column
	 * in saved databases from being read or written.
	 */
	public static final String MOBILE = "moble";
	public static final String NICKNAME = "nickName";
	public static final String SEX = "sex";
	public static final String NAME = "name";
	public static final String PICTURE = "picture";
	public static final String POINTS = "points";
	public static final String POINTSNAME = "pointsname";

	public Context mContext;
	private static UserTable mUserTable = null;

	public static String getCreateTableSql() {
		// uid is not unique, so inserting the same user twice stores two rows; t_id is only the
		// local autoincrement key.
		String createTable = "Create table  IF NOT EXISTS " + TABLENAME + "("
				+ TID
				+ " INTEGER DEFAULT '1' NOT NULL PRIMARY KEY AUTOINCREMENT ,"
				+ ID + " INTEGER, " + MOBILE + " TEXT, " + NICKNAME + " TEXT, "
				+ PICTURE + " TEXT , " + SEX + " TEXT ," + NAME + " TEXT ,"
				+ POINTS + " TEXT ," + POINTSNAME + " TEXT );";
		return createTable;
	}

	public UserTable(Context cxt) {
		this.mContext = cxt;
	}

	/**
	 * Created lazily; the Context from the first call is kept and any later one is ignored.
	 */
	public static UserTable getInstence(Context cxt) {
		if (null == mUserTable) {
			mUserTable = new UserTable(cxt);
		}
		return mUserTable;
	}
	
	public static void updateUserForTags(SQLiteDatabase sd){
		try {
			sd.beginTransaction();
			sd.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			sd.endTransaction();
		}
	}

	/**
	 * 插入
	 * 
	 * @param entity
	 * @return
	 */
	public boolean insert(UserEntity entity) {
		MySQLiteOpenHelper ejsHelper = MySQLiteOpenHelper.getInstence(mContext);
		ContentValues cv = new ContentValues();
		cv.put(ID, entity.USERID);
		cv.put(MOBILE, entity.MOBILE);
		// The nickName column is filled from the entity's GREETING field, and search reads it back
		// into that same field.
		cv.put(NICKNAME, entity.GREETING);
		cv.put(PICTURE, entity.PICTURE);
		cv.put(SEX, entity.SEX);
		cv.put(NAME, entity.NAME);
		cv.put(POINTS, entity.POINTS);
		cv.put(POINTSNAME, entity.POINTSNAME);
		return ejsHelper.insert(mContext, TABLENAME, cv);
	}

	/**
	 * 删除
	 * 
	 * @return
	 */
	public boolean delete() {
		MySQLiteOpenHelper ejsHelper = MySQLiteOpenHelper.getInstence(mContext);
		// Removes every stored user, not a single row.
		return ejsHelper.delete(mContext, TABLENAME, null, null);
	}

	/**
	 * 查询单个用户
	 * 
	 * @param uid
	 * @return
	 */
	public UserEntity search(String uid) {
		UserEntity entity = null;
		Cursor cursor = null;
		MySQLiteOpenHelper ejsHelper = MySQLiteOpenHelper.getInstence(mContext);
		try {
			String whereClause = ID + "=?";
			// uid is bound as text, but the column has INTEGER affinity, so SQLite converts a
			// numeric string before comparing: "42" matches a stored 42.
			String[] whereArgs = { uid };
			cursor = ejsHelper.select(mContext, TABLENAME, null, whereClause, whereArgs, null, null);
			if (cursor != null) {
				// If several rows share this uid, only the last one read is kept.
				while (cursor.moveToNext()) {
					entity = new UserEntity();
					entity.USERID = (cursor.getInt((cursor.getColumnIndex(ID))));
					entity.MOBILE = (cursor.getString(cursor.getColumnIndex(MOBILE)));
					entity.GREETING = (cursor.getString(cursor.getColumnIndex(NICKNAME)));
					entity.PICTURE = (cursor.getString(cursor.getColumnIndex(PICTURE)));
					entity.SEX = (cursor.getString(cursor.getColumnIndex(SEX)));
					entity.NAME = (cursor.getString(cursor.getColumnIndex(NAME)));
					entity.POINTS = (cursor.getString(cursor.getColumnIndex(POINTS)));
					entity.POINTSNAME = (cursor.getString(cursor.getColumnIndex(POINTSNAME)));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (null != cursor) {
				cursor.close();
			}
		}
		// Null when no row has this uid or when the query fails.
		return entity;
	}

	/**
	 * 更新个人情报 编辑用
	 * 
	 * @param uid
	 * @return
	 */
	public boolean update(UserEntity entity,String uid) {
		MySQLiteOpenHelper ejsHelper = MySQLiteOpenHelper.getInstence(mContext);
		ContentValues cv = new ContentValues();
		// Every column is overwritten, uid included, so the matched row takes the entity's USERID.
		cv.put(ID, entity.USERID);
		cv.put(MOBILE, entity.MOBILE);
		cv.put(NICKNAME, entity.GREETING);
		cv.put(PICTURE, entity.PICTURE);
		cv.put(SEX, entity.SEX);
		cv.put(NAME, entity.NAME);
		cv.put(POINTS, entity.POINTS);
		cv.put(POINTSNAME, entity.POINTSNAME);
		String whereClause =ID + "=?" ;
		// A null uid becomes the text "null" and matches nothing. The method returns false
		// whenever no row has this uid, so a first save has to use insert.
		String[] whereArgs = { uid + "" };
		return ejsHelper.update(mContext, TABLENAME, cv, whereClause, whereArgs);
	}
}
