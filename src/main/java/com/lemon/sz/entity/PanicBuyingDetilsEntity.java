package com.lemon.sz.entity;

import java.io.Serializable;

/**
 * Serializable holder of twenty-eight String fields plus one long and two boxed Double fields.
 * Unlike PanicBuyingEntity, the two prices here are Double rather than String, so copying between
 * the two types needs explicit conversion.
 */
public class PanicBuyingDetilsEntity implements Serializable {
	
	public String SERVICEID ;
	/**
	 * A primitive long starts at 0, so an unset shop cannot be told apart from id 0.
	 */
	public long SHOPID ;
	public String SHOPNAME ;
	public String PIC ;
	/**
	 * Boxed Double stays null until assigned, and unboxing it into a double while null throws
	 * NullPointerException.
	 */
	public Double ORIPRICE ;
	public String DATEBEGIN ;
	public String COMMENTSCOUNT ;
	public String CATEGORY ;
	public String SERVICENAME ;
	public String ADDRESS ;
	public String USERLEVEL ;
	public String ORDERID ;
	public String PERSONCOUNT ;
	public String DATETIME ;
	public String SAVE ;
	/**
	 * Same null rule as ORIPRICE: check for null before unboxing.
	 */
	public Double UNITPRICE ;
	public String FLAG ;
	public String DESCRIPT ;
	public String COMMENTS ;
	public String ALLCOUNT ;
	public String LOGO ;	
	public String TEXT ;
	public String DISCOUNT ;
	public String DATEEND ;
	public String SALECOUNT ;	
	public String SECONDS ;
	public String FOCUS ;
	public String SWITCHREG ;
	public String WEEKOUT ;
	public String SALECOUNTTEXT ;
	public String DATEOUT ;
	
}
