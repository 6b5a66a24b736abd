package com.garlevel.niplj.codec.tif6;

/**
 * ITU-T T.4 modified Huffman code tables and the decoding trees built from them.
 * <p>
 * Index 0..63 of a code table holds the terminating code of the run of that length, index 64..103 the
 * make-up code of the run (index-63)*64 (64..1728 per colour, 1792..2560 shared by both colours). A code
 * is the value of its bits, most significant first, with as many bits as the length table gives.
 * <p>
 * The trees are walked by FaxDecomp.GetNextRunLength: a node at base index n holds at [n] and [n+1] the
 * next node for a 0 or 1 bit (as 2 times its base index), or a negative number when that bit ends a code;
 * the run length of that code is then at [n+2] or [n+3]. A bit that can start no code ends with -1.
 */
class Tif6Tables
{
	static final short[] GCodeTab_WhiteCode = {
		// terminating codes 0..63
		0x35, 0x07, 0x07, 0x08, 0x0B, 0x0C, 0x0E, 0x0F, 0x13, 0x14, 0x07, 0x08, 0x08, 0x03, 0x34, 0x35,
		0x2A, 0x2B, 0x27, 0x0C, 0x08, 0x17, 0x03, 0x04, 0x28, 0x2B, 0x13, 0x24, 0x18, 0x02, 0x03, 0x1A,
		0x1B, 0x12, 0x13, 0x14, 0x15, 0x16, 0x17, 0x28, 0x29, 0x2A, 0x2B, 0x2C, 0x2D, 0x04, 0x05, 0x0A,
		0x0B, 0x52, 0x53, 0x54, 0x55, 0x24, 0x25, 0x58, 0x59, 0x5A, 0x5B, 0x4A, 0x4B, 0x32, 0x33, 0x34,
		// make-up codes 64..1728
		0x1B, 0x12, 0x17, 0x37, 0x36, 0x37, 0x64, 0x65, 0x68, 0x67, 0xCC, 0xCD, 0xD2, 0xD3, 0xD4, 0xD5,
		0xD6, 0xD7, 0xD8, 0xD9, 0xDA, 0xDB, 0x98, 0x99, 0x9A, 0x18, 0x9B,
		// extended make-up codes 1792..2560
		0x08, 0x0C, 0x0D, 0x12, 0x13, 0x14, 0x15, 0x16, 0x17, 0x1C, 0x1D, 0x1E, 0x1F};

	static final short[] GCodeTab_WhiteCodeLength = {
		8, 6, 4, 4, 4, 4, 4, 4, 5, 5, 5, 5, 6, 6, 6, 6,
		6, 6, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 8, 8, 8,
		8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8,
		8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8,
		5, 5, 6, 7, 8, 8, 8, 8, 8, 8, 9, 9, 9, 9, 9, 9,
		9, 9, 9, 9, 9, 9, 9, 9, 9, 6, 9,
		11, 11, 11, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12};

	static final short[] GCodeTab_BlackCode = {
		// terminating codes 0..63
		0x37, 0x02, 0x03, 0x02, 0x03, 0x03, 0x02, 0x03, 0x05, 0x04, 0x04, 0x05, 0x07, 0x04, 0x07, 0x18,
		0x17, 0x18, 0x08, 0x67, 0x68, 0x6C, 0x37, 0x28, 0x17, 0x18, 0xCA, 0xCB, 0xCC, 0xCD, 0x68, 0x69,
		0x6A, 0x6B, 0xD2, 0xD3, 0xD4, 0xD5, 0xD6, 0xD7, 0x6C, 0x6D, 0xDA, 0xDB, 0x54, 0x55, 0x56, 0x57,
		0x64, 0x65, 0x52, 0x53, 0x24, 0x37, 0x38, 0x27, 0x28, 0x58, 0x59, 0x2B, 0x2C, 0x5A, 0x66, 0x67,
		// make-up codes 64..1728
		0x0F, 0xC8, 0xC9, 0x5B, 0x33, 0x34, 0x35, 0x6C, 0x6D, 0x4A, 0x4B, 0x4C, 0x4D, 0x72, 0x73, 0x74,
		0x75, 0x76, 0x77, 0x52, 0x53, 0x54, 0x55, 0x5A, 0x5B, 0x64, 0x65,
		// extended make-up codes 1792..2560
		0x08, 0x0C, 0x0D, 0x12, 0x13, 0x14, 0x15, 0x16, 0x17, 0x1C, 0x1D, 0x1E, 0x1F};

	static final short[] GCodeTab_BlackCodeLength = {
		10, 3, 2, 2, 3, 4, 4, 5, 6, 6, 7, 7, 7, 8, 8, 9,
		10, 10, 10, 11, 11, 11, 11, 11, 11, 11, 12, 12, 12, 12, 12, 12,
		12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12,
		12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12,
		10, 12, 12, 12, 12, 12, 12, 13, 13, 13, 13, 13, 13, 13, 13, 13,
		13, 13, 13, 13, 13, 13, 13, 13, 13, 13, 13,
		11, 11, 11, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12};

	/**
	 * The trees are built at class load. A bad code table throws there and the class fails to
	 * initialise.
	 */
	static final short[] GTabWhite = makeTree(GCodeTab_WhiteCode, GCodeTab_WhiteCodeLength);

	static final short[] GTabBlack = makeTree(GCodeTab_BlackCode, GCodeTab_BlackCodeLength);

	/** Builds the decoding tree of a code table (layout in the class comment). */
	private static short[] makeTree(short[] codes, short[] lengths)
	{
		// There is room for 256 nodes; the array is trimmed to the nodes actually used at the end.
		short[] tree = new short[4 * 256];
		int nodes = 1;
		// 0 marks a free child while building: no code leads back to the root
		for (int i = 0; i < codes.length; i++)
		{
			// Node 0 is the root. No code returns to it, which is why 0 can mean "free child".
			int node = 0;
			// Walks every bit but the last, most significant first, creating inner nodes as
			// needed.
			for (int bitNo = lengths[i] - 1; bitNo > 0; bitNo--)
			{
				int bit = (codes[i] >> bitNo) & 1;
				// A negative child means a shorter code already ends on this path.
				if (tree[node + bit] < 0)
					throw new IllegalStateException("T.4 code " + i + " has a shorter code as prefix");
				// A new node's base index is 4*nodes but it is stored doubled: the second node has
				// base 4 and is stored as 8. The >> 1 recovers the base.
				if (tree[node + bit] == 0)
					tree[node + bit] = (short) (2 * 4 * nodes++);
				node = tree[node + bit] >> 1;
			}
			int bit = codes[i] & 1;
			if (tree[node + bit] != 0)
				throw new IllegalStateException("T.4 code " + i + " is not unique");
			tree[node + bit] = -1;
			// A terminating code i gives run i; a make-up index gives (i-63)*64, so index 64 gives
			// 64 and index 103 gives 2560.
			tree[node + bit + 2] = (short) (i < 64 ? i : (i - 63) * 64);
		}
		// Children no code reaches become -1 with run -1, so any bit that cannot start a code ends
		// the walk as invalid.
		for (int node = 0; node < 4 * nodes; node += 4)
		{
			for (int bit = 0; bit < 2; bit++)
			{
				if (tree[node + bit] == 0)
				{
					tree[node + bit] = -1;
					tree[node + bit + 2] = -1;
				}
			}
		}
		short[] table = new short[4 * nodes];
		System.arraycopy(tree, 0, table, 0, table.length);
		return table;
	}
}
