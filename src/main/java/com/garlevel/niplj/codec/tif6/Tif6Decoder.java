/*
 * Decodes one page of a TIFF file into rows of pixels plus image properties for the
 * FileFormatDecoder base class. The constructor looks up the byte offset of the requested page and
 * moves the stream there. decode() then runs four steps in a fixed order: setImageProperties reads
 * and checks the directory tags into the mi_ fields and m_ImageProperties;
 * makeOffsetTableForConsumer splits the image height into per-strip row counts;
 * setPropertiesInConsumer hands on the properties; startDecompression reads each strip.
 * Uncompressed strips are buffered here and passed to update in blocks of m_iUpdateAfterRows rows,
 * while compressed strips go to a fax, LZW or PackBits consumer built with this decoder.
 */
package com.garlevel.niplj.codec.tif6;

import com.garlevel.niplj.NIPLJ;
import com.garlevel.niplj.codec.FileFormatDecoder;
import com.garlevel.niplj.fileformat.Tif6;
import com.garlevel.niplj.generic.Defaults;
import com.garlevel.niplj.generic.ImageProperties;
import com.garlevel.niplj.generic.NGIMException;
import com.garlevel.niplj.io.RandomInputStream;

import java.awt.image.DirectColorModel;
import java.awt.image.IndexColorModel;
import java.io.IOException;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Observable;
import java.util.Set;

public class Tif6Decoder extends FileFormatDecoder {
	/**
	 * Value of the Compression tag. A Group 3 image whose T4Options has bit 0 set is switched to
	 * 8, which startDecompression decodes through decodeG3_2D.
	 */
	private int mi_CompScheme = 0;

	public int mi_PhotometricInterp = 0;

	public int mi_ByteFillOrder = 0;

	public int mi_NewSubFileType = 1;

	public int mi_BitsPerSample = 1;

	public int mi_SamplesPerPixel = 1;

	public int mi_Orientation = 1;

	public int mi_PlanarConfiguration = 1;

	private int mi_StripsInImage = 0;

	private int mi_RowsPerStrip = 0;

	/**
	 * Bits per decoded pixel. After setImageProperties this is 1, 4, 8 or 24; any other value
	 * throws.
	 */
	private int mi_BitsPerPixel = 0;

	private int mi_PredictorData = 1;

	private int mi_ImageWidth, mi_ImageHeight;

	private int[] m_iStripOffset = null, m_iStripByteCount = null;

	/**
	 * Pairs per strip: entry 2i is the first image row of strip i and entry 2i+1 is its row count.
	 * Filled by makeOffsetTableForConsumer and read by startDecompression.
	 */
	private int[] m_iOffsetTable = null;

	/**
	 * Byte offset of the page's directory. decode treats 0 as "use page 1's offset".
	 */
	private int m_iOffset_Of_Page_To_Decode = 0;

	/**
	 * Samples per pixel beyond the first three, for example 1 for a four-sample pixel. Only those
	 * first three samples are kept.
	 */
	private int mi_ExtraSamplesPerPixel = 0;

	public Tif6Decoder(Tif6DecodeParam a_DecParam, RandomInputStream a_InStream) throws NGIMException, IOException {
		super(a_DecParam, a_InStream);
		// Resolve the requested page number to its directory offset now, so the stream already
		// points at that page's directory.
		m_iOffset_Of_Page_To_Decode = Tif6.getPageOffset(m_InStream, a_DecParam.getPageNoToDecode());
		m_InStream.setCurrentPosition(m_iOffset_Of_Page_To_Decode);
	}

	@Override
	public void finalize() throws Throwable {
		// Drops the strip and row tables so their arrays can be reclaimed.
		super.finalize();
		m_iStripOffset = null;
		m_iStripByteCount = null;
		m_iOffsetTable = null;
	}

	@Override
	public int getOffset(int a_iPageno) throws NGIMException, IOException {
		return Tif6.getPageOffset(m_InStream, a_iPageno);
	}

	@Override
	public void decode() throws NGIMException, Exception, Error {
		// An offset of 0 falls back to the first page. Either way, the directory must be read from
		// this position by setImageProperties.
		if (m_iOffset_Of_Page_To_Decode == 0) {
			m_InStream.setCurrentPosition(getOffset(1));
		} else {
			m_InStream.setCurrentPosition(m_iOffset_Of_Page_To_Decode);
		}
		// The order matters: the row table needs mi_RowsPerStrip and mi_StripsInImage from
		// setImageProperties, and decompression reads both tables.
		setImageProperties();
		makeOffsetTableForConsumer();
		setPropertiesInConsumer();
		startDecompression();
	}

