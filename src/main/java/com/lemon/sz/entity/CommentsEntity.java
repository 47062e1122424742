package com.lemon.sz.entity;

import java.util.List;

/**
 * Holds ten String fields and a REPLYLIST of its own type, so replies can nest to any depth. Code
 * walking the tree stops at a null or empty list.
 */
public class CommentsEntity {
	public String ID;
	public String USERID;
	public String ADDTIME;
	public String CONTENT;
	public String PICTURE;
	public String GREETING;
	public String POINTS;
	public String REPLYUSERID;
	public String REPLYNAME;
	public String REPLYID;
	public List<CommentsEntity> REPLYLIST;
}
