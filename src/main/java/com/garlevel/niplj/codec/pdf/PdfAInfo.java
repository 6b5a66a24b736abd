package com.garlevel.niplj.codec.pdf;

/**
 * This is a information class for PDF/A.
 * 
 */
public class PdfAInfo
{
	/**
	 * Each field holds the compression chosen for one bit depth and colour type. The values are
	 * plain ints and are not checked here.
	 */
	public int iCompressionForBW;
	public int iCompressionFor8_BitGray;
	public int iCompressionFor4_BitGray;
	public int iCompressionFor24_BitColor;
	public int iCompressionFor8_BitColor;
	public int iCompressionFor4_BitColor;
}
