package com.garlevel.niplj.video;

/**
 * <code>PreviewDetails</code> class is used to set X and Y axis resolution,
 * Image Compression, compression Quality and preview pages in generate video preview.
 */
public class PreviewDetails
{
	/**
	 * Resolution in X Direction
	 */
	public int XDPI;

	/**
	 * Resolution in Y Direction
	 */
	public int YDPI;
	
	/**
	 * Compression Quality
	 */
	public int qualityFactor;
	/**
	 * Output video type of preview.
	 * supported types are: <p> <code>MP4 and WEBM.</code> </p>
	 */
	public int outputVideoType;
	
	/**
	 * Compression type used during preview generation.
	 * It is derived from the output video type; MP4 compression is used unless WEBM is requested.
	 */
	public int compressionForPreview;
	
	/**
	 * duration of preview to be generated. max duration = 30 secs 
	 */
	
	public int previewLengthInSeconds;
}
