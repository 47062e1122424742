package com.lemon.sz.entity;

/**
 * Holds twelve public String fields and is the element type of SearchEntity.TOPICLIST. Its counts
 * stay text until parsed.
 */
public class SearchTopicEntity {
	public String ID;
	public String COUNT;
	public String TITLE;
	public String CONTENT;
	public String ADDTIME;
	public String PICTURE;
	public String PRAISE;
	public String GREETING;
	public String PHOTOPATH;
	public String SHARECOUNT;
	public String REPLYCOUNT;
	public String USERID;
}
