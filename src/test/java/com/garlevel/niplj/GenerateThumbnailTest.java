package com.garlevel.niplj;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Path;
import java.time.Duration;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.plugins.tiff.TIFFDirectory;
import javax.imageio.stream.ImageInputStream;
import javax.imageio.stream.ImageOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.itextpdf.text.Document;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.PdfWriter;

class GenerateThumbnailTest
{
	@TempDir
	Path dir;

	/** 400x300: white, a red ellipse in page 1 (blue in page 2), a black box at the lower right. */
	static BufferedImage page(int type, int p)
	{
		// In a 150-wide thumbnail (scale 0.375) the black box 200..330 x 150..225 lands at 75..124
		// x 56..84, which contains probe (100,80). Probe (55,40) maps back to (147,107), inside
		// the ellipse.
		BufferedImage b = new BufferedImage(400, 300, type);
		Graphics2D g = b.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, 400, 300);
		g.setColor(p == 0 ? Color.RED : Color.BLUE);
		g.fillOval(50, 40, 200, 150);
		g.setColor(Color.BLACK);
		g.fillRect(200, 150, 130, 75);
		g.dispose();
		return b;
	}

	String tiff(String name, int type, String compression) throws Exception
	{
		File f = dir.resolve(name).toFile();
		ImageWriter w = ImageIO.getImageWritersByFormatName("tiff").next();
		try (ImageOutputStream os = ImageIO.createImageOutputStream(f))
		{
			w.setOutput(os);
			// A write sequence produces one multi-page TIFF with one IFD per page.
			w.prepareWriteSequence(null);
			for (int p = 0; p < 2; p++)
			{
				ImageWriteParam wp = w.getDefaultWriteParam();
				wp.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
				wp.setCompressionType(compression);
				w.writeToSequence(new IIOImage(page(type, p), null, null), wp);
			}
			w.endWriteSequence();
		}
		return f.getPath();
	}

	String file(String name, String format) throws Exception
	{
		File f = dir.resolve(name).toFile();
		// A 3-byte BGR image without alpha can be written as both BMP and JPEG.
		ImageIO.write(page(BufferedImage.TYPE_3BYTE_BGR, 0), format, f);
		return f.getPath();
	}

	ThumbnailOutput out;
	int result;

	/** Runs generateThumbnail (a hang fails the test) and returns the pages of the output. */
	BufferedImage[] run(String in, int type, int bw, boolean aspect, double w, double h, int[] comps) throws Exception
	{
		ThumbnailDetails d = new ThumbnailDetails();
		d.outputImageType = type;
		d.compressionForBW = bw;
		d.maintainAspectRatio = aspect;
		d.thumbnailWidthDimension = w;
		d.thumbnailHeightDimension = h;
		out = new ThumbnailOutput();
		// nanoTime gives each run its own output file within one test.
		out.outFile = dir.resolve("out" + System.nanoTime()).toString();
		// assertTimeoutPreemptively runs the call on another thread and abandons it after 60 s, so
		// a hang fails the test instead of blocking it.
		result = assertTimeoutPreemptively(Duration.ofSeconds(60), () -> GenerateThumbnail.generateThumbnail(in, d, out));
		try (ImageInputStream is = ImageIO.createImageInputStream(new File(out.outFile)))
		{
			ImageReader r = ImageIO.getImageReaders(is).next();
			r.setInput(is);
			BufferedImage[] pages = new BufferedImage[r.getNumImages(true)];
			for (int i = 0; i < pages.length; i++)
			{
				pages[i] = r.read(i);
				if (comps != null)
					comps[i] = TIFFDirectory.createFromMetadata(r.getImageMetadata(i)).getTIFFField(259).getAsInt(0);
			}
			return pages;
		}
	}

	static void assertSize(int w, int h, BufferedImage b)
	{
		assertArrayEquals(new int[] {w, h}, new int[] {b.getWidth(), b.getHeight()});
	}

	/** Type 1: every page into a multi-page TIFF in the depth's default compression, aspect kept in the 150 box. */
	@Test
	void tiffInputsGiveMultiPageTiffs() throws Exception
	{
		String[] in = {tiff("bw.tif", BufferedImage.TYPE_BYTE_BINARY, "CCITT T.6"), tiff("grey.tif", BufferedImage.TYPE_BYTE_GRAY, "LZW"),
				tiff("rgb.tif", BufferedImage.TYPE_INT_RGB, "LZW")};
		// 1-bit pages default to T.6 and stay 1-bit. 8- and 24-bit pages default to JPEG even
		// though the input was LZW.
		int[] comp = {4, 7, 7}, bits = {1, 8, 24};
		for (int i = 0; i < 3; i++)
		{
			int[] comps = new int[2];
			// Width and height of 0 mean the 150 box.
			BufferedImage[] pages = run(in[i], 1, 0, true, 0, 0, comps);
			assertEquals(1, result);
			assertEquals(2, pages.length);
			for (int p = 0; p < 2; p++)
			{
				// 400x300 fitted into 150 gives 150x112.5, which rounds to 113.
				assertSize(150, 113, pages[p]);
				assertEquals(comp[i], comps[p]);
				assertEquals(bits[i], pages[p].getColorModel().getPixelSize());
				assertEquals(0, pages[p].getRGB(100, 80) & 0xffffff); // black box
			}
			BufferedImage first = ImageIO.read(new ByteArrayInputStream(out.firstPageByteData));
			assertSize(150, 113, first);
		}
	}

	/** Types 2 and 3 hold page 1 only; firstPageByteData is the JPEG of it. */
	@Test
	void bmpAndJpegOutputsFromEachInput() throws Exception
	{
		for (String in : new String[] {file("in.bmp", "bmp"), file("in.jpg", "jpg"), tiff("rgb.tif", BufferedImage.TYPE_INT_RGB, "LZW")})
			for (int type = 2; type <= 3; type++)
			{
				BufferedImage[] pages = run(in, type, 0, true, 150, 150, null);
				assertEquals(1, result);
				assertEquals(1, pages.length);
				assertSize(150, 113, pages[0]);
				Color c = new Color(pages[0].getRGB(55, 40));
				assertTrue(c.getRed() > 200 && c.getGreen() < 60 && c.getBlue() < 60, in + " " + type + " " + c);
				// FF D8 is the JPEG start-of-image marker.
				assertTrue(out.firstPageByteData[0] == (byte) 0xFF && out.firstPageByteData[1] == (byte) 0xD8);
			}
	}

	/** A text-only PDF is rendered, a PDF of page images is extracted; both to two TIFF pages. */
	@Test
	void pdfInputsGiveTiffPages() throws Exception
	{
		File vec = dir.resolve("vec.pdf").toFile(), img = dir.resolve("img.pdf").toFile();
		Document doc = new Document(new Rectangle(300, 200));
		PdfWriter.getInstance(doc, new FileOutputStream(vec));
		doc.open();
		doc.add(new Paragraph("Page 1"));
		doc.newPage();
		doc.add(new Paragraph("Page 2"));
		doc.close();
		doc = new Document(new Rectangle(400, 300));
		PdfWriter.getInstance(doc, new FileOutputStream(img));
		doc.open();
		for (int p = 0; p < 2; p++)
		{
			ByteArrayOutputStream jpg = new ByteArrayOutputStream();
			ImageIO.write(page(BufferedImage.TYPE_3BYTE_BGR, p), "jpg", jpg);
			com.itextpdf.text.Image im = com.itextpdf.text.Image.getInstance(jpg.toByteArray());
			im.setAbsolutePosition(0, 0);
			doc.newPage();
			doc.add(im);
		}
		doc.close();
		BufferedImage[] pages = run(vec.getPath(), 1, 0, true, 150, 150, null);
		assertEquals(2, pages.length);
		// The 300x200 pt page fits the box as 150x100.
		assertSize(150, 100, pages[0]);
		pages = run(img.getPath(), 1, 0, true, 150, 150, null);
		assertEquals(2, pages.length);
		// Index 1 is the second, blue page, so the probe shows page order is kept.
		assertSize(150, 113, pages[1]);
		assertTrue(new Color(pages[1].getRGB(55, 40)).getBlue() > 200);
	}

	/** A 1-bit page going to JPEG or to compression 7 is widened to grey: 7102; other compressions stay 1-bit. */
	@Test
	void oneBitWidenedToGreyReturns7102() throws Exception
	{
		String bw = tiff("bw.tif", BufferedImage.TYPE_BYTE_BINARY, "CCITT T.6");
		BufferedImage[] pages = run(bw, 3, 0, true, 150, 150, null);
		assertEquals(7102, result);
		assertEquals(8, pages[0].getColorModel().getPixelSize());
		int[] comps = new int[2];
		pages = run(bw, 1, 7, true, 150, 150, comps);
		assertEquals(7102, result);
		assertEquals(7, comps[1]);
		assertEquals(8, pages[1].getColorModel().getPixelSize());
		pages = run(bw, 2, 0, true, 150, 150, null);
		assertEquals(1, result);
		assertEquals(1, pages[0].getColorModel().getPixelSize());
	}

	/** Without the aspect ratio the page fills the box exactly; a stretched 1-bit page comes back 1-bit. */
	@Test
	void aspectKeptOrStretched() throws Exception
	{
		String grey = tiff("grey.tif", BufferedImage.TYPE_BYTE_GRAY, "LZW"), bw = tiff("bw.tif", BufferedImage.TYPE_BYTE_BINARY, "CCITT T.6");
		// 400x300 in a 100x200 box is width-bound: 100x75.
		assertSize(100, 75, run(grey, 1, 0, true, 100, 200, null)[0]);
		assertSize(100, 200, run(grey, 1, 0, false, 100, 200, null)[0]);
		for (int c : new int[] {4, 5})
		{
			int[] comps = new int[2];
			BufferedImage[] pages = run(bw, 1, c, false, 100, 200, comps);
			assertEquals(1, result);
			assertSize(100, 200, pages[1]);
			assertEquals(c, comps[1]);
			assertEquals(1, pages[1].getColorModel().getPixelSize());
			// Stretched by 0.25 across and 2/3 down, (60,140) maps back to source (240,210),
			// inside the black box.
			assertEquals(0, pages[1].getRGB(60, 140) & 0xffffff);
		}
		BufferedImage b = run(bw, 2, 0, false, 100, 200, null)[0];
		assertEquals(1, b.getColorModel().getPixelSize());
		assertSize(100, 200, b);
	}
}
