package com.lemon.sz.entity;

/**
 * Holds sixteen public String fields, including both prices as text. This differs from the Double
 * prices in PanicBuyingDetilsEntity, so moving values between the two types needs parsing.
 */
public class PanicBuyingEntity {
	
	public String TEXT ;
	public String SERVICEID ;
	public String PIC ;
	public String SERVICENAME ;
	public String UNITPRICE ;
	public String ORIPRICE ;
	public String FLAG ;
	public String SALECOUNT ;
	public String USERLEVEL ;
	public String FOCUS ;	
	public String DATETIME ;	
	public String DATEBEGIN ;
	public String DATEEND ;
	public String ALLCOUNT ;
	public String COUNT ;
	public String DISCOUNT ;
}
