package com.garlevel.niplj.codec.jpeg;

import com.garlevel.niplj.NIPLJ;
import com.garlevel.niplj.generic.NGIMException;
import com.garlevel.niplj.generic.NG_BufferedImageOperations;

import java.awt.Image;
import java.awt.image.PixelGrabber;

/**
 * Geometry and component layout of the image JpegEncoder writes: one 8x8 block per MCU and
 * component (no subsampling), table 0 for luminance and table 1 for chrominance. Built from an
 * Image, the Y, Cb and Cr planes are prepared here, padded to whole blocks by repeating the last
 * column and row.
 */
class JpegInfo
{
	int imageWidth, imageHeight;
	int NumberOfComponents = 3;
	int Precision = 8;
	int[] BlockWidth, BlockHeight;
	int[] CompID = { 1, 2, 3 };
	int[] HsampFactor = { 1, 1, 1 };
	int[] VsampFactor = { 1, 1, 1 };
	int[] QtableNumber = { 0, 1, 1 };
	int[] DCtableNumber = { 0, 1, 1 };
	int[] ACtableNumber = { 0, 1, 1 };
	Object[] Components = new Object[3];
	int Ss = 0;
	int Se = 63;
	int Ah = 0;
	int Al = 0;

	JpegInfo(Image image)
	{
		int[] pixels = null;
		PixelGrabber grabber = new PixelGrabber(image, 0, 0, -1, -1, true);
		try
		{
			grabber.grabPixels();
		} catch (InterruptedException e)
		{
			NIPLJ.IPLog.ipLog.severe(NIPLJ.IPLog.returnExceptionAsString(e));
			e.printStackTrace();
		}
		imageWidth = Math.max(grabber.getWidth(), 0);
		imageHeight = Math.max(grabber.getHeight(), 0);
		if (grabber.getPixels() instanceof int[])
			pixels = (int[]) grabber.getPixels();
		setGeometry();

		int paddedWidth = BlockWidth[0] * 8;
		int paddedHeight = BlockHeight[0] * 8;
		float[][] Y = new float[paddedHeight][paddedWidth];
		float[][] Cb = new float[paddedHeight][paddedWidth];
		float[][] Cr = new float[paddedHeight][paddedWidth];
		for (int y = 0; y < paddedHeight && pixels != null; y++)
		{
			for (int x = 0; x < paddedWidth; x++)
			{
				int rgb = pixels[Math.min(y, imageHeight - 1) * imageWidth + Math.min(x, imageWidth - 1)];
				int R = (rgb >> 16) & 0xFF;
				int G = (rgb >> 8) & 0xFF;
				int B = rgb & 0xFF;
				Y[y][x] = (float) ((0.299 * R) + (0.587 * G) + (0.114 * B));
				Cb[y][x] = 128.0F + (float) ((-0.16874 * R) + (-0.33126 * G) + (0.5 * B));
				Cr[y][x] = 128.0F + (float) ((0.5 * R) + (-0.41869 * G) + (-0.08131 * B));
			}
		}
		Components[0] = Y;
		Components[1] = Cb;
		Components[2] = Cr;
	}

	JpegInfo(NG_BufferedImageOperations buffer) throws NGIMException
	{
		this(buffer, false);
	}

	/**
	 * Pixels stay in the buffer, JpegEncoder reads them itself. With jpeg7 the R, G and B planes
	 * are coded as they are, all three with the luminance tables and named by the component ids
	 * 'R', 'G', 'B'.
	 */
	JpegInfo(NG_BufferedImageOperations buffer, boolean jpeg7) throws NGIMException
	{
		if (buffer == null || buffer.ImageDimension == null || buffer.DataBuffer == null)
			throw new NGIMException(-7070);
		imageWidth = buffer.ImageDimension.width;
		imageHeight = buffer.ImageDimension.height;
		setGeometry();
		if (jpeg7)
		{
			CompID = new int[] { 'R', 'G', 'B' };
			QtableNumber = new int[] { 0, 0, 0 };
			DCtableNumber = new int[] { 0, 0, 0 };
			ACtableNumber = new int[] { 0, 0, 0 };
		}
	}

	private void setGeometry()
	{
		BlockWidth = new int[3];
		BlockHeight = new int[3];
		for (int i = 0; i < 3; i++)
		{
			BlockWidth[i] = (imageWidth + 7) / 8;
			BlockHeight[i] = (imageHeight + 7) / 8;
		}
	}

	@Override
	public void finalize()
	{
		Components = null;
	}
}
