/*
 * Holds seven public String fields and no behaviour. READSTATUS and COUNT are text, not flags or
 * numbers.
 */
package com.lemon.sz.entity;

public class FeedBackEntity {

	public String  ID ;
	public String  CONTENT ;
	public String  CREATETIME ;
	public String  REPLAY ;
	public String  RESPONSE ;
	public String  READSTATUS ;
	public String  COUNT ;
	
}
