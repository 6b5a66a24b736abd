package com.garlevel.niplj.codec.tif6;

import static org.junit.jupiter.api.Assertions.*;

import com.garlevel.niplj.JpegToTif;
import com.garlevel.niplj.NIPLJ;
import com.garlevel.niplj.Tif6DecodeTest;
import com.garlevel.niplj.codec.DecodeParam;
import com.garlevel.niplj.codec.bmp.BmpEncodeParam;
import com.garlevel.niplj.generic.NG_BufferedImageOperations;
import com.garlevel.niplj.operations.NG_SimpleImageProducer;
import com.garlevel.niplj.io.RandomInputStreamSource;
import com.garlevel.niplj.io.RandomOutputStreamSource;

import java.awt.image.BufferedImage;
import java.awt.image.IndexColorModel;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.plugins.tiff.TIFFDirectory;
import javax.imageio.stream.ImageInputStream;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class Tif6EncoderTest
{
	@TempDir
	Path dir;

	// A pattern with runs and single pixels, so every compression has work to do.
	static BufferedImage image(int bits)
	{
		BufferedImage img;
		if (bits == 24)
			img = new BufferedImage(37, 21, BufferedImage.TYPE_INT_RGB);
		else if (bits == 8)
			img = new BufferedImage(37, 21, BufferedImage.TYPE_BYTE_INDEXED);
		else if (bits == 4)
		{
			byte[] r = new byte[16], g = new byte[16], b = new byte[16];
			for (int i = 0; i < 16; i++) { r[i] = (byte)(i * 17); g[i] = (byte)(255 - i * 13); b[i] = (byte)(i * 5); }
			img = new BufferedImage(37, 21, BufferedImage.TYPE_BYTE_BINARY, new IndexColorModel(4, 16, r, g, b));
		}
		else
			img = new BufferedImage(37, 21, BufferedImage.TYPE_BYTE_BINARY);
		for (int y = 0; y < 21; y++)
			for (int x = 0; x < 37; x++)
				img.getRaster().setSample(x, y, 0, (x < 10 ? y : x * 7 + y * 3) % (bits == 24 ? 256 : 1 << bits));
		if (bits == 24)
			for (int y = 0; y < 21; y++)
				for (int x = 0; x < 37; x++)
					img.setRGB(x, y, (x * 7 << 16) | (y * 11 << 8) | (x < 10 ? 200 : x * y & 255));
		return img;
	}

	static TIFFDirectory ifd(byte[] tif) throws Exception
	{
		ImageInputStream iis = ImageIO.createImageInputStream(new ByteArrayInputStream(tif));
		ImageReader reader = ImageIO.getImageReaders(iis).next();
		reader.setInput(iis);
		return TIFFDirectory.createFromMetadata(reader.getImageMetadata(0));
	}

	static void assertSamePixels(BufferedImage expected, BufferedImage actual)
	{
		assertEquals(expected.getWidth(), actual.getWidth());
		assertEquals(expected.getHeight(), actual.getHeight());
		for (int y = 0; y < expected.getHeight(); y++)
			for (int x = 0; x < expected.getWidth(); x++)
				assertEquals(expected.getRGB(x, y), actual.getRGB(x, y), "pixel " + x + "," + y);
	}

	// Each bit depth in each compression it allows, both byte orders, DPI kept, read back by javax.imageio.
	@Test
	void encodeFromImageWritesEachCompression() throws Exception
	{
		int[] compressions = {1, 2, 3, 4, 5, 32773};
		for (int bits : new int[] {1, 4, 8, 24})
			for (int compression : compressions)
			{
				if (bits > 1 && compression >= 2 && compression <= 4)
					continue;
				BufferedImage src = image(bits);
				boolean littleEndian = compression != 5;
				Tif6EncodeParam param = new Tif6EncodeParam(compression, 200, 150);
				param.setWritingFormat(littleEndian);
				param.setStripSize(100);
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				NIPLJ.encodeFromImage(src, out, param);
				byte[] tif = out.toByteArray();
				String what = bits + " bit, compression " + compression;
				assertEquals(littleEndian ? 'I' : 'M', (char)tif[0], what);
				TIFFDirectory d = ifd(tif);
				assertEquals(compression, d.getTIFFField(259).getAsInt(0), what);
				assertEquals(200, d.getTIFFField(282).getAsRational(0)[0], what);
				assertEquals(150, d.getTIFFField(283).getAsRational(0)[0], what);
				assertTrue(d.getTIFFField(273).getCount() > 1, what);
				assertSamePixels(src, ImageIO.read(new ByteArrayInputStream(tif)));
				// and by NIPLJ's own decoder
				assertArrayEquals(Tif6DecodeTest.pixels(src), Tif6DecodeTest.pixels(NIPLJ.decodeToImage(new ByteArrayInputStream(tif), new DecodeParam(1, DecodeParam.DECODEAS_IMAGE)), 37, 21), what);
			}
	}

	// A page decoded by NIPLJ (packed 4-bit rows) encoded to TIFF in another compression.
	@Test
	void decodedPageIsEncoded() throws Exception
	{
		File tif = dir.resolve("in.tif").toFile();
		NIPLJ.encodeFromImage(image(4), tif.getPath(), new Tif6EncodeParam(5));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		NIPLJ.encodeFromImage(NIPLJ.decodeToImage(tif.getPath(), new DecodeParam(1, 0)), out, new Tif6EncodeParam(32773));
		assertSamePixels(image(4), ImageIO.read(new ByteArrayInputStream(out.toByteArray())));
	}

	// NIPLJ.getRegion of a TIFF page (2-D G3, which Tif6Decoder names 8), a BMP and a JPEG page: the region is
	// written in the source's format, the TIFF in its compression, both with its DPI.
	@Test
	void getRegionOfTifBmpJpegPage() throws Exception
	{
		File tif = dir.resolve("g3.tif").toFile(), bmp = dir.resolve("in.bmp").toFile(), jpg = dir.resolve("in.jpg").toFile();
		NIPLJ.encodeFromImage(image(1), tif.getPath(), new Tif6EncodeParam(3, 200, 150));
		NIPLJ.encodeFromImage(image(4), bmp.getPath(), new BmpEncodeParam(200, 150));
		ImageIO.write(image(24), "jpg", jpg);
		File[] out = new File[3];
		for (int i = 0; i < 3; i++)
		{
			out[i] = dir.resolve("region" + i).toFile();
			NIPLJ.getRegion(new RandomInputStreamSource(new File[] {tif, bmp, jpg}[i].getPath()), 1, 3, 2, 20, 9, new RandomOutputStreamSource(out[i].getPath()));
		}
		// a page the file does not have is an error the caller sees
		assertThrows(com.garlevel.niplj.generic.NGIMException.class, () -> NIPLJ.getRegion(new RandomInputStreamSource(tif.getPath()), 5, 3, 2, 20, 9, new RandomOutputStreamSource(dir.resolve("none").toString())));
		byte[] t = Files.readAllBytes(out[0].toPath());
		assertEquals(3, ifd(t).getTIFFField(259).getAsInt(0));
		assertEquals(200, ifd(t).getTIFFField(282).getAsRational(0)[0]);
		assertEquals(150, ifd(t).getTIFFField(283).getAsRational(0)[0]);
		// javax.imageio misreads the 2-D G3 strips its own writer makes: read with NIPLJ
		assertArrayEquals(Tif6DecodeTest.pixels(image(1).getSubimage(3, 2, 20, 9)), Tif6DecodeTest.pixels(NIPLJ.decodeToImage(out[0].getPath(), new DecodeParam(1, DecodeParam.DECODEAS_IMAGE)), 20, 9));
		assertSamePixels(image(4).getSubimage(3, 2, 20, 9), ImageIO.read(out[1]));
		byte[] b = Files.readAllBytes(out[1].toPath());
		assertEquals(7874, (b[38] & 255) | (b[39] & 255) << 8); // 200 dpi in pixels per metre
		BufferedImage region = ImageIO.read(out[2]), expected = ImageIO.read(jpg).getSubimage(3, 2, 20, 9);
		assertEquals(20, region.getWidth());
		assertEquals(9, region.getHeight());
		for (int y = 0; y < 9; y++)
			for (int x = 0; x < 20; x++)
				for (int s = 0; s < 24; s += 8)
					assertEquals(expected.getRGB(x, y) >> s & 255, region.getRGB(x, y) >> s & 255, 24, "jpeg " + x + "," + y);
	}

	// The whole file is in the caller's stream when the encoder reports completion; a second close adds nothing.
	@Test
	void outputIsCompleteAndWrittenOnce() throws Exception
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		RandomOutputStreamSource ross = new RandomOutputStreamSource(out);
		NIPLJ.encodeFromImage(image(8), ross, new Tif6EncodeParam());
		assertTrue(Tif6Encoder.m_isCompleteImageDataEncoded);
		int length = out.size();
		ross.getStream().close();
		assertEquals(length, out.size());
		assertSamePixels(image(8), ImageIO.read(new ByteArrayInputStream(out.toByteArray())));

		// a file name: an older, longer file is replaced, not overwritten in part
		File file = dir.resolve("out.tif").toFile();
		Files.write(file.toPath(), new byte[length * 3]);
		NIPLJ.encodeFromImage(image(1), file.getPath(), new Tif6EncodeParam(4));
		assertSamePixels(image(1), ImageIO.read(file));
		assertTrue(file.length() < length);

		// a CCITT compression takes 1-bit pixels only: a deeper image is cut at the middle grey
		out.reset();
		NIPLJ.encodeFromImage(image(24), out, new Tif6EncodeParam(4));
		assertTrue(Tif6Encoder.m_isCompleteImageDataEncoded);
		BufferedImage bw = ImageIO.read(new ByteArrayInputStream(out.toByteArray()));
		assertEquals(1, bw.getColorModel().getPixelSize());
		assertEquals(0xffffffff, bw.getRGB(36, 20)); // 252,220,208
		assertEquals(0xff000000, bw.getRGB(0, 0)); // 0,0,200
	}

	// A 24-bit JPEG is embedded whole (compression 6, YCbCr) through Tif6Encoder's JPEG form and JpegToTif.
	@Test
	void jpegIntoTif() throws Exception
	{
		BufferedImage src = image(24);
		File jpg = dir.resolve("in.jpg").toFile(), tif = dir.resolve("out.tif").toFile(), tif2 = dir.resolve("out2.tif").toFile();
		ImageIO.write(src, "jpg", jpg);
		Files.write(tif.toPath(), new byte[100000]);
		NIPLJ.convertJPEGIntoTif6(jpg.getPath(), tif.getPath());
		assertEquals(1, new JpegToTif().convertJpegToTiffLocal(jpg.getPath(), tif2.getPath()));
		byte[] bytes = Files.readAllBytes(tif.toPath());
		assertArrayEquals(Files.readAllBytes(tif2.toPath()), bytes);
		TIFFDirectory d = ifd(bytes);
		assertEquals(6, d.getTIFFField(259).getAsInt(0));
		assertEquals(6, d.getTIFFField(262).getAsInt(0));
		BufferedImage back = ImageIO.read(tif), jpeg = ImageIO.read(jpg);
		assertSamePixels(jpeg, back);

		// a grey JPEG is not embedded: its pixels are written instead, the same file name read afresh
		BufferedImage grey = new BufferedImage(37, 21, BufferedImage.TYPE_BYTE_GRAY);
		grey.getGraphics().drawImage(src, 0, 0, null);
		ImageIO.write(grey, "jpg", jpg);
		NIPLJ.convertJPEGIntoTif6(jpg.getPath(), tif.getPath());
		assertEquals(1, ifd(Files.readAllBytes(tif.toPath())).getTIFFField(259).getAsInt(0));
		jpeg = ImageIO.read(jpg);
		back = ImageIO.read(tif);
		for (int y = 0; y < 21; y++)
			for (int x = 0; x < 37; x++)
				assertEquals(jpeg.getRaster().getSample(x, y, 0), back.getRGB(x, y) & 0xff, "grey " + x + "," + y);
	}

	// The region path of NIPLJ.getRegion after decoding: NG_BufferedImageOperations.getRegion (right and bottom
	// inclusive) sent by NG_SimpleImageProducer, packed rows for 1 bit, into the encoder.
	@Test
	void regionOfPageIsEncoded() throws Exception
	{
		for (int bits : new int[] {1, 8, 24})
		{
			BufferedImage src = image(bits);
			NG_BufferedImageOperations page = new NG_BufferedImageOperations();
			page.FillInImage(src, true);
			NG_BufferedImageOperations region = page.getRegion(3, 2, 3 + 20 - 1, 2 + 9 - 1);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			Tif6Encoder encoder = new Tif6Encoder(new Tif6EncodeParam(bits == 1 ? 4 : 5), new RandomOutputStreamSource(out).getStream());
			encoder.setDataPackingType(true);
			new NG_SimpleImageProducer(region).startProduction(encoder);
			BufferedImage back = ImageIO.read(new ByteArrayInputStream(out.toByteArray()));
			assertSamePixels(src.getSubimage(3, 2, 20, 9), back);
		}
	}
}
