package com.garlevel.annotations;

import static org.junit.jupiter.api.Assertions.*;

import com.garlevel.niplj.BurnAnnotation;
import com.garlevel.niplj.generic.NGIMException;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.StringReader;
import java.nio.file.Files;
import java.util.Iterator;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageInputStream;
import javax.imageio.stream.ImageOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Burning the annotation file into TIFF, BMP and JPEG pages (L10). */
public class BurnAnnotationOnImagesTest {

	/**
	 * JUnit gives each test a new empty directory.
	 */
	@TempDir
	File dir;

	static BufferedImage page(Color c) {
		BufferedImage img = new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB);
		Graphics g = img.getGraphics();
		g.setColor(c);
		g.fillRect(0, 0, 400, 300);
		return img;
	}

	File write(String name, String format, BufferedImage... pages) throws Exception {
		File f = new File(dir, name);
		ImageWriter w = ImageIO.getImageWritersByFormatName(format).next();
		try (ImageOutputStream out = ImageIO.createImageOutputStream(f)) {
			w.setOutput(out);
			// Only multi-page files use a write sequence; the BMP and JPEG cases always write one
			// page.
			if (pages.length == 1) {
				w.write(pages[0]);
			} else {
				w.prepareWriteSequence(null);
				for (BufferedImage p : pages)
					w.writeToSequence(new IIOImage(p, null, null), null);
				w.endWriteSequence();
			}
		}
		return f;
	}

	static BufferedImage[] read(File f) throws Exception {
		try (ImageInputStream in = ImageIO.createImageInputStream(f)) {
			Iterator<ImageReader> it = ImageIO.getImageReaders(in);
			ImageReader r = it.next();
			r.setInput(in);
			// Passing true makes the reader scan the whole file to count its pages.
			BufferedImage[] pages = new BufferedImage[r.getNumImages(true)];
			for (int i = 0; i < pages.length; i++)
				pages[i] = r.read(i);
			return pages;
		}
	}

	String burnOnImage(File in, String ini, String outName) throws Exception {
		File out = new File(dir, outName);
		BufferedReader r = new BufferedReader(new StringReader(ini));
		// Every burn uses page 1 and the cyan stamp. Any return other than 1 fails the test.
		assertEquals(1, new BurnAnnotationOnImages().burnAnnotation(in.getPath(), 1, r, NG_AnnotationsTest.stampBytes(), null, out.getPath()));
		return out.getPath();
	}

	@Test
	public void burnsEachKindIntoTiffBmpAndJpeg() throws Exception {
		BufferedImage white = page(Color.white);
		// Each case is extension, ImageIO format and per-channel tolerance. TIFF and BMP allow 2;
		// lossy JPEG needs 48.
		String[][] cases = { { "tif", "tif", "2" }, { "bmp", "bmp", "2" }, { "jpg", "jpeg", "48" } };
		for (String[] c : cases) {
			File in = write("in." + c[0], c[1], white);
			BufferedImage[] out = read(new File(burnOnImage(in, NG_AnnotationsTest.ALL_KINDS, "out." + c[0])));
			assertEquals(1, out.length);
			NG_AnnotationsTest.assertAllKinds(out[0], Integer.parseInt(c[2]));
		}
	}

	@Test
	public void burnsTheChosenPageOfATiff() throws Exception {
		File in = write("multi.tif", "tif", page(Color.white), page(Color.white), page(Color.white));
		File ini = new File(dir, "page2.ini");
		Files.write(ini.toPath(), NG_AnnotationsTest.ALL_KINDS.getBytes("UTF-8"));
		File out = new File(dir, "multi-out.tif");
		// The wrapper takes the page as a string and the annotation files as paths.
		new BurnAnnotation().burnAnnotation(in.getPath(), "2", new String[] { ini.getPath() }, NG_AnnotationsTest.stampBytes(), null, out.getPath());
		BufferedImage[] pages = read(out);
		assertEquals(3, pages.length);
		NG_AnnotationsTest.assertAllKinds(pages[1], 2);
		// The other pages must stay exactly white, with tolerance 0.
		assertEquals(400 * 300, NG_AnnotationsTest.count(pages[0], 0, 0, 400, 300, 0xFFFFFF, 0));
		assertEquals(400 * 300, NG_AnnotationsTest.count(pages[2], 0, 0, 400, 300, 0xFFFFFF, 0));

		// the wrapper on a one-page file burns it directly
		File one = write("one.tif", "tif", page(Color.white));
		new BurnAnnotation().burnAnnotation(one.getPath(), "1", new String[] { ini.getPath() }, NG_AnnotationsTest.stampBytes(), null, out.getPath());
		NG_AnnotationsTest.assertAllKinds(read(out)[0], 2);
	}

	@Test
	public void emptyFiles() throws Exception {
		File in = write("grey.bmp", "bmp", page(Color.lightGray));
		// a file with only its header line leaves the page as it was
		BufferedImage out = read(new File(burnOnImage(in, NG_Annotations.HEADER + "\n", "same.bmp")))[0];
		// Every pixel must still be exactly light grey.
		assertEquals(400 * 300, NG_AnnotationsTest.count(out, 0, 0, 400, 300, Color.lightGray.getRGB() & 0xFFFFFF, 0));
		// a file without even the header line is refused
		NGIMException e = assertThrows(NGIMException.class, () -> burnOnImage(in, "", "none.bmp"));
		// The refusal carries error code -7373.
		assertEquals(-7373, e.getErrorCode());
	}
}
