package com.garlevel.niplj.generic;

/**
 * This is a Defaults class containing Constants used in whole source(s).
 */
public class Defaults
{
 /**
  * A TIFF file starts with one of these two byte-order marks: "II" means little-endian numbers,
  * "MM" big-endian.
  */
 public static byte TIFF_BYTE_ORDER_RIIS[] = {'I','I'};
 public static byte TIFF_BYTE_ORDER_RMMS[] = {'M','M'};
 /**
  * In a TIFF header, 42 follows the byte-order mark and is itself stored in that byte order.
  */
 public static short TIFF_FILE_ID = 42;

 public static final int BWIMAGE     = 1;                    // Code for Black & White Image
 public static final int GRAY4       = 2;                    // Code for 4 Bit Gray Image
 public static final int COLOR4      = 3;                    // Code for 4 Bit Color Image
 public static final int GRAY8       = 4;                    // Code for 8 Bit Gray Image
 public static final int COLOR8      = 5;                    // Code for 8 Bit Color Image
 public static final int COLOR24     = 6;                    // Code for 24 Bit Color Image
 public static final int GRAYIMAGE   = 7;					 // Code for 8 Bit Gray Image, Cannot Determine whether Color8 or Gray8
 public static final int COLORIMAGE  = 8;                    // Code for 24 Bit Color Image, Cannot Determine whether Color8 or Gray8

 public static final int MULTI_PLANE = 1;
 public static final int MULTI_STRIPE= 2;

 public static final int TWO_ROWS    = 1;
 public static final int THREE_ROWS  = 0;

 public static final int STRIP		 = 0;
 public static final int TILE		 = 1;
 public static final int SINGLESTRIP = 2;

 public static final int HORIZONTAL  = 0;					// Horizontal Mirror Image
 public static final int VERTICAL    = 1; 					// Vertical Mirror Image

 public static final int NOPREDICTION= 0;                 // LZW Predictor constants
 public static final int PREDICTION  = 2; 				 // LZW Predictor constants

 public static final int RGBMODEL    = 1;
 public static final int YCBCRMODEL  = 2;

 /**
  * Codes 1 to 7 and 32773 match the values of the TIFF Compression tag, so a tag value read from a
  * file can be compared directly.
  */
 public static final int COMPRESSION_NO    = 1;                  // Code for No Encoding Used
 public static final int COMPRESSION_HUFF  = 2;                  // Code for Huffman Encoding Used
 public static final int COMPRESSION_G3    = 3;                  // Code for Group 3 Encoding Used
 public static final int COMPRESSION_G4    = 4;                  // Code for Group 4 Encoding Used
 public static final int COMPRESSION_LZW   = 5;                  // Code for LZW Encoding Used
 public static final int COMPRESSION_JPEG  = 6;                  // Code for DOS JPEG Encoding Used
 public static final int COMPRESSION_7_JPEG= 7;                  // Code for TrueColor JPEG Encoding Used
 public static final int COMPRESSION_PACK  = 32773;              // Code for Pack Bits Encoding Used                 

 public static final int SIZEOFSHORT       = 2;
 public static final int SIZEOFINT         = 4;
 public static final int SIZEOFBYTE        = 1;
 public static final int BITSPERPIXEL1     = 1;
 public static final int BITSPERPIXEL4     = 4;
 public static final int BITSPERPIXEL8     = 8;
 public static final int BITSPERPIXEL16    = 16;
 public static final int BITSPERPIXEL24    = 24;
 /**
  * One palette entry holds blue, green, red and one reserved byte.
  */
 public static final int SIZEOFRGBQUAD     = 4;
 public static final int BITSPERBYTE       = 8;
 /**
  * These are the fixed sizes of the BMP file header and BITMAPINFOHEADER, so pixel or palette data
  * starts after 14 + 40 = 54 bytes.
  */
 public static final int SIZEOFBITMAPFILEHEADER = 14;
 public static final int SIZEOFBITMAPINFOHEADER = 40;

 public static final int DEFAULT_DPI       = 96;
 /**
  * Converts pixels per metre to DPI: 3780 / 39.37 gives about 96.
  */
 public static final double INCH_IN_MTR    = 39.37;
 /**
  * Converts pixels per centimetre to DPI: 118 * 2.54 gives about 300.
  */
 public static final double CM_IN_INCH     = 2.54;
 public static final int SINGLEPLANE       = 1;
 /**
  * 256 palette entries of 3 bytes each.
  */
 public static final int VGAPALSIZE        = 768;

 /**
  * Scale a 5-bit (0..31) or 6-bit (0..63) channel to 0..255. 31 maps to 255, and 16 maps to 131.6,
  * which becomes 131 when cast.
  */
 public static float BIT_5_FACTOR	= 255/31.0f;
 public static float BIT_6_FACTOR	= 255/63.0f;
 
 /**
  * The fields from here on are static and not final, so the whole JVM shares one copy and any code
  * can change it.
  */
 public static boolean ProgressiveDisplay = true;
 public static int RowsForDecoding	= 20;
 public static boolean isDownloadComplete  = false;
 public static float m_CustomZoomPercentage = 100;

 public static boolean m_isGifJpegDownloaded = false;
 public static boolean m_bDynamicShowNHideToolBar = false;
 public static boolean m_isLinuxNMozilla = false;

 public static boolean m_bStampWithoutINI = false;
 public static boolean m_bViewerApplication = false;

 public final static int COMPRESSION_G3_2D   = 8;    // Code for TIFF PROMPT GROUP3 2-d Encoding

 /**
  * Read once, when the class is first loaded.
  */
 public static String m_jreVersion = System.getProperty("java.version");
 public static boolean m_bCorruptFile = false;

 public static boolean m_isDynamicZoneEnabled = false;
 public static boolean m_isZoneLineDrawEnabled = false;
 public static boolean m_bDynamicStamp = false;
 public static com.garlevel.applet.AnnotationBase.EditableAnnotationApplet m_EAApplet = null;
 public static boolean m_ZoomLensForZoning = false;
 
 public static int m_iframeInitialHeight = 0;
 public static int m_iframeInitialWidth = 0;
 
 public static boolean m_isZoomLensEvent = false;
 
 public static boolean m_accessibilityOption = false;
 
 public static int m_iPenThickness = 0;
 public static java.awt.Color m_iAnnotationColor = null;
 
 public static boolean m_isRectCoordinatesEnabled = false;

 public static int m_iDynamicZoneThickness = 0;
 
 public static boolean b_PrintingWithWatermark = false;
 
 public final static String REQUEST_METHOD_POST	= "POST";
 public final static String REQUEST_METHOD_GET	= "GET";

}
