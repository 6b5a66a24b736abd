package com.garlevel.niplj;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.image.ColorModel;
import java.awt.image.DirectColorModel;
import java.awt.image.IndexColorModel;
import java.awt.image.MemoryImageSource;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.UnaryOperator;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import com.garlevel.niplj.codec.DecodeParam;
import com.garlevel.niplj.codec.bmp.BmpEncodeParam;
import com.garlevel.niplj.codec.tif6.Tif6EncodeParam;
import com.garlevel.niplj.generic.NG_BufferedImage;
import com.garlevel.niplj.generic.NG_BufferedImageOperations;
import com.garlevel.niplj.operations.NG_ImageProducer;
import com.sun.net.httpserver.HttpServer;

@Timeout(120)
class NIPLJOperationsTest
{
	static final int W = 13, H = 5;

	interface Op { Object run() throws Exception; }

	/** Pixels of a 24-bit, 8-bit grey (bits 8) or 1-bit picture (bits 1); each pixel differs (1-bit: a pattern). */
	static int[][] picture(int bits)
	{
		int[][] p = new int[H][W];
		for (int y = 0; y < H; y++)
			for (int x = 0; x < W; x++)
			{
				int v = (x * 37 + y * 11) & 0xFF;
				p[y][x] = bits == 1 ? ((x + 2 * y) % 3 == 0 ? 0 : 0xFFFFFF) : bits == 8 ? v * 0x010101 : v << 16 | (255 - v) << 8 | (v * 3 & 0xFF);
			}
		return p;
	}

	/** A Toolkit image of the picture: 24-bit direct, or 8-bit / 1-bit indexed grey. */
	static Image image(int[][] p, int bits)
	{
		int w = p[0].length, h = p.length;
		if (bits == 24)
		{
			int[] px = new int[w * h];
			for (int i = 0; i < px.length; i++)
				px[i] = p[i / w][i % w];
			return Toolkit.getDefaultToolkit().createImage(new MemoryImageSource(w, h, new DirectColorModel(24, 0xFF0000, 0xFF00, 0xFF), px, 0, w));
		}
		byte[] grey = new byte[1 << bits], px = new byte[w * h];
		for (int i = 0; i < grey.length; i++)
			grey[i] = (byte) (i * 255 / (grey.length - 1));
		for (int i = 0; i < px.length; i++)
			px[i] = (byte) ((p[i / w][i % w] & 0xFF) * (grey.length - 1) / 255);
		return Toolkit.getDefaultToolkit().createImage(new MemoryImageSource(w, h, new IndexColorModel(bits, grey.length, grey, grey, grey), px, 0, w));
	}

	static NG_BufferedImageOperations buffer(Image img)
	{
		NG_BufferedImageOperations b = new NG_BufferedImageOperations();
		b.FillInImage(img, true);
		while (b.NoOfRowsSet != b.ImageDimension.height || b.ImageDimension.height == 0)
			Thread.onSpinWait();
		return b;
	}

	/** RGB rows of an operation result (Image or buffer), read as the library's own consumers read it. */
	static int[][] rgb(Object out)
	{
		NG_BufferedImage b = out instanceof Image ? buffer((Image) out) : (NG_BufferedImage) out;
		int w = b.ImageDimension.width, h = b.ImageDimension.height;
		int[][] rows = new int[h][w];
		ColorModel cm = b.colormodel;
		for (int y = 0; y < h; y++)
			for (int x = 0; x < w; x++)
				if (b.DataBuffer instanceof int[])
					rows[y][x] = ((int[]) b.DataBuffer)[y * w + x] & 0xFFFFFF;
				else
				{
					int bpp = b.BitsPerPixel, v = ((byte[]) b.DataBuffer)[(int) (y * b.ScanSize) + x * bpp / 8] & 0xFF;
					rows[y][x] = cm.getRGB(bpp == 8 ? v : (v >> (8 - bpp - x * bpp % 8)) & ((1 << bpp) - 1)) & 0xFFFFFF;
				}
		return rows;
	}

	static int[][] map(int[][] p, int w, int h, java.util.function.IntBinaryOperator src, UnaryOperator<Integer> f)
	{
		int[][] out = new int[h][w];
		for (int y = 0; y < h; y++)
			for (int x = 0; x < w; x++)
			{
				int s = src.applyAsInt(x, y);
				out[y][x] = f.apply(p[s >> 16][s & 0xFFFF]);
			}
		return out;
	}

