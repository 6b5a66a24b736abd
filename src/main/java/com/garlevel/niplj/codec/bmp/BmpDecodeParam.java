package com.garlevel.niplj.codec.bmp;

import com.garlevel.niplj.codec.DecodeParam;

/**
 * Decode parameters of a BMP file, which holds a single image.
 */
public class BmpDecodeParam extends DecodeParam
{
	/**
	 * A BMP file has a single image, so only the return type is set.
	 */
	public BmpDecodeParam(int iDecodeAs)
	{
		super(iDecodeAs);
	}
}
