package com.garlevel.niplj;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.garlevel.niplj.codec.DecodeParam;
import com.garlevel.niplj.codec.tif6.Tif6IFD;
import com.garlevel.niplj.fileformat.Tif6;
import com.garlevel.niplj.io.RandomInputStream;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.awt.image.IndexColorModel;
import java.awt.image.PixelGrabber;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.plugins.tiff.BaselineTIFFTagSet;
import javax.imageio.plugins.tiff.TIFFDirectory;
import javax.imageio.plugins.tiff.TIFFField;
import javax.imageio.plugins.tiff.TIFFTag;
import javax.imageio.stream.ImageOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** TIFF decoding through NIPLJ on files written by javax.imageio. */
public class Tif6DecodeTest
{
	@TempDir
	File dir;

	/** An image of the given kind with runs of many lengths (also above 1728 pixels on wide images). */
	public static BufferedImage image(int type, int bits, int w, int h)
	{
		BufferedImage img;
		if (bits == 4)
		{
			byte[] c = new byte[16];
			for (int i = 0; i < 16; i++)
				c[i] = (byte) (i * 16);
			byte[] g = c.clone();
			for (int i = 0; i < 16; i++)
				g[i] = (byte) (255 - i * 9);
			img = new BufferedImage(w, h, BufferedImage.TYPE_BYTE_BINARY, new IndexColorModel(4, 16, c, g, c));
		}
		else
			img = new BufferedImage(w, h, type);
		for (int y = 0; y < h; y++)
			for (int x = 0; x < w; x++)
			{
				int v = (x * 7 + y * 13) % 256;
				boolean dark = (x / (y % 9 + 1)) % (3 + y % 5) == 0 || (x > y * 40 && x < y * 40 + 1900);
				if (bits == 1)
					img.setRGB(x, y, dark ? 0 : 0xFFFFFF);
				else
					img.setRGB(x, y, (v << 16) | (((v * 3) & 255) << 8) | ((x * y) & 255));
			}
		return img;
	}

	public static File write(File f, BufferedImage[] pages, String compression, int tag, int value) throws Exception
	{
		ImageWriter writer = ImageIO.getImageWritersByFormatName("tiff").next();
		try (ImageOutputStream ios = ImageIO.createImageOutputStream(f))
		{
			writer.setOutput(ios);
			writer.prepareWriteSequence(null);
			for (BufferedImage page : pages)
			{
				ImageWriteParam p = writer.getDefaultWriteParam();
				IIOMetadata meta = null;
				if (compression != null)
				{
					p.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
					p.setCompressionType(compression);
				}
				if (tag != 0)
				{
					meta = writer.getDefaultImageMetadata(new ImageTypeSpecifier(page), p);
					TIFFDirectory d = TIFFDirectory.createFromMetadata(meta);
					TIFFTag t = BaselineTIFFTagSet.getInstance().getTag(tag);
					d.addTIFFField(tag == 292 ? new TIFFField(t, TIFFTag.TIFF_LONG, 1, new long[] {value}) : new TIFFField(t, value));
					meta = d.getAsMetadata();
				}
				writer.writeToSequence(new IIOImage(page, null, meta), p);
			}
			writer.endWriteSequence();
		}
		writer.dispose();
		return f;
	}

	/** A URL whose answer is the stream the supplier gives, with no length, as a server that sends none. */
	public static java.net.URL url(java.util.function.Supplier<java.io.InputStream> answer) throws Exception
	{
		return new java.net.URL(null, "mem:", new java.net.URLStreamHandler() {
			protected java.net.URLConnection openConnection(java.net.URL u)
			{
				return new java.net.URLConnection(u) {
					public void connect() {}
					public java.io.InputStream getInputStream() { return answer.get(); }
				};
			}
		});
	}

	public static int[] pixels(Image img, int w, int h) throws Exception
	{
		PixelGrabber pg = new PixelGrabber(img, 0, 0, w, h, true);
		pg.grabPixels();
		int[] px = (int[]) pg.getPixels();
		for (int i = 0; i < px.length; i++)
			px[i] &= 0xFFFFFF;
		return px;
	}

	public static int[] pixels(BufferedImage img)
	{
		int[] px = img.getRGB(0, 0, img.getWidth(), img.getHeight(), null, 0, img.getWidth());
		for (int i = 0; i < px.length; i++)
		{
			// grey images hold linear samples: the file has the sample itself
			int g = img.getType() == BufferedImage.TYPE_BYTE_GRAY ? img.getRaster().getSample(i % img.getWidth(), i / img.getWidth(), 0) : -1;
			px[i] = g < 0 ? px[i] & 0xFFFFFF : g * 0x010101;
		}
		return px;
	}

