/*
 * Fills an NG_BufferedImage with the pixels of an AWT Image by registering itself as the image
 * producer's consumer. The producer drives the sequence: setDimensions records the size, then
 * setColorModel allocates a width*height pixel array. That array holds ints for direct-colour
 * models, or bytes plus an unpacked red/green/blue palette otherwise. setPixels copies rectangles
 * into the array, and imageComplete flags success or error and detaches. Because the buffer is
 * sized inside setColorModel, the dimensions must arrive before the colour model.
 */
package com.garlevel.watermark;

import com.garlevel.niplj.NIPLJ;
import com.garlevel.niplj.generic.NG_BufferedImage;

import java.awt.Image;
import java.awt.image.ColorModel;
import java.awt.image.DirectColorModel;
import java.awt.image.ImageConsumer;
import java.awt.image.ImageProducer;
import java.awt.image.IndexColorModel;
import java.util.Hashtable;

class InternalPixelGrabber implements ImageConsumer {

	static final boolean DEBUG = true;
	private int imageStatus;
	private int hints;
	private ImageProducer producer;

	private NG_BufferedImage bufferedImage;
	private byte[] m_bDestData = null;
	private int[] m_iDestData = null;
	private boolean isError = false;
	/**
	 * Set once the producer hints RANDOMPIXELORDER, after which setPixels stops reporting row
	 * progress because y + h no longer tells how many rows are filled.
	 */
	private boolean random = false;

	public InternalPixelGrabber(NG_BufferedImage bufferedImage, Image img) 
	{
		this.random = false;
		this.bufferedImage = bufferedImage;
		// Reset before production starts so that NoOfRowsSet and isImageComplete reflect only this
		// grab.
		this.bufferedImage.isImageComplete = false;
		this.bufferedImage.NoOfRowsSet = 0;
		this.producer = img.getSource();
		this.producer.startProduction(this);
	}

	public synchronized void imageComplete(int newStatus) 
	{
		// Once the image is marked complete, any later status is ignored.
		if (!this.bufferedImage.isImageComplete) 
		{
			this.imageStatus = newStatus;
			if ((this.imageStatus == ImageConsumer.STATICIMAGEDONE)
					|| (this.imageStatus == ImageConsumer.SINGLEFRAMEDONE)) 
			{
				this.bufferedImage.isImageComplete = true;
				// On completion every row counts as set, including when pixels arrived in random
				// order.
				this.bufferedImage.NoOfRowsSet = this.bufferedImage.ImageDimension.height;
				this.producer.removeConsumer(this);
			} 
			else if ((this.imageStatus == ImageConsumer.IMAGEERROR)
					|| (this.imageStatus == ImageConsumer.IMAGEABORTED)) 
			{
				this.isError = true;
				this.producer.removeConsumer(this);
			}
		}
	}

	public void setColorModel(ColorModel model) {
		if (model instanceof DirectColorModel) 
		{
			this.bufferedImage.BitsPerPixel = model.getPixelSize();
			this.bufferedImage.RGBMask = (DirectColorModel) model;
			// One int per pixel, indexed by row * width + column; the size depends on
			// setDimensions having already run.
			this.bufferedImage.DataBuffer = new int[this.bufferedImage.ImageDimension.width
					* this.bufferedImage.ImageDimension.height];
			this.m_iDestData = (int[]) this.bufferedImage.DataBuffer;
		} 
		else 
		{
			this.bufferedImage.DataBuffer = new byte[this.bufferedImage.ImageDimension.width
					* this.bufferedImage.ImageDimension.height];
			this.m_bDestData = (byte[]) this.bufferedImage.DataBuffer;
			this.bufferedImage.BitsPerPixel = 8;
			// Any model that is not direct-colour is handled as indexed. Its palette entries are
			// copied unsigned into three int arrays, one entry per colour.
			IndexColorModel indcm = (IndexColorModel) model;
			byte cmap[] = new byte[indcm.getMapSize()];
			this.bufferedImage.NoOfColors = cmap.length;
			indcm.getBlues(cmap);
			this.bufferedImage.Palette_Blue = new int[cmap.length];
			byteTointArray(cmap, this.bufferedImage.Palette_Blue);
			indcm.getGreens(cmap);
			this.bufferedImage.Palette_Green = new int[cmap.length];
			byteTointArray(cmap, this.bufferedImage.Palette_Green);
			indcm.getReds(cmap);
			this.bufferedImage.Palette_Red = new int[cmap.length];
			byteTointArray(cmap, this.bufferedImage.Palette_Red);
			cmap = null;

		}
		this.bufferedImage.isPropertiesSet = true;
		this.bufferedImage.ScanSize = this.bufferedImage.ImageDimension.width;
		
		try
		{
			this.bufferedImage.checkIfImageGray();			
		}
		catch(Exception ex)
		{
			NIPLJ.IPLog.ipLog.severe(NIPLJ.IPLog.returnExceptionAsString(ex));			
			ex.printStackTrace();
		}
	}

	public void setDimensions(int width, int height) 
	{
		try
		{
			this.bufferedImage.ImageDimension.width = width;
			this.bufferedImage.ImageDimension.height = height;
			System.out.println(this.bufferedImage.ImageDimension);
		}	
		catch(Exception ex)
		{
			NIPLJ.IPLog.ipLog.severe(NIPLJ.IPLog.returnExceptionAsString(ex));			
			ex.printStackTrace();
			this.producer.removeConsumer(this);
		}
	}

	public void setHints(int hints) 
	{
		this.hints = hints;
		if ((this.hints & ImageConsumer.RANDOMPIXELORDER) != 0)
			this.random = true;
	}

	public void setProperties(Hashtable props) 
	{
	}

	public void setPixels(int x, int y, int w, int h, ColorModel model,
			int[] pixels, int pixoff, int scansize) 
	{
		int srcOffset = pixoff;
		// Destination rows are width apart. For example, with width 100, x 5 and y 2 the offset is
		// 205, and each of the h rows advances the source by scansize and the destination by 100.
		int dstOffset = y * this.bufferedImage.ImageDimension.width + x;
		for (int i = 0; i < h; i++) 
		{
			System.arraycopy(pixels, srcOffset, this.m_iDestData, dstOffset, w);
			srcOffset += scansize;
			dstOffset += this.bufferedImage.ImageDimension.width;
		}
		if (!this.random)
			this.bufferedImage.NoOfRowsSet = (y + h);
	}

	public void setPixels(int x, int y, int w, int h, ColorModel model,
			byte[] pixels, int pixoff, int scansize) 
	{
		int srcOffset = pixoff;
		int dstOffset = y * this.bufferedImage.ImageDimension.width + x;
		for (int i = 0; i < h; i++) 
		{
			System.arraycopy(pixels, srcOffset, this.m_bDestData, dstOffset, w);
			srcOffset += scansize;
			dstOffset += this.bufferedImage.ImageDimension.width;
		}
		if (!this.random)
			this.bufferedImage.NoOfRowsSet = (y + h);

	}

	void byteTointArray(byte[] b, int[] i) {
		// Masking with 0xff reads each byte as unsigned, so byte -1 becomes 255.
		for (int j = 0; j < b.length; j++)
			i[j] = (b[j] & 0xff);
	}

}
