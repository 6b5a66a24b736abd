/*
 * Writes a baseline JPEG stream for an image held either as a java.awt.Image or as an
 * NG_BufferedImageOperations pixel buffer. A constructor copies resolution and quality from a
 * JpegEncodeParam, then builds the JpegInfo layout, a DCT with quantisation tables for that
 * quality, and a Huffman coder, which startProduction then drives. startProduction writes SOI,
 * APP0 (unless raw RGB), DQT, SOF0, DHT and SOS, then the scan, then EOI, and flushes. The scan
 * turns pixels into 8x8 samples per component, which DCT transforms and quantises and Huffman
 * codes to the stream, carrying each component's last DC value from block to block. WriteHeaders
 * can cut JpegInfo's component count to one, and the scan loops then read that count.
 */
package com.garlevel.niplj.codec.jpeg;

import com.garlevel.niplj.NIPLJ;
import com.garlevel.niplj.codec.EncodeParam;
import com.garlevel.niplj.generic.NGIMException;
import com.garlevel.niplj.generic.NG_BufferedImageOperations;
import com.garlevel.niplj.io.RandomOutputStream;

import java.awt.Image;
import java.awt.image.DirectColorModel;
import java.awt.image.IndexColorModel;
import java.io.IOException;

/**
 * 
 * This class is used to Encode/Compress any image in Jpeg
 * compression format
 * 
 * 
 */

public class JpegEncoder
{

	/**
	 * Destination of every marker, segment and coded block; flushed only at the end of
	 * startProduction.
	 */
	private RandomOutputStream m_RandomOutputStream = null;
	private JpegEncodeParam m_JpegEncodeParameter = null;
	/**
	 * Shared layout: component count, sampling factors, table numbers and, on the Image path, the
	 * component planes; WriteHeaders may change NumberOfComponents before the scan reads it.
	 */
	private JpegInfo m_JpegObj = null;
	private Huffman m_Huffman = null;
	private DCT m_DCT = null;
	private int m_ImageHeight = 0;
	private int m_ImageWidth = 0;
	/**
	 * Compression factor, 10 to 100 as JpegEncodeParam clamps it; DCT derives from it the
	 * quantisation tables written in DQT.
	 */
	private int Quality = 0;
	/**
	 * Entry j is the row-major index, in an 8x8 block, of the j-th coefficient in zigzag order;
	 * e.g. entries 2 and 3 are 8 (row 1, column 0) and 16 (row 2, column 0).
	 */
	private static int jpegNaturalOrder[] = {
			0, 1, 8, 16, 9, 2, 3, 10, 17, 24, 32, 25, 18, 11, 4, 5,
			12, 19, 26, 33, 40, 48, 41, 34, 27, 20, 13, 6, 7, 14, 21, 28,
			35, 42, 49, 56, 57, 50, 43, 36, 29, 22, 15, 23, 30, 37, 44, 51,
			58, 59, 52, 45, 38, 31, 39, 46, 53, 60, 61, 54, 47, 55, 62, 63
	};
	/**
	 * Defaults only; every constructor overwrites both from the parameter object before
	 * WriteHeaders packs them into APP0.
	 */
	private int iXDPI = 96;
	private int iYDPI = 96;
	/**
	 * When set, R, G and B go into the three components unconverted instead of as YCbCr, and
	 * WriteHeaders skips the JFIF segment.
	 */
	private boolean m_isJpeg7Compressed = false;
	/**
	 * Chooses, in startProduction, between the pixel-buffer scan and the JpegInfo plane scan.
	 */
	private boolean m_isNGBufferedImage = false;
	private NG_BufferedImageOperations m_ngBuff = null;
	// A colour palette counts as 24 bits: only a grey one is coded as a single component.
	private int ibitsperpixel = 0;

