package aaa.aaa.aaaaa.aaa.aaaaa;

import java.awt.image.RenderedImage;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageInputStream;
import javax.imageio.stream.ImageOutputStream;

/**
 * Stand-in for an outside image codec that is not served: the TIFF decoder and the JPEG
 * encoder hand their work on to javax.imageio.
 */
public class ImageCodec
{
	public static Decoder createImageDecoder(String format, InputStream in, TIFFDecodeParam param)
	{
		return new Decoder(in);
	}

	public static Encoder createImageEncoder(String format, OutputStream out, JPEGEncodeParam param)
	{
		return new Encoder(out, param);
	}

	public static class Decoder
	{
		private final InputStream in;

		Decoder(InputStream in)
		{
			this.in = in;
		}

		/** The given page of the TIFF, counted from 0. */
		public RenderedImage decodeAsRenderedImage(int page) throws IOException
		{
			try (ImageInputStream iis = ImageIO.createImageInputStream(in))
			{
				ImageReader reader = ImageIO.getImageReaders(iis).next();
				reader.setInput(iis);
				return reader.read(page);
			}
			finally
			{
				in.close();
			}
		}
	}

	public static class Encoder
	{
		private final OutputStream out;
		private final JPEGEncodeParam param;

		Encoder(OutputStream out, JPEGEncodeParam param)
		{
			this.out = out;
			this.param = param;
		}

		/** Writes a baseline JFIF stream at the quality set. */
		public void encode(RenderedImage image) throws IOException
		{
			ImageWriter writer = ImageIO.getImageWritersByFormatName("jpeg").next();
			ImageWriteParam writeParam = writer.getDefaultWriteParam();
			writeParam.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
			writeParam.setCompressionQuality(param.quality);
			try (ImageOutputStream ios = ImageIO.createImageOutputStream(out))
			{
				writer.setOutput(ios);
				writer.write(null, new IIOImage(image, null, null), writeParam);
			}
			finally
			{
				writer.dispose();
			}
		}
	}
}
