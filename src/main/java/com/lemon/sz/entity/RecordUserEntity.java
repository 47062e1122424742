package com.lemon.sz.entity;

/**
 * Holds eleven public String fields with no behaviour. COLOR, READS, PRAISE and REPLYCOUNT are
 * text, so callers convert them before use.
 */
public class RecordUserEntity {

	
	public String PRAISEID ;
	public String TITLE ;
	public String PHOTOPATH ;
	public String CONTENT ;
	public String ADDTIME ;
	public String GREETING ;
	public String FAVORITEID ;
	public String READS ;
	public String PRAISE ;
	public String REPLYCOUNT ;
	public String COLOR ;

}
