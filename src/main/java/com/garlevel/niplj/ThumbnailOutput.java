package com.garlevel.niplj;

/**
 * Holds the output file name and the first page's bytes.
 */
public class ThumbnailOutput {
	
	public String outFile;
	
	public byte[]  firstPageByteData;
	/* image data of the first page */
	
}