	private void setImageProperties() throws NGIMException, IOException, InterruptedException {

		Hashtable r_ImageFileDirectory = null;

		Tif6Field r_ImageWidth = null, r_ImageHeight = null, r_BitsPerSample = null, r_Compression = null, r_PMI = null;
		Tif6Field r_FillOrder = null, r_StripOffsets = null, r_Orientation = null, r_SamplesPerPixel = null;

		Tif6Field r_RowsPerStrip = null, r_StripByteCounts = null, r_XResolution = null, r_YResolution = null;
		Tif6Field r_T4Options = null, r_Resolution = null, r_Predictor = null, r_ColorMap = null;
		Tif6Field r_HalftoneHints = null, r_TileWidth = null, r_TileLength = null, r_TileOffsets = null, r_TileByteCounts = null, r_YCbCrSubSampling = null;
		try {
			// Reads the directory at the current stream position into a table of fields. The
			// required-tag check below relies on its keys matching Integer tag codes.
			r_ImageFileDirectory = new Tif6IFD(m_InStream).getFields();

			Enumeration elems = r_ImageFileDirectory.elements();
			Tif6Field tempDirEntry;

			while (elems.hasMoreElements()) {
				tempDirEntry = (Tif6Field) elems.nextElement();

				// Keep only the entries this decoder uses; other tags are ignored.
				switch (tempDirEntry.m_siTagCode) {
				// Tag Code Values

				case 256: /* ImageWidth */
					r_ImageWidth = tempDirEntry;
					break;
				case 257: /* ImageLength */
					r_ImageHeight = tempDirEntry;
					break;
				case 258: /* BitsPerSample */
					r_BitsPerSample = tempDirEntry;
					break;
				case 259: /* Compression */

					r_Compression = tempDirEntry;
					break;
				case 262: /* PhotometricInterpretation */
					r_PMI = tempDirEntry;
					break;
				case 266: /* FillOrder */
					r_FillOrder = tempDirEntry;
					break;
				case 273: /* StripOffsets */
					r_StripOffsets = tempDirEntry;
					break;
				case 274: /* Orientation */
					r_Orientation = tempDirEntry;
					break;
				case 277: /* SamplesPerPixel */
					r_SamplesPerPixel = tempDirEntry;
					break;
				case 278: /* RowsPerStrip */
					r_RowsPerStrip = tempDirEntry;
					break;
				case 279: /* StripByteCounts */
					r_StripByteCounts = tempDirEntry;
					break;
				case 282: /* XResolution */
					r_XResolution = tempDirEntry;
					break;
				case 283: /* YResolution */
					r_YResolution = tempDirEntry;
					break;
				case 292: /* T4Options */
					r_T4Options = tempDirEntry;
					break;
				case 296: /* ResolutionUnit */
					r_Resolution = tempDirEntry;
					break;
				case 317: /* Predictor */
					r_Predictor = tempDirEntry;
					break;
				case 320: /* ColorMap */
					r_ColorMap = tempDirEntry;
					break;
				case 321: /* HalftoneHints */
					r_HalftoneHints = tempDirEntry;
					break;
				case 322: /* TileWidth */
					r_TileWidth = tempDirEntry;
					break;
				case 323: /* TileLength */
					r_TileLength = tempDirEntry;

					break;
				case 324: /* TileOffsets */
					r_TileOffsets = tempDirEntry;
					break;
				case 325: /* TileByteCounts */
					r_TileByteCounts = tempDirEntry;
					break;

				case 530: /* YCbCrSubSampling */
					r_YCbCrSubSampling = tempDirEntry;

					break;

				}
			}

			// ......................Checking for
			// Tags....................................................//

			Set basicTagSet = r_ImageFileDirectory.keySet();
			// Start from tags always needed, then add tags required by the photometric value. PMI
			// 4, 5 and 8 are refused, and values above 8 and 7 are invalid.
			Set requiredTagSet = new HashSet();

			/*
			 * Tags every TIFF must carry; further ones are added below
			 * depending on the PhotometricInterpretation.
			 */
			requiredTagSet.add(new Integer(256)); /* ImageWidth */
			requiredTagSet.add(new Integer(257)); /* ImageLength */
			requiredTagSet.add(new Integer(259)); /* Compression */
			requiredTagSet.add(new Integer(262)); /* PhotometricInterpritation */
			requiredTagSet.add(new Integer(273)); /* StripOffsets */
			requiredTagSet.add(new Integer(279)); /* StripByteCount */
			// ...............Checking for
			// PhotometricInterPritation................................/
			if (r_PMI == null)
				throw new NGIMException(-9102, "Required tag PMI not present in TIFF.");
			int pmi = r_PMI.m_iValue;
			switch (pmi) {
			case 0:
			case 1:
				if (r_BitsPerSample != null)
					switch (r_BitsPerSample.m_iValue) {
					case 4:
					case 8:
						requiredTagSet.add(new Integer(258)); /* BitsPerSample */
						break;
					}
				break;
			case 2:
				requiredTagSet.add(new Integer(258)); /* BitsPerSample */
				requiredTagSet.add(new Integer(277)); /* SamplesPerPixel,m */
				break;
			case 3:
				requiredTagSet.add(new Integer(258)); /* BitsPerSample */
				requiredTagSet.add(new Integer(320)); /* Color Map */
				break;
			case 4:
			case 5:
			case 8:
				throw new NGIMException(-9101, "PMI present in TIFF is not supported.");

			case 6:
				break;

			default:
				throw new NGIMException(-9102, "PMI present in TIFF is invalid.");

			}
			// ......................................................................//
			boolean tagsMissing = false;
			// retainAll removes every required code absent from the directory's keys and returns
			// true if it removed any, so true means at least one required tag is missing.
			tagsMissing = requiredTagSet.retainAll(basicTagSet);
			if (tagsMissing != false) {
				throw new NGIMException(-7006, "Required tags missing from TIFF.");
			}

			// ......................................................................................//
			if (r_ImageWidth == null || r_ImageHeight == null)
				throw new NGIMException("NGIM_ERR_IFD_DIMRES");
			// ........... if TAG Present Set Image properties..............//
			if (r_PMI != null)
				m_ImageProperties.PhotometricInterpretation = r_PMI.m_iValue;
			// .........Set default values for Resolution tags if not
			// present................................//
			if (r_XResolution == null) /* if no Xres field set default to 96 */
			{
				// With no XResolution tag, build a RATIONAL field of 96/1 so that the DPI
				// calculation below has numbers to work on. YResolution below gets the same
				// default.
				r_XResolution = new Tif6Field();
				r_XResolution.m_siTagCode = 282;
				r_XResolution.m_siType = 5;
				r_XResolution.m_iLength = 2;
				r_XResolution.m_iValue = -1;
				int tempXResolution[] = new int[2];
				tempXResolution[0] = 96;
				tempXResolution[1] = 1;
				r_XResolution.m_DataObject = tempXResolution;
			}
			if (r_YResolution == null) {
				r_YResolution = new Tif6Field();
				r_YResolution.m_siTagCode = 283;
				r_YResolution.m_siType = 5;
				r_YResolution.m_iLength = 2;
				r_YResolution.m_iValue = -1;
				int tempYResolution[] = new int[2];
				tempYResolution[0] = 96;
				tempYResolution[1] = 1;
				r_YResolution.m_DataObject = tempYResolution;
			}

			// Width and height must both be positive, because later steps divide by them and size
			// buffers from them.
			mi_ImageHeight = r_ImageHeight.m_iValue;
			mi_ImageWidth = r_ImageWidth.m_iValue;
			if (mi_ImageWidth <= 0 || mi_ImageHeight <= 0)
				throw new NGIMException("NGIM_ERR_IFD_DIMRES");
			m_ImageProperties.iWidth = mi_ImageWidth;
			m_ImageProperties.iHeight = mi_ImageHeight;

			// ..................If striporffsets not present then
			// exception..................//
			if (r_StripOffsets == null)
				throw new NGIMException("NGIM_ERR_IFD_STROFF");

			// ...................Test whether image is a strip or
			// tile.............................//
			mi_StripsInImage = r_StripOffsets.m_iLength;
			if (mi_StripsInImage <= 0)
				throw new NGIMException("NGIM_ERR_IFD_STROFF");
			boolean isStripImage;
			boolean isTileImage;

			// A single strip offset is always read as a strip image. More than one strip also
			// needs StripByteCounts and RowsPerStrip. The multi-strip RowsPerStrip read further
			// down depends on this check. Tiled images are refused with their own error.
			if (mi_StripsInImage == 1)
				isStripImage = true;
			else if (r_StripByteCounts != null && r_RowsPerStrip != null)
				isStripImage = true;
			else
				isStripImage = false;

			if (r_TileWidth != null && r_TileLength != null && r_TileByteCounts != null && r_TileOffsets != null)
				isTileImage = true;
			else
				isTileImage = false;

			if (!isStripImage) {
				if (isTileImage)
					throw new NGIMException("NGIM_ERR_TILE_PRESENT");
				throw new NGIMException(-7006);
			}

			// .............Set Number of SamplesPerPixel..............//
			int samplesPerPixel = 0;
			// samplesPerPixel defaults to 1 when the tag is absent.
			if (r_SamplesPerPixel == null)
				samplesPerPixel = 1;
			else
				samplesPerPixel = r_SamplesPerPixel.m_iValue;

			// Three or more samples per pixel are treated as 24-bit colour whatever BitsPerSample
			// says; the extra samples are counted for stripping later. Without BitsPerSample the
			// image is bilevel.
			if (r_BitsPerSample != null) {
				if (r_SamplesPerPixel != null) {
					if (r_SamplesPerPixel.m_iValue >= 3) {
						mi_BitsPerPixel = 24;
						mi_ExtraSamplesPerPixel = r_SamplesPerPixel.m_iValue - 3;
					} else {
						mi_BitsPerPixel = r_BitsPerSample.m_iValue;
					}
				} else
					mi_BitsPerPixel = r_BitsPerSample.m_iValue;
			} else
				mi_BitsPerPixel = 1;

			if (mi_BitsPerPixel != 1 && mi_BitsPerPixel != 4 && mi_BitsPerPixel != 8 && mi_BitsPerPixel != 24) {
				throw new NGIMException("NGIM_ERR_IFD_BTSPP");
			}

			// ............Set Compression Scheme
			// & Option................................//

			mi_CompScheme = r_Compression.m_iValue;

			if (mi_CompScheme != 1 && mi_CompScheme != 2 && mi_CompScheme != 3 && mi_CompScheme != 8 && mi_CompScheme != 4 && mi_CompScheme != 5 && mi_CompScheme != 32773) {
				throw new NGIMException("NGIM_ERR_IFD_COMP");
			}

			// The fax schemes (2, 3, 4, 8) only apply to 1-bit images.
			if (mi_BitsPerPixel != 1 && (mi_CompScheme == 2 || mi_CompScheme == 3 || mi_CompScheme == 8 || mi_CompScheme == 4)) {
				throw new NGIMException("NGIM_ERR_IFD_COMP");
			}

			m_ImageProperties.iCompression = mi_CompScheme;

			int tempResUnit;
			// ResolutionUnit defaults to inches (2). Any other unit value is treated as
			// centimetres below.
			if (r_Resolution != null)
				tempResUnit = r_Resolution.m_iValue;
			else
				tempResUnit = 2;
			int xresvar[] = (int[]) r_XResolution.m_DataObject;
			int tempXResNum = xresvar[0];
			int tempXResDen = xresvar[1];
			int tempYResNum;
			int tempYResDen;
			int yresvar[] = (int[]) r_YResolution.m_DataObject;
			tempYResNum = yresvar[0];
			tempYResDen = yresvar[1];

			// Zero numerators fall back to 96 and zero denominators to 1, which also prevents
			// division by zero.
			if (tempXResNum == 0)
				tempXResNum = 96;
			if (tempYResNum == 0)
				tempYResNum = 96;
			if (tempXResDen == 0)
				tempXResDen = 1;
			if (tempYResDen == 0)
				tempYResDen = 1;

			// ------Converting XResolution value & YResolution value into
			// Integer
			if (tempResUnit == 2) { /* Pixels Per Inch */
				m_ImageProperties.iXDpi = (int) (tempXResNum / tempXResDen);
				m_ImageProperties.iYDpi = (int) (tempYResNum / tempYResDen);

			} else { /* Pixels Per Cm */
				// Per-centimetre values are converted to per-inch and rounded. For example, 118/1
				// gives 118 × 2.54 + 0.5 = 300.22, stored as 300.
				m_ImageProperties.iXDpi = (int) ((double) (tempXResNum / tempXResDen) * 2.54 + 0.5);
				m_ImageProperties.iYDpi = (int) ((double) (tempYResNum / tempYResDen) * 2.54 + 0.5);
			} // -------------------------------------------------------------------------------------------

			// Bytes per row, rounded up to whole bytes. For example, 1-bit width 13 gives
			// (13+7)>>>3 = 2, and 4-bit width 5 gives (5+1)>>>1 = 3. The 24-bit case first checks
			// that width × 3 fits in an int.
			int paddedWidth, scanBytes;
			switch (mi_BitsPerPixel) {
			case 1:
				paddedWidth = mi_ImageWidth + 7;
				scanBytes = paddedWidth >>> 3;
				m_ImageProperties.iScanSize = scanBytes;

				break;
			case 4:
				paddedWidth = mi_ImageWidth + 1;
				scanBytes = paddedWidth >>> 1;
				m_ImageProperties.iScanSize = scanBytes;

				break;
			case 8:
				m_ImageProperties.iScanSize = mi_ImageWidth;
				break;
			case 24:
				if (mi_ImageWidth > Integer.MAX_VALUE / 3)
					throw new NGIMException("NGIM_ERR_IFD_DIMRES");
				m_ImageProperties.iScanSize = mi_ImageWidth * 3;
				break;
			}

			// -----------StripByteCount is not there thn find this
			// value..................//
			if (r_StripByteCounts == null) {
				// A missing StripByteCounts can only be derived for a single strip, as the rest of
				// the file after its offset. For example, a length of 10000 with offset 8 gives
				// 9992.
				if (mi_StripsInImage != 1)
					throw new NGIMException(-7006);
				else {
					if (r_StripOffsets != null) {
						r_StripByteCounts = new Tif6Field();
						r_StripByteCounts.m_siTagCode = 279;
						r_StripByteCounts.m_siType = r_StripOffsets.m_siType;
						r_StripByteCounts.m_iLength = 1;
						r_StripByteCounts.m_iValue = m_InStream.getTotalLength() - r_StripOffsets.m_iValue;
						r_StripByteCounts.m_DataObject = null;
					}
				}
			}

			if (r_T4Options != null && mi_CompScheme == 3) { /*
															 * T4OPTIONS is used for Group 3 Compression
															 * option
															 */
				int tempOpt = r_T4Options.m_iValue;
				// Any bit above the lowest three is rejected.
				if ((tempOpt & 0xfffffff8) > 0) /*
												 * only the three lowest bits are defined
												 */
					throw new NGIMException("NGIM_ERR_NOT_DEF");
				else {
					if ((tempOpt & 0x01) > 0) { /*
												 * two-dimensional coding: decode as scheme 8
												 */
						mi_CompScheme = 8;
						m_ImageProperties.iCompression = mi_CompScheme;
					}
					if ((tempOpt & 0x02) > 0) {
					} else {
					}
					if ((tempOpt & 0x04) > 0) {

					}
				}
			}
			if (r_FillOrder != null) {
				mi_ByteFillOrder = r_FillOrder.m_iValue;
				// Reversed fill order (2) is accepted only for 1-bit data, and values above 2 are
				// rejected. Without the tag, the normal order 1 is used.
				if ((mi_ByteFillOrder == 2 && mi_BitsPerPixel != 1) || mi_ByteFillOrder > 2)
					throw new NGIMException("NGIM_ERR_IFD_FillOrder");
			} else
				mi_ByteFillOrder = 1;
			if (r_PMI != null) {
				mi_PhotometricInterp = r_PMI.m_iValue;
			}
			if (r_BitsPerSample != null) {
				mi_BitsPerSample = r_BitsPerSample.m_iValue;
			}
			if (r_SamplesPerPixel != null) {
				mi_SamplesPerPixel = r_SamplesPerPixel.m_iValue;
			}
			if (r_Orientation != null) {
				mi_Orientation = r_Orientation.m_iValue;
			}

			if (mi_BitsPerPixel == 24 && mi_PhotometricInterp == 6) {

				// temp ycb cr subsampling------
				int tempYcbcrSubsampleH, tempYcbcrSubsampleV;
				if (r_YCbCrSubSampling != null) {
					tempYcbcrSubsampleH = r_YCbCrSubSampling.m_iValue >>> 16; // /* high */
					tempYcbcrSubsampleV = r_YCbCrSubSampling.m_iValue;
					// /* low */
				} else {
					tempYcbcrSubsampleH = 1;
					tempYcbcrSubsampleV = 1;
				}
			}

			int tempOrient;
			if (r_Orientation != null) {
				tempOrient = r_Orientation.m_iValue;
			} else {
				tempOrient = 1;
			}
			m_ImageProperties.iOrientation = tempOrient;

			if (r_HalftoneHints != null) {
				int tempBlackGrayNess = r_HalftoneHints.m_iValue;
				int tempWhiteGrayNess = r_HalftoneHints.m_iValue >>> 16;
			}

			if (r_Predictor != null) {
				mi_PredictorData = r_Predictor.m_iValue;
			}

			/* Getting RowsPerStrip value */
			if (mi_StripsInImage == 1) {
				if (r_RowsPerStrip == null)
					mi_RowsPerStrip = mi_ImageHeight;
				else {
					mi_RowsPerStrip = r_RowsPerStrip.m_iValue;
					if (mi_RowsPerStrip == -1)
						mi_RowsPerStrip = mi_ImageHeight;
					else if (mi_RowsPerStrip > mi_ImageHeight)
						mi_RowsPerStrip = mi_ImageHeight;
				}
			} else
				mi_RowsPerStrip = r_RowsPerStrip.m_iValue;

			// Checks that the declared strips can hold every row. For example, height 100 with 30
			// rows per strip needs 100/30 = 3 plus 1 for the 10 leftover rows, so 4 strips. This
			// also keeps the offset table built later within bounds.
			if (mi_RowsPerStrip <= 0)
				throw new NGIMException(-7006);
			int stripsNeeded = mi_ImageHeight / mi_RowsPerStrip + ((mi_ImageHeight % mi_RowsPerStrip != 0) ? 1 : 0);
			if (stripsNeeded > mi_StripsInImage)
				throw new NGIMException(-7006);

			// ------------------------offset bytecount-----//

			m_iStripOffset = new int[mi_StripsInImage];
			m_iStripByteCount = new int[mi_StripsInImage];

			// A single strip keeps its offset and byte count in m_iValue, while several strips
			// carry them as arrays in m_DataObject. Those arrays replace the ones allocated just
			// above and must have at least one entry per strip.
			if (mi_StripsInImage == 1) {
				m_iStripOffset[0] = r_StripOffsets.m_iValue;
				m_iStripByteCount[0] = r_StripByteCounts.m_iValue;
			} else {
				m_iStripOffset = (int[]) r_StripOffsets.m_DataObject;
				m_iStripByteCount = (int[]) r_StripByteCounts.m_DataObject;
				if (m_iStripOffset == null || m_iStripByteCount == null || m_iStripOffset.length < mi_StripsInImage || m_iStripByteCount.length < mi_StripsInImage)
					throw new NGIMException(-7006);
			}


			// -------------------------------------------------------------//

			if (mi_PhotometricInterp == 2) { /* RGB model */

				int colorMapSize = 0;
				// RGB pixels use a 24-bit direct model with red in the top byte and blue in the
				// low byte.
				m_ImageProperties.ColorModelObj = new DirectColorModel(24, 0xff0000, 0x00ff00, 0xff);
				m_ImageProperties.iImageType = ImageProperties.IMAGETYPE_BYTE_RGB;
			} else {
				/* Fill up the color map */
				int colorMapSize = 1 << mi_BitsPerPixel;
				byte r[] = new byte[colorMapSize];
				byte g[] = null;
				byte b[] = null;
				int cMap[] = null;

				if (r_ColorMap != null) {
					cMap = (int[]) r_ColorMap.m_DataObject;
					colorMapSize = r_ColorMap.m_iLength / 3;
					if (colorMapSize < 0 || colorMapSize > r.length || cMap == null || cMap.length < colorMapSize * 3)
						throw new NGIMException("NGIM_ERR_IFD_PALETTE");

				}
				if (mi_BitsPerPixel == 1) {
					// For the fax schemes, photometric values 0 and 1 swap (1 − value), so the
					// greyscale palette chosen below is reversed.
					if (mi_CompScheme == 4 || mi_CompScheme == 3 || mi_CompScheme == 8 || mi_CompScheme == 2) {
						mi_PhotometricInterp = 1 - mi_PhotometricInterp;
					}
					if (r_ColorMap != null) {
						g = new byte[colorMapSize];
						b = new byte[colorMapSize];
						// The color map holds all red, then all green, then all blue entries
						int i = 0, j = 0;
						for (i = 0; i < colorMapSize; i++) {
							// Each colour map value is 16 bits; its high byte becomes the 8-bit
							// palette entry, so 0xFF00 becomes 0xFF.
							r[i] = (byte) ((cMap[j] & 0xff00) >> 8);
							j = j + 1;
						}
						for (i = 0; i < colorMapSize; i++) {
							g[i] = (byte) ((cMap[j] & 0xff00) >> 8);
							j = j + 1;
						}
						for (i = 0; i < colorMapSize; i++) {
							b[i] = (byte) ((cMap[j] & 0xff00) >> 8);
							j = j + 1;
						}
						m_ImageProperties.iImageType = ImageProperties.IMAGETYPE_BINARY_COLOR;
					} else {
						// No colorMap present
						if (mi_PhotometricInterp == 1) {
							// A two-entry black/white palette: with value 1, index 0 is 0 and
							// index 1 is 0xFF (byte -1); with value 0 the two are swapped. The
							// same array serves all three channels.
							r[0] = 0;
							r[1] = -1;
						} else if (mi_PhotometricInterp == 0) {
							r[0] = -1;
							r[1] = 0;
						}
						g = r;
						b = r;
						m_ImageProperties.iImageType = ImageProperties.IMAGETYPE_BINARY;
					}
				} else if (mi_BitsPerPixel == 4 || mi_BitsPerPixel == 8) {
					if (mi_PhotometricInterp == 3) {
						if (mi_BitsPerPixel == 4)
							m_ImageProperties.iImageType = ImageProperties.IMAGETYPE_4BIT_COLOR;
						else if (mi_BitsPerPixel == 8)
							m_ImageProperties.iImageType = ImageProperties.IMAGETYPE_BYTE_COLOR;
						g = new byte[colorMapSize];
						b = new byte[colorMapSize];
						int i = 0, j = 0;
						for (i = 0; i < colorMapSize; i++) {
							// Values that are a non-zero multiple of 256 give their high byte
							// (0xC800 becomes 0xC8). All others give their low byte (0x00C8
							// becomes 0xC8, and 0x1234 becomes 0x34).
							if (cMap[j] >= 256 && ((cMap[j] % 256) == 0)) {
								r[i] = (byte) ((cMap[j] & 0xff00) >> 8);
							} else
								r[i] = (byte) (cMap[j] & 0x000000ff);
							j = j + 1;
						}
						for (i = 0; i < colorMapSize; i++) {
							if (cMap[j] >= 256 && ((cMap[j] % 256) == 0)) {
								g[i] = (byte) ((cMap[j] & 0xff00) >> 8);

							} else
								g[i] = (byte) (cMap[j] & 0x000000ff);
							j = j + 1;
						}
						for (i = 0; i < colorMapSize; i++) {
							if (cMap[j] >= 256 && ((cMap[j] % 256) == 0)) {
								b[i] = (byte) ((cMap[j] & 0xff00) >> 8);
							} else
								b[i] = (byte) (cMap[j] & 0x000000ff);
							j = j + 1;
						}
					} else if (mi_PhotometricInterp == 1) {
						// Greyscale palettes come from fixed tables. Value 1 uses the ascending
						// tables, value 0 the tables for the reversed polarity.
						if (mi_BitsPerPixel == 4) {
							for (int i = 0; i < colorMapSize; i++)
								r[i] = (byte) (TableStore.gClrMap4BitGR[i] & 0x000000ff);
							m_ImageProperties.iImageType = ImageProperties.IMAGETYPE_4BIT_GREY;
						} else {
							for (int i = 0; i < colorMapSize; i++)
								r[i] = (byte) (TableStore.gClrMap8BitGR[i] & 0x000000ff);
							m_ImageProperties.iImageType = ImageProperties.IMAGETYPE_BYTE_GREY;
						}
						g = r;
						b = r;
					} else if (mi_PhotometricInterp == 0) {
						if (mi_BitsPerPixel == 4) {
							for (int i = 0; i < colorMapSize; i++)
								r[i] = (byte) (TableStore.gRGB4GrayRevR[i] & 0x000000ff);
							m_ImageProperties.iImageType = ImageProperties.IMAGETYPE_4BIT_GREY;
						} else {
							for (int i = 0; i < colorMapSize; i++)
								r[i] = (byte) (TableStore.gRGB8GrayRevR[i] & 0x000000ff);
							m_ImageProperties.iImageType = ImageProperties.IMAGETYPE_BYTE_GREY;
						}
						g = r;
						b = r;
					} else {
						// A 4- or 8-bit image must be palette or greyscale; any other photometric
						// value throws.
						throw new NGIMException("NGIM_ERR_IFD_PALETTE");
					}
				}
				m_ImageProperties.ColorModelObj = new IndexColorModel(mi_BitsPerPixel, colorMapSize, r, g, b);
				m_ImageProperties.iNoOfColors = colorMapSize;
				m_ImageProperties.sFormat = "Tif/Tiff";
			}

		} catch (NGIMException nre) {
			nre.getErrorCode();
			// Directory errors are logged and rethrown, so decode stops before any strip is read.
			// Other exception types pass through without this logging.
			NIPLJ.IPLog.ipLog.severe(NIPLJ.IPLog.returnExceptionAsString(nre));
			nre.printStackTrace();
			throw (nre);
		} finally {
			r_ImageWidth = null;
			r_ImageHeight = null;
			r_BitsPerSample = null;
			r_Compression = null;
			r_PMI = null;
			r_FillOrder = null;
			r_StripOffsets = null;
			r_Orientation = null;
			r_SamplesPerPixel = null;
			r_RowsPerStrip = null;
			r_StripByteCounts = null;
			r_XResolution = null;
			r_YResolution = null;
			r_T4Options = null;
			r_Resolution = null;
			r_Predictor = null;
			r_ColorMap = null;
			r_HalftoneHints = null;
			r_TileWidth = null;
			r_TileLength = null;
			r_TileOffsets = null;
			r_TileByteCounts = null;
			r_YCbCrSubSampling = null;

		}
	}

