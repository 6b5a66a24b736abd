/*
 * Groups five-slot context and AT line arrays, their counts, and current-line bits.
 */
package com.garlevel.niplj.codec.jbig2;

public class MQConText 
{
	public ContextLine[] lin = new ContextLine[5];
	public ContextAtLine[] ATlin = new ContextAtLine[5];
	public int numLines,numATLines;
	public long CurLineBuff,CurLineMask;
		
}
