package com.lemon.sz.entity;

import java.io.Serializable;

/**
 * Serializable pair of an int id that starts at 0 and a categoryName that starts null.
 */
public class ReommendCategoryEntity implements Serializable
{
	public int id;
	public String categoryName;
}
