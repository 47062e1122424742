package com.lemon.sz.entity;

/**
 * Holds ten public String fields with no methods. AVERAGE and OPENSPAN are plain text, so any
 * numeric or time use needs parsing first.
 */
public class ShopInfo {
	public String SHOPNAME;
	public String SHOPID;
	public String PREFERENTIAL;
	public String LOGO;
	public String FOCUSPRO;
	public String FOCUS;
	public String CHAINED;
	public String AVERAGE;
	public String OPENSPAN;
	public String ADDRESS;
}