	/**
	 * Encodes a java.awt.Image: JpegInfo supplies the component planes and sizes, which the scan
	 * later reads instead of a pixel buffer.
	 */
	public JpegEncoder(Image m_OrgImage, EncodeParam m_JpegEncodeParameter, RandomOutputStream m_Stream)
	{
		iXDPI = m_JpegEncodeParameter.m_iXDPI;
		iYDPI = m_JpegEncodeParameter.m_iYDPI;
		// This local helper only supplies isGrey and BitsPerPixel; the field of the same name
		// stays null, and this constructor leaves m_isNGBufferedImage false so the buffer scan
		// never runs.
		NG_BufferedImageOperations m_ngBuff = new NG_BufferedImageOperations();
		m_ngBuff.FillInImage(m_OrgImage, true);
		ibitsperpixel = m_ngBuff.isGrey ? m_ngBuff.BitsPerPixel : 24;
		// The parameter must be a JpegEncodeParam, or the cast throws ClassCastException; the same
		// holds in every constructor.
		this.m_JpegEncodeParameter = (JpegEncodeParam) m_JpegEncodeParameter;
		Quality = this.m_JpegEncodeParameter.getCompressionFactor();
		m_JpegObj = new JpegInfo(m_OrgImage);
		m_ImageHeight = m_JpegObj.imageHeight;
		m_ImageWidth = m_JpegObj.imageWidth;
		m_RandomOutputStream = m_Stream;
		m_DCT = new DCT(Quality);
		m_Huffman = new Huffman(m_ImageWidth, m_ImageHeight);
	}

	/**
	 * Encodes straight from the pixel buffer with YCbCr conversion; width and height come from
	 * ImageDimension rather than JpegInfo.
	 */
	public JpegEncoder(NG_BufferedImageOperations m_ngBuff, EncodeParam m_JpegEncodeParameter, RandomOutputStream m_Stream) throws NGIMException
	{
		super();
		m_isNGBufferedImage = true;
		this.m_ngBuff = m_ngBuff;
		iXDPI = m_JpegEncodeParameter.m_iXDPI;
		iYDPI = m_JpegEncodeParameter.m_iYDPI;
		ibitsperpixel = m_ngBuff.isGrey ? m_ngBuff.BitsPerPixel : 24;
		this.m_JpegEncodeParameter = (JpegEncodeParam) m_JpegEncodeParameter;
		Quality = this.m_JpegEncodeParameter.getCompressionFactor();
		m_JpegObj = new JpegInfo(m_ngBuff);
		m_ImageHeight = m_ngBuff.ImageDimension.height;
		m_ImageWidth = m_ngBuff.ImageDimension.width;
		m_RandomOutputStream = m_Stream;
		m_DCT = new DCT(Quality);
		m_Huffman = new Huffman(m_ImageWidth, m_ImageHeight);
	}

	/**
	 * As above, with isJpeg7Compressed choosing raw R, G, B components and no JFIF segment; the
	 * flag also goes to JpegInfo.
	 */
	public JpegEncoder(NG_BufferedImageOperations m_ngBuff, EncodeParam m_JpegEncodeParameter, RandomOutputStream m_Stream, boolean isJpeg7Compressed) throws NGIMException
	{
		super();
		m_isNGBufferedImage = true;
		this.m_isJpeg7Compressed = isJpeg7Compressed;
		this.m_ngBuff = m_ngBuff;
		iXDPI = m_JpegEncodeParameter.m_iXDPI;
		iYDPI = m_JpegEncodeParameter.m_iYDPI;
		ibitsperpixel = m_ngBuff.isGrey ? m_ngBuff.BitsPerPixel : 24;
		this.m_JpegEncodeParameter = (JpegEncodeParam) m_JpegEncodeParameter;
		Quality = this.m_JpegEncodeParameter.getCompressionFactor();
		m_JpegObj = new JpegInfo(m_ngBuff, this.m_isJpeg7Compressed);
		m_ImageHeight = m_ngBuff.ImageDimension.height;
		m_ImageWidth = m_ngBuff.ImageDimension.width;
		m_RandomOutputStream = m_Stream;
		m_DCT = new DCT(Quality);
		m_Huffman = new Huffman(m_ImageWidth, m_ImageHeight);
	}

