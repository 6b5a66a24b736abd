package com.garlevel.niplj.io;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RandomInputStreamTest
{
	/** A URL source filled by its reading thread while a reader reads to the end and one byte past it: no wake-up is lost. */
	@Test
	void readerSeesEveryByteAndTheEndOfAStreamBeingFilled() throws Exception
	{
		URL url = com.garlevel.niplj.Tif6DecodeTest.url(() -> new ByteArrayInputStream(new byte[12]));
		ExecutorService threads = Executors.newCachedThreadPool();
		try
		{
			for (int i = 0; i < 2000; i++)
			{
				RandomInputStreamSource source = new RandomInputStreamSource(url, 3);
				RandomInputStream in = source.getStream();
				threads.submit(source);
				Future<?> reader = threads.submit(() -> {
					for (int k = 0; k < 12; k++)
						in.read();
					return in.read();
				});
				assertEquals(-1, reader.get(10, TimeUnit.SECONDS), "run " + i);
			}
		}
		finally
		{
			threads.shutdownNow();
		}
	}

	/** A buffered read-until-end loop over five bytes, held in memory and in a file: 4, 1, then -1; available() counts what is left. */
	@Test
	void bufferedLoopReadsTheLastPartialBufferAndTheEnd(@TempDir Path dir) throws Exception
	{
		Path f = dir.resolve("five.bin");
		Files.write(f, new byte[] {1, 2, 3, 4, 5});
		for (RandomInputStream in : new RandomInputStream[] {new RandomInputStream(new byte[] {1, 2, 3, 4, 5}), new RandomInputStreamSource(f.toString()).getStream()})
		{
			byte[] buffer = new byte[4];
			assertEquals(4, in.read(buffer));
			assertEquals(1, in.available());
			assertEquals(1, in.read(buffer));
			assertEquals(5, buffer[0]);
			assertEquals(-1, in.read(buffer));
			assertEquals(-1, in.read());
			in.close();
		}
	}
}
