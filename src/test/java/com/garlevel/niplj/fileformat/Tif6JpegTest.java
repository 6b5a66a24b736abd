package com.garlevel.niplj.fileformat;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.garlevel.niplj.JpegToTif;
import com.garlevel.niplj.Tif6DecodeTest;
import com.garlevel.niplj.fileformat.JpegFields.ExifField;
import com.garlevel.niplj.io.RandomInputStreamSource;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriter;
import javax.imageio.plugins.jpeg.JPEGImageWriteParam;
import javax.imageio.stream.ImageOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** JPEG inside TIFF (compression 6 and 7) and EXIF data read from a JPEG. */
class Tif6JpegTest
{
	@TempDir
	File dir;

	static BufferedImage rgb()
	{
		// 64x48, the size that assertJpegOfPage and the pixel loops check.
		return Tif6DecodeTest.image(BufferedImage.TYPE_3BYTE_BGR, 24, 64, 48);
	}

	static byte[] jpeg() throws Exception
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(rgb(), "jpeg", out);
		return out.toByteArray();
	}

	/** A JPEG out of isTifJpegCompressed that ImageIO reads back at the page's size. */
	static void assertJpegOfPage(File tif) throws Exception
	{
		// The JPEG stream is taken from page 1 of the TIFF.
		byte[] jpg = Tif6.isTifJpegCompressed(new RandomInputStreamSource(tif.getPath()).getStream(), 1);
		BufferedImage img = ImageIO.read(new ByteArrayInputStream(jpg));
		assertEquals(64, img.getWidth());
		assertEquals(48, img.getHeight());
		// a mid grey area stays close to what was written
		int e = rgb().getRGB(30, 20), g = img.getRGB(30, 20);
		// Shifts 0, 8 and 16 compare blue, green and red, each within 40 because JPEG is lossy.
		for (int s = 0; s < 24; s += 8)
			assertEquals(e >> s & 255, g >> s & 255, 40);
	}

	@Test
	void jpegInTiff() throws Exception
	{
		File t7 = Tif6DecodeTest.write(new File(dir, "j7.tif"), new BufferedImage[] {rgb()}, "JPEG", 0, 0);
		assertEquals(7, com.garlevel.niplj.NIPLJ.getCompressionType(t7.getPath(), 1));
		assertJpegOfPage(t7);

		File jpg = new File(dir, "a.jpg");
		Files.write(jpg.toPath(), jpeg());
		File t6 = new File(dir, "j6.tif");
		new JpegToTif().convertJpegToTiffLocal(jpg.getPath(), t6.getPath());
		assertEquals(6, com.garlevel.niplj.NIPLJ.getCompressionType(t6.getPath(), 1));
		assertJpegOfPage(t6);
	}

	/** A camera JPEG: optimized Huffman tables and an APP1 thumbnail with tables and a scan of its own. */
	@Test
	void cameraJpegInTiffPointsAtItsOwnTables() throws Exception
	{
		ImageWriter w = ImageIO.getImageWritersByFormatName("jpeg").next();
		JPEGImageWriteParam param = (JPEGImageWriteParam) w.getDefaultWriteParam();
		param.setOptimizeHuffmanTables(true);
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		try (ImageOutputStream os = ImageIO.createImageOutputStream(body))
		{
			w.setOutput(os);
			w.write(null, new IIOImage(rgb(), null, null), param);
		}
		// APP1 "Exif": IFD0 empty, IFD1 holding the thumbnail (JPEGInterchangeFormat and its length)
		byte[] thumb = jpeg();
		// 8 header bytes, 6 for the empty IFD0 (count and next offset), then IFD1 with its count,
		// 2 entries of 12, and next offset 0, then the thumbnail.
		ByteBuffer tiff = ByteBuffer.allocate(8 + 6 + 2 + 2 * 12 + 4 + thumb.length).order(ByteOrder.LITTLE_ENDIAN);
		// IFD0 sits at 8 with 0 entries and points to IFD1 at 14.
		tiff.put((byte) 'I').put((byte) 'I').putShort((short) 42).putInt(8).putShort((short) 0).putInt(14).putShort((short) 2);
		// Tags 513 and 514 are LONG with count 1. The thumbnail starts at 14 + 2 + 24 + 4 = 44.
		tiff.putShort((short) 513).putShort((short) 4).putInt(1).putInt(44);
		tiff.putShort((short) 514).putShort((short) 4).putInt(1).putInt(thumb.length);
		tiff.putInt(0).put(thumb);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The APP1 length counts its own 2 bytes plus "Exif\0\0" and the TIFF block, but not the
		// marker.
		int len = 2 + 6 + tiff.capacity();
		out.write(new byte[] {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xE1, (byte) (len >> 8), (byte) len});
		out.write("Exif\0\0".getBytes());
		out.write(tiff.array());
		// The first 2 bytes of body are its SOI, which was already written above.
		out.write(body.toByteArray(), 2, body.size() - 2);
		File jpg = new File(dir, "camera.jpg"), t6 = new File(dir, "c6.tif"), again = new File(dir, "c6b.tif");
		Files.write(jpg.toPath(), out.toByteArray());

		// the same converter twice gives the same file
		JpegToTif converter = new JpegToTif();
		// 1 is the success result.
		assertEquals(1, converter.convertJpegToTiffLocal(jpg.getPath(), t6.getPath()));
		assertEquals(1, converter.convertJpegToTiffLocal(jpg.getPath(), again.getPath()));
		byte[] tif = Files.readAllBytes(t6.toPath());
		// The converter keeps no state from one call to the next that changes the output.
		assertArrayEquals(tif, Files.readAllBytes(again.toPath()));

		// a reader without JPEGInterchangeFormat builds the stream from the table tags and the strip
		ByteBuffer b = ByteBuffer.wrap(tif).order(ByteOrder.LITTLE_ENDIAN);
		// The test expects a little-endian file whose first IFD is at offset 8 with 21 entries.
		// Moving tags 513 and 514 by 30000 makes them unknown, so the reader must use the table
		// tags and the strip.
		for (int e = 10; e < 10 + 21 * 12; e += 12)
			if (b.getShort(e) == 513 || b.getShort(e) == 514)
				b.putShort(e, (short) (b.getShort(e) + 30000));
		// The pixels must match exactly those that ImageIO decodes from the camera JPEG itself.
		BufferedImage expected = ImageIO.read(jpg), back = ImageIO.read(new ByteArrayInputStream(tif));
		for (int y = 0; y < 48; y++)
			for (int x = 0; x < 64; x++)
				assertEquals(expected.getRGB(x, y), back.getRGB(x, y), x + "," + y);
	}

	@Test
	void exifFieldsOfJpeg() throws Exception
	{
		// APP1 "Exif": little-endian TIFF header, IFD0 with Make (ASCII, out of line), Orientation
		// (SHORT, inline) and XResolution (RATIONAL)
		ByteBuffer tiff = ByteBuffer.allocate(8 + 2 + 3 * 12 + 4 + 9 + 8).order(ByteOrder.LITTLE_ENDIAN);
		// IFD0 sits at 8 with 3 entries.
		tiff.put((byte) 'I').put((byte) 'I').putShort((short) 42).putInt(8).putShort((short) 3);
		// Make is 9 ASCII bytes including the NUL, stored out of line at 8 + 2 + 36 + 4 = 50.
		tiff.putShort((short) 271).putShort((short) 2).putInt(9).putInt(50);
		// A SHORT value 6 fits in the 4-byte value field and is padded with a zero short.
		tiff.putShort((short) 274).putShort((short) 3).putInt(1).putShort((short) 6).putShort((short) 0);
		// The RATIONAL lies at 50 + 9 = 59, right after the Make string.
		tiff.putShort((short) 282).putShort((short) 5).putInt(1).putInt(59);
		tiff.putInt(0).put("ACME-CAM\0".getBytes()).putInt(300).putInt(1);
		byte[] body = jpeg();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int len = 2 + 6 + tiff.capacity();
		out.write(new byte[] {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xE1, (byte) (len >> 8), (byte) len});
		out.write("Exif\0\0".getBytes());
		out.write(tiff.array());
		out.write(body, 2, body.length - 2);

		Jpeg j = Jpeg.getInstance(out.toByteArray());
		assertEquals("ACME-CAM", String.valueOf(j.getProperty(ExifField.MAKE).getValue()));
		assertEquals("row-0:right & column-0:top", String.valueOf(j.getProperty(ExifField.ORIENTATION)));
		// 300/1 reads back as the float 300.
		assertEquals(300f, j.getProperty(ExifField.X_RESOLUTION).getValue());
	}
}
