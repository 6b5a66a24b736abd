package com.garlevel.niplj.generic;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.image.ColorModel;

public class ImageProperties
{
  public int iOrientation;                         // Orientation

  public int iWidth;							   // Width of the Image
  public int iHeight;							   // Height of the Image
  public int iImageType;						   // Image Type
  public int iXDpi;							       // X DPI of the Image
  public int iYDpi;							       // Y DPI of the Image
  public int iScanSize;						       // Scan Size of the Image
  public int iNoOfColors;						   // Colors in Palette
  public int iCompression;						   // Compression Type

  /**
   * Every grey type includes 128 (0x80), and no colour or binary type here does, so iImageType &
   * 128 tells them apart.
   */
  public static int IMAGETYPE_GREY          = 128;
  public static int IMAGETYPE_COLOR         = 2;
  public static int IMAGETYPE_BINARY        = 1;
  public static int IMAGETYPE_BINARY_COLOR  = 3;
  public static int IMAGETYPE_BYTE_COLOR      = 10;
  public static int IMAGETYPE_BYTE_GREY     = 136;
  public static int IMAGETYPE_BYTE_RGB      = 96;
  public static int IMAGETYPE_BYTE_BGR      = 32;
  public static int IMAGETYPE_4BIT_GREY     = 132;
  public static int IMAGETYPE_4BIT_COLOR    = 6;
  public static int IMAGETYPE_SHORT_COLOR   = 18;
  public static int IMAGETYPE_SHORT_GREY    = 144;
  public static int IMAGETYPE_INT_COLOR     = 32;

  public final static String UNKNOWN_FORMAT	= "Unknown";
  public final static String TIFF_FORMAT 	= "Tif/Tiff";
  public final static String BMP_FORMAT 	= "Bmp";
  public final static String JPEG_FORMAT	= "Jpeg";
  public final static String PCX_FORMAT		= "Pcx";
  public final static String GIF_FORMAT		= "Gif";
  public final static String DCX_FORMAT		= "Dcx";
  public final static String PNG_FORMAT		= "Png";
  public final static String JBIG2_FORMAT	= "Jbig2";
  
  /**
   * Stays "Unknown" until a loader sets a format.
   */
  public String sFormat = UNKNOWN_FORMAT;          // Format of the Loaded File
  public ColorModel ColorModelObj;    	       // Color Palette of the Image
  public int PhotometricInterpretation = 100; // Photometric Interpretation  for the image

  /**
   * A new Dimension is built on each call, so changing it does not change iWidth or iHeight.
   */
  public Dimension getImageSize()
  {
	return new Dimension(iWidth,iHeight);
  }

  public Point getResolution()
  {
	return new Point(iXDpi, iYDpi);
  }

  /**
   * Returns the stored reference itself. It can be null if no loader has set it.
   */
  public ColorModel getColorModel()
  {
	return ColorModelObj;
  }

  public int getCompression()
  {
	return iCompression;
  }

  public String getFileFormat()
  {
	return sFormat;
  }

}