	static int channels(int rgb, UnaryOperator<Integer> f)
	{
		return f.apply(rgb >> 16 & 0xFF) << 16 | f.apply(rgb >> 8 & 0xFF) << 8 | f.apply(rgb & 0xFF);
	}

	/** Runs each form of an operation (Image and buffer, in and out) on each depth and compares all pixels. */
	void check(String name, int w, int h, java.util.function.IntBinaryOperator src, UnaryOperator<Integer> f, int[] depths,
			java.util.function.Function<Object, Op[]> forms) throws Exception
	{
		for (int bits : depths)
		{
			int[][] p = picture(bits), expected = map(p, w, h, src, f);
			for (int i = 0; i < 4; i++)
			{
				Object in = i % 2 == 0 ? image(p, bits) : buffer(image(p, bits));
				assertArrayEquals(expected, rgb(forms.apply(in)[i].run()), name + " form " + i + ", " + bits + " bits");
			}
		}
	}

	static final int[] ALL = {24, 8, 1};
	static final UnaryOperator<Integer> SAME = v -> v;

	static int at(int x, int y) { return y << 16 | x; }

	@Test
	void flipRotateNegateInvertTransformOnEachDepth() throws Exception
	{
		int[][] flips = {{NIPLJ.FLIP_HORIZONTAL, 1, 0}, {NIPLJ.FLIP_VERTICAL, 0, 1}, {NIPLJ.FLIP_BOTH_AXIS, 1, 1}};
		for (int[] t : flips)
			check("flip " + t[0], W, H, (x, y) -> at(t[1] == 1 ? W - 1 - x : x, t[2] == 1 ? H - 1 - y : y), SAME, ALL, in -> new Op[] {
					() -> NIPLJ.flip((Image) in, t[0]), () -> NIPLJ.flip((NG_BufferedImageOperations) in, t[0]),
					() -> NIPLJ.flip(t[0], (Image) in), () -> NIPLJ.flip(t[0], (NG_BufferedImageOperations) in)});
		// clockwise: the left column becomes the top row
		check("rotate 90", H, W, (x, y) -> at(y, H - 1 - x), SAME, ALL, in -> rotations(in, 90));
		check("rotate 180", W, H, (x, y) -> at(W - 1 - x, H - 1 - y), SAME, ALL, in -> rotations(in, 180));
		check("rotate 270", H, W, (x, y) -> at(W - 1 - y, x), SAME, ALL, in -> rotations(in, -90));
		UnaryOperator<Integer> neg = v -> ~v & 0xFFFFFF;
		check("negate", W, H, NIPLJOperationsTest::at, neg, ALL, in -> new Op[] {
				() -> NIPLJ.negate((Image) in), () -> NIPLJ.negate((NG_BufferedImageOperations) in),
				() -> NIPLJ.invert((Image) in), () -> NIPLJ.invert((NG_BufferedImageOperations) in)});
		// rotate 90, then flip horizontally, then negate; the other form takes the steps in reverse
		check("transform", H, W, (x, y) -> at(y, x), neg, ALL, in -> new Op[] {
				() -> NIPLJ.transformImage((Image) in, 90, NIPLJ.FLIP_HORIZONTAL, true), () -> NIPLJ.invert(NIPLJ.flip(NIPLJ.rotate((NG_BufferedImageOperations) in, 90), 1)),
				() -> NIPLJ.transformImage((Image) in, true, NIPLJ.FLIP_VERTICAL, 90), () -> NIPLJ.negate(NIPLJ.flip(1, NIPLJ.rotate((NG_BufferedImageOperations) in, 90)))});
	}

	@Test
	void awtConsumerOfPackedRowsIsToldOfTheError() throws Exception
	{
		assertEquals(false, new java.awt.image.PixelGrabber(NIPLJ.flip(image(picture(1), 1), NIPLJ.FLIP_VERTICAL), 0, 0, -1, -1, true).grabPixels());
	}

	static Op[] rotations(Object in, int angle)
	{
		return new Op[] {() -> NIPLJ.rotate((Image) in, angle), () -> NIPLJ.rotate((NG_BufferedImageOperations) in, angle),
				() -> NIPLJ.rotate(angle, (Image) in), () -> NIPLJ.rotate(angle, (NG_BufferedImageOperations) in)};
	}

