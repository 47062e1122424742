/*
 * Keeps a url and a pathname with two long fields that start at 0 and two time strings that start
 * null.
 */
package com.lemon.sz.entity;

public class BitmapCacheEntity {
	public long id;
	public long usecount;
	public String url;
	public String pathname;
	public String createtime;
	public String updatetime;
}
