/*
 * Holds thirteen public String fields. ADDTIME and CREATETIME are independent fields, and nothing
 * here keeps them consistent.
 */
package com.lemon.sz.entity;

public class MyCommentsEntity {
	
	
	public String ID;
	public String ADDTIME;
	public String TITLE;
	public String CONTENT;
	public String PICTURE;
	public String CATEGORY;
	public String PHOTOPATH;
	public String GREETING;
	public String REMARK;
	public String CREATETIME;
	public String USERID;
	public String COUNT;
	public String RAIDERSID;

	

}
