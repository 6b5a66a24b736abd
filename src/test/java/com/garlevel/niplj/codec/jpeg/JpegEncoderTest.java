package com.garlevel.niplj.codec.jpeg;

import static org.junit.jupiter.api.Assertions.*;

import com.garlevel.niplj.NIPLJ;
import com.garlevel.niplj.codec.DecodeParam;
import com.garlevel.niplj.fileformat.Tif6;
import com.garlevel.niplj.generic.NG_BufferedImageOperations;
import com.garlevel.niplj.io.RandomInputStreamSource;
import com.garlevel.niplj.io.RandomOutputStream;

import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.*;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.plugins.tiff.TIFFDirectory;
import javax.imageio.stream.ImageOutputStream;
import org.junit.jupiter.api.Test;

class JpegEncoderTest
{
	/** Sizes are not multiples of 8, so the right and bottom blocks are padding blocks. */
	static BufferedImage colour()
	{
		BufferedImage b = new BufferedImage(37, 21, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < 21; y++)
			for (int x = 0; x < 37; x++)
				b.setRGB(x, y, (x * 7 << 16) | (y * 12 << 8) | (x < 18 ? 200 : 40));
		return b;
	}

	static BufferedImage palette(int bits, boolean grey)
	{
		int n = 1 << bits;
		byte[] r = new byte[n], g = new byte[n], b = new byte[n];
		for (int i = 0; i < n; i++)
		{
			r[i] = (byte) (i * 255 / (n - 1));
			g[i] = grey ? r[i] : (byte) (255 - i * 255 / (n - 1));
			b[i] = grey ? r[i] : (byte) (i * 3 * 255 / (n - 1));
		}
		BufferedImage p = new BufferedImage(29, 19, bits == 8 ? BufferedImage.TYPE_BYTE_INDEXED : BufferedImage.TYPE_BYTE_BINARY,
				new IndexColorModel(bits, n, r, g, b));
		for (int y = 0; y < 19; y++)
			for (int x = 0; x < 29; x++)
				p.getRaster().setSample(x, y, 0, (x / 3 + y / 4) % n);
		return p;
	}

	static int rgb(BufferedImage b, int x, int y)
	{
		if (b.getType() == BufferedImage.TYPE_BYTE_GRAY) // ImageIO's grey: read the sample, getRGB alters it
			return b.getRaster().getSample(x, y, 0) * 0x010101;
		return b.getRGB(x, y);
	}

	/** Mean absolute difference per channel, over the whole picture and over its last row. */
	static void assertClose(BufferedImage src, BufferedImage out, double limit)
	{
		assertEquals(src.getWidth(), out.getWidth());
		assertEquals(src.getHeight(), out.getHeight());
		double all = 0, last = 0;
		for (int y = 0; y < src.getHeight(); y++)
			for (int x = 0; x < src.getWidth(); x++)
				for (int k = 0; k < 24; k += 8)
				{
					int d = Math.abs((rgb(src, x, y) >> k & 255) - (rgb(out, x, y) >> k & 255));
					all += d;
					if (y == src.getHeight() - 1)
						last += d;
				}
		assertTrue(all / (3.0 * src.getWidth() * src.getHeight()) < limit, "mean difference " + all / (3.0 * src.getWidth() * src.getHeight()));
		assertTrue(last / (3.0 * src.getWidth()) < limit * 2, "last row difference " + last);
	}

	static BufferedImage viaToolkit(byte[] jpg) throws Exception
	{
		return toRGB(NIPLJ.decodeToImage(new ByteArrayInputStream(jpg), new DecodeParam(1)));
	}

	static BufferedImage toRGB(Image img) throws Exception
	{
		java.awt.MediaTracker tracker = new java.awt.MediaTracker(new java.awt.Canvas());
		tracker.addImage(img, 0);
		tracker.waitForAll();
		BufferedImage b = new BufferedImage(img.getWidth(null), img.getHeight(null), BufferedImage.TYPE_INT_RGB);
		b.getGraphics().drawImage(img, 0, 0, null);
		return b;
	}

	/** Both decoders give the source back, and the JFIF header holds the DPI in dots per inch. */
	static void assertJpeg(BufferedImage src, byte[] jpg, int components, int dpiX, int dpiY) throws Exception
	{
		assertClose(src, ImageIO.read(new ByteArrayInputStream(jpg)), 4);
		assertClose(src, viaToolkit(jpg), 4);
		assertArrayEquals(new byte[] { 1, (byte) (dpiX >> 8), (byte) dpiX, (byte) (dpiY >> 8), (byte) dpiY }, java.util.Arrays.copyOfRange(jpg, 13, 18));
		int sof = new String(jpg, "ISO-8859-1").indexOf("\u00ff\u00c0");
		assertEquals(components, jpg[sof + 9]);
	}

