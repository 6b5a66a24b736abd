package com.garlevel.niplj.codec.bmp;

import com.garlevel.niplj.codec.FileFormatDecoder;
import com.garlevel.niplj.generic.ImageProperties;
import com.garlevel.niplj.generic.NGIMException;
import com.garlevel.niplj.io.RandomInputStream;

import java.awt.image.DirectColorModel;
import java.awt.image.IndexColorModel;
import java.io.IOException;

/**
 * Decoder of uncompressed Windows BMP files of 1, 4, 8 and 24 bits per pixel.
 * Rows are stored bottom-up (top-down when the height is negative) and padded to 4 bytes;
 * they are delivered top-down without the padding, 24-bit rows as BGR bytes.
 */
public class BmpDecoder extends FileFormatDecoder {

	public BmpDecoder(BmpDecodeParam a_DecParam, RandomInputStream a_InStream) throws NGIMException, IOException {
		super(a_DecParam, a_InStream);
	}

	/**
	 * A BMP file holds one image, which starts at the file header.
	 */
	public int getOffset(int a_iPageno) throws NGIMException, IOException {
		return 0;
	}

	public void decode() throws NGIMException, Exception, Error {
		// The data offset is at byte 10 of the file header, and the info header follows at 14, so
		// these reads run in file order.
		m_InStream.setCurrentPosition(10);
		int iDataOffset = m_InStream.readIntLE();
		int iHeaderSize = m_InStream.readIntLE();
		int iWidth = m_InStream.readIntLE();
		int iHeight = m_InStream.readIntLE();
		// Skips the planes field.
		m_InStream.readShortLE();
		int iBitsPerPixel = m_InStream.readShortLE();
		int iCompression = m_InStream.readIntLE();
		// Skips the image size field, which the stride below makes unneeded.
		m_InStream.readIntLE();
		int iXPelsPerMeter = m_InStream.readIntLE();
		int iYPelsPerMeter = m_InStream.readIntLE();
		int iColorsUsed = m_InStream.readIntLE();

		// Only info headers of 40 bytes or more with compression 0 are read.
		if (iHeaderSize < 40 || iCompression != 0)
			throw new NGIMException("BMP compression not supported");
		// A negative height means the rows are stored top-down; the sign is dropped before the
		// height becomes a property.
		boolean isBottomUp = iHeight > 0;
		iHeight = Math.abs(iHeight);

		m_ImageProperties.iWidth = iWidth;
		m_ImageProperties.iHeight = iHeight;
		// Pixels per metre become rounded dpi: 3780 / 39.37 + 0.5 gives 96.
		m_ImageProperties.iXDpi = (int) (iXPelsPerMeter / 39.37 + 0.5);
		m_ImageProperties.iYDpi = (int) (iYPelsPerMeter / 39.37 + 0.5);
		m_ImageProperties.iCompression = iCompression;
		m_ImageProperties.sFormat = ImageProperties.BMP_FORMAT;

		switch (iBitsPerPixel) {
		case 1:
		case 4:
		case 8:
			// The palette follows the info header as B,G,R,0 entries. It is padded to the full
			// 2^bits entries, since consumers tell the packing of the rows from its size.
			int iMapSize = 1 << iBitsPerPixel;
			// A count of 0 means the full palette; larger counts are capped so the reads fit the
			// arrays.
			if (iColorsUsed == 0 || iColorsUsed > iMapSize)
				iColorsUsed = iMapSize;
			byte[] r = new byte[iMapSize], g = new byte[iMapSize], b = new byte[iMapSize];
			// The palette starts after the info header, whose size varies, so 54 is only its
			// position for a 40-byte header.
			m_InStream.setCurrentPosition(14 + iHeaderSize);
			boolean isGrey = true;
			for (int i = 0; i < iColorsUsed; i++) {
				b[i] = (byte) m_InStream.read();
				g[i] = (byte) m_InStream.read();
				r[i] = (byte) m_InStream.read();
				m_InStream.read();
				isGrey &= (r[i] == g[i] && g[i] == b[i]);
			}
			// Entries from iColorsUsed up to the map size stay 0 (black).
			m_ImageProperties.ColorModelObj = new IndexColorModel(iBitsPerPixel, iMapSize, r, g, b);
			m_ImageProperties.iNoOfColors = iColorsUsed;
			if (iBitsPerPixel == 1)
				m_ImageProperties.iImageType = isGrey ? ImageProperties.IMAGETYPE_BINARY : ImageProperties.IMAGETYPE_BINARY_COLOR;
			else if (iBitsPerPixel == 4)
				m_ImageProperties.iImageType = isGrey ? ImageProperties.IMAGETYPE_4BIT_GREY : ImageProperties.IMAGETYPE_4BIT_COLOR;
			else
				m_ImageProperties.iImageType = isGrey ? ImageProperties.IMAGETYPE_BYTE_GREY : ImageProperties.IMAGETYPE_BYTE_COLOR;
			break;
		case 24:
			m_ImageProperties.ColorModelObj = new DirectColorModel(24, 0xff0000, 0xff00, 0xff);
			m_ImageProperties.iImageType = ImageProperties.IMAGETYPE_BYTE_BGR;
			break;
		default:
			throw new NGIMException("PIXELDEPTH_NOT_SUPPORTED");
		}
		// Unpadded row size, e.g. 100 pixels at 4 bits give (400 + 7) >> 3 = 50 bytes.
		m_ImageProperties.iScanSize = (iWidth * iBitsPerPixel + 7) >> 3;

		setPropertiesInConsumer();
		setHints(14);

		int iScanSize = m_ImageProperties.iScanSize;
		// Rows in the file are padded to 4 bytes: 100 pixels give 52 bytes at 4 bits, 300 at 24
		// bits and 16 at 1 bit.
		int iStride = ((iWidth * iBitsPerPixel + 31) >> 5) << 2;
		// The chunk is reused for every group of rows, and at the last row it is passed on even
		// when not full.
		byte[] chunk = new byte[iScanSize * m_iUpdateAfterRows];
		int iRowInChunk = 0;
		for (int y = 0; y < iHeight; y++) {
			// An abort is checked once per row.
			if (isDecodeAborted)
				throw new Exception("Production aborted");
			// Each row is sought on its own, so bottom-up files come out top-down and the padding
			// is never read.
			m_InStream.setCurrentPosition(iDataOffset + (isBottomUp ? iHeight - 1 - y : y) * iStride);
			m_InStream.read(chunk, iRowInChunk * iScanSize, iScanSize);
			if (++iRowInChunk == m_iUpdateAfterRows || y == iHeight - 1) {
				update(null, chunk);
				iRowInChunk = 0;
			}
		}
	}
}
