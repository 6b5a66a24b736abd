package com.garlevel.niplj.codec.jbig2;

/**
Adaptive template (AT) pixel of a generic region context
*/
public class ContextAtLine
{
	public int DeltaX, NextX, NextY, Shift;

	// Table1Bit[p][k] is pixel k (most significant bit first) of the byte p
	public static int[][] Table1Bit = new int[256][8];

	/**
	 * Filled once at class load, e.g. Table1Bit[0xA0] is 1,0,1,0,0,0,0,0.
	 */
	static
	{
		for (int p = 0; p < 256; p++)
			for (int k = 0; k < 8; k++)
				Table1Bit[p][k] = (p >> (7 - k)) & 1;
	}
}
