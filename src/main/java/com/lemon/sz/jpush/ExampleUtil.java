/*
 * Holds one static helper and no state. trim strips the whitespace before the length test.
 */
package com.lemon.sz.jpush;

/**
 * 推送消息的辅助方法。
 */
public class ExampleUtil {

	/** null、空串或只有空白时为 true。 */
	public static boolean isEmpty(String s) {
		return s == null || s.trim().length() == 0;
	}
}
