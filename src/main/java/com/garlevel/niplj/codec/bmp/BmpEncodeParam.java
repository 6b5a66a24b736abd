package com.garlevel.niplj.codec.bmp;

import com.garlevel.niplj.codec.EncodeParam;

/**
 * Encode parameters for BMP output (file format 2, NIPLJ.BMP_FORMAT); the resolution is written as pixels per metre.
 */
public class BmpEncodeParam extends EncodeParam
{
	public BmpEncodeParam()
	{
		super(2);
	}

	/**
	 * Values are dots per inch; 96 dpi is written as 96 * 39.37 + 0.5 = 3780 pixels per metre.
	 */
	public BmpEncodeParam(int iXDPI, int iYDPI)
	{
		super(2, iXDPI, iYDPI);
	}
}
