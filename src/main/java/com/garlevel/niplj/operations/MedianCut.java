package com.garlevel.niplj.operations;

import com.garlevel.watermark.Cube;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.awt.image.IndexColorModel;
import java.awt.image.PixelGrabber;
import java.util.HashMap;

/**
 * Colour reduction by median cut (Heckbert). Colours are counted in a 15-bit histogram
 * (5 bits per channel); the box holding most pixels is split at the median of its longest
 * side until there are as many boxes as colours; each box's colour is the mean of its pixels.
 * An image that already has no more colours than asked keeps its exact colours.
 * The result is an indexed image whose palette has 2^bits entries (bits 1, 4 or 8).
 */
public class MedianCut
{
	private static final int HSIZE = 32768;

	/** The pixels as 0xRRGGBB. */
	private int[] m_iPixels;
	private int m_iWidth, m_iHeight;

	/**
	 * Grabs the pixels of the image; bitsPerPixel of the source does not matter here.
	 */
	public MedianCut(Image image, int width, int height, int bitsPerPixel) throws InterruptedException
	{
		// Grabbed pixels are ARGB. Passing 32 leaves them unconverted, and the constructor drops
		// alpha.
		this(grabPixels(image, width, height), width, height, 32);
	}

	/**
	 * @param pixels		pixels as 0xRRGGBB (bitsPerPixel 24 or 32), 5-5-5 (15) or 5-6-5 (16)
	 */
	public MedianCut(int[] pixels, int width, int height, int bitsPerPixel)
	{
		m_iWidth = width;
		m_iHeight = height;
		// pixels must hold at least width*height entries; only that many are read.
		m_iPixels = new int[width * height];
		for (int i = 0; i < m_iPixels.length; i++) {
			int p = pixels[i];
			if (bitsPerPixel == 15)
				p = (expand((p >> 10) & 31, 5) << 16) | (expand((p >> 5) & 31, 5) << 8) | expand(p & 31, 5);
			else if (bitsPerPixel == 16)
				p = (expand((p >> 11) & 31, 5) << 16) | (expand((p >> 5) & 63, 6) << 8) | expand(p & 31, 5);
			// Alpha is dropped, so pixels that differ only in alpha count as one colour.
			m_iPixels[i] = p & 0xffffff;
		}
	}

	private static int[] grabPixels(Image image, int width, int height) throws InterruptedException
	{
		int[] pixels = new int[width * height];
		new PixelGrabber(image, 0, 0, width, height, pixels, 0, width).grabPixels();
		return pixels;
	}

	private static int expand(int value, int bits)
	{
		// Repeats the top bits in the low bits so the full range maps to 0..255. With 5 bits, 31
		// gives 248|7 = 255; with 6 bits, 63 gives 252|3 = 255.
		return (value << (8 - bits)) | (value >> (2 * bits - 8));
	}

	public Image getMedianCutImage(int nColors)
	{
		return convert(nColors);
	}

	/**
	 * Returns the image reduced to at most maxColors colours.
	 */
	public Image convert(int maxColors)
	{
		int[] index = new int[m_iPixels.length];
		int[] palette = null;
		HashMap colours = new HashMap();
		// Assigns indices to the first maxColors distinct colours. The palette is built only after
		// the last pixel, so a null palette means more colours than asked.
		for (int i = 0; i < m_iPixels.length; i++) {
			Integer colour = new Integer(m_iPixels[i]);
			Integer entry = (Integer) colours.get(colour);
			if (entry == null) {
				if (colours.size() == maxColors)
					break;
				entry = new Integer(colours.size());
				colours.put(colour, entry);
			}
			index[i] = entry.intValue();
			if (i == m_iPixels.length - 1) {
				palette = new int[colours.size()];
				for (Object key : colours.keySet())
					palette[((Integer) colours.get(key)).intValue()] = ((Integer) key).intValue();
			}
		}
		if (palette == null)
			palette = cut(maxColors, index);

		// Palette entries go into arrays of 1 << bits entries, so maxColors must be at most 256.
		// Unused entries stay black.
		int bits = maxColors <= 2 ? 1 : (maxColors <= 16 ? 4 : 8);
		int size = 1 << bits;
		byte[] r = new byte[size], g = new byte[size], b = new byte[size];
		for (int i = 0; i < palette.length; i++) {
			r[i] = (byte) (palette[i] >> 16);
			g[i] = (byte) (palette[i] >> 8);
			b[i] = (byte) palette[i];
		}
		IndexColorModel colorModel = new IndexColorModel(bits, size, r, g, b);
		BufferedImage image = new BufferedImage(m_iWidth, m_iHeight,
				bits == 8 ? BufferedImage.TYPE_BYTE_INDEXED : BufferedImage.TYPE_BYTE_BINARY, colorModel);
		image.getRaster().setPixels(0, 0, m_iWidth, m_iHeight, index);
		return image;
	}

	private static int key(int p)
	{
		// Keeps the top 5 bits of each channel: 0xFF8040 gives 31<<10 | 16<<5 | 8.
		return ((p >> 9) & 0x7c00) | ((p >> 6) & 0x3e0) | ((p >> 3) & 0x1f);
	}

