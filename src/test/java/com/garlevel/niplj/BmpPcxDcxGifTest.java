package com.garlevel.niplj;

import static org.junit.jupiter.api.Assertions.*;

import com.garlevel.niplj.codec.DecodeParam;
import com.garlevel.niplj.codec.EncodeParam;
import com.garlevel.niplj.codec.bmp.BmpEncodeParam;
import com.garlevel.niplj.codec.gif.GifEncodeParam;
import com.garlevel.niplj.codec.jpeg.JpegEncodeParam;
import com.garlevel.niplj.codec.tif6.Tif6EncodeParam;
import com.garlevel.niplj.generic.NG_BufferedImageOperations;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.awt.image.IndexColorModel;
import java.awt.image.PixelGrabber;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** BMP, PCX, DCX and GIF through NIPLJ's public calls; files are made here. */
public class BmpPcxDcxGifTest {
	/**
	 * pcx and dcx write these sizes into their headers, so they only take pictures of this size.
	 */
	static final int W = 37, H = 23;
	@TempDir File dir;

	/** A picture of the given depth: 1, 4 and 8 bits indexed, 24 bits a colour gradient. */
	public static BufferedImage picture(int bits) {
		BufferedImage img;
		if (bits == 24)
			img = new BufferedImage(W, H, BufferedImage.TYPE_INT_RGB);
		else {
			int n = 1 << bits;
			byte[] r = new byte[n], g = new byte[n], b = new byte[n];
			// At 1 bit the palette is index 0 black and index 1 white ((byte) -1). Otherwise red
			// ramps up, green wraps at i * 37 and blue falls from 255.
			for (int i = 0; i < n; i++) { if (bits == 1) { r[i] = g[i] = b[i] = (byte) -i; continue; } r[i] = (byte) (i * 255 / (n - 1)); g[i] = (byte) (i * 37); b[i] = (byte) (255 - i * 5); }
			IndexColorModel cm = new IndexColorModel(bits, n, r, g, b);
			img = new BufferedImage(W, H, bits == 8 ? BufferedImage.TYPE_BYTE_INDEXED : BufferedImage.TYPE_BYTE_BINARY, cm);
		}
		for (int y = 0; y < H; y++)
			for (int x = 0; x < W; x++)
				if (bits == 24) img.setRGB(x, y, (x * 7) << 16 | (y * 11) << 8 | ((x + y) * 4));
				else img.getRaster().setSample(x, y, 0, (x * 3 + y * 5) % (1 << bits));
		return img;
	}

	static int[] pixels(Image img) throws Exception {
		PixelGrabber pg = new PixelGrabber(img, 0, 0, -1, -1, true);
		assertTrue(pg.grabPixels(20000));
		int[] p = (int[]) pg.getPixels();
		// Alpha is dropped, so images that differ only in alpha compare equal.
		for (int i = 0; i < p.length; i++) p[i] &= 0xffffff;
		return p;
	}

	static double meanError(int[] a, int[] b) {
		assertEquals(a.length, b.length);
		long e = 0;
		for (int i = 0; i < a.length; i++)
			for (int s = 0; s < 24; s += 8) e += Math.abs(((a[i] >> s) & 255) - ((b[i] >> s) & 255));
		// The mean absolute difference per channel, from 0 to 255.
		return e / (3.0 * a.length);
	}

	static int colours(int[] p) {
		Set<Integer> s = new HashSet<>();
		for (int v : p) s.add(v);
		return s.size();
	}

