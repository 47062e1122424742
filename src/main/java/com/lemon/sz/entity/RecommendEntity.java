package com.lemon.sz.entity;

/**
 * Holds twenty-four public String fields and is the element type of SearchEntity.RECOMMENDEDLIST.
 * Flags such as JJ, ZD, NEW and HOT are strings, so they are tested by equality, not as booleans.
 */
public class RecommendEntity {
	public String ID;
	public String NAME;
	public String PHOTOPATH;
	/**
	 * Extra photo paths are numbered fields rather than a list, so holding more paths means adding
	 * fields.
	 */
	public String PHOTOPATH1;
	public String PHOTOPATH2;
	public String PHOTOPATH3;
	public String TITLE;
	public String CONTENT;
	public String ADDTIME;
	public String READS;
	public String COUNT;
	public String PRAISE;
	public String FRAISEID;
	public String PICTURE;
	public String SHARECOUNT;
	public String REPLYCOUNT;
	public String USERID;
	public String BELONG;
	public String JJ;
	public String ZD;
	public String NEW;
	public String HOT;
	public String TALENT;
	public String VIDEO;
}
