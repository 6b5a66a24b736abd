package com.garlevel.niplj.codec.tif6;

import com.garlevel.niplj.codec.DecodeParam;

/**
 * Decode parameters for TIFF pages.
 */
public class Tif6DecodeParam extends DecodeParam
{
	/**
	 * @param iPageNo page to decode, 1 based
	 * @param iDecodeAs the form the decoded data is returned in
	 * @param iUpdateAfterRows rows handed to the consumer at a time
	 */
	public Tif6DecodeParam(int iPageNo, int iDecodeAs, int iUpdateAfterRows)
	{
		super(iPageNo, iDecodeAs, iUpdateAfterRows);
	}

	/**
	 * @param iPageNo page to decode, 1 based
	 * @param iDecodeAs the form the decoded data is returned in
	 */
	public Tif6DecodeParam(int iPageNo, int iDecodeAs)
	{
		super(iPageNo, iDecodeAs);
	}
}
