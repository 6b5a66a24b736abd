/*
 * Holds thumbnail settings: target width and height, an aspect-ratio flag on by default,
 * per-bit-depth compression, quality, output type and DPI.
 */
package com.garlevel.niplj;

public class ThumbnailDetails {

	public boolean maintainAspectRatio = true;
	
	public double thumbnailWidthDimension;
	public double thumbnailHeightDimension;
	
	public int compressionForBW;
	
	public int compressionFor8BitGray;
	
	public int compressionFor24BitColor;
	
	public int qualityFactor;
	
	public int outputImageType;
	
	public int XDPI;
	
	public int YDPI;
	
}
