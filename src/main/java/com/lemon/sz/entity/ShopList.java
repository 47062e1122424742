package com.lemon.sz.entity;

import java.io.Serializable;

/**
 * Serializable holder of a long SHOPID that starts at 0 and six String fields. LATITUDE, LONGITUDE
 * and FAR are text, so distance work must parse them.
 */
public class ShopList implements Serializable {
	public long SHOPID;
	public String SHOPNAME;
	public String ADDRESS;
	public String LATITUDE;
	public String LONGITUDE;
	public String FAR;
	public String LOGO;


}
