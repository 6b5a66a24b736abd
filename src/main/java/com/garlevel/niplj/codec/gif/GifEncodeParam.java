package com.garlevel.niplj.codec.gif;

import com.garlevel.niplj.codec.EncodeParam;

/**
 * Encode parameters for GIF output (file format 5, NIPLJ.GIF_FORMAT).
 */
public class GifEncodeParam extends EncodeParam
{
	/**
	 * Only the format number is set; GifEncoder takes no parameter object.
	 */
	public GifEncodeParam()
	{
		super(5);
	}
}