	@Test
	void zoomAndResizeXY() throws Exception
	{
		check("zoom 200", 2 * W, 2 * H, (x, y) -> at(x / 2, y / 2), SAME, ALL, in -> new Op[] {
				() -> NIPLJ.zoom((Image) in, 200), () -> NIPLJ.zoom((NG_BufferedImageOperations) in, 200),
				() -> NIPLJ.zoom(200, (Image) in), () -> NIPLJ.zoom(200, (NG_BufferedImageOperations) in)});
		// height first, then width; a 1-bit source stays 1-bit
		for (int bits : ALL)
		{
			NG_BufferedImageOperations r = NIPLJ.ResizeXY(buffer(image(picture(bits), bits)), 200, 100);
			assertArrayEquals(map(picture(bits), W, 2 * H, (x, y) -> at(x, y / 2), SAME), rgb(r), "ResizeXY " + bits);
			if (bits == 1)
				assertEquals(1, r.BitsPerPixel);
		}
		// a 1-bit colour picture is one that zoom cannot scale: the caller is told
		byte[] red = {(byte) 255, 0}, green = {0, 0}, blue = {0, (byte) 255};
		Image redBlue = Toolkit.getDefaultToolkit().createImage(new MemoryImageSource(W, H, new IndexColorModel(1, 2, red, green, blue), new byte[W * H], 0, W));
		assertEquals(-7020, org.junit.jupiter.api.Assertions.assertThrows(com.garlevel.niplj.generic.NGIMException.class, () -> NIPLJ.zoom(buffer(redBlue), 200)).getErrorCode());
		// a brightness left set, as the viewer sets it, does not reach the copy and stays set
		NG_ImageProducer.m_iBrightness = 40;
		try
		{
			NG_BufferedImageOperations r = NIPLJ.ResizeXY(buffer(image(picture(24), 24)), 200, 100);
			assertArrayEquals(map(picture(24), W, 2 * H, (x, y) -> at(x, y / 2), SAME), rgb(r), "ResizeXY after brightness");
			assertEquals(40, NG_ImageProducer.m_iBrightness);
		}
		finally
		{
			NG_ImageProducer.m_iBrightness = 0;
		}
	}

	/** A producer made for an image and then dropped leaves the image's pixels to its other users. */
	@Test
	void droppedProducerLeavesTheImage() throws Exception
	{
		NG_BufferedImageOperations b = buffer(image(picture(24), 24));
		java.lang.ref.WeakReference<Object> producer = new java.lang.ref.WeakReference<>(new com.garlevel.niplj.operations.NG_SimpleImageProducer(b));
		for (int i = 0; i < 100 && producer.get() != null; i++)
			System.gc();
		System.runFinalization();
		assertArrayEquals(picture(24), rgb(b));
	}

	@Test
	void brightnessAndContrast() throws Exception
	{
		UnaryOperator<Integer> bright = v -> channels(v, c -> Math.min(255, c + 40));
		UnaryOperator<Integer> contrast = v -> channels(v, c -> (int) Math.max(0, Math.min(255, (c - 50) * 255.0 / 155)));
		for (int k = 0; k < 2; k++)
		{
			int a = k == 0 ? 40 : 50;
			boolean b = k == 0;
			check(b ? "brightness" : "contrast", W, H, NIPLJOperationsTest::at, b ? bright : contrast, ALL, in -> new Op[] {
					() -> b ? NIPLJ.changeBrightness((Image) in, a) : NIPLJ.changeContrast((Image) in, a),
					() -> b ? NIPLJ.changeBrightness((NG_BufferedImage) in, a) : NIPLJ.changeContrast((NG_BufferedImage) in, a),
					() -> b ? NIPLJ.changeBrightness(a, (Image) in) : NIPLJ.changeContrast(a, (Image) in),
					() -> b ? NIPLJ.changeBrightness(a, (NG_BufferedImage) in) : NIPLJ.changeContrast(a, (NG_BufferedImage) in)});
		}
	}