	static Image image(BufferedImage b)
	{
		return Toolkit.getDefaultToolkit().createImage(b.getSource());
	}

	@Test
	void encodeFromImageToStreamAndConvert() throws Exception
	{
		BufferedImage[] sources = { colour(), palette(8, true), palette(8, false) };
		int[] components = { 3, 1, 3 };
		for (int i = 0; i < sources.length; i++)
		{
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			NIPLJ.encodeFromImage(image(sources[i]), out, new JpegEncodeParam(90, 300, 200));
			assertJpeg(sources[i], out.toByteArray(), components[i], 300, 200);

			ByteArrayOutputStream gif = new ByteArrayOutputStream();
			ImageIO.write(sources[i], "gif", gif);
			out = new ByteArrayOutputStream();
			NIPLJ.convert(new ByteArrayInputStream(gif.toByteArray()), out, new DecodeParam(1), new JpegEncodeParam(90, 72, 96));
			assertJpeg(ImageIO.read(new ByteArrayInputStream(gif.toByteArray())), out.toByteArray(), components[i], 72, 96);
		}
	}

	static NG_BufferedImageOperations buffer(BufferedImage b)
	{
		NG_BufferedImageOperations ng = new NG_BufferedImageOperations();
		ng.FillInImage(image(b), true);
		return ng;
	}

	@Test
	void encodeFromBufferCodesEveryBlockRow() throws Exception
	{
		for (BufferedImage src : new BufferedImage[] { colour(), palette(4, false), palette(8, true) })
		{
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			RandomOutputStream ros = new RandomOutputStream(out);
			new JpegEncoder(buffer(src), new JpegEncodeParam(95, 150, 120), ros).startProduction();
			ros.close();
			assertJpeg(src, out.toByteArray(), src.getColorModel() instanceof IndexColorModel && src.getColorModel().getPixelSize() == 8 ? 1 : 3, 150, 120);
		}
	}

	/** A disk that fills just before the end marker: the encoder fails instead of leaving a cut-off file. */
	@Test
	void diskFullAtTheEndFailsTheEncoding(@org.junit.jupiter.api.io.TempDir java.nio.file.Path dir) throws Exception
	{
		ByteArrayOutputStream whole = new ByteArrayOutputStream();
		RandomOutputStream ros = new RandomOutputStream(whole);
		new JpegEncoder(buffer(colour()), new JpegEncodeParam(95, 150, 120), ros).startProduction();
		ros.close();
		long room = whole.size() - 2;
		java.io.RandomAccessFile disk = new java.io.RandomAccessFile(dir.resolve("out.jpg").toFile(), "rw") {
			public void write(byte[] b, int off, int len) throws java.io.IOException
			{
				if (getFilePointer() + len > room)
					throw new java.io.IOException("No space left on device");
				super.write(b, off, len);
			}
		};
		try (disk)
		{
			JpegEncoder encoder = new JpegEncoder(buffer(colour()), new JpegEncodeParam(95, 150, 120), new RandomOutputStream(disk));
			assertThrows(RuntimeException.class, encoder::startProduction);
		}
	}

	static BufferedImage readTiff(byte[] tif, float dpiX, float dpiY) throws Exception
	{
		ImageReader reader = ImageIO.getImageReadersByFormatName("tiff").next();
		reader.setInput(ImageIO.createImageInputStream(new ByteArrayInputStream(tif)));
		TIFFDirectory dir = TIFFDirectory.createFromMetadata(reader.getImageMetadata(0));
		assertEquals(7, dir.getTIFFField(259).getAsInt(0));
		assertEquals(dpiX, dir.getTIFFField(282).getAsFloat(0), 0.01);
		assertEquals(dpiY, dir.getTIFFField(283).getAsFloat(0), 0.01);
		return reader.read(0);
	}