	/** A PCX file: bits 1 (1 plane), 4 (4 planes), 8 (1 plane + palette) or 24 (3 planes), RLE. */
	public static byte[] pcx(BufferedImage img, int bits) {
		int planes = bits == 24 ? 3 : bits == 4 ? 4 : 1, bpp = bits == 24 || bits == 8 ? 8 : 1;
		// Bytes per plane row, rounded up to an even count: 1 bit gives (37 + 15) / 16 * 2 = 6 and
		// 8 bits gives (296 + 15) / 16 * 2 = 38.
		int bpl = ((W * bpp + 15) / 16) * 2;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] h = new byte[128];
		// Only the low byte of each two-byte field is set; W - 1 = 36 and H - 1 = 22 fit, so the
		// high bytes stay 0.
		h[0] = 10; h[1] = 5; h[2] = 1; h[3] = (byte) bpp; h[8] = W - 1; h[10] = H - 1;
		h[12] = (byte) 200; h[14] = 100; h[65] = (byte) planes; h[66] = (byte) bpl;
		IndexColorModel cm = bits < 24 ? (IndexColorModel) img.getColorModel() : null;
		if (bits == 4)
			for (int i = 0; i < 16; i++) { int c = cm.getRGB(i); h[16 + 3 * i] = (byte) (c >> 16); h[17 + 3 * i] = (byte) (c >> 8); h[18 + 3 * i] = (byte) c; }
		out.write(h, 0, 128);
		for (int y = 0; y < H; y++) {
			byte[] line = new byte[bpl * planes];
			for (int x = 0; x < W; x++) {
				int v = bits == 24 ? img.getRGB(x, y) : img.getRaster().getSample(x, y, 0);
				for (int p = 0; p < planes; p++)
					if (bits == 24) line[p * bpl + x] = (byte) (v >> (16 - 8 * p));
					else if (bits == 8) line[x] = (byte) v;
					else line[p * bpl + x / 8] |= ((v >> p) & 1) << (7 - x % 8);
			}
			for (int i = 0; i < line.length; ) {
				int n = 1;
				while (i + n < line.length && n < 63 && line[i + n] == line[i]) n++;
				if (n > 1 || (line[i] & 0xC0) == 0xC0) out.write(0xC0 | n);
				out.write(line[i]);
				i += n;
			}
		}
		if (bits == 8) {
			// An 8-bit file ends with the marker 12 and 256 palette entries of three bytes.
			out.write(12);
			for (int i = 0; i < 256; i++) { int c = cm.getRGB(i); out.write(c >> 16); out.write(c >> 8); out.write(c); }
		}
		return out.toByteArray();
	}

	public static byte[] dcx(byte[]... pages) {
		// The header is a 4-byte id plus 1024 offsets, so the first page starts at 4100. More than
		// 1024 pages would overrun head.
		int off = 4 + 4 * 1024;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int[] head = new int[1025];
		head[0] = 0x3ADE68B1;
		for (int i = 0; i < pages.length; i++) { head[i + 1] = off; off += pages[i].length; }
		// Little-endian; ByteArrayOutputStream.write keeps only the low eight bits of each shift.
		for (int v : head) { out.write(v); out.write(v >> 8); out.write(v >> 16); out.write(v >> 24); }
		for (byte[] p : pages) out.write(p, 0, p.length);
		return out.toByteArray();
	}

	File write(String name, byte[] data) throws Exception {
		File f = new File(dir, name);
		Files.write(f.toPath(), data);
		return f;
	}

	@Test
	void decodesBmpOfEachDepth() throws Exception {
		for (int bits : new int[] {1, 4, 8, 24}) {
			BufferedImage src = picture(bits);
			File f = new File(dir, bits + ".bmp");
			assertTrue(ImageIO.write(src, "bmp", f));
			Image img = NIPLJ.decodeToImage(f.getPath(), new DecodeParam(DecodeParam.DECODEAS_IMAGE));
			assertArrayEquals(pixels(src), pixels(img), bits + "-bit BMP");
		}
	}

	@Test
	void decodesPcxOfEachDepthAndDcxPages() throws Exception {
		byte[][] files = new byte[4][];
		int[] depths = {1, 4, 8, 24};
		for (int i = 0; i < 4; i++) {
			files[i] = pcx(picture(depths[i]), depths[i]);
			File f = write(depths[i] + ".pcx", files[i]);
			assertArrayEquals(pixels(picture(depths[i])), pixels(NIPLJ.decodeToImage(f.getPath(), new DecodeParam(DecodeParam.DECODEAS_IMAGE))), depths[i] + "-bit PCX");
		}
		File d = write("pages.dcx", dcx(files[3], files[0], files[2]));
		assertEquals(3, NIPLJ.getPageCount(d.getPath()));
		int[] pageDepth = {24, 1, 8};
		for (int page = 1; page <= 3; page++)
			assertArrayEquals(pixels(picture(pageDepth[page - 1])), pixels(NIPLJ.decodeToImage(d.getPath(), new DecodeParam(page, DecodeParam.DECODEAS_IMAGE))), "DCX page " + page);
	}

	@Test
	void encodesBmpAndGifFrom1_8_24BitImages() throws Exception {
		for (int bits : new int[] {1, 8, 24}) {
			BufferedImage src = picture(bits);
			File bmp = new File(dir, bits + "out.bmp"), gif = new File(dir, bits + "out.gif");
			NIPLJ.encodeFromImage(src, bmp.getPath(), new BmpEncodeParam(300, 150));
			BufferedImage back = ImageIO.read(bmp);
			assertEquals(bits, back.getColorModel().getPixelSize());
			assertArrayEquals(pixels(src), pixels(back), bits + "-bit BMP");
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			NIPLJ.encodeFromImage(src, out, new GifEncodeParam());
			Files.write(gif.toPath(), out.toByteArray());
			int[] fromGif = pixels(ImageIO.read(gif));
			if (bits < 24)
				assertArrayEquals(pixels(src), fromGif, bits + "-bit GIF");
			else
				assertTrue(meanError(pixels(src), fromGif) < 4, "24-bit GIF");
			// NIPLJ reads back what it wrote, DPI included
			assertArrayEquals(pixels(src), pixels(NIPLJ.decodeToImage(bmp.getPath(), new DecodeParam(DecodeParam.DECODEAS_IMAGE))));
		}
		byte[] head = Files.readAllBytes(new File(dir, "1out.bmp").toPath());
		// 300 dpi / 0.0254 m = 11811 pixels per metre, the low half of the horizontal resolution
		// at offset 38.
		assertEquals(11811, (head[38] & 255) | (head[39] & 255) << 8); // 300 dpi in pixels per metre
	}

	@Test
	void encodesBmpFromDecodedPackedImage() throws Exception {
		BufferedImage src = picture(4);
		File in = write("in.pcx", pcx(src, 4)), out = new File(dir, "out.bmp");
		// The picture decoded from a packed 4-bit PCX must come out as a 4-bit BMP with the same
		// pixels.
		NIPLJ.encodeFromImage(NIPLJ.decodeToImage(in.getPath(), new DecodeParam(0)), out.getPath(), new BmpEncodeParam());
		BufferedImage back = ImageIO.read(out);
		assertEquals(4, back.getColorModel().getPixelSize());
		assertArrayEquals(pixels(src), pixels(back));
	}

	@Test
	void reducesPixelDepthInEachForm() throws Exception {
		int[] src = pixels(picture(24));
		for (int bits : new int[] {1, 4, 8}) {
			int[][] results = new int[4][];
			results[0] = pixels(NIPLJ.reducePixelDepth(picture(24), bits));
			results[1] = pixels(NIPLJ.reducePixelDepth(bits, buffered()));
			NG_BufferedImageOperations a = NIPLJ.reducePixelDepth(buffered(), bits);
			NG_BufferedImageOperations b = NIPLJ.reducePixelDepth(bits, picture(24));
			assertEquals(bits, a.BitsPerPixel);
			assertEquals(bits, b.BitsPerPixel);
			results[2] = packed(a);
			results[3] = packed(b);
			for (int[] r : results) {
				// Fewer bits allow more error: a mean of 45 at 1 bit, 20 at 4 bits and 4 at 8
				// bits. At least two colours must remain.
				assertTrue(colours(r) <= 1 << bits && colours(r) > 1, bits + " bits: " + colours(r));
				assertTrue(meanError(src, r) < (bits == 1 ? 45 : bits == 4 ? 20 : 4), bits + " bits: " + meanError(src, r));
			}
		}
	}

	/** An NG buffer holds packed rows: read it back through the BMP encoder's packed path. */
	int[] packed(NG_BufferedImageOperations ng) throws Exception {
		File f = new File(dir, "packed.bmp");
		NIPLJ.encodeFromImage(java.awt.Toolkit.getDefaultToolkit().createImage(new com.garlevel.niplj.operations.NG_SimpleImageProducer(ng)), f.getPath(), new BmpEncodeParam());
		return pixels(ImageIO.read(f));
	}

	static NG_BufferedImageOperations buffered() throws Exception {
		NG_BufferedImageOperations ng = new NG_BufferedImageOperations();
		ng.FillInImage(picture(24), true);
		while (ng.NoOfRowsSet != ng.ImageDimension.height) Thread.sleep(20);
		return ng;
	}

	/** Each readable format to each writable one; a packed 1- or 4-bit page, and the caller's decode type is
	 *  the one the encoder cannot take (packed for JPEG and GIF, one byte per pixel for TIFF and BMP). */
	@Test
	void convertsEachFormatToTifBmpJpegGif() throws Exception {
		File tif = new File(dir, "s.tif"), bmp = new File(dir, "s.bmp"), gif = new File(dir, "s.gif"), jpg = new File(dir, "s.jpg");
		NIPLJ.encodeFromImage(picture(1), tif.getPath(), new Tif6EncodeParam(4));
		ImageIO.write(picture(4), "bmp", bmp);
		ImageIO.write(picture(8), "gif", gif);
		ImageIO.write(picture(24), "jpeg", jpg);
		// DCX page 2 is the 1-bit picture, which is why that input is decoded at page 2 and
		// compared with picture(1).
		File[] in = {tif, bmp, write("s.pcx", pcx(picture(4), 4)), write("s.dcx", dcx(pcx(picture(24), 24), pcx(picture(1), 1))), gif, jpg};
		// The GIF and JPEG inputs are compared with what ImageIO reads back from them, not with
		// the picture written.
		int[][] expected = {pixels(picture(1)), pixels(picture(4)), pixels(picture(4)), pixels(picture(1)), pixels(ImageIO.read(gif)), pixels(ImageIO.read(jpg))};
		EncodeParam[] out = {new Tif6EncodeParam(32773), new BmpEncodeParam(), new JpegEncodeParam(90, 96, 96), new GifEncodeParam()};
		for (int i = 0; i < in.length; i++)
			for (int o = 0; o < out.length; o++) {
				File f = new File(dir, i + "." + o);
				NIPLJ.convert(in[i].getPath(), f.getPath(), new DecodeParam(i == 3 ? 2 : 1, o < 2 ? DecodeParam.DECODEAS_IMAGE : 0), out[o]);
				double e = meanError(expected[i], pixels(ImageIO.read(f)));
				// TIFF and BMP output must match exactly. JPEG output may differ by a mean of 8,
				// and a GIF made from the JPEG input by 5; every other GIF must be exact.
				assertTrue(e <= (o == 2 ? 8 : o == 3 && i == 5 ? 5 : 0), in[i].getName() + " -> " + out[o].getClass().getSimpleName() + ": " + e);
			}
	}
}
