/*
 * Holds six public String fields with no methods or checks, each null until assigned.
 */
package com.lemon.sz.entity;

public class BannerItem {
	public String ID;
	public String PICPATH;
	public String CLASS;
	public String CITY;
	public String TITLE;
	public String TAGS;
}
