package com.garlevel.niplj.codec.jbig2;

import static org.junit.jupiter.api.Assertions.*;

import com.garlevel.niplj.NIPLJ;
import com.garlevel.niplj.codec.DecodeParam;
import com.garlevel.niplj.codec.jbig2.jbig2_enc.Jbig2EncodeParam;
import com.garlevel.niplj.codec.tif6.Tif6EncodeParam;
import com.garlevel.niplj.generic.NG_BufferedImageOperations;
import com.garlevel.niplj.io.RandomInputStreamSource;
import com.garlevel.niplj.operations.NG_SimpleImageProducer;
import com.lowagie.text.Document;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfName;
import com.lowagie.text.pdf.PdfNumber;
import com.lowagie.text.pdf.PdfStream;
import com.lowagie.text.pdf.PdfWriter;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.awt.image.PixelGrabber;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class Jbig2Test {

	@TempDir
	File dir;

	// 1-bit image: random speckle over text-like shapes
	static BufferedImage bitonal(int w, int h, long seed) {
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_BYTE_BINARY);
		Graphics2D g = img.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, w, h);
		g.setColor(Color.BLACK);
		g.drawString("JBIG2", 2, h / 2 + 5);
		g.drawOval(w / 4, h / 4, w / 2, h / 2);
		g.dispose();
		Random r = new Random(seed);
		for (int i = 0; i < w * h / 20; i++)
			img.setRGB(r.nextInt(w), r.nextInt(h), r.nextBoolean() ? 0xFF000000 : 0xFFFFFFFF);
		return img;
	}

	static byte[] encode(Image img) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		NIPLJ.encodeFromImage(img, out, new Jbig2EncodeParam());
		return out.toByteArray();
	}

	// black = true, one entry per pixel, as an AWT consumer sees the image
	static boolean[] black(Image img, int w, int h) throws Exception {
		int[] px = new int[w * h];
		PixelGrabber pg = new PixelGrabber(img, 0, 0, w, h, px, 0, w);
		assertTrue(pg.grabPixels(10000));
		boolean[] b = new boolean[w * h];
		for (int i = 0; i < px.length; i++)
			b[i] = (px[i] & 0xFFFFFF) == 0;
		return b;
	}

	static boolean[] black(BufferedImage img) throws Exception {
		return black(img, img.getWidth(), img.getHeight());
	}

	static Image decode(byte[] jb2, int returnType) throws Exception {
		return NIPLJ.decodeToImage(new RandomInputStreamSource(jb2), new DecodeParam(1, returnType));
	}

	@Test
	void roundTripsPixelForPixelThroughNIPLJ() throws Exception {
		int[][] sizes = { { 1, 1 }, { 13, 7 }, { 37, 29 }, { 64, 40 }, { 203, 97 } };
		for (int[] s : sizes) {
			BufferedImage src = bitonal(s[0], s[1], s[0]);
			byte[] jb2 = encode(src);
			assertEquals(NIPLJ.JBIG2_FORMAT, NIPLJ.getFileFormat(new RandomInputStreamSource(jb2)));
			Image back = decode(jb2, 128);
			assertArrayEquals(black(src), black(back, s[0], s[1]), s[0] + "x" + s[1]);
			// the AWT image fetcher may produce the image again
			assertArrayEquals(black(src), black(back, s[0], s[1]), "second production " + s[0] + "x" + s[1]);
		}
	}

	/** A file from a URL that gives no length, smaller than the stream's first buffer, is read up to its real end. */
	@Test
	void fileFromAUrlWithoutLength() throws Exception {
		BufferedImage src = bitonal(37, 29, 37);
		byte[] jb2 = encode(src);
		RandomInputStreamSource source = new RandomInputStreamSource(com.garlevel.niplj.Tif6DecodeTest.url(() -> new java.io.ByteArrayInputStream(jb2)), 500);
		source.startReading();
		assertArrayEquals(black(src), black(NIPLJ.decodeToImage(source, new DecodeParam(1, 128)), 37, 29));
	}

	@Test
	void convertsTiffAndGifToJbig2() throws Exception {
		BufferedImage src = bitonal(45, 23, 7);
		for (String format : new String[] { "tiff", "gif" }) {
			File in = new File(dir, "in." + format), out = new File(dir, format + ".jb2");
			ImageIO.write(src, format, in);
			NIPLJ.convert(in.getPath(), out.getPath(), new DecodeParam(1, 0), new Jbig2EncodeParam());
			assertArrayEquals(black(src), black(decode(Files.readAllBytes(out.toPath()), 128), 45, 23), format);
		}
		// a page decoded by NIPLJ sends packed rows, as to the TIFF and BMP encoders
		File page = new File(dir, "page.jb2");
		NIPLJ.encodeFromImage(NIPLJ.decodeToImage(new File(dir, "in.tiff").getPath(), new DecodeParam(1, 0)), page.getPath(), new Jbig2EncodeParam());
		assertArrayEquals(black(src), black(decode(Files.readAllBytes(page.toPath()), 128), 45, 23), "decoded page");
	}

	@Test
	void convertsJbig2ToTiff() throws Exception {
		BufferedImage src = bitonal(37, 29, 3);
		File jb2 = new File(dir, "page.jb2");
		Files.write(jb2.toPath(), encode(src));
		for (int compression : new int[] { 1, 4 }) {
			File tif = new File(dir, compression + ".tif"), page = new File(dir, compression + "p.tif");
			NIPLJ.convert(jb2.getPath(), tif.getPath(), new DecodeParam(1, 0), new Tif6EncodeParam(compression));
			NIPLJ.encodeFromImage(NIPLJ.decodeToImage(jb2.getPath(), new DecodeParam(1, 0)), page.getPath(), new Tif6EncodeParam(compression));
			assertArrayEquals(black(src), black(ImageIO.read(tif)), "convert " + compression);
			assertArrayEquals(black(src), black(ImageIO.read(page)), "decoded page " + compression);
		}
	}

	// a segment's flag bits (here deferred non-retain) leave its type alone; a cut file fails the
	// image instead of ending the JVM
	@Test
	void segmentFlagBitsAndCutFile() throws Exception {
		BufferedImage src = bitonal(30, 20, 5);
		byte[] jb2 = encode(src);
		assertEquals(38, jb2[47]); // generic region segment type after file header and page information
		jb2[47] |= 0x80;
		assertArrayEquals(black(src), black(decode(jb2, 128), 30, 20));
		Image cut = decode(Arrays.copyOf(jb2, jb2.length - 5), 128);
		assertFalse(new PixelGrabber(cut, 0, 0, 30, 20, new int[600], 0, 30).grabPixels(10000));
	}

	// a generic region smaller than its page, placed at an offset: the rest of the page stays white
	@Test
	void regionSmallerThanPageLandsAtItsOffset() throws Exception {
		BufferedImage src = bitonal(30, 20, 5);
		java.nio.ByteBuffer jb2 = java.nio.ByteBuffer.wrap(encode(src));
		jb2.putInt(24, 41).putInt(28, 25); // page information: width, height
		jb2.putInt(62, 5).putInt(66, 3); // region information: x, y
		boolean[] got = black(decode(jb2.array(), 128), 41, 25);
		for (int y = 0; y < 25; y++)
			for (int x = 0; x < 41; x++)
				assertEquals(x >= 5 && y >= 3 && x < 35 && y < 23 && (src.getRGB(x - 5, y - 3) & 0xFFFFFF) == 0, got[y * 41 + x], x + "," + y);
	}

	// PdfImageExtract's path: decode packed (return type 0) into NG_BufferedImageOperations, invert,
	// and encode the packed buffer again
	@Test
	void packedBufferInvertsAndEncodesBack() throws Exception {
		BufferedImage src = bitonal(45, 23, 7);
		NG_BufferedImageOperations op = new NG_BufferedImageOperations();
		op.FillInImage(decode(encode(src), 0), false);
		byte[] buf = (byte[]) op.DataBuffer;
		for (int i = 0; i < buf.length; i++)
			buf[i] ^= 0xFF;
		Image inverted = Toolkit.getDefaultToolkit().createImage(new NG_SimpleImageProducer(op));
		boolean[] expected = black(src);
		boolean[] got = black(decode(encode(inverted), 128), 45, 23);
		for (int i = 0; i < expected.length; i++)
			assertEquals(!expected[i], got[i], "pixel " + i);
	}

	@Test
	void pdfUtilsReturnsThePagesJbig2StreamAndPageCount() throws Exception {
		BufferedImage src = bitonal(150, 60, 3);
		byte[] jb2 = encode(src);
		// a page with an image XObject /JBIG2Decode holding the file's page segments (no file header,
		// end of page, end of file), content stream unfiltered (PdfUtils takes the first /Filter)
		File pdf = new File(dir, "jbig2.pdf");
		Document doc = new Document(new Rectangle(150, 60), 0, 0, 0, 0);
		PdfWriter writer = PdfWriter.getInstance(doc, new FileOutputStream(pdf));
		Document.compress = false;
		try {
			doc.open();
			PdfStream x = new PdfStream(Arrays.copyOfRange(jb2, 13, jb2.length - 22));
			x.put(PdfName.TYPE, PdfName.XOBJECT);
			x.put(PdfName.SUBTYPE, PdfName.IMAGE);
			x.put(PdfName.WIDTH, new PdfNumber(150));
			x.put(PdfName.HEIGHT, new PdfNumber(60));
			x.put(PdfName.BITSPERCOMPONENT, new PdfNumber(1));
			x.put(PdfName.COLORSPACE, PdfName.DEVICEGRAY);
			x.put(PdfName.FILTER, PdfName.JBIG2DECODE);
			x.put(PdfName.NAME, new PdfName("MicroPDF_Bitonal"));
			com.lowagie.text.Image xobj = com.lowagie.text.Image.getInstance(150, 60, 1, 1, new byte[19 * 60]);
			xobj.setDirectReference(writer.addToBody(x).getIndirectReference());
			doc.add(xobj);
			doc.close();
		} finally {
			Document.compress = true;
		}

		assertEquals(1, PdfUtils.GetPageCountPDF(pdf.getPath(), 0));
		byte[] stream = PdfUtils.retrieveJBIG2FromPDF(pdf.getPath(), 1);
		Image img = decode(stream, 128);
		assertArrayEquals(black(src), black(img, 150, 60));
		assertArrayEquals(black(src), black(img, 150, 60), "second production");

		// the same PDF stored at an offset inside an archive file
		byte[] pdfBytes = Files.readAllBytes(pdf.toPath());
		File archive = new File(dir, "archive.bin");
		byte[] arc = new byte[100 + pdfBytes.length];
		System.arraycopy(pdfBytes, 0, arc, 100, pdfBytes.length);
		Files.write(archive.toPath(), arc);
		ByteArrayOutputStream page = new ByteArrayOutputStream();
		PdfUtils.RetrieveISPagePDF(archive.getPath(), 100, pdfBytes.length, 1, page, 0);
		assertArrayEquals(stream, page.toByteArray());
		page = new ByteArrayOutputStream();
		PdfUtils.RetrieveISPagePDF_1(archive.getPath(), 100, pdfBytes.length, 1, page, 0);
		assertArrayEquals(stream, page.toByteArray());
	}
}
