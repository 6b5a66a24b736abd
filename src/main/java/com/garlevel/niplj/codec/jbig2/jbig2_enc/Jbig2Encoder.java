package com.garlevel.niplj.codec.jbig2.jbig2_enc;

import com.garlevel.niplj.codec.EncodeParam;
import com.garlevel.niplj.codec.jbig2.MQDec;
import com.garlevel.niplj.io.RandomOutputStream;

import java.awt.image.ColorModel;
import java.awt.image.ImageConsumer;
import java.awt.image.IndexColorModel;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Hashtable;

/**
Writes the image as a one page JBIG2 file: file header, page information, one immediate generic
region (template 0 with the default AT pixels, MQ coded as in ITU-T T.88 Annex E), end of page
and end of file. Pixels darker than mid grey are black (1). The stream is closed when the image
is complete.
*/
public class Jbig2Encoder implements ImageConsumer
{
	private EncodeParam				m_EncodeParam;
	private RandomOutputStream		m_OutStream;
	private boolean					m_bPacked = false;
	private int						m_iWidth, m_iHeight, m_iScanSize;
	private byte[]					m_bBits;

	// MQ encoder registers and context states
	private long					C;
	private int						A, CT, B, BP;
	private byte[]					m_bIndex, m_bMPS;
	private ByteArrayOutputStream	m_Coded;

	public Jbig2Encoder(EncodeParam encodeParam, RandomOutputStream outStream)
	{
		m_EncodeParam = encodeParam;
		m_OutStream = outStream;
	}

	// true : byte rows hold 1 or 4 bit pixels packed as the colour model's map size asks
	public void setDataPackingType(boolean packed)
	{
		m_bPacked = packed;
	}

	public void setDimensions(int width, int height)
	{
		m_iWidth = width;
		m_iHeight = height;
		// One bit per pixel, most significant first, each row padded to whole bytes: 10 pixels
		// take 2 bytes.
		m_iScanSize = (width + 7) >> 3;
		m_bBits = new byte[m_iScanSize * height];
	}

	public void setProperties(Hashtable props)
	{
	}

	public void setColorModel(ColorModel model)
	{
	}

	public void setHints(int hints)
	{
	}

	public void setPixels(int x, int y, int w, int h, ColorModel model, byte[] pixels, int off, int scansize)
	{
		int bpp = 8;
		if (m_bPacked && model instanceof IndexColorModel)
		{
			int n = ((IndexColorModel) model).getMapSize();
			bpp = (n <= 2) ? 1 : ((n <= 16) ? 4 : 8);
		}
		for (int j = 0; j < h; j++)
			for (int i = 0; i < w; i++)
			{
				int bit = i * bpp;
				// For 4 bits, pixel 3 starts at bit 12: byte 1, shift 8 - 4 - 4 = 0, the low
				// nibble.
				int v = (pixels[off + j * scansize + (bit >> 3)] >> (8 - bpp - (bit & 7))) & ((1 << bpp) - 1);
				setPixel(x + i, y + j, model.getRGB(v));
			}
	}

	public void setPixels(int x, int y, int w, int h, ColorModel model, int[] pixels, int off, int scansize)
	{
		for (int j = 0; j < h; j++)
			for (int i = 0; i < w; i++)
				setPixel(x + i, y + j, model.getRGB(pixels[off + j * scansize + i]));
	}

	private void setPixel(int x, int y, int rgb)
	{
		int mask = 0x80 >> (x & 7);
		// R + G + B below 384 means a mean under 128, which is black; a mean of exactly 128 is
		// white.
		if (((rgb >> 16) & 0xff) + ((rgb >> 8) & 0xff) + (rgb & 0xff) < 384)
			m_bBits[y * m_iScanSize + (x >> 3)] |= mask;
		else
			m_bBits[y * m_iScanSize + (x >> 3)] &= ~mask;
	}

