package com.garlevel.niplj.io;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import java.io.ByteArrayOutputStream;

import org.junit.jupiter.api.Test;

class RandomOutputStreamTest
{
	/** Bytes inserted in the middle of a buffered stream, and a second buffered stream appended, all reach the output on close. */
	@Test
	void insertedAndAppendedBytesAreWrittenOnClose() throws Exception
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		RandomOutputStream s = new RandomOutputStream(out);
		s.write(new byte[] {1, 2, 5, 6});
		s.insertBytes(new byte[] {3, 4}, 0, 2, null, 2);
		RandomOutputStream tail = new RandomOutputStream(new ByteArrayOutputStream());
		tail.write(new byte[] {7, 8});
		s.appendRandomOutputStream(tail);
		s.close();
		assertArrayEquals(new byte[] {1, 2, 3, 4, 5, 6, 7, 8}, out.toByteArray());
	}
}
