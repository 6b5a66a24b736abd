/*
 * Gathers the numbers needed to write a little-endian TIFF header and its image file directory
 * around raw image data. The constants cover the 8-byte header (byte order, version and
 * first-directory offset), the tag, field type, count and value for each directory entry, and
 * sizes such as the 12-byte entry. Entry values vary by image kind, with separate constants for
 * JPEG, CCITT fax, LZW, grey and colour images.
 */
package com.garlevel.niplj.codec.pdf;

public class PdfParams 
{

	/**
	 * Field-type codes for a directory entry: SHORT values take 2 bytes and LONG values take 4,
	 * and the *_FIELDTYPE constants below reuse the codes 3 and 4.
	 */
	public static final short 	BYTEENTRY	=1	;	
	public static final short	ASCIIENTRY	=2	;
	public static final short	SHORTENTRY	=3	;	
    public static final short	LONGENTRY	=4	;	
	public static final short	RATIONALENTRY =5	;

	/**
	 * 0x4949 is the ASCII pair "II" that marks little-endian order, 0x002A (42) is the TIFF
	 * version, and PTR_FIRST_IFD of 8 places the first directory directly after this 8-byte
	 * header.
	 */
	public static final short INTEL_TIFF_HDR		=	0x4949;
	public static final short VERSION_NUMBER		=	0x002A;
	public static final int PTR_FIRST_IFD		=	0x00000008;
	public static final int DCTDECODEHEADER		=   19;
	public static final int CCITTFAXHEADER		=   10;
	public static final short IMAGEWIDTHTAGFIELD		=   0x0100;
	public static final int IMAGEWIDTHCOUNT		=   1;
	public static final short IMAGELENGTHTAGFIELD		=   0x0101;
	public static final int IMAGELENGTHCOUNT		=   1;
	public static final short BITSPERSAMPLE_TAGFIELD		=   0x0102;
	public static final int BITSPERSAMPLE_COUNT_GRAY		=   1;
	public static final int BITSPERSAMPLE_OFFSET_COL		=   3;
	public static final int BITSPERSAMPLE_COUNT_CCITT  = 	 3;
	public static final int TIFF_HEADER= 0x08;
	public static final int NUMBER_IFD= 0x02;
	/**
	 * Each directory entry takes 12 bytes (2 for the tag, 2 for the type, 4 for the count, 4 for
	 * the value or offset), and the list ends with a 4-byte next-directory offset.
	 */
	public static final int SIZE_TIFF_TAG= 0x0C;
	public static final int TERMINATING_FIELD= 0x04;
	public static final short R_COMP_VAL = 0x08;
	public static final short G_COMP_VAL = 0x08;
	public static final short B_COMP_VAL = 0x08;
	
	public static final short COMPRESSION_TAGFIELD= 0x0103;
	public static final short COMPRESSION_FIELDTYPE= 0x0003;
	public static final int COMPRESSION_COUNT= 0x01;
	/**
	 * Compression values: 3 is CCITT Group 3, 4 is Group 4, 5 (COMPRESSION_OFFSET_LZW) is LZW and
	 * 6 is JPEG; as a single SHORT, each fits inside its entry.
	 */
	public static final int COMPRESSION_OFFSET_DCTDECODE= 0x06;
	public static final int COMPRESSION_OFFSET_G4= 0x04;
	public static final int COMPRESSION_OFFSET_G3= 0x03;

	public static final short PHOTOMETRIC_TAGFIELD =0x0106;
	public static final short PHOTOMETRIC_FIELDTYPE =0x0003;
	public static final int PHOTOMETRIC_COUNT =0x01;
	/**
	 * Photometric values: 0 makes white zero for fax data, 1 makes black zero, 2 is RGB, 3 is a
	 * palette and 6 is YCbCr for JPEG.
	 */
	public static final int PHOTOMETRIC_OFFSET_DCT =0x06;
	public static final int PHOTOMETRIC_OFFSET_CCITT =0x00;

