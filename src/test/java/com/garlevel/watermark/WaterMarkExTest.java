package com.garlevel.watermark;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.image.BufferedImage;
import java.awt.image.IndexColorModel;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageInputStream;
import javax.imageio.stream.ImageOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.garlevel.niplj.fileformat.Tif6;
import com.garlevel.niplj.io.RandomInputStreamSource;
import com.sun.net.httpserver.HttpServer;

class WaterMarkExTest
{
	@TempDir
	Path dir;

	static final Font FONT = new Font(Font.SANS_SERIF, Font.BOLD, 20);

	/** White pages of 200x100 (1-bit CCITT T.6 or 8-bit grey LZW), page n with n black squares at the bottom. */
	File tiff(String name, int type, String compression, int pages) throws Exception
	{
		return tiff(name, type, null, compression, pages);
	}

	File tiff(String name, int type, IndexColorModel palette, String compression, int pages) throws Exception
	{
		File f = dir.resolve(name).toFile();
		ImageWriter w = ImageIO.getImageWritersByFormatName("tiff").next();
		try (ImageOutputStream os = ImageIO.createImageOutputStream(f))
		{
			w.setOutput(os);
			w.prepareWriteSequence(null);
			for (int p = 1; p <= pages; p++)
			{
				BufferedImage bi = palette == null ? new BufferedImage(200, 100, type) : new BufferedImage(200, 100, type, palette);
				Graphics2D g = bi.createGraphics();
				g.setColor(Color.WHITE);
				g.fillRect(0, 0, 200, 100);
				g.setColor(Color.BLACK);
				// Page p has p black 20x15 squares at rows 80 to 95, that is 300 dark pixels per
				// square.
				for (int i = 0; i < p; i++)
					g.fillRect(10 + 30 * i, 80, 20, 15);
				g.dispose();
				ImageWriteParam wp = w.getDefaultWriteParam();
				// A null compression writes the pages uncompressed.
				wp.setCompressionMode(compression == null ? ImageWriteParam.MODE_DISABLED : ImageWriteParam.MODE_EXPLICIT);
				if (compression != null)
					wp.setCompressionType(compression);
				w.writeToSequence(new IIOImage(bi, null, null), wp);
			}
			w.endWriteSequence();
		}
		return f;
	}

	static BufferedImage[] read(File f) throws Exception
	{
		try (ImageInputStream is = ImageIO.createImageInputStream(f))
		{
			ImageReader r = ImageIO.getImageReaders(is).next();
			r.setInput(is);
			// getNumImages(true) scans the whole file to count the pages.
			BufferedImage[] pages = new BufferedImage[r.getNumImages(true)];
			for (int i = 0; i < pages.length; i++)
				pages[i] = r.read(i);
			return pages;
		}
	}

	/** Marked (not white) pixels in a rectangle. */
	static int dark(BufferedImage bi, int x0, int y0, int x1, int y1)
	{
		int n = 0;
		for (int y = y0; y < y1; y++)
			for (int x = x0; x < x1; x++)
				if ((bi.getRGB(x, y) & 0xFF) < 200)
					n++;
		return n;
	}

	static int compression(File f) throws Exception
	{
		RandomInputStreamSource s = new RandomInputStreamSource(f.getPath());
		int c = Tif6.getCompressionType(s.getStream(), 1);
		s.getStream().close();
		return c;
	}

