/*
 * Per-pixel RGB filter with two modes picked by the constructor: one argument brightens or darkens
 * each colour and forces full opacity, two arguments keep the colour but set alpha from the
 * pixel's grey level against a threshold. filterRGB only dispatches to the chosen mode, and
 * canFilterIndexColorModel lets an indexed image be filtered through its palette.
 */
package com.garlevel.watermark;

import com.garlevel.niplj.NIPLJ;

import java.awt.Color;
import java.awt.image.RGBImageFilter;

class TransparencyFilter extends RGBImageFilter {


	private float ImageThreshold = 0;

	private float ImageTransparency = 0;

	private boolean isLighter = true;

	private boolean isModifyColor = false;

	public TransparencyFilter(float ImageTransparency) {
		// A filter's properties can also be overridden:
		canFilterIndexColorModel = true;
		isModifyColor = true;
		// Only exactly 1 selects darkening; any other value keeps the default isLighter true.
		if (Float.compare(ImageTransparency, 0) == 0)
			isLighter = true;
		else if (Float.compare(ImageTransparency, 1) == 0)
			isLighter = false;
	}

	public TransparencyFilter(float threshold, float transparency) {
		canFilterIndexColorModel = true;
		isModifyColor = false;
		ImageThreshold = threshold;
		ImageTransparency = transparency;
	}

	@Override
	public int filterRGB(int x, int y, int rgb) {
		if (isModifyColor)
			return ModifyColorIntensity(rgb);
		else
			return ModifyColorTransparency(rgb);
	}

	/**
	 * The pixel's original alpha is dropped, so every result is fully opaque.
	 */
	private int ModifyColorIntensity(int rgb) {
		int alpha = 0;
		Color c = new Color(rgb);
		alpha = 255;
		if (isLighter)
			return (alpha << 24)
					| (c.brighter().getRGB() & 0x00ffffff);
		else
			return (alpha << 24)
					| (c.darker().getRGB() & 0x00ffffff);
	}

	private int ModifyColorTransparency(int rgb) {
		int alpha = 0;
		try {
			float red = (rgb & 0x00FF0000) >> 16;

			float green = (rgb & 0x0000FF00) >> 8;

			float blue = rgb & 0x000000FF;

			float sum = red + green + blue;

			// Dividing by 765 (3 × 255) maps brightness to 0..1, e.g. (255,255,0) gives 510/765 ≈
			// 0.667.
			float grayscale = sum / 765;

			// Pixels darker than the threshold stay opaque; the rest get alpha rounded from 255 ×
			// transparency, e.g. 0.3 gives 77.
			if (grayscale < ImageThreshold)
				alpha = 255;
			else
				alpha = (int) ((255 * ImageTransparency) + 0.5f);

		} catch (Throwable te) {
			NIPLJ.IPLog.ipLog.severe(NIPLJ.IPLog.returnExceptionAsString(te));
			te.printStackTrace();
			return rgb;
		}

		// Keeps the colour bits and replaces only the alpha byte.
		rgb = (rgb & 0x00FFFFFF) | (alpha << 24);
		return rgb;
	}

}
