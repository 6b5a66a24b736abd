package com.garlevel.niplj.video;

/**
 * <code>PreviewOutput</code> class is used to pass the out file path of
 * the preview and to receive the jpeg data of its first frame. End user need
 * to pass object of this class, so that NIPLJ engine can assign the byte data.
 * 
 */
public class PreviewOutput
{
	/**
	 * Preview Output File Path
	 */
	public String outFile;

	/**
	 * Jpeg byte data of the first frame of the preview
	 */
	public byte[] firstPageByteData;

}
