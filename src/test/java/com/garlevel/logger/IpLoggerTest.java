package com.garlevel.logger;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.garlevel.niplj.GenerateThumbnail;
import com.garlevel.niplj.ThumbnailOutput;
import com.garlevel.niplj.generic.NGIMException;
import com.garlevel.niplj.video.GenerateVideoPreview;
import com.garlevel.niplj.video.PreviewOutput;

class IpLoggerTest
{
	@TempDir
	Path dir;

	/** Run in a JVM of its own, whose IP_LOGGER the test sets: two previews and one thumbnail of a text file. */
	public static void main(String[] a) throws Exception
	{
		// Runs in a child JVM because IP_LOGGER is read from the environment, which this JVM
		// cannot set for itself. a[0] is the input, a[1] the output.
		PreviewOutput p = new PreviewOutput();
		p.outFile = a[1];
		GenerateVideoPreview.generateVideoPreview(a[0], null, p);
		GenerateVideoPreview.generateVideoPreview(a[0], null, p);
		ThumbnailOutput t = new ThumbnailOutput();
		t.outFile = a[1];
		// A text file has no thumbnail. The exception is swallowed so the child exits with 0, yet
		// the call is still counted.
		try
		{
			GenerateThumbnail.generateThumbnail(a[0], null, t);
		}
		catch (NGIMException e)
		{
		}
	}

	String runWith(String ipLogger) throws Exception
	{
		// Each setting gets its own base folder, so one run's logs never mix into the next.
		Path base = Files.createDirectories(dir.resolve(ipLogger));
		Path txt = Files.writeString(dir.resolve("in.txt"), "not an image");
		ProcessBuilder pb = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-Djava.awt.headless=true", "-cp",
				System.getProperty("java.class.path"), IpLoggerTest.class.getName(), txt.toString(), dir.resolve("out").toString());
		pb.environment().put("IP_LOGGER", ipLogger);
		pb.environment().put("IP_LOGGER_BASE_PATH", base.toString());
		pb.redirectErrorStream(true).redirectOutput(dir.resolve("child.txt").toFile());
		assertEquals(0, pb.start().waitFor());
		File logs = base.resolve("NewgenIpLogs").toFile();
		// No log folder means no file logging happened; the caller reads null.
		if (!logs.isDirectory())
			return null;
		File table = dir.resolve("table.txt").toFile();
		assertEquals(1, IpLoggerParser.parseIpLogs(logs.getPath(), table.getPath()));
		return Files.readString(table.toPath());
	}

	@Test
	void timedCallsAreCountedPerApi() throws Exception
	{
		// With this setting both calls are logged: two previews and one thumbnail.
		String table = runWith("20,7,20");
		assertTrue(table.matches("(?s).*\\n\\s*generateVideoPreview\\|\\s+2\\|.*"), table);
		assertTrue(table.matches("(?s).*\\n\\s*generateThumbnail\\|\\s+1\\|.*"), table);
		// SEVERE only: the INFO time lines are filtered out; -1: no file logging at all
		assertFalse(runWith("40").contains("generate"));
		assertEquals(null, runWith("-1"));
	}
}
