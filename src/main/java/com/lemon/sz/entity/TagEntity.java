package com.lemon.sz.entity;

import java.util.List;

/**
 * Pairs a CLASSNAME with a KEYSLIST of strings, both null until set.
 */
public class TagEntity {
public String CLASSNAME;
public List<String> KEYSLIST;
}
