// Stand-in for umeng push (not served by any registry): the library's obfuscated holder of its
// exception type e, which callers catch. The stand-in never throws it.
package com.umeng.message.proguard;

public class k {
	public static class e extends RuntimeException {
	}
}
