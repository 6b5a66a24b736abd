package com.garlevel.niplj.io;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

class RandomInputStreamTest
{
	/** A URL source filled by its reading thread while a reader reads to the end and one byte past it: no wake-up is lost. */
	@Test
	void readerSeesEveryByteAndTheEndOfAStreamBeingFilled() throws Exception
	{
		URL url = new URL(null, "mem:12", new URLStreamHandler() {
			protected URLConnection openConnection(URL u)
			{
				return new URLConnection(u) {
					public void connect() {}
					public InputStream getInputStream() { return new ByteArrayInputStream(new byte[12]); }
				};
			}
		});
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
					return assertThrows(IOException.class, in::read);
				});
				assertEquals(IOException.class, reader.get(10, TimeUnit.SECONDS).getClass(), "run " + i);
			}
		}
		finally
		{
			threads.shutdownNow();
		}
	}
}