	public static final short FILLORDER_TAGFIELD =0x010A;
	public static final short FILLORDER_FIELDTYPE =0x0003;
	public static final int FILLORDER_COUNT =0x01;
	/**
	 * A fill order of 1 stores the highest bit of each byte first.
	 */
	public static final int FILLORDER_OFFSET = 1;

	public static final short STRIPOFFSET_TAGFIELD=0x0111;
	public static final int STRIPOFFSET_COUNT= 1;

	/**
	 * A resolution is a RATIONAL made of two 4-byte values, so it takes 8 bytes stored outside the
	 * entry.
	 */
	public static final int RESOLUTION_X= 0x8;
	public static final int RESOLUTION_Y= 0x8;

	/**
	 * Three 8-bit sample sizes stored as SHORTs take 3 x 2 = 6 bytes, which is more than the
	 * 4-byte value slot, so colour images store them at an offset.
	 */
	public static final int RGB_COMP_SIZE= 0x06;
	public static final int COMPRESSION_OFFSET_LZW=5;

	public static final short SAMPLEPERPIXEL_TAGFIELD =0x0115;
	public static final short SAMPLEPERPIXEL_FIELDTYPE =0x0003;
	public static final int SAMPLEPERPIXEL_COUNT =1;
	public static final int SAMPLEPERPIXEL_OFFSET_GRAY=1;
	public static final int SAMPLEPERPIXEL_OFFSET_COL = 0x03;

	public static final short ROWSPERSTRIP_TAGFIELD = 0x0116;
	public static final short ROWSPERSTRIP_FIELDTYPE  = 0x0004;
	public static final int ROWSPERSTRIP_COUNT = 0x01;

	public static final short STRIPBYTECOUNT_TAGFIELD = 0x0117;
	public static final short STRIPBYTECOUNT_FIELDTYPE  = 0x0004;
	public static final int STRIPBYTECOUNT_COUNT = 0x01;

	public static final short XRESOLUTION_TAGFIELD  = 0x011A;
	public static final int XRESOLUTION_COUNT = 0x01;

	public static final short YRESOLUTION_TAGFIELD  = 0x011B;
	public static final int YRESOLUTION_COUNT = 0x01;

	public static final short PLANARCONFIG_TAGFIELD  = 0x011C;
	public static final int PLANARCONFIG_COUNT= 0x1;
	/**
	 * A planar configuration of 1 interleaves the components of each pixel, and a resolution unit
	 * of 2 means inches.
	 */
	public static final int PLANARCONFIG_OFFSET = 0x01;

	public static final short RES_UNIT_TAGFIELD = 0x0128;
	public static final int RES_UNIT_COUNT = 0x01;
	public static final int RES_UNIT_OFFSET = 0x02;

	public static final short COLORMAP_TAGFIELD = 0x0140;
	public static final short COLORMAP_FIELDTYPE = 0x0003;
	/**
	 * A colour map holds 3 x 2^bits SHORTs: 3 x 256 = 768 (0x300) for 8-bit images and 3 x 16 = 48
	 * for 4-bit images.
	 */
	public static final int COLORMAP_COUNT= 0x300;
	public static final int COLORMAP_OFFSET_GREY = 1;
	public static final int COLORMAP_COUNT4=48;

	public static final int LZWDECODEHEADER= 0x0C;
	public static final int PHOTOMETRIC_OFFSET_LZW = 1;

	public static final int BITSPERSAMPLE_FIELDTYPE= 0x03;
	public static final int BITSPERSAMPLE_OFFSET_GREY= 0x08;
	public static final int BITSPERSAMPLE_OFFSET_GREY4= 0x04;
	public static final int BITSPERSAMPLE_COUNT_COLOR24= 0x03;
	public static final int PHOTOMETRIC_OFFSET_COLOR= 0x02;
	public static final int PHOTOMETRIC_OFFSET_COLOR4or8= 0x03;

}
