package com.garlevel.beans.print;

import com.garlevel.niplj.codec.DecodeParam;
import com.garlevel.niplj.generic.NG_BufferedImage;
import com.garlevel.niplj.io.RandomInputStreamSource;

import java.awt.Dimension;
import java.awt.Image;
import java.net.URL;

/**
 * What PrintDocument asks of its host: the pages to print, their annotations and DPI, and where
 * to report the end of printing.
 */
public interface PrintInterface
{
	/**
	 * Reports the end of printing. The argument is false when nothing was printed.
	 */
	public void printComplete(boolean isPrinted);
	public Object getNG_Annotations();
	public Image decodeToImage(URL url, DecodeParam decodeParam) throws Exception;
	public Image decodeToImage(RandomInputStreamSource source, DecodeParam decodeParam) throws Exception;
	public NG_BufferedImage getNG_BufferedImage();
	/**
	 * Fills the caller's array rather than returning a value, so the array needs room for both
	 * values.
	 */
	public void getXYDPI(int[] xyDPI);
	public Image getImage(boolean withAnnotations, boolean forPrinting, Dimension pageDimension);
}
