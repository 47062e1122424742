package com.lemon.sz.entity;

/**
 * Holds fourteen public String fields and no methods. READ, TYPE and CATEGORY are plain text, so
 * callers test them by string equality and must allow for null.
 */
public class MessengerEntity {

	public String  CATEGORY;
	public String  TITLE;
	public String  ADDTIME;
	public String  CONTENT;
	public String  TYPE;
	public String PHOTOPATH;
    public String PICTURE;
    public String GREETING;
    public String PID;
    public String READ;
    public String USERID;
    public String  ID;
    public String REPLYNAME;
    public String REPLYUSERID;
}
