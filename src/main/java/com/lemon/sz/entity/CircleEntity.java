package com.lemon.sz.entity;

import java.io.Serializable;
import java.util.List;

/**
 * Serializable holder of thirty-four public String fields plus a list of CircleImageEntity. Java
 * serialization writes the nested images along with the post, which works only if the list
 * implementation is serializable, as CircleImageEntity is. WIDTH, HEIGHT and every count are text,
 * so sizing or arithmetic needs parsing first.
 */
public class CircleEntity implements Serializable
{
	public String ID;
	public String PARENTID;
	public String PARENTTITLE;
	public String USERID;
	public String TITLE;
	public String PICPATH;
	public String PHOTOPATH;
	public String CONTENT;
	public String ADDTIME;
	public String KEYLABEL;
	public String PRAISE;
	public String GUANZHU;
	public String TALENT;
	public String LEVEL;
	public String NAME;
	public String FRAISEID;
	public String WIDTH;
	public String HEIGHT;
	public String ADDRESS;
	public String CATEGORY;
	public String BRAND;
	public String TOP;
	public String ZD;
	public String SHARECOUNT;
	public String REPLYCOUNT;
	public String IMGCOUNT;
	public String PICTURECOUNT;
	public String PICTURE;
	public String FAR;
	public String FAVORITEID;
	public String OPPOSESTATUS;
	public String OPPOSE;
	public String CHAINED;
	public String COUNT;
	
	/**
	 * Starts null, so readers must handle both a null list and an empty list.
	 */
	public List<CircleImageEntity> IMGLIST;
}
