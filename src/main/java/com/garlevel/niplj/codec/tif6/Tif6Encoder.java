package com.garlevel.niplj.codec.tif6;

import com.garlevel.niplj.JpegToTif;
import com.garlevel.niplj.codec.EncodeParam;
import com.garlevel.niplj.generic.NGIMException;
import com.garlevel.niplj.io.RandomOutputStream;

import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.ImageConsumer;
import java.awt.image.IndexColorModel;
import java.awt.image.WritableRaster;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Hashtable;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.plugins.tiff.BaselineTIFFTagSet;
import javax.imageio.plugins.tiff.TIFFDirectory;
import javax.imageio.plugins.tiff.TIFFField;
import javax.imageio.plugins.tiff.TIFFTag;
import javax.imageio.stream.ImageOutputStream;
import javax.imageio.stream.MemoryCacheImageOutputStream;

/**
 * Collects the pixels of an ImageProducer and writes them as a one page TIFF 6 file: strips in the
 * compression of the Tif6EncodeParam (1, 2, 3, 4, 5 or 32773), in its byte order, with the DPI of the
 * EncodeParam. The compression work is done by the TIFF writer of javax.imageio. When built with a
 * source JPEG file, the JPEG stream is embedded as it is (compression 6) by JpegToTif.
 * The output stream is closed when the file is written, and m_isCompleteImageDataEncoded is then set.
 */
public class Tif6Encoder implements ImageConsumer
{
	// Reset when an encoder is made, set when its file is written or has failed
	public static volatile boolean m_isCompleteImageDataEncoded = false;

	private EncodeParam m_EncodeParam;

	private RandomOutputStream m_OutputStream;

	private String m_sSourceJpegFile = null;

	// 1 and 4 bit rows arrive packed (rows of scansize bytes, MSB first) unless set to false
	private boolean m_bPackedData = true;

	private int mi_Width = 0;

	private int mi_Height = 0;

	private BufferedImage m_Image = null;

	private boolean m_bWritten = false;

	public Tif6Encoder(EncodeParam encodeParam, RandomOutputStream outputStream)
	{
		m_isCompleteImageDataEncoded = false;
		m_EncodeParam = encodeParam;
		m_OutputStream = outputStream;
	}

	public Tif6Encoder(Tif6EncodeParam encodeParam, RandomOutputStream outputStream, String sourceJpegFile) throws IOException, NGIMException
	{
		this(encodeParam, outputStream);
		m_sSourceJpegFile = sourceJpegFile;
	}

	public void setDataPackingType(boolean packed)
	{
		m_bPackedData = packed;
	}

	public void setDimensions(int width, int height)
	{
		mi_Width = width;
		mi_Height = height;
	}

	public void setProperties(Hashtable props)
	{
	}

	public void setColorModel(ColorModel model)
	{
	}

	public void setHints(int hintflags)
	{
	}

	public void setPixels(int x, int y, int w, int h, ColorModel model, byte[] pixels, int off, int scansize)
	{
		if (m_Image == null)
			createImage(model);
		int bits = model.getPixelSize();
		WritableRaster raster = m_Image.getRaster();
		for (int j = 0; j < h; j++)
		{
			int row = off + j * scansize;
			for (int i = 0; i < w; i++)
			{
				int value;
				if (m_bPackedData && bits < 8)
					value = ((pixels[row + (i * bits >> 3)] & 0xff) >> (8 - bits - (i * bits & 7))) & ((1 << bits) - 1);
				else
					value = pixels[row + i] & 0xff;
				if (model instanceof IndexColorModel && m_Image.getColorModel() instanceof IndexColorModel)
					raster.setSample(x + i, y + j, 0, value);
				else
					m_Image.setRGB(x + i, y + j, model.getRGB(value));
			}
		}
	}

	public void setPixels(int x, int y, int w, int h, ColorModel model, int[] pixels, int off, int scansize)
	{
		if (m_Image == null)
			m_Image = new BufferedImage(mi_Width, mi_Height, BufferedImage.TYPE_INT_RGB);
		for (int j = 0; j < h; j++)
			for (int i = 0; i < w; i++)
				m_Image.setRGB(x + i, y + j, model.getRGB(pixels[off + j * scansize + i]));
	}

	private void createImage(ColorModel model)
	{
		if (model instanceof IndexColorModel && model.getPixelSize() < 8)
			m_Image = new BufferedImage(mi_Width, mi_Height, BufferedImage.TYPE_BYTE_BINARY, (IndexColorModel)model);
		else if (model instanceof IndexColorModel)
			m_Image = new BufferedImage(mi_Width, mi_Height, BufferedImage.TYPE_BYTE_INDEXED, (IndexColorModel)model);
		else
			m_Image = new BufferedImage(mi_Width, mi_Height, BufferedImage.TYPE_INT_RGB);
	}

