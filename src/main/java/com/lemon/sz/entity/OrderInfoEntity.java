/*
 * Holds seventeen public String fields and no behaviour. ORDERNO and ORDERID are separate fields
 * that nothing links. SECONDS, NUM and UNITPRICE stay text and need parsing before arithmetic.
 */
package com.lemon.sz.entity;

public class OrderInfoEntity {

	
	public String ORDERNO ;
	public String SHOPID ;
	public String STATUS ;
	public String CREATETIME ;
	public String ADDRESS ;
	public String CONSUME ;
	public String SERVICEID ;
	public String ORDERID ;
	public String SHOPNAME ;
	public String CATEGORY;
	public String DATEEND;
	public String SECONDS;
	public String PERSONS;
	public String NUM;
	public String SERVICENAME;
	public String UNITPRICE;
	public String PIC;
}