	@Test
	void decodesEveryCompressionAndDepth() throws Exception
	{
		// {bits, compression written, predictor or T4Options (1: the writer's default), compression read}
		Object[][] cases = {
			{1, null, 1, 1}, {1, "CCITT RLE", 1, 2}, {1, "CCITT T.4", 0, 3}, {1, "CCITT T.4", 1, 3}, {1, "CCITT T.6", 1, 4}, {1, "LZW", 1, 5}, {1, "PackBits", 1, 32773},
			{4, null, 1, 1}, {4, "LZW", 1, 5}, {4, "PackBits", 1, 32773},
			{8, null, 1, 1}, {8, "LZW", 1, 5}, {8, "LZW", 2, 5}, {8, "PackBits", 1, 32773},
			{24, null, 1, 1}, {24, "LZW", 1, 5}, {24, "LZW", 2, 5}, {24, "PackBits", 1, 32773}};
		List<String> bad = new ArrayList<>();
		for (Object[] c : cases)
		{
			int bits = (Integer) c[0];
			int type = bits == 1 ? BufferedImage.TYPE_BYTE_BINARY : bits == 8 ? BufferedImage.TYPE_BYTE_GRAY : BufferedImage.TYPE_3BYTE_BGR;
			BufferedImage src = image(type, bits, bits == 1 ? 2100 : 301, 45);
			String name = bits + "-" + c[1] + "-" + c[2];
			File f = write(new File(dir, name.replace(' ', '_') + ".tif"), new BufferedImage[] {src}, (String) c[1], (Integer) c[2] == 1 ? 0 : c[1].equals("LZW") ? 317 : 292, (Integer) c[2]);
			assertEquals(1, NIPLJ.getPageCount(f.getPath()), name);
			assertEquals((int) (Integer) c[3], NIPLJ.getCompressionType(f.getPath(), 1), name);
			Image img = NIPLJ.decodeToImage(f.getPath(), new DecodeParam(1, 128));
			int[] got = pixels(img, src.getWidth(), src.getHeight());
			if (!java.util.Arrays.equals(pixels(src), got))
				bad.add(name);
		}
		assertEquals(List.of(), bad);
	}

	/** A 2-D fax page still arriving keeps its own fill order while a page with the other fill order is decoded. */
	@Test
	void faxPageKeepsItsFillOrderWhileAnotherPageIsDecoded() throws Exception
	{
		BufferedImage src = image(BufferedImage.TYPE_BYTE_BINARY, 1, 77, 30);
		byte[] fax = Files.readAllBytes(write(new File(dir, "g3-2d.tif"), new BufferedImage[] {src}, "CCITT T.4", 292, 1).toPath());
		File reversed = write(new File(dir, "fill2.tif"), new BufferedImage[] {src}, null, 266, 2);
		RandomInputStream in = new RandomInputStream(fax);
		in.setCurrentPosition(Tif6.getPageOffset(in, 1));
		int strip = new Tif6IFD(in).getField(273).m_iValue;
		java.util.concurrent.CountDownLatch rest = new java.util.concurrent.CountDownLatch(1);
		java.io.InputStream arriving = new java.io.SequenceInputStream(new java.io.ByteArrayInputStream(fax, 0, strip + 1), new java.io.InputStream() {
			java.io.InputStream tail = new java.io.ByteArrayInputStream(fax, strip + 1, fax.length - strip - 1);
			public int read() throws java.io.IOException
			{
				try { rest.await(); } catch (InterruptedException e) { throw new java.io.IOException(e); }
				return tail.read();
			}
		});
		com.garlevel.niplj.io.RandomInputStreamSource source = new com.garlevel.niplj.io.RandomInputStreamSource(url(() -> arriving), 1);
		new Thread(source).start();
		Image page = NIPLJ.decodeToImage(source, new DecodeParam(1, 128));
		java.util.concurrent.FutureTask<int[]> decoded = new java.util.concurrent.FutureTask<>(() -> pixels(page, 77, 30));
		new Thread(decoded).start();
		// the first page's header is read and its strip is awaited
		for (int i = 0; i < 100 && source.getStream().getCurrentPosition() != strip; i++)
			Thread.sleep(50);
		Thread.sleep(200);
		pixels(NIPLJ.decodeToImage(reversed.getPath(), new DecodeParam(1, 128)), 77, 30);
		rest.countDown();
		assertArrayEquals(pixels(src), decoded.get(30, java.util.concurrent.TimeUnit.SECONDS));
	}

	@Test
	void decodesTwoDimensionalFaxStripEndingInFillBits() throws Exception
	{
		BufferedImage src = image(BufferedImage.TYPE_BYTE_BINARY, 1, 77, 30);
		// T4Options 1: two-dimensional coding
		File f = write(new File(dir, "g3-2d.tif"), new BufferedImage[] {src}, "CCITT T.4", 292, 1);
		byte[] b = Files.readAllBytes(f.toPath());
		RandomInputStream in = new RandomInputStream(b);
		in.setCurrentPosition(Tif6.getPageOffset(in, 1));
		Tif6IFD ifd = new Tif6IFD(in);
		// the strip's closing RTC (six EOLs of 13 bits) becomes zero fill bits
		int bit = (ifd.getField(273).m_iValue + ifd.getField(279).m_iValue) * 8;
		while ((b[(bit - 1) / 8] & 1 << 7 - (bit - 1) % 8) == 0)
			bit--;
		for (int i = bit - 6 * 13; i < bit; i++)
			b[i / 8] &= ~(1 << 7 - i % 8);
		Files.write(f.toPath(), b);
		assertArrayEquals(pixels(src), pixels(NIPLJ.decodeToImage(f.getPath(), new DecodeParam(1, 128)), 77, 30));
	}
}