	public void startDecompression() throws Exception, Error {
		byte[] interBuff = null, byteData2 = null;
		int stripPtr = 0, bufIntPtr = 0;
		Observable consumer = null;
		int i = 0, j = 0, uncompPtr = 0;
		try {
			setHints(14);
			switch (mi_CompScheme) {
			case 1: /* no compression */
				// The uncompressed path collects m_iUpdateAfterRows rows at a time; when pixels
				// carry extra samples, the raw strip data is first read into byteData2.
				interBuff = new byte[m_ImageProperties.iScanSize * m_iUpdateAfterRows];
				if (mi_ExtraSamplesPerPixel > 0) {
					byteData2 = new byte[mi_ImageWidth * (3 + mi_ExtraSamplesPerPixel) * m_iUpdateAfterRows];
				}
				break;
			case 2: /* CCITT RLE */
			case 3: /* CCITT Group 3 */
			case 4: /* CCITT Group 4 */
			case 8: /* CCITT Group 3, 2-d */
				// Each consumer is given this decoder plus the row size, block size and height,
				// and is then fed one strip at a time in the loop below.
				consumer = new FaxDecomp(this, m_ImageProperties.iScanSize, m_iUpdateAfterRows, m_ImageProperties.iHeight, mi_ByteFillOrder, mi_CompScheme);
				break;
			case 5: /* LZW */
				if (mi_ExtraSamplesPerPixel > 0)
					consumer = new LZWDecompress(this, mi_BitsPerPixel, m_ImageProperties.iScanSize, m_iUpdateAfterRows, m_ImageProperties.iHeight, mi_PredictorData, mi_ByteFillOrder, mi_ExtraSamplesPerPixel);
				else
					consumer = new LZWDecompress(this, mi_BitsPerPixel, m_ImageProperties.iScanSize, m_iUpdateAfterRows, m_ImageProperties.iHeight, mi_PredictorData, mi_ByteFillOrder);
				break;
			case 32773: /* PackBits */
				consumer = new PackDecompress(this, mi_BitsPerPixel, m_iUpdateAfterRows, m_ImageProperties.iScanSize, m_ImageProperties.iHeight, mi_ByteFillOrder);
				break;
			}

			bufIntPtr = 0;
			stripPtr = 0;
			int interpointer = 0;
			for (i = 0; i < mi_StripsInImage; i++) {

				// The abort flag is checked once per strip, so an abort takes effect only at the
				// next strip boundary.
				if (isDecodeAborted == true) {
					throw new Exception("Production aborted");
				}
				m_InStream.setCurrentPosition(m_iStripOffset[i]);
				switch (mi_CompScheme) {
				case 1: {
					// Rows of strip i are copied into the block buffer until it holds
					// m_iUpdateAfterRows rows, then the block is passed to update and the counters
					// reset. For example, with a block size of 16, a 30-row strip fills one block
					// and leaves 14 rows that the next strip completes.
					int stripRows = 0, totalRows = m_iOffsetTable[(i << 1) + 1];
					stripRows = 0;
					while (totalRows > 0) {
						if ((m_iUpdateAfterRows - stripPtr) >= totalRows)
							stripRows = totalRows;
						else
							stripRows = m_iUpdateAfterRows - stripPtr;
						if (mi_ExtraSamplesPerPixel > 0) {
							m_InStream.read(byteData2, interpointer, mi_ImageWidth * (3 + mi_ExtraSamplesPerPixel) * (stripRows));
							interpointer += mi_ImageWidth * (3 + mi_ExtraSamplesPerPixel) * (stripRows);
							// keep only the three colour samples of each pixel
							int z = 0;
							for (j = 0; j < mi_ImageWidth * (3 + mi_ExtraSamplesPerPixel) * (m_iUpdateAfterRows); j += 3 + mi_ExtraSamplesPerPixel) {
								interBuff[z++] = byteData2[j];
								interBuff[z++] = byteData2[j + 1];
								interBuff[z++] = byteData2[j + 2];
							}
						} else {
							m_InStream.read(interBuff, bufIntPtr, m_ImageProperties.iScanSize * (stripRows));
							bufIntPtr += m_ImageProperties.iScanSize * (stripRows);
						}
						uncompPtr += (stripRows);
						stripPtr += stripRows;
						totalRows -= stripRows;
						if (uncompPtr == m_iUpdateAfterRows) {
							update(null, interBuff);
							stripPtr = 0;
							bufIntPtr = 0;
							interpointer = 0;
							uncompPtr = 0;
						}
					}
					break;
				}
				case 2:
					((FaxDecomp) consumer).decodeHuff(m_InStream, m_iStripByteCount[i], m_ImageProperties.iWidth, m_iOffsetTable[(i << 1) + 1]);
					break;
				case 3:
					((FaxDecomp) consumer).decodeG3(m_InStream, m_iStripByteCount[i], m_ImageProperties.iWidth, m_iOffsetTable[(i << 1) + 1]);
					break;
				case 4:
					((FaxDecomp) consumer).decodeG4(m_InStream, m_iStripByteCount[i], mi_ImageWidth, m_iOffsetTable[(i << 1) + 1]);
					break;
				case 5: {
					((LZWDecompress) consumer).execute(m_InStream, m_iStripByteCount[i]);
					break;
				}
				case 8: // For 2-d CCITT
				{
					((FaxDecomp) consumer).decodeG3_2D(m_InStream, m_iStripByteCount[i], mi_ImageWidth);
					break;
				}

				case 32773: {
					((PackDecompress) consumer).execute(m_InStream, m_iStripByteCount[i]);
					break;
				}

				}
			}
			// Flushes a last, partly filled uncompressed block. The other schemes never advance
			// uncompPtr, so this happens only for scheme 1.
			if (uncompPtr != 0)
				update(null, interBuff);
		} catch (ArrayIndexOutOfBoundsException aioobe) {
			// Errors during decompression are logged and not rethrown. A general exception also
			// sets Defaults.m_bCorruptFile, but an out-of-bounds index does not.
			NIPLJ.IPLog.ipLog.severe(NIPLJ.IPLog.returnExceptionAsString(aioobe));
			aioobe.printStackTrace();
		} catch (Exception e) {
			NIPLJ.IPLog.ipLog.severe(NIPLJ.IPLog.returnExceptionAsString(e));
			e.printStackTrace();
			Defaults.m_bCorruptFile = true;
		} finally {
			interBuff = null;
			byteData2 = null;
			consumer = null;
		}
	}

	// Builds, for each strip, its first row and its number of rows.
	private final void makeOffsetTableForConsumer() throws Exception, Error {
		int i = 0, temp = 0, stripIndex = 0, stripOffset = 0, rem = 0;
		m_iOffsetTable = new int[mi_StripsInImage * 2];
		// With height 100 and 30 rows per strip this gives (0,30), (30,30), (60,30) and then
		// (90,10) for the 10 leftover rows. The strips check in setImageProperties keeps these
		// writes within the array.
		rem = mi_ImageHeight % mi_RowsPerStrip;
		temp = mi_ImageHeight / mi_RowsPerStrip;
		for (i = 0; i < temp; i++) {
			stripIndex = i << 1;
			m_iOffsetTable[stripIndex] = stripOffset;
			m_iOffsetTable[stripIndex + 1] = mi_RowsPerStrip;
			stripOffset += m_iOffsetTable[stripIndex + 1];
		}
		if (rem != 0) {
			stripIndex += 2;
			m_iOffsetTable[stripIndex] = stripOffset;
			m_iOffsetTable[stripIndex + 1] = rem;
		}
	}
}
