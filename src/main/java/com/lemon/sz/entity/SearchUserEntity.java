package com.lemon.sz.entity;

/**
 * Holds five public String fields and is the element type of SearchEntity.USERLIST.
 */
public class SearchUserEntity {
	public String POINTSNAME;
	public String USERID;
	public String COUNT;
	public String GREETING;
	public String PICTURE;
}