	@Test
	void blackAndWhiteAndGrey() throws Exception
	{
		int[][] p = picture(24);
		int[][] bw = map(p, W, H, NIPLJOperationsTest::at, v -> ((v >> 16) * 299 + (v >> 8 & 0xFF) * 587 + (v & 0xFF) * 114) / 1000 < 128 ? 0 : 0xFFFFFF);
		NG_BufferedImageOperations out = buffer(NIPLJ.convertAnyToBW(image(p, 24)));
		assertArrayEquals(bw, rgb(out));
		assertEquals(1, out.BitsPerPixel);
		// a 1-bit picture coming from a decoder (packed rows) also converts
		File tif = File.createTempFile("niplj", ".tif");
		tif.deleteOnExit();
		NIPLJ.encodeFromImage(image(picture(1), 1), tif.getPath(), new Tif6EncodeParam());
		assertArrayEquals(picture(1), rgb(NIPLJ.convertAnyToBW(NIPLJ.decodeToImage(tif.getPath(), new DecodeParam(1, 0)))));

		NG_BufferedImageOperations grey = buffer(NIPLJ.convertOneTo8bitGray(buffer(image(picture(1), 1))));
		assertEquals(8, grey.BitsPerPixel);
		assertArrayEquals(picture(1), rgb(grey));
		assertArrayEquals(picture(1), rgb(NIPLJ.convertOneTo8bitGray(tif.getPath(), 1)));
	}

	@Test
	void fourBitColourFlipRotateAndZoom() throws Exception
	{
		// 16 colours that are not grey; the odd width leaves a padding nibble at each row end,
		// and the rows lie 3 bytes farther apart than the width
		byte[] r = new byte[16], g = new byte[16], b = new byte[16], px = new byte[(W + 3) * H];
		for (int i = 0; i < 16; i++) { r[i] = (byte) (i * 17); g[i] = (byte) (255 - i * 13); b[i] = (byte) (i * 53); }
		IndexColorModel cm = new IndexColorModel(4, 16, r, g, b);
		int[][] p = new int[H][W];
		for (int y = 0; y < H; y++)
			for (int x = 0; x < W; x++)
			{
				px[y * (W + 3) + x] = (byte) ((x * 5 + y * 3 + 1) % 16);
				p[y][x] = cm.getRGB(px[y * (W + 3) + x]) & 0xFFFFFF;
			}
		Image img = Toolkit.getDefaultToolkit().createImage(new MemoryImageSource(W, H, cm, px, 0, W + 3));
		assertArrayEquals(p, rgb(img), "loaded");
		assertArrayEquals(map(p, W, H, (x, y) -> at(W - 1 - x, y), SAME), rgb(NIPLJ.flip(img, NIPLJ.FLIP_HORIZONTAL)), "flip");
		assertArrayEquals(map(p, H, W, (x, y) -> at(y, H - 1 - x), SAME), rgb(NIPLJ.rotate(buffer(img), 90)), "rotate 90");
		assertArrayEquals(map(p, 2 * W, 2 * H, (x, y) -> at(x / 2, y / 2), SAME), rgb(NIPLJ.zoom(img, 200)), "zoom 200");
	}

	@Test
	void regionReachingPastTheEdgeThenFlipped() throws Exception
	{
		// right and bottom are inclusive; edges past the image are clipped to the last column and row
		for (int bits : ALL)
		{
			int[][] p = picture(bits);
			NG_BufferedImageOperations region = buffer(image(p, bits)).getRegion(3, 2, W + 4, H + 4);
			assertArrayEquals(map(p, W - 3, H - 2, (x, y) -> at(x + 3, y + 2), SAME), rgb(region), "region " + bits + " bits");
			assertArrayEquals(map(p, W - 3, H - 2, (x, y) -> at(W - 1 - x, y + 2), SAME), rgb(NIPLJ.flip(region, NIPLJ.FLIP_HORIZONTAL)), "flipped " + bits + " bits");
		}
	}

	@Test
	void skewOfTextLinesIsDetectedAndPixelsKept() throws Exception
	{
		// dashed black lines on white, drawn 4 degrees down to the right
		int w = 200, h = 200;
		int[][] p = new int[h][w];
		for (int[] row : p)
			Arrays.fill(row, 0xFFFFFF);
		for (int y0 = 20; y0 < h - 20; y0 += 16)
			for (int x = 10; x < w - 10; x++)
				for (int k = 0; k < 3 && x / 6 % 4 != 3; k++)
					p[(int) Math.round(y0 + x * Math.tan(Math.toRadians(4))) + k][x] = 0;
		for (int bits : ALL)
		{
			NG_BufferedImageOperations b = buffer(image(p, bits));
			assertEquals(4.0, b.detectSkewAngle(), bits + " bits");
			assertArrayEquals(p, rgb(b), bits + " bits");
		}
	}

