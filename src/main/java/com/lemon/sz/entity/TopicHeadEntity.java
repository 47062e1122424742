package com.lemon.sz.entity;

/**
 * Holds eight public String fields. PICTURECOUNT and STATUS are text, not numbers or flags.
 */
public class TopicHeadEntity {
	public String  TITLE;
	public String  ADDTIME;
	public String  PICTURE;
	public String   CONTENT;
	public String   PICTURECOUNT;
	
	public String STATUS;
	public String PHOTOPATH;
	public String NAME;
	
}
