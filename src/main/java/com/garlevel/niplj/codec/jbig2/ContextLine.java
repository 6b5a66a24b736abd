/*
 * Holds the sliding 32-bit window and position state for one reference row of a context template.
 */
package com.garlevel.niplj.codec.jbig2;

public class ContextLine {
	public long Buff;
	public boolean bEOL = false;
	public int Count, deltax, nexty;
	public int nextxbyte;
	public int tempIndex;
	public long Mask;
	public int Shift;
}
