package com.garlevel.niplj.codec.pcx;

import com.garlevel.niplj.codec.DecodeParam;

/**
 * Decode parameters of a PCX file, which holds a single image.
 */
public class PcxDecodeParam extends DecodeParam
{
	public PcxDecodeParam(int iDecodeAs)
	{
		super(iDecodeAs);
	}
}
