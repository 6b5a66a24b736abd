package com.garlevel.niplj.codec.tif6;

/**
 * One slot of the LZW string table: the prefix code and the byte appended to it.
 */
class TableEntry
{
	//[0] is the code of the prefix string, [1] the byte appended to it
	int[] CodeCount = new int[2];

	//first byte of the string
	byte FirstByte;
}
