package com.garlevel.niplj.codec.dcx;

import com.garlevel.niplj.codec.pcx.PcxDecodeParam;
import com.garlevel.niplj.codec.pcx.PcxDecoder;
import com.garlevel.niplj.generic.NGIMException;
import com.garlevel.niplj.io.RandomInputStream;

import java.awt.image.ImageProducer;
import java.io.IOException;

/**
 * Decodes one page of a DCX file: the page's PCX bytes are copied into their own stream and
 * handed to a PcxDecoder.
 */
public class DcxDecoder
{
	private RandomInputStream m_InStream;
	private DcxDecodeParam m_DecodeParam;

	/**
	 * Nothing is read here; the offsets are read again on each getImageProducer call.
	 */
	public DcxDecoder(RandomInputStream ris, DcxDecodeParam decodeParam) throws IOException, NGIMException
	{
		m_InStream = ris;
		m_DecodeParam = decodeParam;
	}

	/**
	 * Returns the decoder of the page asked for (pages below 1 mean the first one).
	 */
	public ImageProducer getImageProducer() throws IOException, NGIMException
	{
		int[] offsets = Dcx.getPageOffsets(m_InStream);
		int nPage = Math.max(m_DecodeParam.getPageNoToDecode(), 1);
		// With no pages, every page number is out of range.
		if (nPage > offsets.length)
			throw new NGIMException("Invalid Page Number");
		// A page ends where the next one starts, and the last one runs to the end of the file:
		// offsets 1028 and 5000 in a 9000-byte file give 3972 and 4000 bytes.
		int nEnd = nPage < offsets.length ? offsets[nPage] : m_InStream.getTotalLength();
		byte[] page = new byte[nEnd - offsets[nPage - 1]];
		m_InStream.setCurrentPosition(offsets[nPage - 1]);
		m_InStream.read(page, 0, page.length);
		// The PCX decoder gets a stream holding only this page, so its offsets start at 0.
		return new PcxDecoder(new PcxDecodeParam(m_DecodeParam.getReturnType()), new RandomInputStream(page));
	}
}
