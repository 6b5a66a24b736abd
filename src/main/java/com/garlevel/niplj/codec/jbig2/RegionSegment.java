package com.garlevel.niplj.codec.jbig2;

/**
Information specific for all region segments
*/
public class RegionSegment
{
	/**
	 * Public fields with no setup of their own, so every value is zero until a caller fills it in.
	 */
	public int Width;
	public int Height;
	public int OffsetX;
	public int OffsetY;
	public int COMBPOP;
}
