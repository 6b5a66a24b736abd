package com.garlevel.niplj.codec.bmp;

import com.garlevel.niplj.codec.EncodeParam;
import com.garlevel.niplj.io.RandomOutputStream;

import java.awt.image.ColorModel;
import java.awt.image.ImageConsumer;
import java.awt.image.IndexColorModel;
import java.io.IOException;
import java.util.Hashtable;

/**
 * Writes the image it consumes as an uncompressed BMP: palette images of up to 2, 16 or 256
 * colours as 1, 4 or 8 bits per pixel, all others as 24 bits. The file is written and the
 * stream closed when the producer reports the image complete; then
 * <code>m_isCompleteImageDataEncoded</code> is set (also when the image failed).
 */
public class BmpEncoder implements ImageConsumer {

	/**
	 * Static, so all encoders share it: each new encoder clears it and any finished one sets it;
	 * volatile lets other threads see the change.
	 */
	public static volatile boolean m_isCompleteImageDataEncoded = false;

	private EncodeParam m_EncodeParam;
	private RandomOutputStream m_OutStream;

	/** true: palette pixels arrive packed (1 and 4 bits); false: one byte per pixel. */
	private boolean m_isDataPacked = true;

	private int m_iWidth, m_iHeight;
	private int[] m_iRGB;
	private byte[] m_bIndex;
	private IndexColorModel m_Palette;
	private boolean m_isIndexed = true;
	private boolean m_isDone = false;

	public BmpEncoder(EncodeParam encodeParam, RandomOutputStream outStream) {
		m_EncodeParam = encodeParam;
		m_OutStream = outStream;
		m_isCompleteImageDataEncoded = false;
	}

	public void setDataPackingType(boolean isPacked) {
		m_isDataPacked = isPacked;
	}

	/**
	 * Both buffers are row-major, width * height long, and must exist before setPixels is called.
	 */
	public void setDimensions(int width, int height) {
		m_iWidth = width;
		m_iHeight = height;
		m_iRGB = new int[width * height];
		m_bIndex = new byte[width * height];
	}

	public void setProperties(Hashtable props) {
	}

	public void setColorModel(ColorModel model) {
	}

	public void setHints(int hints) {
	}

	/**
	 * The image stays a palette image while every call brings the same IndexColorModel.
	 */
	private void checkModel(ColorModel model) {
		// A single call with a different model makes the output 24-bit; m_isIndexed never turns
		// back to true.
		if (!(model instanceof IndexColorModel) || (m_Palette != null && !m_Palette.equals(model)))
			m_isIndexed = false;
		else
			m_Palette = (IndexColorModel) model;
	}

	public void setPixels(int x, int y, int w, int h, ColorModel model, byte[] pixels, int off, int scansize) {
		checkModel(model);
		int bits = 8;
		if (m_isDataPacked && model instanceof IndexColorModel) {
			// Packed rows follow the palette size, as NG_BufferedImage packs them.
			int iMapSize = ((IndexColorModel) model).getMapSize();
			// This choice of depth matches the one writeBmp makes from the same map size.
			bits = iMapSize <= 2 ? 1 : (iMapSize <= 16 ? 4 : 8);
		}
		for (int j = 0; j < h; j++) {
			int row = off + j * scansize;
			for (int i = 0; i < w; i++) {
				int p;
				// Pixels are stored most significant bit first: 1-bit pixel i is bit 7 - (i & 7)
				// of byte i >> 3, and even 4-bit pixels take the high nibble.
				if (bits == 1)
					p = (pixels[row + (i >> 3)] >> (7 - (i & 7))) & 1;
				else if (bits == 4)
					p = (pixels[row + (i >> 1)] >> ((i & 1) == 0 ? 4 : 0)) & 0xf;
				else
					p = pixels[row + i] & 0xff;
				// k is the pixel's place in the whole image, so the rectangle must lie inside the
				// size given to setDimensions.
				int k = (y + j) * m_iWidth + x + i;
				m_bIndex[k] = (byte) p;
				m_iRGB[k] = model.getRGB(p);
			}
		}
	}