	@Test
	void brightnessOfAScaledColourImageStillLoading() throws Exception
	{
		// as the viewer draws a page whose rows are still arriving
		int[][] p = picture(24);
		NG_BufferedImageOperations b = buffer(image(p, 24));
		b.NoOfRowsSet = 0;
		new Thread(() -> { try { Thread.sleep(200); } catch (InterruptedException e) {} b.NoOfRowsSet = H; }).start();
		NG_ImageProducer.m_iBrightness = 40;
		NG_ImageProducer.m_iContrast = 0;
		try
		{
			Image out = Toolkit.getDefaultToolkit().createImage(new NG_ImageProducer(b, new Rectangle(W, H), new Rectangle(2 * W, 2 * H), 1));
			assertArrayEquals(map(p, 2 * W, 2 * H, (x, y) -> at(x / 2, y / 2), v -> channels(v, c -> Math.min(255, c + 40))), rgb(out));
		}
		finally
		{
			NG_ImageProducer.m_iBrightness = 0;
		}
	}

	@Test
	void urlAndStreamSourcesAndTargets() throws Exception
	{
		Map<String, byte[]> files = new ConcurrentHashMap<>();
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", x -> {
			byte[] body = x.getRequestBody().readAllBytes();
			if (x.getRequestMethod().equals("GET"))
				body = files.get(x.getRequestURI().getPath());
			else
				files.put(x.getRequestURI().getPath(), body);
			x.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
			x.getResponseBody().write(body);
			x.close();
		});
		server.start();
		try
		{
			String base = "http://127.0.0.1:" + server.getAddress().getPort();
			int[][] p = picture(24);
			NIPLJ.encodeFromImage(image(p, 24), new URL(base + "/a.bmp"), new BmpEncodeParam());
			assertEquals(NIPLJ.BMP_FORMAT, NIPLJ.getFileFormat(new URL(base + "/a.bmp")));
			assertArrayEquals(p, rgb(NIPLJ.decodeToImage(new URL(base + "/a.bmp"), new DecodeParam(1, 0))));
			NIPLJ.convert(new URL(base + "/a.bmp"), new URL(base + "/b.tif"), new DecodeParam(1, 0), new Tif6EncodeParam());
			assertEquals(NIPLJ.TIFF_FORMAT, NIPLJ.getFileFormat(new URL(base + "/b.tif")));

			// streams that deliver their bytes in small pieces
			byte[] tif = files.get("/b.tif");
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			NIPLJ.convert(new Trickle(tif), out, new DecodeParam(1, 0), new BmpEncodeParam());
			assertArrayEquals(p, rgb(NIPLJ.decodeToImage(new ByteArrayInputStream(out.toByteArray()), new DecodeParam(1, 0))));
			assertEquals(NIPLJ.TIFF_FORMAT, NIPLJ.getFileFormat(new Trickle(tif)));
			assertArrayEquals(p, rgb(NIPLJ.decodeToImage(new Trickle(tif), new DecodeParam(1, 0))));
			out.reset();
			NIPLJ.encodeFromImage(image(p, 24), out, new Tif6EncodeParam());
			assertArrayEquals(tif, out.toByteArray());

			// after the format is read, the whole file is still handed out
			File f = File.createTempFile("niplj", ".tif");
			f.deleteOnExit();
			Files.write(f.toPath(), tif);
			com.garlevel.niplj.io.RandomInputStreamSource file = new com.garlevel.niplj.io.RandomInputStreamSource(f.getPath());
			assertEquals(NIPLJ.TIFF_FORMAT, NIPLJ.getFileFormat(file));
			assertArrayEquals(tif, file.getStream().getByteSource());
			file.getStream().close();
		}
		finally
		{
			server.stop(0);
		}
	}

	/** An InputStream that has at most 3 bytes available at a time. */
	static class Trickle extends ByteArrayInputStream
	{
		Trickle(byte[] b) { super(b); }
		public synchronized int available() { return Math.min(3, super.available()); }
		public synchronized int read(byte[] b, int o, int n) { return super.read(b, o, Math.min(n, 3)); }
	}
}
