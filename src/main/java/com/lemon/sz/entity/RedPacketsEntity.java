/*
 * Holds ten public String fields. NUM, ALLNUM and INTEGRAL must be parsed before they are compared
 * or summed.
 */
package com.lemon.sz.entity;

public class RedPacketsEntity {

	public String ID ;
	public String USERID ;
	public String INTEGRAL ;
	public String NUM ;
	public String ALLNUM ;
	public String EXPLAIN ;
	public String PICTURE ;
	public String GREETING ;
	public String POINTS ;
	public String ADDTIME ;
}
