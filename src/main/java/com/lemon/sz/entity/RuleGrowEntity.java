package com.lemon.sz.entity;

/**
 * Holds four public String fields. LEVEL and INTEGRAL are text, not numbers.
 */
public class RuleGrowEntity {
		public String NAME;
		public String PICPATH;
		public String LEVEL;
		public String INTEGRAL;
}
