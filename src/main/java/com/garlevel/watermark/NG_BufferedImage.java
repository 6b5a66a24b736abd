/*
 * Holds one decoded image as a raw pixel buffer with its size, scan size, bit depth, DPI, optional
 * red/green/blue palette and RGB mask, plus volatile progress flags that let another thread see
 * how far loading has got. The palette methods work only on indexed images: checkIfImageGray
 * records in isGrey whether every palette entry is a pure grey, and invert then skips grey images.
 */
package com.garlevel.watermark;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.image.DirectColorModel;

public class NG_BufferedImage {

	public Object DataBuffer = null;

	public Dimension ImageDimension = new Dimension(); // height and width

	public int ScanSize = 0;

	public int BitsPerPixel = 0;

	/**
	 * Chosen once from the default screen width: 72 only when that width is exactly 640, otherwise
	 * 96; YDPI copies it.
	 */
	public int XDPI = (Toolkit.getDefaultToolkit().getScreenSize().width == 640 ? 72
			: 96);
	public int YDPI = XDPI;

	public int NoOfColors = 0;

	public int Palette_Red[] = null;

	public int Palette_Green[] = null;

	public int Palette_Blue[] = null;

	public DirectColorModel RGBMask;

	public volatile int NoOfRowsSet = 0;

	public volatile boolean isPropertiesSet = false;

	public volatile boolean isImageComplete = false;
	
	public boolean isGrey = false; 

	@Override
	protected void finalize() throws Throwable {

		Palette_Red = null;
		Palette_Green = null;
		Palette_Blue = null;
		DataBuffer = null;
		RGBMask = null;
		ImageDimension = null;

	}

	/**
	 * Flips palette entries only (red 200 becomes 55), never pixel data, so the three arrays must
	 * hold at least NoOfColors entries.
	 */
	void invert() {
		if (!isGrey && BitsPerPixel != 24) {
			for (int i = 0; i < NoOfColors; i++) {
				Palette_Red[i] = 255 - Palette_Red[i];
				Palette_Blue[i] = 255 - Palette_Blue[i];
				Palette_Green[i] = 255 - Palette_Green[i];
			}
		}
	}

	public final boolean checkIfImageGray() throws Exception {
		if (BitsPerPixel == 24 || BitsPerPixel == 32) {
			isGrey = false;
			return false;
		}

		// A non-zero XOR means two channels differ, so (10,10,10) passes while (10,10,11) ends the
		// scan; with NoOfColors 0 the image counts as grey.
		for (int i = 0; i < NoOfColors; i++) {
			if ((Palette_Red[i] ^ Palette_Blue[i]) != 0
					|| (Palette_Red[i] ^ Palette_Green[i]) != 0) {
				isGrey = false;
				return false;
			}
		}
		isGrey = true;
		return true;
	}

}
