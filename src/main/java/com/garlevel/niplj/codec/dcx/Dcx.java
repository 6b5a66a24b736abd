package com.garlevel.niplj.codec.dcx;

import com.garlevel.niplj.generic.NGIMException;
import com.garlevel.niplj.io.RandomInputStream;

import java.io.IOException;

/**
 * DCX container: the magic number 0x3ADE68B1, then up to 1023 little-endian page offsets
 * ended by 0, each pointing at a PCX image.
 */
public class Dcx
{
	/**
	 * With all 1023 offsets used, the table is read without reaching a 0 end mark.
	 */
	static final int MAX_PAGES = 1023;

	/**
	 * Reads the page offsets; the stream may stand anywhere.
	 */
	static int[] getPageOffsets(RandomInputStream ris) throws IOException, NGIMException
	{
		ris.setCurrentPosition(0);
		if (ris.readIntLE() != 0x3ADE68B1)
			throw new NGIMException("Invalid File Format");
		int[] offsets = new int[MAX_PAGES];
		int nPages = 0;
		// Reading stops at the first 0 or after 1023 offsets; a file with no pages gives an empty
		// array.
		while (nPages < MAX_PAGES && (offsets[nPages] = ris.readIntLE()) != 0)
			nPages++;
		int[] result = new int[nPages];
		System.arraycopy(offsets, 0, result, 0, nPages);
		return result;
	}

	public int getPageCount(RandomInputStream ris) throws IOException, NGIMException
	{
		return getPageOffsets(ris).length;
	}
}
