/*
 * Holds sixteen public String fields with no methods. NUM, UNITPRICE and PERSONS are text, so
 * working out a total means parsing each one and handling null or non-numeric input.
 */
package com.lemon.sz.entity;

public class OrderEntity {
		public String ORDERID;
		public String SHOPID ;
		public String NUM ;
		public String ADDRESS ;
		public String CONSUME ;
		public String SERVICEID  ;
		public String SHOPNAME;
		public String CATEGORY;
		public String CREATETIME ;
		public String DATEEND;
		public String COUNT;
		public String PERSONS;
		public String SERVICENAME;
		public String UNITPRICE;
		public String USERLEVEL;
		public String STATUS;
}