	@Test
	void jpeg7CompressedTif() throws Exception
	{
		// From a buffer: R, G and B coded as they are (the jpeg7 form of JpegEncoder)
		BufferedImage src = colour();
		NG_BufferedImageOperations ng = buffer(src);
		ng.XDPI = 200;
		ng.YDPI = 100;
		ByteArrayOutputStream tif = new ByteArrayOutputStream();
		Tif6.saveIntoJpeg7CompressedTif(ng, new RandomOutputStream(tif));
		assertClose(src, readTiff(tif.toByteArray(), 200, 100), 4);

		// From JPEG bytes whose JFIF density is in dots per cm: 118 and 79 dpcm are 300 and 201 dpi
		ImageWriter writer = ImageIO.getImageWritersByFormatName("jpeg").next();
		IIOMetadata md = writer.getDefaultImageMetadata(new ImageTypeSpecifier(src), null);
		IIOMetadataNode tree = (IIOMetadataNode) md.getAsTree("javax_imageio_jpeg_image_1.0");
		IIOMetadataNode jfif = (IIOMetadataNode) tree.getElementsByTagName("app0JFIF").item(0);
		jfif.setAttribute("resUnits", "2");
		jfif.setAttribute("Xdensity", "118");
		jfif.setAttribute("Ydensity", "79");
		md.setFromTree("javax_imageio_jpeg_image_1.0", tree);
		ByteArrayOutputStream jpg = new ByteArrayOutputStream();
		ImageOutputStream ios = ImageIO.createImageOutputStream(jpg);
		writer.setOutput(ios);
		writer.write(null, new IIOImage(src, null, md), null);
		ios.close();
		tif = new ByteArrayOutputStream();
		Tif6.saveIntoJpeg7CompressedTif(jpg.toByteArray(), new RandomOutputStream(tif));
		assertClose(src, readTiff(tif.toByteArray(), 300, 201), 8);
	}

	@Test
	void adobeCMYKJpeg() throws Exception
	{
		// Photoshop's inverted YCCK: Y, Cb, Cr of the inverted colour, and K stored as 255 - black
		BufferedImage src = colour();
		int w = src.getWidth(), h = src.getHeight();
		WritableRaster ycck = Raster.createInterleavedRaster(DataBuffer.TYPE_BYTE, w, h, 4, null);
		BufferedImage expected = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < h; y++)
			for (int x = 0; x < w; x++)
			{
				int p = src.getRGB(x, y), R = 255 - (p >> 16 & 255), G = 255 - (p >> 8 & 255), B = 255 - (p & 255), K = 255 - y * 4;
				ycck.setPixel(x, y, new int[] { (int) Math.round(0.299 * R + 0.587 * G + 0.114 * B),
						(int) Math.round(128 - 0.16874 * R - 0.33126 * G + 0.5 * B), (int) Math.round(128 + 0.5 * R - 0.41869 * G - 0.08131 * B), K });
				expected.setRGB(x, y, ((p >> 16 & 255) * K / 255 << 16) | ((p >> 8 & 255) * K / 255 << 8) | (p & 255) * K / 255);
			}
		ImageWriter writer = ImageIO.getImageWritersByFormatName("jpeg").next();
		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		ImageOutputStream ios = ImageIO.createImageOutputStream(raw);
		writer.setOutput(ios);
		writer.write(null, new IIOImage(ycck, null, null), null);
		ios.close();
		// Insert the Adobe APP14 segment (transform 2 = YCCK) after SOI
		byte[] app14 = { (byte) 0xFF, (byte) 0xEE, 0, 14, 'A', 'd', 'o', 'b', 'e', 0, 100, 0, 0, 0, 0, 2 };
		ByteArrayOutputStream jpg = new ByteArrayOutputStream();
		jpg.write(raw.toByteArray(), 0, 2);
		jpg.write(app14);
		jpg.write(raw.toByteArray(), 2, raw.size() - 2);

		RandomInputStreamSource riss = new RandomInputStreamSource(jpg.toByteArray());
		assertEquals(NIPLJ.ADOBECMYK, NIPLJ.isAdobeCMYKJpeg(riss));
		assertClose(expected, toRGB(new YCCKJpegDecoder1_4().decodeAdobeCMYKJPEGToImage(riss)), 4);
		assertClose(expected, toRGB(NIPLJ.decodeToImage(new ByteArrayInputStream(jpg.toByteArray()), new DecodeParam(1, 0))), 4);

		ByteArrayOutputStream plain = new ByteArrayOutputStream();
		NIPLJ.encodeFromImage(image(src), plain, new JpegEncodeParam());
		assertEquals(0, NIPLJ.isAdobeCMYKJpeg(new RandomInputStreamSource(plain.toByteArray())));
	}
}
