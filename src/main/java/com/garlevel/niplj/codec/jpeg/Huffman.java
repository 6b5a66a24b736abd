package com.garlevel.niplj.codec.jpeg;

import com.garlevel.niplj.NIPLJ;
import com.garlevel.niplj.io.RandomOutputStream;

import java.io.IOException;
import java.util.Vector;

import javax.imageio.plugins.jpeg.JPEGHuffmanTable;

/**
 * Huffman coding of quantised blocks with the standard tables of ITU-T T.81 Annex K.3 (javax.imageio
 * holds them). bits and val hold the tables in the order JpegEncoder writes them to DHT: DC
 * luminance, AC luminance, DC chrominance, AC chrominance. Element 0 of each bits array is the
 * table class/id byte.
 */
class Huffman
{
	/**
	 * ZIGZAG[k] is the row-major place of the k-th zig-zag coefficient, e.g. k = 2 is 8 (row 1,
	 * column 0).
	 */
	private static final int[] ZIGZAG = {
			0, 1, 8, 16, 9, 2, 3, 10, 17, 24, 32, 25, 18, 11, 4, 5,
			12, 19, 26, 33, 40, 48, 41, 34, 27, 20, 13, 6, 7, 14, 21, 28,
			35, 42, 49, 56, 57, 50, 43, 36, 29, 22, 15, 23, 30, 37, 44, 51,
			58, 59, 52, 45, 38, 31, 39, 46, 53, 60, 61, 54, 47, 55, 62, 63
	};

	Vector bits = new Vector();
	Vector val = new Vector();
	int ImageWidth, ImageHeight;

	/** [table][symbol] = {code, length}, for DC tables 0/1 and AC tables 0/1. */
	private int[][][] DC_matrix = new int[2][][];
	private int[][][] AC_matrix = new int[2][][];
	private int bufferPutBits = 0;
	private int bufferPutBuffer = 0;

	Huffman(int width, int height)
	{
		ImageWidth = width;
		ImageHeight = height;
		JPEGHuffmanTable[] tables = { JPEGHuffmanTable.StdDCLuminance, JPEGHuffmanTable.StdACLuminance,
				JPEGHuffmanTable.StdDCChrominance, JPEGHuffmanTable.StdACChrominance };
		// Class goes in the high nibble (0 DC, 1 AC) and the id in the low one; the id picks slot
		// 0 or 1 of DC_matrix or AC_matrix.
		int[] classId = { 0x00, 0x10, 0x01, 0x11 };
		for (int t = 0; t < 4; t++)
		{
			short[] lengths = tables[t].getLengths();
			short[] values = tables[t].getValues();
			int[] b = new int[17];
			int[] v = new int[values.length];
			b[0] = classId[t];
			for (int i = 0; i < 16; i++)
				b[i + 1] = lengths[i];
			for (int i = 0; i < values.length; i++)
				v[i] = values[i];
			bits.addElement(b);
			val.addElement(v);

			// Code assignment of Annex C: codes of one length are consecutive, and each longer
			// length starts at twice the next code of the shorter one.
			int[][] matrix = new int[256][2];
			int code = 0, k = 0;
			for (int len = 1; len <= 16; len++)
			{
				for (int n = 0; n < b[len]; n++)
				{
					// For DC luminance, the single length-2 code is 00 and the five length-3 codes
					// are 010 to 110.
					matrix[v[k]][0] = code++;
					matrix[v[k++]][1] = len;
				}
				code <<= 1;
			}
			if ((classId[t] & 0x10) == 0)
				DC_matrix[classId[t] & 1] = matrix;
			else
				AC_matrix[classId[t] & 1] = matrix;
		}
	}

	/**
	 * Codes one block given in row-major order: the DC difference to prevDC, then the AC
	 * coefficients in zig-zag order as run/size symbols, with ZRL and EOB.
	 */
	void HuffmanBlockEncoder(RandomOutputStream out, int[] zigzag, int prec, int DCcode, int ACcode)
	{
		// prec is the previous DC of the same component, which the caller keeps.
		int diff = zigzag[0] - prec;
		int nbits = bitLength(diff);
		bufferIt(out, DC_matrix[DCcode][nbits][0], DC_matrix[DCcode][nbits][1]);
		if (nbits != 0)
			bufferIt(out, diff < 0 ? diff - 1 : diff, nbits);

		int r = 0;
		for (int k = 1; k < 64; k++)
		{
			int temp = zigzag[ZIGZAG[k]];
			if (temp == 0)
			{
				r++;
				continue;
			}
			// Each full run of 16 zeros before a non-zero value is sent as ZRL (0xF0).
			while (r > 15)
			{
				bufferIt(out, AC_matrix[ACcode][0xF0][0], AC_matrix[ACcode][0xF0][1]);
				r -= 16;
			}
			nbits = bitLength(temp);
			// Run goes in the high nibble and size in the low: 2 zeros, then 5, give 0x23.
			int symbol = (r << 4) + nbits;
			bufferIt(out, AC_matrix[ACcode][symbol][0], AC_matrix[ACcode][symbol][1]);
			bufferIt(out, temp < 0 ? temp - 1 : temp, nbits);
			r = 0;
		}
		// Trailing zeros end with EOB; a block whose last coefficient is non-zero has none.
		if (r > 0)
			bufferIt(out, AC_matrix[ACcode][0][0], AC_matrix[ACcode][0][1]);
	}

	private static int bitLength(int value)
	{
		value = Math.abs(value);
		int n = 0;
		while (value != 0)
		{
			n++;
			value >>= 1;
		}
		return n;
	}

	/** Appends the low <code>size</code> bits of code; each full 0xFF byte is followed by 0x00. */
	private void bufferIt(RandomOutputStream out, int code, int size)
	{
		// Fewer than 8 bits stay pending between calls; older bits drift upward, but only the 8
		// below the pending count are taken out.
		bufferPutBuffer = (bufferPutBuffer << size) | (code & ((1 << size) - 1));
		bufferPutBits += size;
		try
		{
			while (bufferPutBits >= 8)
			{
				int c = (bufferPutBuffer >> (bufferPutBits - 8)) & 0xFF;
				out.write(c);
				// A 0xFF in the entropy data is followed by 0x00 so it is not read as a marker.
				if (c == 0xFF)
					out.write(0);
				bufferPutBits -= 8;
			}
		} catch (IOException e)
		{
			NIPLJ.IPLog.ipLog.severe(NIPLJ.IPLog.returnExceptionAsString(e));
			e.printStackTrace();
			// Rethrown unchecked because HuffmanBlockEncoder declares no IOException.
			throw new RuntimeException(e);
		}
	}

	/** Pads the last byte with 1 bits and writes it. */
	void flushBuffer(RandomOutputStream out)
	{
		if (bufferPutBits > 0)
			bufferIt(out, 0x7F, 8 - bufferPutBits);
		bufferPutBuffer = 0;
		bufferPutBits = 0;
	}

	@Override
	public void finalize()
	{
		bits = null;
		val = null;
		DC_matrix = null;
		AC_matrix = null;
	}
}
