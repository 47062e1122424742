package com.lemon.sz.entity;

/**
 * Holds two String fields, GROW and TOTALGROW, which must be parsed before any numeric comparison.
 */
public class TodayGrowEntity {

	
	public String GROW ;
	public String TOTALGROW ;
}
