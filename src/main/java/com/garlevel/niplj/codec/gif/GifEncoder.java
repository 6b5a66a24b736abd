package com.garlevel.niplj.codec.gif;

import com.garlevel.niplj.io.RandomOutputStream;
import com.garlevel.niplj.operations.MedianCut;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.awt.image.PixelGrabber;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * Writes an image as GIF: its pixels are reduced to at most 256 colours (exact when the image
 * has no more) by MedianCut and written by the JDK's GIF writer. The stream is closed when the
 * file is complete.
 */
public class GifEncoder {

	private Image m_Image;
	private RandomOutputStream m_OutStream;

	public GifEncoder(Image image, RandomOutputStream outStream) {
		m_Image = image;
		m_OutStream = outStream;
	}

	public void startProduction() throws IOException, InterruptedException {
		// Sizes of -1 grab the whole image; true asks for default RGB ints, which the int[] cast
		// below relies on.
		PixelGrabber grabber = new PixelGrabber(m_Image, 0, 0, -1, -1, true);
		// grabPixels waits for the pixels and returns false on error or abort.
		if (!grabber.grabPixels())
			throw new IOException("Image could not be read");
		int width = grabber.getWidth(), height = grabber.getHeight();
		Image reduced = new MedianCut((int[]) grabber.getPixels(), width, height, 32).getMedianCutImage(256);
		// ImageIO.write needs a RenderedImage, hence the cast.
		ImageIO.write((BufferedImage) reduced, "gif", m_OutStream);
		m_OutStream.close();
	}
}
