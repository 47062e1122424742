/*
 * Checked IOException subtype that carries no message and has only the implicit no-argument
 * constructor.
 */
package com.lemon.sz.encode;

import java.io.IOException;


/**
 * Silences the missing serialVersionUID warning, since IOException is Serializable.
 */
@SuppressWarnings("serial")
public class CEStreamExhausted extends IOException {}
