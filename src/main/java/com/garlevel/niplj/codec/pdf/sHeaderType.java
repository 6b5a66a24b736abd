package com.garlevel.niplj.codec.pdf;

/**
 * One TIFF IFD entry: tag, field type, count and value or offset.
 */
class sHeaderType
{
	short tagField;

	short fieldType;

	int count;

	int offset;
}
