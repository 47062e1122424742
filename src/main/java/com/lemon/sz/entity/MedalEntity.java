/*
 * Holds five public String fields with no methods, each null until assigned.
 */
package com.lemon.sz.entity;

public class MedalEntity {

	public String NAME;
	public String NUMBER;
	public String PICPATH;
	public String DESCRIPTION;
	public String COUNT;
	
}