	/**
	 * The order is fixed: SOI and header segments, the entropy-coded scan, then EOI. I/O failures
	 * are logged and rethrown as a RuntimeException.
	 */
	public void startProduction()
	{
		WriteHeaders();
		// Headers must come first: WriteHeaders may set NumberOfComponents to one, and the scan
		// loops use the changed count.
		if (m_isNGBufferedImage)
			WriteCompressedData(m_isNGBufferedImage);
		else
			WriteCompressedData();
		WriteEOI();

		try
		{
			// Flushing after EOI pushes everything written to the stream's target; the stream is
			// not closed here.
			m_RandomOutputStream.flush();
		} catch (IOException e)
		{
			NIPLJ.IPLog.ipLog.severe(NIPLJ.IPLog.returnExceptionAsString(e));
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}

	/**
	 * Scan for the pixel-buffer path: each sample is read from m_ngBuff and converted on the fly,
	 * with no component planes in between.
	 */
	private void WriteCompressedData(boolean ngimage)
	{
		if (!ngimage)
			return;

		int row, col, i, v, h, padded_width, padded_height;
		float Cr, Cb, Y;
		int R, G, B;
		float sample[][] = new float[8][8];
		double dct[][] = new double[8][8];
		int qtran[] = new int[64];

		int m_nindex = 0;
		boolean isDirectCM = true;
		byte[] indexMapR = null;
		byte[] indexMapG = null;
		byte[] indexMapB = null;
		int[] m_pixelValues = null;
		byte[] m_bytePixels = null;

		// Palette images give a byte array of packed indices plus the colour map split into red,
		// green and blue tables; direct images give one int per pixel with red in bits 16-23,
		// green 8-15 and blue 0-7.
		if (m_ngBuff.colormodel instanceof IndexColorModel)
		{
			isDirectCM = false;
			m_bytePixels = (byte[]) m_ngBuff.DataBuffer;
			int iCounter = ((IndexColorModel) (m_ngBuff.colormodel)).getMapSize();
			indexMapR = new byte[iCounter];
			indexMapG = new byte[iCounter];
			indexMapB = new byte[iCounter];
			((IndexColorModel) (m_ngBuff.colormodel)).getReds(indexMapR);
			((IndexColorModel) (m_ngBuff.colormodel)).getGreens(indexMapG);
			((IndexColorModel) (m_ngBuff.colormodel)).getBlues(indexMapB);
		} else if (m_ngBuff.colormodel instanceof DirectColorModel)
		{
			isDirectCM = true;
			m_pixelValues = (int[]) m_ngBuff.DataBuffer;
		}

		// dc[i] holds the quantized DC value of component i's previous block, starting at 0, and
		// is passed into each Huffman call.
		int dc[] = new int[m_JpegObj.NumberOfComponents];

		// Round up to whole blocks, e.g. width 13: floor(1.625) + 1 = 2, times 8 gives 16.
		if (m_ImageWidth % 8 == 0)
			padded_width = m_ImageWidth;
		else
			padded_width = (int) (Math.floor(m_ImageWidth / 8.0) + 1) * 8;

		if (m_ImageHeight % 8 == 0)
			padded_height = m_ImageHeight;
		else
			padded_height = (int) (Math.floor(m_ImageHeight / 8.0) + 1) * 8;

		// The bounds are then cut to no more than any component's BlockWidth and BlockHeight, and
		// the loops below use them as block counts.
		for (i = 0; i < m_JpegObj.NumberOfComponents; i++)
		{
			padded_width = Math.min(padded_width, m_JpegObj.BlockWidth[i]);
			padded_height = Math.min(padded_height, m_JpegObj.BlockHeight[i]);
		}

		// row and col count 8x8 blocks
		for (row = 0; row < padded_height; row++)
		{
			for (col = 0; col < padded_width; col++)
			{
				for (i = 0; i < m_JpegObj.NumberOfComponents; i++)
				{
					int mcuRow, mcuCol;

					for (mcuRow = 0; mcuRow < m_JpegObj.VsampFactor[i]; mcuRow++)
					{
						for (mcuCol = 0; mcuCol < m_JpegObj.HsampFactor[i]; mcuCol++)
						{
							for (v = row * 8 + mcuRow * 8; v < row * 8 + mcuRow * 8 + 8; v++)
							{
								for (h = col * 8 + mcuCol * 8; h < col * 8 + mcuCol * 8 + 8; h++)
								{
									switch (i)
									{
									case 0: // Y plane
										if (isDirectCM)
										{
											// Row and column are clamped to the last ones, so
											// blocks past the edge repeat edge pixels; ScanSize is
											// the row stride in ints.
											m_nindex = (Math.min(v, m_ImageHeight - 1) * m_ngBuff.ScanSize) + Math.min(h, m_ImageWidth - 1);
											R = (m_pixelValues[m_nindex] & 0xFF0000) >> 16;
											G = (m_pixelValues[m_nindex] & 0x00FF00) >> 8;
											B = (m_pixelValues[m_nindex] & 0x0000FF);
											if (m_isJpeg7Compressed)
											{
												Y = R;
											} else
											{
												// Luma from 0.299/0.587/0.114 weights; white (255,
												// 255, 255) gives 255 since the weights sum to 1.
												Y = (float) ((0.299 * R) + (0.587 * G) + (0.114 * B));
											}
										} else
										{
											// The buffer holds palette indices, packed 8 or 2 to a
											// byte at 1 or 4 bits per pixel.
											m_nindex = paletteIndex(m_bytePixels, v, h);

											R = indexMapR[m_nindex] & 0xFF;
											G = indexMapG[m_nindex] & 0xFF;
											B = indexMapB[m_nindex] & 0xFF;
											if (m_isJpeg7Compressed)
											{
												Y = R;
											} else
											{
												Y = (float) ((0.299 * R) + (0.587 * G) + (0.114 * B));
											}
										}

										sample[v - row * 8 - mcuRow * 8][h - col * 8 - mcuCol * 8] = Y;
										break;

									case 1: // U plane
										if (isDirectCM)
										{
											m_nindex = (Math.min(v, m_ImageHeight - 1) * m_ngBuff.ScanSize) + Math.min(h, m_ImageWidth - 1);
											R = (m_pixelValues[m_nindex] & 0xFF0000) >> 16;
											G = (m_pixelValues[m_nindex] & 0x00FF00) >> 8;
											B = (m_pixelValues[m_nindex] & 0x0000FF);

											if (m_isJpeg7Compressed)
											{
												Cr = G;
											} else
											{
												// Though stored in Cr, this is the blue-difference
												// chroma offset by 128; for white the weights sum to
												// 0, so the value is 128.
												Cr = 128.0F + (float) ((-0.16874 * R) + (-0.33126 * G) + (0.5 * B));
											}
										} else
										{
											m_nindex = paletteIndex(m_bytePixels, v, h);

											R = indexMapR[m_nindex] & 0xFF;
											G = indexMapG[m_nindex] & 0xFF;
											B = indexMapB[m_nindex] & 0xFF;
											if (m_isJpeg7Compressed)
											{
												Cr = G;
											} else
											{
												Cr = 128.0F + (float) ((-0.16874 * R) + (-0.33126 * G) + (0.5 * B));
											}
										}

										sample[v - row * 8 - mcuRow * 8][h - col * 8 - mcuCol * 8] = Cr;
										break;

									case 2: // V plane
										if (isDirectCM)
										{
											m_nindex = (Math.min(v, m_ImageHeight - 1) * m_ngBuff.ScanSize) + Math.min(h, m_ImageWidth - 1);
											R = (m_pixelValues[m_nindex] & 0xFF0000) >> 16;
											G = (m_pixelValues[m_nindex] & 0x00FF00) >> 8;
											B = (m_pixelValues[m_nindex] & 0x0000FF);
											if (m_isJpeg7Compressed)
											{
												Cb = B;
											} else
											{
												// Red-difference chroma offset by 128, stored in Cb;
												// any grey input gives 128.
												Cb = 128.0F + (float) ((0.5 * R) + (-0.41869 * G) + (-0.08131 * B));
											}
										} else
										{
											m_nindex = paletteIndex(m_bytePixels, v, h);

											R = indexMapR[m_nindex] & 0xFF;
											G = indexMapG[m_nindex] & 0xFF;
											B = indexMapB[m_nindex] & 0xFF;
											if (m_isJpeg7Compressed)
											{
												Cb = B;
											} else
											{
												Cb = 128.0F + (float) ((0.5 * R) + (-0.41869 * G) + (-0.08131 * B));
											}
										}

										sample[v - row * 8 - mcuRow * 8][h - col * 8 - mcuCol * 8] = Cb;
										break;
									}
								}
							}
						}
					}

					// One transform, quantisation and Huffman call per component per block, made
					// only after the sampling loops finish.
					dct = m_DCT.forwardDCT(sample);
					qtran = m_DCT.quantizeBlock(dct, m_JpegObj.QtableNumber[i]);
					m_Huffman.HuffmanBlockEncoder(m_RandomOutputStream, qtran, dc[i], m_JpegObj.DCtableNumber[i], m_JpegObj.ACtableNumber[i]);
					// Keep this block's DC for the next block of the same component.
					dc[i] = qtran[0];
				}
			}
		}
		// After the last block the Huffman coder is told to write out what it still buffers.
		m_Huffman.flushBuffer(m_RandomOutputStream);
	}

	/**
	 * Palette index of pixel (h, v), the first pixel of a byte in its high bits. Blocks past the
	 * right or bottom edge repeat the last column or row.
	 */
	private int paletteIndex(byte[] pixels, int v, int h)
	{
		int bpp = m_ngBuff.BitsPerPixel;
		h = Math.min(h, m_ImageWidth - 1);
		// Byte offset in the row is h * bpp / 8; at 4 bits, h = 2 reads byte 1 with shift 4 (high
		// nibble) and h = 3 reads byte 1 with shift 0; at 8 bits the shift is 0 and the mask 0xFF.
		int b = pixels[Math.min(v, m_ImageHeight - 1) * m_ngBuff.ScanSize + h * bpp / 8] & 0xFF;
		// At 1 bit, h = 10 reads byte 1, shifts right by 8 - 1 - 2 = 5 and masks with 1.
		return (b >> (8 - bpp - h * bpp % 8)) & ((1 << bpp) - 1);
	}

	/**
	 * Scan for the Image path: samples come from JpegInfo's float planes, indexed without
	 * clamping, so each plane must cover the whole padded block area.
	 */
	private void WriteCompressedData()
	{
		int row, col, i, v, h, padded_width, padded_height;
		float sample[][] = new float[8][8];
		double dct[][] = new double[8][8];
		int qtran[] = new int[64];
		int dc[] = new int[m_JpegObj.NumberOfComponents];

		if (m_ImageWidth % 8 == 0)
			padded_width = m_ImageWidth;
		else
			padded_width = (int) (Math.floor(m_ImageWidth / 8.0) + 1) * 8;

		if (m_ImageHeight % 8 == 0)
			padded_height = m_ImageHeight;
		else
			padded_height = (int) (Math.floor(m_ImageHeight / 8.0) + 1) * 8;

		for (i = 0; i < m_JpegObj.NumberOfComponents; i++)
		{
			padded_width = Math.min(padded_width, m_JpegObj.BlockWidth[i]);
			padded_height = Math.min(padded_height, m_JpegObj.BlockHeight[i]);
		}

		// row and col count 8x8 blocks
		for (row = 0; row < padded_height; row++)
		{
			for (col = 0; col < padded_width; col++)
			{
				for (i = 0; i < m_JpegObj.NumberOfComponents; i++)
				{
					int mcuRow, mcuCol;

					float FData[][] = (float[][]) m_JpegObj.Components[i];
					for (mcuRow = 0; mcuRow < m_JpegObj.VsampFactor[i]; mcuRow++)
					{
						for (mcuCol = 0; mcuCol < m_JpegObj.HsampFactor[i]; mcuCol++)
						{
							for (v = row * 8 + mcuRow * 8; v < row * 8 + mcuRow * 8 + 8; v++)
							{
								for (h = col * 8 + mcuCol * 8; h < col * 8 + mcuCol * 8 + 8; h++)
								{
									sample[v - row * 8 - mcuRow * 8][h - col * 8 - mcuCol * 8] = FData[v][h];
								}
							}
							// Here each 8x8 sub-block of the MCU is transformed and coded on its
							// own, in row-major order within the MCU.
							dct = m_DCT.forwardDCT(sample);
							qtran = m_DCT.quantizeBlock(dct, m_JpegObj.QtableNumber[i]);
							m_Huffman.HuffmanBlockEncoder(m_RandomOutputStream, qtran, dc[i], m_JpegObj.DCtableNumber[i], m_JpegObj.ACtableNumber[i]);
							dc[i] = qtran[0];
						}
					}
				}
			}
		}
		m_Huffman.flushBuffer(m_RandomOutputStream);
	}

	/**
	 * End-of-image marker; WriteMarker writes just these two bytes.
	 */
	private void WriteEOI()
	{
		byte bEOI[] = new byte[2];
		bEOI[0] = (byte) (0xFF);
		bEOI[1] = (byte) (0xD9);
		WriteMarker(bEOI);
	}

	/**
	 * Writes SOI, APP0, DQT, SOF0, DHT and SOS in that order; each segment array's bytes 2-3 carry
	 * the length WriteArray uses to know how much to write.
	 */
	private void WriteHeaders()
	{
		int i, j, index, offset, length, valStart;
		int tempArray[];

		byte bSOI[] = new byte[2];
		bSOI[0] = (byte) (0xFF);
		bSOI[1] = (byte) (0xD8);
		WriteMarker(bSOI);
		// APP0: length 0x0010 = 16 covers everything after the marker, so 18 bytes in all.
		byte bJFIF[] = new byte[18];
		bJFIF[0] = (byte) (0xFF);
		bJFIF[1] = (byte) (0xE0);
		bJFIF[2] = (byte) (0x00);
		bJFIF[3] = (byte) (0x10);
		bJFIF[4] = (byte) (74); // ascii for 'J'
		bJFIF[5] = (byte) (70); // ascii for 'F'
		bJFIF[6] = (byte) (73); // ascii for 'I'
		bJFIF[7] = (byte) (70); // ascii for 'F'
		bJFIF[8] = (byte) 0; // terminate the above string with a 0
		bJFIF[9] = (byte) (0x01); // Major version
		bJFIF[10] = (byte) (0x00); // Minor version
		bJFIF[11] = (byte) (0x01); // Density is in dpi
		// Each density is cut to 16 bits, big-endian; 96 dpi gives 0x00, 0x60.
		short s = (short) iXDPI;
		bJFIF[12] = (byte) ((s >> 8) & 0xFF); // Hdpi MSB
		bJFIF[13] = (byte) (s & 0xFF); // Hdpi LSB
		s = (short) iYDPI;
		bJFIF[14] = (byte) ((s >> 8) & 0xFF); // Vdpi MSB
		bJFIF[15] = (byte) (s & 0xFF); // Vdpi LSB
		bJFIF[16] = (byte) (0x00); // No X thumbnail
		bJFIF[17] = (byte) (0x00); // No Y thumbnail
		// JFIF means YCbCr to a reader; R, G and B coded as they are go without it (the TIFF that
		// holds them names RGB and the resolution)
		if (!m_isJpeg7Compressed)
			WriteArray(bJFIF);

		// Two tables of an id byte plus 64 entries make 130 bytes; with the length field that is
		// 0x84 = 132, and the marker brings the array to 134.
		byte bDQT[] = new byte[134];
		bDQT[0] = (byte) (0xFF);
		bDQT[1] = (byte) (0xDB);
		bDQT[2] = (byte) (0x00);
		bDQT[3] = (byte) (0x84);
		index = 4;
		for (i = 0; i < 2; i++)
		{
			// The id byte has precision nibble 0, meaning 8-bit entries, and the table number in
			// the low nibble.
			bDQT[index++] = (byte) (i);
			tempArray = (int[]) m_DCT.quantum[i];
			for (j = 0; j < 64; j++)
				bDQT[index++] = (byte) (tempArray[jpegNaturalOrder[j]]);
		}
		WriteArray(bDQT);

		byte bSOF[] = new byte[19];
		bSOF[0] = (byte) (0xFF);
		bSOF[1] = (byte) (0xC0);
		bSOF[2] = (byte) (0x00);
		// Only an 8-bit grey image is cut to one component; JpegInfo's count is changed, so the
		// scan coded later uses it too.
		if (ibitsperpixel == 8)
		{
			m_JpegObj.NumberOfComponents = 1;
		}
		// Length is 8 plus 3 per component: three give 17, which with the marker fills the 19-byte
		// array; one gives 11, and WriteArray writes just 13 bytes.
		bSOF[3] = (byte) (8 + 3 * m_JpegObj.NumberOfComponents);
		bSOF[4] = (byte) (m_JpegObj.Precision);
		bSOF[5] = (byte) ((m_JpegObj.imageHeight >> 8) & 0xFF);
		bSOF[6] = (byte) (m_JpegObj.imageHeight & 0xFF);
		bSOF[7] = (byte) ((m_JpegObj.imageWidth >> 8) & 0xFF);
		bSOF[8] = (byte) (m_JpegObj.imageWidth & 0xFF);
		if (ibitsperpixel == 8)
		{
			m_JpegObj.NumberOfComponents = 1;
		}
		bSOF[9] = (byte) m_JpegObj.NumberOfComponents;
		index = 10;
		for (i = 0; i < bSOF[9]; i++)
		{
			bSOF[index++] = (byte) m_JpegObj.CompID[i];
			// Horizontal sampling factor in the high nibble, vertical in the low.
			bSOF[index++] = (byte) ((m_JpegObj.HsampFactor[i] << 4) + m_JpegObj.VsampFactor[i]);
			bSOF[index++] = (byte) m_JpegObj.QtableNumber[i];
		}
		WriteArray(bSOF);

		// Bytes 0-3 hold the marker and length; index counts bytes built so far and offset marks
		// where the next table starts.
		offset = index = 4;
		length = 2;
		byte thuff[] = new byte[17];
		byte bDHT[] = new byte[4];
		bDHT[0] = (byte) (0xFF);
		bDHT[1] = (byte) (0xC4);
		for (i = 0; i < 4; i++)
		{
			length = 0;
			// Each table begins with the byte at bits[i][0], then 16 counts of codes per length;
			// the counts' sum is how many symbol values follow.
			thuff[index++ - offset] = (byte) ((int[]) m_Huffman.bits.elementAt(i))[0];
			for (j = 1; j < 17; j++)
			{
				thuff[index++ - offset] = (byte) ((int[]) m_Huffman.bits.elementAt(i))[j];
				length += ((int[]) m_Huffman.bits.elementAt(i))[j];
			}

			valStart = index;
			byte val[] = new byte[length];
			for (j = 0; j < length; j++)
				val[index++ - valStart] = (byte) ((int[]) m_Huffman.val.elementAt(i))[j];

			// Grow the segment: previous tables, then this table's counts and values
			byte dht[] = new byte[index];
			System.arraycopy(bDHT, 0, dht, 0, offset);
			System.arraycopy(thuff, 0, dht, offset, 17);
			System.arraycopy(val, 0, dht, offset + 17, length);
			bDHT = dht;
			offset = index;
		}
		// The length excludes the marker: if the four tables held 12, 162, 12 and 162 values,
		// index would be 4 + 29 + 179 + 29 + 179 = 420 and the length 418.
		bDHT[2] = (byte) ((index - 2) >> 8 & 0xff);
		bDHT[3] = (byte) ((index - 2) & 0xFF);
		WriteArray(bDHT);

		byte bSOS[] = new byte[14];
		bSOS[0] = (byte) (0xFF);
		bSOS[1] = (byte) (0xDA);
		bSOS[2] = (byte) (0x00);
		if (ibitsperpixel == 8)
		{
			m_JpegObj.NumberOfComponents = 1;
		}
		// Length is 6 plus 2 per component, 12 for three components, which with the marker fills
		// the 14-byte array.
		bSOS[3] = (byte) (6 + 2 * m_JpegObj.NumberOfComponents);
		bSOS[4] = (byte) m_JpegObj.NumberOfComponents;
		index = 5;
		for (i = 0; i < bSOS[4]; i++)
		{
			bSOS[index++] = (byte) m_JpegObj.CompID[i];
			// DC table number in the high nibble, AC table number in the low.
			bSOS[index++] = (byte) ((m_JpegObj.DCtableNumber[i] << 4) + m_JpegObj.ACtableNumber[i]);
		}

		// Spectral selection start and end, then the successive-approximation high and low values
		// packed into one byte.
		bSOS[index++] = (byte) m_JpegObj.Ss;
		bSOS[index++] = (byte) m_JpegObj.Se;
		bSOS[index++] = (byte) ((m_JpegObj.Ah << 4) + m_JpegObj.Al);
		WriteArray(bSOS);
	}

	/**
	 * Writes only the first two bytes, so it fits bare markers such as SOI and EOI.
	 */
	void WriteMarker(byte[] data)
	{
		try
		{
			m_RandomOutputStream.write(data, 0, 2);
		} catch (IOException e)
		{
			NIPLJ.IPLog.ipLog.severe(NIPLJ.IPLog.returnExceptionAsString(e));
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}

	void WriteArray(byte[] data)
	{
		int length;
		try
		{
			// Bytes to write = big-endian length from bytes 2-3 plus 2 for the marker; array bytes
			// past that are never written.
			length = ((data[2] & 0xFF) << 8) + (data[3] & 0xFF) + 2;
			m_RandomOutputStream.write(data, 0, length);
		} catch (IOException e)
		{
			NIPLJ.IPLog.ipLog.severe(NIPLJ.IPLog.returnExceptionAsString(e));
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}

	/**
	 * Finalize before Object is garbage collected
	 * 
	 * @see Object#finalize()
	 */
	@Override
	public void finalize() throws Throwable
	{
		// Each helper has its finalize called and its reference dropped, guarded by a null check
		// so a second call skips it.
		if (m_JpegObj != null)
		{
			m_JpegObj.finalize();
			m_JpegObj = null;
		}

		if (m_Huffman != null)
		{
			m_Huffman.finalize();
			m_Huffman = null;
		}

		if (m_DCT != null)
		{
			m_DCT.finalize();
			m_DCT = null;
		}
		m_JpegEncodeParameter = null;
	}
}
