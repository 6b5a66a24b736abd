package com.garlevel.niplj.codec.dcx;

import com.garlevel.niplj.codec.DecodeParam;

/**
 * Decode parameters of a DCX file: the page (1 based) and the return type.
 */
public class DcxDecodeParam extends DecodeParam
{
	/**
	 * DcxDecoder takes page numbers below 1 as the first page.
	 */
	public DcxDecodeParam(int iPageToDecode, int iDecodeAs)
	{
		super(iPageToDecode, iDecodeAs);
	}
}
