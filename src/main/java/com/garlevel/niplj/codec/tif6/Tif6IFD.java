package com.garlevel.niplj.codec.tif6;

import com.garlevel.niplj.io.RandomInputStream;
import com.garlevel.niplj.io.RandomOutputStream;

import java.io.IOException;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * A TIFF image file directory: its fields, keyed by the unsigned tag code, and the offset of the next one.
 */
public class Tif6IFD
{
	/** Bytes taken by one value of each field type (0 for an unknown type). */
	static final int[] TYPE_SIZE = {0, 1, 1, 2, 4, 8, 1, 1, 2, 4, 8, 4, 8};

	private Hashtable m_Fields = new Hashtable();

	private int mi_NextIFDOffset = 0;

	/**
	 * Reads the directory at the stream's current position, in the stream's byte order, with the values
	 * of every field. The stream is left at an undefined position.
	 */
	public Tif6IFD(RandomInputStream a_InStream) throws IOException
	{
		// The entry count is unsigned 16-bit. The mask keeps a count above 32767 from turning
		// negative and failing the array allocation.
		int noOfEntries = a_InStream.readShort() & 0xffff;
		Tif6Field[] entries = new Tif6Field[noOfEntries];
		for (int i = 0; i < noOfEntries; i++)
		{
			Tif6Field field = new Tif6Field();
			field.m_siTagCode = a_InStream.readShort();
			field.m_siType = a_InStream.readShort();
			field.m_iLength = a_InStream.readInt();
			field.m_iValue = a_InStream.readInt();
			entries[i] = field;
		}
		// The next-IFD offset directly follows the last entry, so it is read before any seek to a
		// value offset moves the stream.
		mi_NextIFDOffset = a_InStream.readInt();

		boolean littleEndian = a_InStream.getReadFormat();
		for (int i = 0; i < noOfEntries; i++)
		{
			Tif6Field field = entries[i];
			// A field of unknown type or with a count of 2^31 or more (negative here) gets no
			// values and is never put in the table.
			if (field.m_siType < 1 || field.m_siType > 12 || field.m_iLength < 0)
				continue;
			int size = TYPE_SIZE[field.m_siType];
			// RATIONAL, SRATIONAL and DOUBLE take two ints per value, so 3 RATIONALs give 6 ints.
			int values = (field.m_siType == 5 || field.m_siType == 10 || field.m_siType == 12) ? 2 * field.m_iLength : field.m_iLength;
			// The product is taken as a long so it cannot wrap. For example, DOUBLE with count
			// 0x20000000 is 2^32 bytes, which is 0 as an int and would wrongly count as inline.
			if (size * (long) field.m_iLength > 4)
			{
				a_InStream.setCurrentPosition(field.m_iValue);
				if (size == 1)
				{
					byte[] data = new byte[values];
					a_InStream.read(data, 0, values);
					field.m_DataObject = data;
				}
				else
				{
					int[] data = new int[values];
					// SHORT and SSHORT are both read unsigned; FLOAT is kept as its raw int bits.
					for (int j = 0; j < values; j++)
						data[j] = (size == 2) ? a_InStream.readShort() & 0xffff : a_InStream.readInt();
					field.m_DataObject = data;
				}
			}
			else
			{
				// the values are the value bytes themselves, in file order
				byte[] raw = new byte[4];
				// The int was read in the file's byte order, so this recovers the bytes as stored.
				// Little-endian 0x00000102 gives {2, 1, 0, 0}.
				for (int j = 0; j < 4; j++)
					raw[j] = (byte) (littleEndian ? field.m_iValue >> (8 * j) : field.m_iValue >> (24 - 8 * j));
				if (size == 1)
				{
					field.m_DataObject = Arrays.copyOf(raw, values);
				}
				else
				{
					int[] data = new int[values];
					for (int j = 0; j < values; j++)
					{
						// Up to two shorts fit in the 4 bytes; big-endian {0, 5, 0, 7} gives 5 and
						// 7. A LONG count of 0 leaves an empty array.
						if (size == 2)
						{
							int lo = raw[2 * j] & 0xff, hi = raw[2 * j + 1] & 0xff;
							data[j] = littleEndian ? (hi << 8 | lo) : (lo << 8 | hi);
						}
						else
							data[j] = field.m_iValue;
					}
					field.m_DataObject = data;
					// A single SHORT's m_iValue becomes the value itself, which writeIFD relies
					// on. Big-endian 5 was read as 0x00050000 and becomes 5.
					if (size == 2 && values == 1)
						field.m_iValue = data[0];
				}
			}
			// The key is unsigned, so -536 is stored under 65000. A repeated tag replaces the
			// entry read before it.
			m_Fields.put(new Integer(field.m_siTagCode & 0xffff), field);
		}
	}

