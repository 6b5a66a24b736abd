package com.garlevel.niplj.codec.tif6;

/**
 * One entry of a TIFF image file directory.
 */
public class Tif6Field
{
	/** Tag code; tags above 32767 are negative (65000 is -536). */
	public short m_siTagCode;

	/** Field type, 1 (BYTE) to 12 (DOUBLE). */
	public short m_siType;

	/** Number of values. */
	public int m_iLength;

	/**
	 * Offset of the values when they take more than 4 bytes; else the value of a single SHORT or LONG,
	 * or the 4 value bytes read as an int in the file's byte order.
	 */
	public int m_iValue;

	/**
	 * The values: byte[] for BYTE, ASCII, SBYTE and UNDEFINED; int[] for SHORT, SSHORT, LONG, SLONG and
	 * FLOAT; int[] of numerator/denominator pairs for RATIONAL and SRATIONAL, of the two halves for DOUBLE.
	 */
	public Object m_DataObject;

	/**
	 * Every field starts at 0 and m_DataObject at null; Tif6IFD fills them in as it reads the
	 * directory.
	 */
	public Tif6Field()
	{
	}
}
