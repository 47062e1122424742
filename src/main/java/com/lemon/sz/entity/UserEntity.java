package com.lemon.sz.entity;

/**
 * Holds thirty-five public String fields and one int USERID, with no methods. Every count, flag
 * and point total is text, so callers parse values such as POINTS or MESSAGECOUNT before
 * arithmetic.
 */
public class UserEntity {
	
	public String NAME;
	public String GREETING;
	public String TOTALGROW;
	public String GROW;
	public String QQAPPID;
	public String LEVEL;
	public String PICPATH;
	public String COMMENT;
	public String BGUANZHU;
	public String TALENT;
	public String MEDALCOUNT;
	public String MOBILE;
	public String SEX;
	public String PICTURE;
	public String FOODLABEL;
	public String SIGNATURE;
	public String WEIXIN;
	public String SINAAPPID;
	
	
	public String SHOWPACKAGE;
	public String SHOWROTARY;
	public String SHARECOUNT;
	/**
	 * An int, unlike the String USERID in the other entities, so comparing with them needs
	 * conversion, and it reads 0 until set.
	 */
	public int USERID;

	public String ADDPOINTS;
	public String ADDRESS;
	public String ORDERS;
	public String POINTSNAME;
	public String FAVORITE;
	public String FLAG;
	public String POINTS;
	public String MESSAGETYPE;
	
	/**
	 * These counts are independent strings: nothing here ties MESSAGECOUNT to the other message
	 * counts.
	 */
	public String MESSAGESYSTEMCOUNT;
	public String MESSAGEPRAISECOUNT;
	public String BGUANZHUCOUNT;
	public String MESSAGEREPLYCOUNT;
	public String MESSAGECOUNT;
	public String GUANZHUCOUNT;
}
