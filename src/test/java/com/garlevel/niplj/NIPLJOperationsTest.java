package com.garlevel.niplj;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.awt.image.PixelGrabber;

import org.junit.jupiter.api.Test;

import com.garlevel.niplj.generic.NGIMException;
import com.garlevel.niplj.generic.NG_BufferedImage;
import com.garlevel.niplj.generic.NG_BufferedImageOperations;
import com.garlevel.niplj.operations.NG_ImageProducer;

class NIPLJOperationsTest
{
	static final int W = 7, H = 5;

	/** A 24-bit, 8-bit grey or 1-bit picture with a different value at every pixel (1-bit: a pattern). */
	static BufferedImage picture(int type)
	{
		BufferedImage img = new BufferedImage(W, H, type);
		for (int y = 0; y < H; y++)
			for (int x = 0; x < W; x++)
			{
				int v = (x * 37 + y * 11) & 0xFF;
				img.setRGB(x, y, type == BufferedImage.TYPE_BYTE_BINARY ? ((x + 2 * y) % 3 == 0 ? 0 : 0xFFFFFF)
						: type == BufferedImage.TYPE_BYTE_GRAY ? (v * 0x010101) : (v << 16 | (255 - v) << 8 | (v * 3 & 0xFF)));
			}
		return img;
	}

	static Image image(BufferedImage img)
	{
		return Toolkit.getDefaultToolkit().createImage(img.getSource());
	}

	static int[][] pixels(Image img) throws InterruptedException
	{
		PixelGrabber g = new PixelGrabber(img, 0, 0, -1, -1, true);
		g.grabPixels();
		int[] p = (int[]) g.getPixels();
		int[][] rows = new int[g.getHeight()][g.getWidth()];
		for (int y = 0; y < rows.length; y++)
			for (int x = 0; x < rows[y].length; x++)
				rows[y][x] = p[y * g.getWidth() + x] & 0xFFFFFF;
		return rows;
	}

	static int[][] pixels(BufferedImage img)
	{
		int[][] rows = new int[img.getHeight()][img.getWidth()];
		for (int y = 0; y < rows.length; y++)
			for (int x = 0; x < rows[y].length; x++)
				rows[y][x] = img.getRGB(x, y) & 0xFFFFFF;
		return rows;
	}

	static NG_BufferedImageOperations buffer(BufferedImage img)
	{
		NG_BufferedImageOperations b = new NG_BufferedImageOperations();
		b.FillInImage(image(img), true);
		while (b.NoOfRowsSet != b.ImageDimension.height || b.ImageDimension.height == 0)
			Thread.onSpinWait();
		return b;
	}

	@Test
	void flipRotateNegateOnEachDepth() throws Exception
	{
		for (int type : new int[] {BufferedImage.TYPE_INT_RGB, BufferedImage.TYPE_BYTE_GRAY, BufferedImage.TYPE_BYTE_BINARY})
		{
			int[][] src = pixels(picture(type));
			int[][] h = new int[H][W], v = new int[H][W], r90 = new int[W][H], r180 = new int[H][W], neg = new int[H][W];
			for (int y = 0; y < H; y++)
				for (int x = 0; x < W; x++)
				{
					h[y][W - 1 - x] = src[y][x];
					v[H - 1 - y][x] = src[y][x];
					r90[x][H - 1 - y] = src[y][x];
					r180[H - 1 - y][W - 1 - x] = src[y][x];
					neg[y][x] = ~src[y][x] & 0xFFFFFF;
				}
			assertArrayEquals(h, pixels(NIPLJ.flip(image(picture(type)), NIPLJ.FLIP_HORIZONTAL)), "flip h " + type);
			assertArrayEquals(v, pixels(NIPLJ.flip(image(picture(type)), NIPLJ.FLIP_VERTICAL)), "flip v " + type);
			assertArrayEquals(r180, pixels(NIPLJ.flip(image(picture(type)), NIPLJ.FLIP_BOTH_AXIS)), "flip both " + type);
			assertArrayEquals(r90, pixels(NIPLJ.rotate(image(picture(type)), 90)), "rotate 90 " + type);
			assertArrayEquals(r180, pixels(NIPLJ.rotate(image(picture(type)), 180)), "rotate 180 " + type);
			assertArrayEquals(neg, pixels(NIPLJ.negate(image(picture(type)))), "negate " + type);
		}
	}
}
