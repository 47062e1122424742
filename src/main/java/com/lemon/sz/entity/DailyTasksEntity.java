/*
 * Holds three public String fields with no methods, each null until set.
 */
package com.lemon.sz.entity;

public class DailyTasksEntity {

	public String  NAME;
	public String  POINTS;
	public String  COUNT;
	
	
}
