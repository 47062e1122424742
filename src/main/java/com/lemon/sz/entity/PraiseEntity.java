package com.lemon.sz.entity;

import java.io.Serializable;

/**
 * Serializable holder of eight public String fields with no methods, each null until set.
 */
public class PraiseEntity implements Serializable {
	public String ID;
	public String PICTURE;
	public String COUNT;
	public String USERID;
	public String ADDTIME;
	public String GREETING;
	public String POINTS;
	public String POINTSNAME;
}
