package com.garlevel.niplj.codec.pcx;

import com.garlevel.niplj.codec.FileFormatDecoder;
import com.garlevel.niplj.generic.ImageProperties;
import com.garlevel.niplj.generic.NGIMException;
import com.garlevel.niplj.io.RandomInputStream;

import java.awt.image.DirectColorModel;
import java.awt.image.IndexColorModel;
import java.io.IOException;

/**
 * Decoder of ZSoft PCX files: 1 bit (1 plane), 4 bits (4 planes of 1 bit), 8 bits (1 plane,
 * 256-colour palette after the image data) and 24 bits (3 planes of 8 bits).
 * The 128-byte header is little-endian; the data is run-length encoded (a byte of 0xC0 or more
 * carries the count in its low 6 bits and is followed by the value). The whole image is
 * decoded before delivery, because the 8-bit palette follows the data.
 */
public class PcxDecoder extends FileFormatDecoder {

	public PcxDecoder(PcxDecodeParam a_DecParam, RandomInputStream a_InStream) throws NGIMException, IOException {
		super(a_DecParam, a_InStream);
	}

	/**
	 * A PCX file holds one image, which starts at the header.
	 */
	public int getOffset(int a_iPageno) throws NGIMException, IOException {
		return 0;
	}

	public void decode() throws NGIMException, Exception, Error {
		byte[] header = new byte[128];
		m_InStream.setCurrentPosition(0);
		m_InStream.read(header, 0, 128);
		boolean isEncoded = header[2] == 1;
		int iBitsPerPlane = header[3];
		int iWidth = getShort(header, 8) - getShort(header, 4) + 1;
		int iHeight = getShort(header, 10) - getShort(header, 6) + 1;
		int iPlanes = header[65];
		int iBytesPerLine = getShort(header, 66);

		int iBitsPerPixel = iBitsPerPlane * iPlanes;
		if (iBitsPerPixel != 1 && iBitsPerPixel != 4 && iBitsPerPixel != 8 && iBitsPerPixel != 24)
			throw new NGIMException("PIXELDEPTH_NOT_SUPPORTED");
		if (iBitsPerPixel == 4 && iPlanes != 4)
			throw new NGIMException("PIXELDEPTH_NOT_SUPPORTED");

		int iScanSize = (iWidth * iBitsPerPixel + 7) >> 3;
		int iLineSize = iBytesPerLine * iPlanes;
		byte[] line = new byte[iLineSize];
		byte[] data = new byte[iScanSize * iHeight];
		int iRunCount = 0, iRunValue = 0;
		for (int y = 0; y < iHeight; y++) {
			if (isDecodeAborted)
				throw new Exception("Production aborted");
			// A run may go on into the next line, so its state is kept across lines.
			for (int i = 0; i < iLineSize; i++) {
				if (iRunCount == 0) {
					iRunValue = m_InStream.read();
					iRunCount = 1;
					if (isEncoded && (iRunValue & 0xC0) == 0xC0) {
						iRunCount = iRunValue & 0x3F;
						iRunValue = m_InStream.read();
					}
				}
				line[i] = (byte) iRunValue;
				iRunCount--;
			}
			int iDest = y * iScanSize;
			if (iPlanes == 1) {
				System.arraycopy(line, 0, data, iDest, iScanSize);
			} else if (iPlanes == 3) {
				for (int x = 0; x < iWidth; x++) {
					data[iDest++] = line[x];
					data[iDest++] = line[iBytesPerLine + x];
					data[iDest++] = line[2 * iBytesPerLine + x];
				}
			} else {
				// Bit k of the pixel index comes from plane k; two pixels go into each byte,
				// the first in the high nibble.
				for (int x = 0; x < iWidth; x++) {
					int iIndex = 0;
					for (int p = 0; p < 4; p++)
						iIndex |= ((line[p * iBytesPerLine + (x >> 3)] >> (7 - (x & 7))) & 1) << p;
					data[iDest + (x >> 1)] |= (x & 1) == 0 ? iIndex << 4 : iIndex;
				}
			}
		}

		m_ImageProperties.iWidth = iWidth;
		m_ImageProperties.iHeight = iHeight;
		m_ImageProperties.iScanSize = iScanSize;
		m_ImageProperties.iXDpi = getShort(header, 12);
		m_ImageProperties.iYDpi = getShort(header, 14);
		m_ImageProperties.iCompression = header[2];
		m_ImageProperties.sFormat = ImageProperties.PCX_FORMAT;
		if (iBitsPerPixel == 24) {
			m_ImageProperties.ColorModelObj = new DirectColorModel(24, 0xff0000, 0xff00, 0xff);
			m_ImageProperties.iImageType = ImageProperties.IMAGETYPE_BYTE_RGB;
		} else {
			int iMapSize = 1 << iBitsPerPixel;
			byte[] r = new byte[iMapSize], g = new byte[iMapSize], b = new byte[iMapSize];
			byte[] palette = null;
			if (iBitsPerPixel == 4) {
				palette = new byte[48];
				System.arraycopy(header, 16, palette, 0, 48);
			} else if (iBitsPerPixel == 8) {
				// The 256-colour palette is 0x0C followed by 768 bytes, normally right after the
				// data, else at the end of the file.
				int iMarker = m_InStream.read();
				if (iMarker != 0x0C) {
					m_InStream.setCurrentPosition(m_InStream.getTotalLength() - 769);
					iMarker = m_InStream.read();
				}
				if (iMarker == 0x0C) {
					palette = new byte[768];
					m_InStream.read(palette, 0, 768);
				}
			}
			boolean isGrey = true;
			for (int i = 0; i < iMapSize; i++) {
				if (palette != null) {
					r[i] = palette[3 * i];
					g[i] = palette[3 * i + 1];
					b[i] = palette[3 * i + 2];
				} else {
					// 1-bit images are black and white; an 8-bit file without palette is grey.
					r[i] = g[i] = b[i] = (byte) (i * 255 / (iMapSize - 1));
				}
				isGrey &= (r[i] == g[i] && g[i] == b[i]);
			}
			m_ImageProperties.ColorModelObj = new IndexColorModel(iBitsPerPixel, iMapSize, r, g, b);
			m_ImageProperties.iNoOfColors = iMapSize;
			if (iBitsPerPixel == 1)
				m_ImageProperties.iImageType = ImageProperties.IMAGETYPE_BINARY;
			else if (iBitsPerPixel == 4)
				m_ImageProperties.iImageType = isGrey ? ImageProperties.IMAGETYPE_4BIT_GREY : ImageProperties.IMAGETYPE_4BIT_COLOR;
			else
				m_ImageProperties.iImageType = isGrey ? ImageProperties.IMAGETYPE_BYTE_GREY : ImageProperties.IMAGETYPE_BYTE_COLOR;
		}

		setPropertiesInConsumer();
		setHints(14);

		byte[] chunk = new byte[iScanSize * m_iUpdateAfterRows];
		for (int y = 0; y < iHeight; y += m_iUpdateAfterRows) {
			if (isDecodeAborted)
				throw new Exception("Production aborted");
			System.arraycopy(data, y * iScanSize, chunk, 0, Math.min(m_iUpdateAfterRows, iHeight - y) * iScanSize);
			update(null, chunk);
		}
	}

	private static int getShort(byte[] b, int off) {
		return (b[off] & 0xff) | ((b[off + 1] & 0xff) << 8);
	}
}
