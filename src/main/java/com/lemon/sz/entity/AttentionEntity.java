/*
 * Holds fourteen public String fields and has no methods, so each field is null until a caller
 * assigns it. Numeric-looking values such as LEVEL, POINTS, COUNT and DOUBLE are kept as text and
 * must be parsed before any arithmetic.
 */
package com.lemon.sz.entity;

public class AttentionEntity {
	public String ID;
	public String USERID;
	public String GUANZHU;
	public String SEX;
	public String PICTURE;
	public String GREETING;
	public String LEVEL;
	public String TALENT;
	public String POINTS;
	public String POINTSNAME;
	public String COUNT;
	public String DOUBLE;
	public String ADDTIME;
	public String FOODLABEL;
}
