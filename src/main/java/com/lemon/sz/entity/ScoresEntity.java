package com.lemon.sz.entity;

/**
 * Holds six public String fields with no methods, each null until assigned.
 */
public class ScoresEntity {
		public String ID;
		public String USERID;
		public String POINTS;
		public String COMMENTS;
		public String ADDTIME;
		public String COUNT;
}