	/**
	 * Median cut on the 15-bit histogram: fills index with each pixel's palette entry and
	 * returns the palette.
	 */
	private int[] cut(int maxColors, int[] index)
	{
		int[] hist = new int[HSIZE];
		// The sums are long so the means stay exact however many pixels share a key.
		long[] rSum = new long[HSIZE], gSum = new long[HSIZE], bSum = new long[HSIZE];
		for (int i = 0; i < m_iPixels.length; i++) {
			int p = m_iPixels[i], k = key(p);
			hist[k]++;
			rSum[k] += (p >> 16) & 0xff;
			gSum[k] += (p >> 8) & 0xff;
			bSum[k] += p & 0xff;
		}
		int nColours = 0;
		// The keys are in ascending order. Each box is always a contiguous range lower..upper of
		// this array.
		int[] colours = new int[HSIZE];
		for (int k = 0; k < HSIZE; k++)
			if (hist[k] > 0)
				colours[nColours++] = k;

		Cube[] cubes = new Cube[maxColors];
		Cube cube = new Cube();
		cube.lower = 0;
		cube.upper = nColours - 1;
		cube.count = m_iPixels.length;
		shrink(cube, colours);
		cubes[0] = cube;
		int nCubes = 1;
		int[] sorted = new int[HSIZE];
		while (nCubes < maxColors) {
			int best = -1;
			// Only a box with more than one key can split; the one with the most pixels is chosen.
			// If none can split, there are fewer colours than maxColors.
			for (int i = 0; i < nCubes; i++)
				if (cubes[i].upper > cubes[i].lower && (best < 0 || cubes[i].count > cubes[best].count))
					best = i;
			if (best < 0)
				break;
			cube = cubes[best];
			int lr = cube.rmax - cube.rmin, lg = cube.gmax - cube.gmin, lb = cube.bmax - cube.bmin;
			// The shift selects the channel: 10 is red, 5 green, 0 blue. Ties prefer red, then
			// green.
			int shift = (lr >= lg && lr >= lb) ? 10 : (lg >= lb ? 5 : 0);

			// Counting sort of the box's colours on the longest side.
			int[] start = new int[33];
			// A stable counting sort into 32 buckets: counts go in start[v+1], and the prefix sums
			// turn them into bucket starts.
			for (int j = cube.lower; j <= cube.upper; j++)
				start[((colours[j] >> shift) & 31) + 1]++;
			for (int v = 1; v < 33; v++)
				start[v] += start[v - 1];
			for (int j = cube.lower; j <= cube.upper; j++)
				sorted[start[(colours[j] >> shift) & 31]++] = colours[j];
			System.arraycopy(sorted, 0, colours, cube.lower, cube.upper - cube.lower + 1);

			// Cuts where the cumulative pixel count first reaches half, but stops at upper-1 so
			// both halves keep a key. Counts 1, 1, 8 split as {1, 1} and {8}.
			int half = cube.count / 2, sum = 0, median;
			for (median = cube.lower; ; median++) {
				sum += hist[colours[median]];
				if (sum >= half || median == cube.upper - 1)
					break;
			}
			Cube low = new Cube(), high = new Cube();
			low.lower = cube.lower;
			low.upper = median;
			low.count = sum;
			high.lower = median + 1;
			high.upper = cube.upper;
			high.count = cube.count - sum;
			low.level = high.level = cube.level + 1;
			shrink(low, colours);
			shrink(high, colours);
			// The low half takes the parent's slot and the high half is appended, so boxes
			// 0..nCubes-1 stay filled.
			cubes[best] = low;
			cubes[nCubes++] = high;
		}

		int[] palette = new int[nCubes];
		int[] inverse = new int[HSIZE];
		for (int i = 0; i < nCubes; i++) {
			long r = 0, g = 0, b = 0, n = 0;
			for (int j = cubes[i].lower; j <= cubes[i].upper; j++) {
				int k = colours[j];
				inverse[k] = i;
				r += rSum[k];
				g += gSum[k];
				b += bSum[k];
				n += hist[k];
			}
			// This is the mean over pixels, not over keys. n is above 0 because every box holds a
			// key with pixels.
			palette[i] = (int) (((r / n) << 16) | ((g / n) << 8) | (b / n));
		}
		for (int i = 0; i < m_iPixels.length; i++)
			index[i] = inverse[key(m_iPixels[i])];
		return palette;
	}

	private static void shrink(Cube cube, int[] colours)
	{
		cube.rmin = cube.gmin = cube.bmin = 31;
		cube.rmax = cube.gmax = cube.bmax = 0;
		for (int j = cube.lower; j <= cube.upper; j++) {
			int r = (colours[j] >> 10) & 31, g = (colours[j] >> 5) & 31, b = colours[j] & 31;
			cube.rmin = Math.min(cube.rmin, r);
			cube.rmax = Math.max(cube.rmax, r);
			cube.gmin = Math.min(cube.gmin, g);
			cube.gmax = Math.max(cube.gmax, g);
			cube.bmin = Math.min(cube.bmin, b);
			cube.bmax = Math.max(cube.bmax, b);
		}
	}

	public void finalize() throws Throwable
	{
		m_iPixels = null;
	}
}
