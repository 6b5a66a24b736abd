package com.garlevel.niplj.codec.tif6;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class TableStoreTest
{
	@Test
	void tablesUnpackAndReverseBits()
	{
		// 0xB1 is 1011 0001: unpacked most significant bit first, split high nibble first, and
		// bit-reversed gives 0x8D.
		assertArrayEquals(new byte[] {1, 0, 1, 1, 0, 0, 0, 1}, java.util.Arrays.copyOfRange(TableStore.Extract1Bit, 0xB1 * 8, 0xB1 * 8 + 8));
		assertEquals(0x0B, TableStore.Extract4Bit[0xB1 * 2]);
		assertEquals(0x01, TableStore.Extract4Bit[0xB1 * 2 + 1]);
		assertEquals(0x8D, TableStore.gLookUp[0xB1]);
		assertEquals((byte) 0xEE, TableStore.gClrMap4BitGR[14]);
		assertEquals((byte) 0x11, TableStore.gRGB4GrayRevR[14]);
		assertEquals((byte) 200, TableStore.gRGB8GrayRevR[55]);
	}
}
