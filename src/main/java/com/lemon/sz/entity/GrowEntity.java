/*
 * Holds three public String fields. LIMIT and GROW must be parsed before any numeric comparison.
 */
package com.lemon.sz.entity;

public class GrowEntity {
	public String NAME ;
	public String LIMIT ;
	public String  GROW;
}
