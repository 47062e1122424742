package com.lemon.sz.entity;

import java.io.Serializable;

/**
 * Serializable holder of thirteen public String fields. TOP, WIDTH and REPLYCOUNT are text and
 * need parsing before numeric use.
 */
public class QuestionEntity implements Serializable {
	public String ID;
	public String USERID;
	public String CONTENT;
	public String ADDTIME;
	public String STATUS;
	public String REPLYCOUNT;
	public String PICTURE;
	
	public String COUNT;
	public String GREETING;
	public String PHOTOPATH;
	public String PICPATH;
	public String TOP;
	public String WIDTH;
}