	public void imageComplete(int status)
	{
		// m_OutStream is null after the first call, so later calls do nothing.
		if (m_OutStream == null)
			return;
		try
		{
			if (status != IMAGEERROR && status != IMAGEABORTED)
				writeFile();
			m_OutStream.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		m_OutStream = null;
		m_bBits = null;
	}

	private void writeFile() throws IOException
	{
		byte[] data = encodeGenericRegion();
		RandomOutputStream out = m_OutStream;

		// file header: sequential organisation, one page
		out.write(new byte[] { (byte) 0x97, 0x4A, 0x42, 0x32, 0x0D, 0x0A, 0x1A, 0x0A, 0x01 });
		out.writeInt(1);

		// page information (resolution in pixels per metre)
		writeSegmentHeader(0, 48, 1, 19);
		out.writeInt(m_iWidth);
		out.writeInt(m_iHeight);
		out.writeInt((int) (m_EncodeParam.m_iXDPI * 39.37 + 0.5));
		out.writeInt((int) (m_EncodeParam.m_iYDPI * 39.37 + 0.5));
		out.write(new byte[] { 0x01, 0x00, 0x00 });

		// immediate generic region: region information, flags (MMR 0, template 0, TPGDON 0), AT pixels
		writeSegmentHeader(1, 38, 1, 26 + data.length);
		out.writeInt(m_iWidth);
		out.writeInt(m_iHeight);
		out.writeInt(0);
		out.writeInt(0);
		// Combination operator 0 and region flags 0, then the AT pixels as x,y pairs, which must
		// match the context bits 4, 10, 11 and 15 below.
		out.write(new byte[] { 0x00, 0x00, 3, -1, -3, -1, 2, -2, -2, -2 });
		out.write(data);

		// end of page, end of file
		writeSegmentHeader(2, 49, 1, 0);
		// End of file belongs to no page, hence page 0.
		writeSegmentHeader(3, 51, 0, 0);
	}

	private void writeSegmentHeader(int number, int type, int page, int length) throws IOException
	{
		m_OutStream.writeInt(number);
		// The type byte carries flags 0, no referred segments and a one-byte page association.
		m_OutStream.write(new byte[] { (byte) type, 0x00, (byte) page });
		m_OutStream.writeInt(length);
	}

	private int getPixel(int x, int y)
	{
		// Pixels left of, right of or above the image read as 0; contexts only look at rows y to y
		// - 2, so y never passes the last row.
		if (x < 0 || y < 0 || x >= m_iWidth)
			return 0;
		return (m_bBits[y * m_iScanSize + (x >> 3)] >> (7 - (x & 7))) & 1;
	}

	// T.88 6.2.5.3 context of template 0, AT pixels (3,-1) (-3,-1) (2,-2) (-2,-2)
	private byte[] encodeGenericRegion()
	{
		// One state and MPS per 16-bit context, all starting at state 0 with MPS 0.
		m_bIndex = new byte[65536];
		m_bMPS = new byte[65536];
		m_Coded = new ByteArrayOutputStream();
		// BP = -1 marks B as a placeholder before the first code byte, which nextByte never
		// writes.
		A = 0x8000;
		C = 0;
		CT = 12;
		B = 0;
		BP = -1;
		for (int y = 0; y < m_iHeight; y++)
			for (int x = 0; x < m_iWidth; x++)
			{
				int cx = getPixel(x - 1, y) | (getPixel(x - 2, y) << 1) | (getPixel(x - 3, y) << 2)
					| (getPixel(x - 4, y) << 3) | (getPixel(x + 3, y - 1) << 4) | (getPixel(x + 2, y - 1) << 5)
					| (getPixel(x + 1, y - 1) << 6) | (getPixel(x, y - 1) << 7) | (getPixel(x - 1, y - 1) << 8)
					| (getPixel(x - 2, y - 1) << 9) | (getPixel(x - 3, y - 1) << 10) | (getPixel(x + 2, y - 2) << 11)
					| (getPixel(x + 1, y - 2) << 12) | (getPixel(x, y - 2) << 13) | (getPixel(x - 1, y - 2) << 14)
					| (getPixel(x - 2, y - 2) << 15);
				encode(cx, getPixel(x, y));
			}
		flush();
		return m_Coded.toByteArray();
	}

	// CODEMPS / CODELPS
	private void encode(int cx, int d)
	{
		int i = m_bIndex[cx];
		int qe = MQDec.Qe[i];
		A -= qe;
		if (d == m_bMPS[cx])
		{
			// An MPS that leaves A at or above 0x8000 changes neither the state nor the registers
			// beyond C.
			if ((A & 0x8000) != 0)
			{
				C += qe;
				return;
			}
			// Conditional exchange: when A falls below Qe, the MPS takes the larger Qe
			// sub-interval.
			if (A < qe)
				A = qe;
			else
				C += qe;
			m_bIndex[cx] = MQDec.NMPS[i];
		}
		else
		{
			if (A < qe)
				C += qe;
			else
				A = qe;
			if (MQDec.SWTCH[i] == 1)
				m_bMPS[cx] = (byte) (1 - m_bMPS[cx]);
			m_bIndex[cx] = MQDec.NLPS[i];
		}
		// Renormalises until A is back at or above 0x8000, sending a byte each time CT reaches 0.
		do
		{
			A <<= 1;
			C <<= 1;
			CT--;
			if (CT == 0)
				byteOut();
		} while ((A & 0x8000) == 0);
	}

	// BP = BP + 1 : the byte at BP is final once BP moves on
	private void nextByte(int b)
	{
		// B is held back so a later carry can still add 1 to it.
		if (BP >= 0)
			m_Coded.write(B);
		BP++;
		B = b;
	}

	private void byteOut()
	{
		// A carry in bit 27 goes into the held byte; after 0xFF only 7 bits are sent, so a carry
		// never has to pass a 0xFF.
		if (B != 0xFF && C >= 0x8000000)
		{
			B++;
			C &= 0x7FFFFFF;
		}
		if (B == 0xFF)
		{
			// Taking 7 bits keeps the byte after 0xFF below 0x80, so it cannot read as a marker.
			nextByte((int) (C >> 20));
			C &= 0xFFFFF;
			CT = 7;
		}
		else
		{
			nextByte((int) (C >> 19));
			C &= 0x7FFFF;
			CT = 8;
		}
	}

	private void flush()
	{
		// Sets the low 16 bits of C, and backs off by 0x8000 when that would leave the interval C
		// to C + A.
		long tempC = C + A;
		C |= 0xFFFF;
		if (C >= tempC)
			C -= 0x8000;
		C <<= CT;
		byteOut();
		C <<= CT;
		byteOut();
		// Writes the end marker 0xFF 0xAC, reusing a final 0xFF already held.
		if (B != 0xFF)
			nextByte(0xFF);
		nextByte(0xAC);
		// This only pushes 0xAC out; the 0 stays held and is never written.
		nextByte(0);
	}
}
