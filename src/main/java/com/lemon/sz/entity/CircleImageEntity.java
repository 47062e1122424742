/*
 * Serializable holder of four String fields, used as the element type of CircleEntity.IMGLIST and
 * TalentEntity.RAIDERSLIST.
 */
package com.lemon.sz.entity;

import java.io.Serializable;

public class CircleImageEntity implements Serializable {
	public String ID;
	public String PHOTOPATH;
	public String KEYLABEL;
	public String WIDTH;
}