	public void setPixels(int x, int y, int w, int h, ColorModel model, int[] pixels, int off, int scansize) {
		checkModel(model);
		for (int j = 0; j < h; j++) {
			for (int i = 0; i < w; i++) {
				int p = pixels[off + j * scansize + i];
				int k = (y + j) * m_iWidth + x + i;
				// The low byte is kept as the index; it is only written when every call brought
				// the same IndexColorModel.
				m_bIndex[k] = (byte) p;
				m_iRGB[k] = model.getRGB(p);
			}
		}
	}

	public void imageComplete(int status) {
		// Only the first call writes and closes the stream.
		if (m_isDone)
			return;
		m_isDone = true;
		try {
			// On error or abort nothing is written, but the stream is still closed.
			if (status != IMAGEERROR && status != IMAGEABORTED)
				writeBmp();
			m_OutStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		m_iRGB = null;
		m_bIndex = null;
		m_isCompleteImageDataEncoded = true;
	}

	private void writeBmp() throws IOException {
		int iColors = 0, bits = 24;
		// A palette image takes 1, 4 or 8 bits from its map size; any other image takes 24 bits
		// and has no palette.
		if (m_isIndexed && m_Palette != null) {
			iColors = m_Palette.getMapSize();
			bits = iColors <= 2 ? 1 : (iColors <= 16 ? 4 : 8);
		}
		int iStride = ((m_iWidth * bits + 31) >> 5) << 2;
		// 14-byte file header, 40-byte info header, then 4 bytes per colour, e.g. 16 colours give
		// 118.
		int iDataOffset = 54 + 4 * iColors;
		byte[] header = new byte[iDataOffset];
		header[0] = 'B';
		header[1] = 'M';
		putInt(header, 2, iDataOffset + iStride * m_iHeight);
		putInt(header, 10, iDataOffset);
		putInt(header, 14, 40);
		putInt(header, 18, m_iWidth);
		// A positive height declares bottom-up rows, which is the order the loop below writes.
		putInt(header, 22, m_iHeight);
		// Planes (1) go in the low half of this int and bits per pixel in the high half: 8 bits
		// give 0x00080001.
		putInt(header, 26, 1 | (bits << 16));
		putInt(header, 34, iStride * m_iHeight);
		putInt(header, 38, (int) (m_EncodeParam.m_iXDPI * 39.37 + 0.5));
		putInt(header, 42, (int) (m_EncodeParam.m_iYDPI * 39.37 + 0.5));
		putInt(header, 46, iColors);
		for (int i = 0; i < iColors; i++)
			putInt(header, 54 + 4 * i, m_Palette.getRGB(i) & 0xffffff);
		m_OutStream.write(header);

		// Rows go bottom-up, each padded to 4 bytes.
		byte[] row = new byte[iStride];
		for (int y = m_iHeight - 1; y >= 0; y--) {
			// Cleared for every row because packed pixels are ORed in and the padding must be
			// zero.
			java.util.Arrays.fill(row, (byte) 0);
			for (int x = 0, k = y * m_iWidth; x < m_iWidth; x++, k++) {
				// 24-bit pixels go out as B, G, R; packed indices below the map size fit their 1
				// or 4 bits, high bits first.
				if (bits == 24) {
					row[3 * x] = (byte) m_iRGB[k];
					row[3 * x + 1] = (byte) (m_iRGB[k] >> 8);
					row[3 * x + 2] = (byte) (m_iRGB[k] >> 16);
				} else if (bits == 8)
					row[x] = m_bIndex[k];
				else if (bits == 4)
					row[x >> 1] |= (x & 1) == 0 ? m_bIndex[k] << 4 : m_bIndex[k];
				else
					row[x >> 3] |= m_bIndex[k] << (7 - (x & 7));
			}
			m_OutStream.write(row);
		}
	}

	/**
	 * Little-endian, like every BMP header field: 54 is written as 36 00 00 00.
	 */
	private static void putInt(byte[] b, int off, int value) {
		b[off] = (byte) value;
		b[off + 1] = (byte) (value >> 8);
		b[off + 2] = (byte) (value >> 16);
		b[off + 3] = (byte) (value >> 24);
	}
}
