package com.garlevel.watermark;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.ImageConsumer;
import java.awt.image.ImageProducer;
import java.io.File;
import java.nio.file.Path;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Needs a display (xvfb-run): WaterMark draws through an AWT Frame. */
class WaterMarkTest
{
	@TempDir
	Path dir;

	/** 80x60 white page with a black bar over rows 40-59. */
	String page() throws Exception
	{
		BufferedImage bi = new BufferedImage(80, 60, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = bi.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, 80, 60);
		g.setColor(Color.BLACK);
		g.fillRect(0, 40, 80, 20);
		g.dispose();
		File f = dir.resolve("page.png").toFile();
		ImageIO.write(bi, "png", f);
		return f.getPath();
	}

	static int count(BufferedImage bi, int rgb, int x0, int y0, int x1, int y1)
	{
		int n = 0;
		for (int y = y0; y < y1; y++)
			for (int x = x0; x < x1; x++)
				if (Math.abs((bi.getRGB(x, y) >> 16 & 0xFF) - (rgb >> 16 & 0xFF)) < 12 && Math.abs((bi.getRGB(x, y) >> 8 & 0xFF) - (rgb >> 8 & 0xFF)) < 12
						&& Math.abs((bi.getRGB(x, y) & 0xFF) - (rgb & 0xFF)) < 12)
					n++;
		return n;
	}

	/** A red square under the page: seen where the page is light (transparency 0.5), hidden under the dark bar. */
	@Test
	void imageMarkShowsThroughLightPixels() throws Exception
	{
		BufferedImage red = new BufferedImage(30, 30, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = red.createGraphics();
		g.setColor(Color.RED);
		g.fillRect(0, 0, 30, 30);
		g.dispose();
		File mark = dir.resolve("mark.png").toFile();
		ImageIO.write(red, "png", mark);
		String out = dir.resolve("out.gif").toString();
		new WaterMark().WriteWaterMark(page(), new String[] {mark.getPath()}, new Point[] {new Point(10, 20)}, -1, 0.5f, out);
		BufferedImage gif = ImageIO.read(new File(out));
		assertEquals(80, gif.getWidth());
		// The mark covers x 10-39 and y 20-49; the window x 10-29, y 20-39 lies wholly above the
		// bar, so 20 x 20 = 400.
		assertEquals(400, count(gif, 0xFF8080, 10, 20, 30, 40)); // red at 50% under white
		// The whole bar, 80 x 20 = 1600, including rows 40-49 of x 10-39 where the mark lies
		// beneath it.
		assertEquals(1600, count(gif, 0x000000, 0, 40, 80, 60)); // the bar stays black over the mark
		int light = gif.getRGB(60, 10) & 0xFFFFFF; // white at 50% over the light offscreen ground: a light grey
		// All three channels equal and above 200; the hex value is the failure message.
		assertEquals(true, (light & 0xFF) > 200 && light == (light & 0xFF) * 0x010101, Integer.toHexString(light));
		// Columns 40-79 of rows 0-29 lie beside the mark, so all 40 x 30 = 1200 show that same
		// grey.
		assertEquals(1200, count(gif, light, 40, 0, 80, 30));
	}

	/** Text forms: one font in the default colour, and a colour per string. */
	@Test
	void textMarks() throws Exception
	{
		String in = page(), one = dir.resolve("one.gif").toString(), two = dir.resolve("two.gif").toString();
		Font f = new Font(Font.SANS_SERIF, Font.BOLD, 18);
		new WaterMark().WriteWaterMark(in, new String[] {"WM"}, new Point[] {new Point(5, 25)}, f, one);
		BufferedImage gif = ImageIO.read(new File(one));
		// Only rows 0-39 are counted, so the black bar adds nothing; the text must be drawn in
		// black.
		assertEquals(true, count(gif, 0x000000, 0, 0, 80, 40) > 40);
		new WaterMark().WriteWaterMark(in, new String[] {"A", "B"}, new Point[] {new Point(5, 25), new Point(40, 58)}, new Font[] {f},
				new Color[] {Color.BLUE, Color.GREEN}, two);
		gif = ImageIO.read(new File(two));
		assertEquals(true, count(gif, 0x0000FF, 0, 0, 40, 40) > 20);
		assertEquals(true, count(gif, 0x00FF00, 40, 40, 80, 60) > 20);
		// Each colour stays near its own point: no blue in the right half, no green in the
		// top-left quarter.
		assertEquals(0, count(gif, 0x0000FF, 40, 0, 80, 60) + count(gif, 0x00FF00, 0, 0, 40, 40));
	}

	/** An output file that cannot be written (its folder is missing): the caller is told. */
	@Test
	void unwritableOutputThrows() throws Exception
	{
		// The folder missing is never created, so writing the GIF fails.
		String in = page(), out = dir.resolve("missing").resolve("out.gif").toString();
		assertThrows(Exception.class, () -> new WaterMark().WriteWaterMark(in, new String[] {"WM"}, new Point[] {new Point(5, 25)},
				new Font(Font.SANS_SERIF, Font.BOLD, 18), out));
	}

	/** saveFile of an 80x60 image whose producer sends the red left half and the blue right half as two rectangles. */
	@Test
	void saveFileKeepsRectanglesNarrowerThanTheImage() throws Exception
	{
		int[] px = new int[80 * 60];
		for (int i = 0; i < px.length; i++)
			px[i] = i % 80 < 40 ? 0xFFFF0000 : 0xFF0000FF;
		ImageProducer halves = new ImageProducer() {
			public void addConsumer(ImageConsumer ic) {}
			public boolean isConsumer(ImageConsumer ic) { return false; }
			public void removeConsumer(ImageConsumer ic) {}
			public void requestTopDownLeftRightResend(ImageConsumer ic) {}
			public void startProduction(ImageConsumer ic)
			{
				ic.setDimensions(80, 60);
				ic.setColorModel(ColorModel.getRGBdefault());
				// A scan size of 80 with offsets 0 and 40 makes each rectangle read 40 pixels from
				// every full row.
				ic.setPixels(0, 0, 40, 60, ColorModel.getRGBdefault(), px, 0, 80);
				ic.setPixels(40, 0, 40, 60, ColorModel.getRGBdefault(), px, 40, 80);
				ic.imageComplete(ImageConsumer.STATICIMAGEDONE);
			}
		};
		String out = dir.resolve("halves.gif").toString();
		new WaterMark().saveFile(Toolkit.getDefaultToolkit().createImage(halves), out);
		BufferedImage gif = ImageIO.read(new File(out));
		// Each half is 40 x 60 = 2400 pixels and must keep its own colour.
		assertEquals(2400, count(gif, 0xFF0000, 0, 0, 40, 60));
		assertEquals(2400, count(gif, 0x0000FF, 40, 0, 80, 60));
	}
}
