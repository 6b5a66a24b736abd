/*
 * Checked exception that carries a message, wraps a cause, or carries neither.
 */
package com.garlevel.niplj.codec.jbig2;

public class JBIG2Exception extends Exception {
	
	public JBIG2Exception(Exception e) {
		super(e);
	}

	public JBIG2Exception() {
		super();
	}

	public JBIG2Exception(String s) {
		super(s);
	}
	
}
