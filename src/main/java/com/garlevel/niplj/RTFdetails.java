/*
 * Holds three integer settings: burningOptions, location and dateTimeFormat.
 */
package com.garlevel.niplj;

public class RTFdetails {
	
	public int burningOptions;
	
	public int location;
	
	public int dateTimeFormat;
}