	/** Each kind of mark, to a file and to bytes, on a 1-bit G4 and an 8-bit LZW page; the URL input comes over loopback. */
	@Test
	void marksOnOneAndEightBitPages() throws Exception
	{
		BufferedImage disc = new BufferedImage(30, 30, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = disc.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, 30, 30);
		g.setColor(Color.BLACK);
		g.fillRect(5, 5, 20, 20);
		g.dispose();
		File mark = dir.resolve("mark.bmp").toFile();
		ImageIO.write(disc, "bmp", mark);
		// Port 0 takes a free port on loopback, and each request serves the file of that name from
		// dir.
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/", x -> {
			byte[] b = Files.readAllBytes(dir.resolve(x.getRequestURI().getPath().substring(1)));
			x.sendResponseHeaders(200, b.length);
			try (OutputStream os = x.getResponseBody())
			{
				os.write(b);
			}
		});
		http.start();
		try
		{
			for (int k = 0; k < 2; k++)
			{
				File in = k == 0 ? tiff("bw.tif", BufferedImage.TYPE_BYTE_BINARY, "CCITT T.6", 1) : tiff("g.tif", BufferedImage.TYPE_BYTE_GRAY, "LZW", 1);
				// These are the TIFF compression values for CCITT T.6 and LZW, which every output
				// must keep.
				int comp = k == 0 ? 4 : 5;
				File text = dir.resolve("text" + k + ".tif").toFile(), tile = dir.resolve("tile" + k + ".tif").toFile(),
						img = dir.resolve("img" + k + ".tif").toFile(), bytes = dir.resolve("bytes" + k + ".tif").toFile();
				String url = "http://127.0.0.1:" + http.getAddress().getPort() + "/" + in.getName();
				new WaterMarkEx().WriteWaterMark(url, new Point(10, 25), "XY", new Point(120, 60), FONT, text.getPath());
				new WaterMarkEx().WriteWaterMark(in.getPath(), "TILE", new Font(Font.SANS_SERIF, Font.BOLD, 8), 30, 0, 0.0, tile.getPath());
				new WaterMarkEx().WriteWaterMark(in.getPath(), mark.getPath(), new Point(120, 10), img.getPath());
				Files.write(bytes.toPath(), new WaterMarkEx().WriteWaterMark(Files.readAllBytes(in.toPath()), new String[] {"AB", "CD"},
						new Point[] {new Point(20, 40), new Point(120, 70)}, FONT));
				for (File o : new File[] {text, tile, img, bytes})
				{
					assertEquals(comp, compression(o), o.getName());
					// The page's own square must survive every mark unchanged.
					assertEquals(300, dark(read(o)[0], 10, 80, 30, 95), o.getName()); // the page is kept
				}
				BufferedImage p = read(text)[0];
				assertTrue(dark(p, 120, 25, 200, 60) > 200 && dark(p, 10, 0, 100, 25) > 100); // "XY" and the date
				p = read(tile)[0];
				// A tile appears both top left and mid right, so the text is repeated across the
				// page.
				assertTrue(dark(p, 0, 0, 100, 40) > 100 && dark(p, 100, 40, 200, 75) > 100);
				p = read(img)[0]; // the 20x20 black square of the BMP, grey (8-bit)
				// The BMP's black square lies 5 pixels inside its white border, so every dark
				// pixel above row 75 falls in 125..145 by 15..35.
				assertEquals(dark(p, 0, 0, 200, 75), dark(p, 125, 15, 145, 35));
				assertEquals(k == 0 ? 100 : 400, dark(p, 125, 15, 145, 35)); // 1-bit: a quarter-dot halftone
				p = read(bytes)[0];
				assertTrue(dark(p, 20, 5, 100, 45) > 200 && dark(p, 120, 35, 200, 75) > 200);
			}
		}
		finally
		{
			http.stop(0);
		}
	}

	/** writeString marks page 2 of a two-page file only. */
	@Test
	void writeStringOnOnePage() throws Exception
	{
		for (File in : new File[] {tiff("bw2.tif", BufferedImage.TYPE_BYTE_BINARY, "CCITT T.6", 2), tiff("g2.tif", BufferedImage.TYPE_BYTE_GRAY, "LZW", 2)})
		{
			File out = dir.resolve("s-" + in.getName()).toFile();
			new WaterMarkEx().writeString(in.getPath(), "HELLO", new Point(20, 50), FONT, 2, out.getPath());
			BufferedImage[] p = read(out);
			assertEquals(2, p.length);
			// Page 1 stays untouched: nothing above row 75 and its one square.
			assertEquals(0, dark(p[0], 0, 0, 200, 75));
			assertEquals(300, dark(p[0], 0, 75, 200, 100));
			assertTrue(dark(p[1], 20, 10, 200, 55) > 300, in.getName());
			assertEquals(600, dark(p[1], 0, 75, 200, 100));
		}
	}

	/** A mark over the page's black on 1-bit pages of each compression, black stored as 0 or as 1: both stay black. */
	@Test
	void markOverBlackOnOneBitPages() throws Exception
	{
		// Palette index 0 is black in one case and white in the other.
		byte[] blackIsZero = {0, (byte) 255}, whiteIsZero = {(byte) 255, 0};
		for (byte[] grey : new byte[][] {blackIsZero, whiteIsZero})
			for (String c : new String[] {null, "LZW", "PackBits", "CCITT T.6"})
			{
				File in = tiff("p.tif", BufferedImage.TYPE_BYTE_BINARY, new IndexColorModel(1, 2, grey, grey, grey), c, 1), out = dir.resolve("m.tif").toFile();
				// The text at row 95 overlaps the black square, so black drawn over black must
				// stay black.
				new WaterMarkEx().writeString(in.getPath(), "HELLO", new Point(10, 95), FONT, 1, out.getPath());
				BufferedImage p = read(out)[0];
				assertEquals(300, dark(p, 10, 80, 30, 95), c + " " + grey[0]);
				assertTrue(dark(p, 30, 75, 200, 100) > 100, c + " " + grey[0]);
				// The top rows stay white, so the mark is not inverted over the page.
				assertEquals(0, dark(p, 0, 0, 200, 50), c + " " + grey[0]);
			}
	}

	/** Tiled text wider than the page diagonal, at 60 and at 30 degrees: nothing is drawn and the page is written unchanged. */
	@Test
	void tiledTextWiderThanThePage() throws Exception
	{
		File in = tiff("wide.tif", BufferedImage.TYPE_BYTE_BINARY, "CCITT T.6", 1);
		for (int angle : new int[] {60, 30})
		{
			File out = dir.resolve("wide" + angle + ".tif").toFile();
			// The same too-wide text is tried at 60 and at 30 degrees.
			new WaterMarkEx().WriteWaterMark(in.getPath(), "A TEXT MUCH WIDER THAN THE DIAGONAL OF THE PAGE", FONT, angle, 0, 0.0, out.getPath());
			BufferedImage p = read(out)[0];
			assertEquals(0, dark(p, 0, 0, 200, 75), "" + angle);
			assertEquals(300, dark(p, 0, 75, 200, 100), "" + angle);
		}
	}
}
