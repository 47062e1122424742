/*
 * Holds five public String fields with no methods, each null until assigned.
 */
package com.lemon.sz.entity;

public class CategoryEntity {
	public String KEYSID;
	public String CLASSNAME;
	public String PICPATH;
	public String LIKENAME;
	public String EXPLAIN;
}
