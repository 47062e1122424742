/*
 * Checked IOException subtype whose only constructor hands its message straight to IOException.
 */
package com.lemon.sz.encode;

import java.io.IOException;

public class CEFormatException extends IOException {
	public CEFormatException(String s) {
		super(s);
	}
}
