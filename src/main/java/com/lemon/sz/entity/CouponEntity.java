/*
 * Holds eight public String fields and no methods. DATEEND and SALECOUNT stay text, so they must
 * be parsed before any comparison.
 */
package com.lemon.sz.entity;

public class CouponEntity {
	public String ORDERID;
	public String SERVICEID;
	public String SERVICENAME;
	public String SHOPID;
	public String SALECOUNT;
	public String PIC;
	public String USERLEVEL;
	public String DATEEND;
	
}
