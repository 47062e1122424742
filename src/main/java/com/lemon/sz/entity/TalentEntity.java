package com.lemon.sz.entity;

import java.util.List;

/**
 * Holds eight String fields and a RAIDERSLIST of CircleImageEntity. The list stays null until set,
 * so readers must check it before iterating.
 */
public class TalentEntity {

	public String USERID ;
	public String TALENT ;
	public String TALENTNAME ;
	public String LEVEL ;
	public String GUANZHU ;
	public String PICTURE ;
	public String FANSCOUNT ;
	public String GREETING ;
	public List<CircleImageEntity> RAIDERSLIST;
}
