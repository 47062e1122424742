package com.lemon.sz.entity;

/**
 * Holds six public String fields with no methods, each null until assigned.
 */
public class TopicEntity {

	public String  PICTURECOUNT;
	public String TITLE;
	public String ADDTIME;
	public String ID;
	public String PHOTOPATH;
	public String STATUS;
	
}