	public void imageComplete(int status)
	{
		if (m_bWritten || status == SINGLEFRAMEDONE)
			return;
		m_bWritten = true;
		try
		{
			if (status == STATICIMAGEDONE)
			{
				// a file written before may be longer than this one
				if (m_OutputStream.getFileSource() != null)
					m_OutputStream.getFileSource().setLength(0);
				if (m_sSourceJpegFile == null || new JpegToTif().convertJpegToTiffLocal(m_sSourceJpegFile, m_OutputStream) != 1)
					writeTiff();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			try
			{
				m_OutputStream.close();
			}
			catch (IOException e)
			{
			}
			m_Image = null;
			m_isCompleteImageDataEncoded = true;
		}
	}

	private void writeTiff() throws IOException
	{
		int compression = 1, stripSize = 0;
		boolean littleEndian = true;
		if (m_EncodeParam instanceof Tif6EncodeParam)
		{
			compression = ((Tif6EncodeParam)m_EncodeParam).getCompressionType();
			stripSize = ((Tif6EncodeParam)m_EncodeParam).getStripSize();
			littleEndian = ((Tif6EncodeParam)m_EncodeParam).getWritingFormat();
		}
		String compressionName = null;
		switch (compression)
		{
			case 2: compressionName = "CCITT RLE"; break;
			case 3: case 8: compressionName = "CCITT T.4"; break; // 8: Tif6Decoder's name of 2-D G3, which the writer codes by default
			case 4: compressionName = "CCITT T.6"; break;
			case 5: compressionName = "LZW"; break;
			case 32773: compressionName = "PackBits"; break;
		}

		// CCITT codes only 1-bit pixels, so a deeper image is cut at the middle grey
		if (compressionName != null && compressionName.startsWith("CCITT") && m_Image.getColorModel().getPixelSize() > 1)
		{
			BufferedImage bw = new BufferedImage(mi_Width, mi_Height, BufferedImage.TYPE_BYTE_BINARY);
			for (int y = 0; y < mi_Height; y++)
				for (int x = 0; x < mi_Width; x++)
				{
					int rgb = m_Image.getRGB(x, y);
					bw.setRGB(x, y, ((rgb >> 16 & 0xff) * 299 + (rgb >> 8 & 0xff) * 587 + (rgb & 0xff) * 114) / 1000 < 128 ? 0xff000000 : 0xffffffff);
				}
			m_Image = bw;
		}
		ImageWriter writer = ImageIO.getImageWritersByFormatName("tiff").next();
		ImageWriteParam writeParam = writer.getDefaultWriteParam();
		if (compressionName != null)
		{
			writeParam.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
			writeParam.setCompressionType(compressionName);
		}
		TIFFDirectory ifd = TIFFDirectory.createFromMetadata(writer.getDefaultImageMetadata(new ImageTypeSpecifier(m_Image), writeParam));
		BaselineTIFFTagSet tags = BaselineTIFFTagSet.getInstance();
		ifd.addTIFFField(new TIFFField(tags.getTag(BaselineTIFFTagSet.TAG_X_RESOLUTION), TIFFTag.TIFF_RATIONAL, 1, new long[][] {{m_EncodeParam.m_iXDPI, 1}}));
		ifd.addTIFFField(new TIFFField(tags.getTag(BaselineTIFFTagSet.TAG_Y_RESOLUTION), TIFFTag.TIFF_RATIONAL, 1, new long[][] {{m_EncodeParam.m_iYDPI, 1}}));
		ifd.addTIFFField(new TIFFField(tags.getTag(BaselineTIFFTagSet.TAG_RESOLUTION_UNIT), BaselineTIFFTagSet.RESOLUTION_UNIT_INCH));
		if (stripSize > 0)
		{
			int bytesPerRow = (mi_Width * m_Image.getColorModel().getPixelSize() + 7) / 8;
			ifd.addTIFFField(new TIFFField(tags.getTag(BaselineTIFFTagSet.TAG_ROWS_PER_STRIP), Math.max(1, stripSize / bytesPerRow)));
		}

		// the TIFF writer takes the byte order from its stream metadata
		IIOMetadata streamMetadata = writer.getDefaultStreamMetadata(writeParam);
		IIOMetadataNode byteOrder = new IIOMetadataNode("ByteOrder");
		byteOrder.setAttribute("value", littleEndian ? "LITTLE_ENDIAN" : "BIG_ENDIAN");
		IIOMetadataNode root = new IIOMetadataNode(streamMetadata.getNativeMetadataFormatName());
		root.appendChild(byteOrder);
		streamMetadata.mergeTree(root.getNodeName(), root);

		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ImageOutputStream ios = new MemoryCacheImageOutputStream(bytes);
		writer.setOutput(ios);
		writer.write(streamMetadata, new IIOImage(m_Image, null, ifd.getAsMetadata()), writeParam);
		ios.close();
		writer.dispose();
		m_OutputStream.write(bytes.toByteArray());
	}
}