	/**
	 * Deep copy: the fields and their values can be changed without touching the original.
	 */
	public Tif6IFD(Tif6IFD a_Source)
	{
		mi_NextIFDOffset = a_Source.mi_NextIFDOffset;
		Enumeration elements = a_Source.m_Fields.elements();
		while (elements.hasMoreElements())
		{
			Tif6Field source = (Tif6Field) elements.nextElement();
			Tif6Field field = new Tif6Field();
			field.m_siTagCode = source.m_siTagCode;
			field.m_siType = source.m_siType;
			field.m_iLength = source.m_iLength;
			field.m_iValue = source.m_iValue;
			if (source.m_DataObject instanceof byte[])
				field.m_DataObject = ((byte[]) source.m_DataObject).clone();
			else if (source.m_DataObject instanceof int[])
				field.m_DataObject = ((int[]) source.m_DataObject).clone();
			setField(field);
		}
	}

	/** The fields keyed by Integer(tag & 0xFFFF). */
	public Hashtable getFields()
	{
		return m_Fields;
	}

	/** The field of the tag (65000 and -536 name the same tag), or null. */
	public Tif6Field getField(int a_iTag)
	{
		return (Tif6Field) m_Fields.get(new Integer(a_iTag & 0xffff));
	}

	/** Adds the field or replaces the one with the same tag. */
	public void setField(Tif6Field a_Field)
	{
		m_Fields.put(new Integer(a_Field.m_siTagCode & 0xffff), a_Field);
	}

	public void deleteField(int a_iTag)
	{
		m_Fields.remove(new Integer(a_iTag & 0xffff));
	}

	public short getNumberOfFields()
	{
		return (short) m_Fields.size();
	}

	public int getNextIFDOffset()
	{
		return mi_NextIFDOffset;
	}

	public void setNextIFDOffset(int a_iOffset)
	{
		mi_NextIFDOffset = a_iOffset;
	}

	/**
	 * Writes the entries of a_IFD, in ascending tag order, and its next-IFD offset at a_iOffset in the
	 * output's byte order; the values taking more than 4 bytes must already be at their offsets. The stream
	 * is left just after the next-IFD offset.
	 */
	public void writeIFD(RandomOutputStream a_OutStream, Tif6IFD a_IFD, int a_iOffset) throws IOException, IllegalAccessException
	{
		// The keys are Integer, so they sort numerically in unsigned tag order: 300 comes before
		// 65000.
		Object[] tags = a_IFD.m_Fields.keySet().toArray();
		Arrays.sort(tags);
		a_OutStream.setCurrentPosition(a_iOffset);
		a_OutStream.writeShort((short) tags.length);
		for (int i = 0; i < tags.length; i++)
		{
			Tif6Field field = (Tif6Field) a_IFD.m_Fields.get(tags[i]);
			a_OutStream.writeShort(field.m_siTagCode);
			a_OutStream.writeShort(field.m_siType);
			a_OutStream.writeInt(field.m_iLength);
			// A single SHORT or SSHORT goes in the first two bytes of the value slot, padded with
			// zeros, whatever the byte order.
			if ((field.m_siType == 3 || field.m_siType == 8) && field.m_iLength == 1)
			{
				a_OutStream.writeShort((short) field.m_iValue);
				a_OutStream.writeShort((short) 0);
			}
			else
				a_OutStream.writeInt(field.m_iValue);
		}
		a_OutStream.writeInt(a_IFD.mi_NextIFDOffset);
	}
}
