/*
 * Holds twelve public String fields and no behaviour. Counts such as SHOPCOUNT and FOLLOWCOUNT and
 * the two status fields are all stored as text, so callers compare them as strings or parse them
 * first.
 */
package com.lemon.sz.entity;

public class BrandInfo {
	public String ID;
	public String BRAND;
	public String BRANDLOGO;
	public String PROFILE;
	public String LOGO;
	public String SHOPCOUNT;
	public String RAIDERSCOUNT;
	public String FOLLOWSTATUS;
	public String FOLLOWCOUNT;
	public String PRAISE;
	public String PRAISESTATUS;
	public String RAIDERSLOGO;
}
