package com.lemon.sz.entity;

/**
 * Holds thirteen public String fields and is the element type of SearchEntity.CIRCLELIST. Counts
 * such as PRAISE and SHARECOUNT are text.
 */
public class SearchCircleEntity {
	public String ID;
	public String KEYLABEL;
	public String PICTURE;
	public String CONTENT;
	public String GREETING;
	public String REPLYCOUNT;
	public String ADDRESS;
	public String PRAISE;
	public String PHOTOPATH;
	public String ADDTIME;
	public String USERID;
	public String SHARECOUNT;
	public String COUNT;
	
}
