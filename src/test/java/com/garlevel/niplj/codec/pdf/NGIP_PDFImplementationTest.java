package com.garlevel.niplj.codec.pdf;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.plugins.tiff.BaselineTIFFTagSet;
import javax.imageio.plugins.tiff.TIFFDirectory;
import javax.imageio.plugins.tiff.TIFFField;
import javax.imageio.plugins.tiff.TIFFTag;
import javax.imageio.stream.ImageOutputStream;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.garlevel.niplj.JpegToTif;
import com.garlevel.niplj.NIPLJ;
import com.garlevel.niplj.codec.jbig2.jbig2_enc.Jbig2EncodeParam;
import com.garlevel.niplj.fileformat.Tif6;
import com.itextpdf.text.pdf.PRStream;
import com.itextpdf.text.pdf.PdfDictionary;
import com.itextpdf.text.pdf.PdfName;
import com.itextpdf.text.pdf.PdfReader;
import com.sun.net.httpserver.HttpServer;

class NGIP_PDFImplementationTest
{
	@TempDir
	Path dir;

	/** The conversions sit behind the iText licence check, which refuses: the tests begin behind it. */
	static NGIP_PDFImplementation behindLicenceCheck() throws Exception
	{
		Field f = sun.misc.Unsafe.class.getDeclaredField("theUnsafe");
		f.setAccessible(true);
		return (NGIP_PDFImplementation) ((sun.misc.Unsafe) f.get(null)).allocateInstance(NGIP_PDFImplementation.class);
	}

	static MasterStruct master(String key, String value)
	{
		MasterStruct m = new MasterStruct();
		m.CompressionStructure = new PdfAInfo();
		m.CompressionStructure.iCompressionForBW = 4;
		m.CompressionStructure.iCompressionFor8_BitGray = 6;
		m.CompressionStructure.iCompressionFor4_BitGray = 8;
		m.CompressionStructure.iCompressionFor24_BitColor = 6;
		m.CompressionStructure.iCompressionFor8_BitColor = 8;
		m.CompressionStructure.iCompressionFor4_BitColor = 8;
		m.metadata = new MetaData();
		m.metadata.Key = key;
		m.metadata.Value = value;
		return m;
	}

	File jpeg() throws Exception
	{
		BufferedImage img = new BufferedImage(120, 80, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, 120, 80);
		g.setColor(Color.RED);
		g.fillRect(10, 10, 50, 30);
		g.dispose();
		File f = dir.resolve("in.jpg").toFile();
		ImageIO.write(img, "jpg", f);
		return f;
	}

	/** White, with a block of the colour in the middle half. */
	static BufferedImage picture(int type, int w, int h, Color c)
	{
		BufferedImage img = new BufferedImage(w, h, type);
		Graphics2D g = img.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, w, h);
		g.setColor(c);
		g.fillRect(w / 4, h / 4, w / 2, h / 2);
		g.dispose();
		return img;
	}

	static byte[] bytes(BufferedImage img, String format) throws Exception
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, format, out);
		return out.toByteArray();
	}

	static final Color[] COLOURS = {Color.BLACK, Color.GRAY, Color.BLUE, Color.GREEN, Color.RED};

	/** Five pages at 200 DPI: 1-bit G4, 8-bit grey LZW, 24-bit LZW, JPEG (7) by javax.imageio; JPEG (6) by JpegToTif. */
	File tiff() throws Exception
	{
		int[] types = {BufferedImage.TYPE_BYTE_BINARY, BufferedImage.TYPE_BYTE_GRAY, BufferedImage.TYPE_3BYTE_BGR, BufferedImage.TYPE_3BYTE_BGR};
		String[] compressions = {"CCITT T.6", "LZW", "LZW", "JPEG"};
		File f = dir.resolve("p1-4.tif").toFile(), all = dir.resolve("all.tif").toFile(), jpg = dir.resolve("p5.jpg").toFile();
		ImageWriter writer = ImageIO.getImageWritersByFormatName("tiff").next();
		try (ImageOutputStream ios = ImageIO.createImageOutputStream(f))
		{
			writer.setOutput(ios);
			writer.prepareWriteSequence(null);
			for (int i = 0; i < 4; i++)
			{
				BufferedImage page = picture(types[i], 200 - i * 25, 100 + i * 25, COLOURS[i]);
				ImageWriteParam p = writer.getDefaultWriteParam();
				p.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
				p.setCompressionType(compressions[i]);
				TIFFDirectory d = TIFFDirectory.createFromMetadata(writer.getDefaultImageMetadata(new ImageTypeSpecifier(page), p));
				for (int tag : new int[] {282, 283})
					d.addTIFFField(new TIFFField(BaselineTIFFTagSet.getInstance().getTag(tag), TIFFTag.TIFF_RATIONAL, 1, new long[][] {{200, 1}}));
				writer.writeToSequence(new IIOImage(page, null, d.getAsMetadata()), p);
			}
			writer.endWriteSequence();
		}
		Files.write(jpg.toPath(), bytes(picture(BufferedImage.TYPE_3BYTE_BGR, 100, 200, COLOURS[4]), "jpg"));
		File p5 = dir.resolve("p5.tif").toFile();
		assertEquals(1, new JpegToTif().convertJpegToTiffLocal(jpg.getPath(), p5.getPath(), 200, 200));
		Tif6.concatenateTif(new String[] {f.getPath(), p5.getPath()}, all.getPath());
		return all;
	}

	/** Each page of the PDF rendered at the DPI is the page's picture at its pixel size. */
	static void assertTiffPages(byte[] pdf, float dpi) throws Exception
	{
		try (PDDocument doc = PDDocument.load(pdf))
		{
			assertEquals(5, doc.getNumberOfPages());
			for (int i = 0; i < 5; i++)
			{
				BufferedImage page = new PDFRenderer(doc).renderImageWithDPI(i, dpi);
				assertEquals(200 - i * 25, page.getWidth(), 1, "page " + (i + 1));
				assertEquals(100 + i * 25, page.getHeight(), 1, "page " + (i + 1));
				assertColour(COLOURS[i], page, "page " + (i + 1));
			}
		}
	}

	static void assertColour(Color expected, BufferedImage img, String what)
	{
		int e = expected.getRGB(), a = img.getRGB(img.getWidth() / 2, img.getHeight() / 2), c = img.getRGB(2, 2);
		for (int s = 0; s < 24; s += 8)
		{
			assertEquals(e >> s & 255, a >> s & 255, 40, what);
			assertEquals(255, c >> s & 255, 40, what);
		}
	}

	@Test
	void licenceCheckRefusesTheConstructor()
	{
		assertThrows(RuntimeException.class, NGIP_PDFImplementation::new);
	}

	@Test
	void jpegToPdfAndPdfA() throws Exception
	{
		File src = jpeg();
		String pdf = dir.resolve("out.pdf").toString(), pdfa = dir.resolve("outa.pdf").toString();
		NGIP_PDFImplementation npi = behindLicenceCheck();
		assertEquals(1, npi.NGIMVTPD_ConvertImageFileToPDF(src.getPath(), 16, master("Title", "Scan"), pdf));
		assertEquals(1, behindLicenceCheck().NGIMVTPD_ConvertImageFileToPDFA(src.getPath(), 0, master(null, null), pdfa));
		for (String out : new String[] {pdf, pdfa})
		{
			try (PDDocument doc = PDDocument.load(new File(out)))
			{
				assertEquals(1, doc.getNumberOfPages());
				BufferedImage page = new PDFRenderer(doc).renderImage(0, 1f);
				assertEquals(120, page.getWidth());
				Color c = new Color(page.getRGB(30, 20));
				assertTrue(c.getRed() > 200 && c.getGreen() < 60, out);
			}
		}
		assertEquals("Scan", new PdfReader(pdf).getInfo().get("Title"));
		String xmp = new String(new PdfReader(pdfa).getMetadata(), "UTF-8");
		assertTrue(xmp.contains("pdfaid:part"), xmp);
	}

	@Test
	void badArgumentsGiveTheirCodes() throws Exception
	{
		NGIP_PDFImplementation npi = behindLicenceCheck();
		String src = jpeg().getPath(), dest = dir.resolve("x.pdf").toString();
		assertEquals(-7371, npi.NGIMVTPD_ConvertImageFileToPDF("", 0, master(null, null), dest));
		assertEquals(-7374, npi.NGIMVTPD_ConvertImageFileToPDF(src, 0, master(null, null), ""));
		assertEquals(-7716, npi.NGIMVTPD_ConvertImageFileToPDF(src, 2, master(null, null), dest));
		MasterStruct bad = master(null, null);
		bad.CompressionStructure.iCompressionForBW = 3;
		assertEquals(-7718, npi.NGIMVTPD_ConvertImageFileToPDFA(src, 0, bad, dest));
	}

	@Test
	void multiPageTiffToPdfAndPdfA() throws Exception
	{
		String src = tiff().getPath();
		for (int option : new int[] {0, 16})
		{
			String pdf = dir.resolve("t" + option + ".pdf").toString(), pdfa = dir.resolve("ta" + option + ".pdf").toString();
			assertEquals(1, behindLicenceCheck().NGIMVTPD_ConvertImageFileToPDF(src, option, master("Title,Author", "Scan,Me"), pdf));
			assertEquals(1, behindLicenceCheck().NGIMVTPD_ConvertImageFileToPDFA(src, option, master("Title,Author", "Scan,Me"), pdfa));
			for (String out : new String[] {pdf, pdfa})
			{
				assertTiffPages(Files.readAllBytes(Path.of(out)), 72);
				PdfReader reader = new PdfReader(out);
				assertEquals(option == 16 ? "Me" : null, reader.getInfo().get("Author"));
				assertEquals(out == pdfa, reader.getMetadata() != null && new String(reader.getMetadata(), "UTF-8").contains("pdfaid:part"), out);
				// the grey page is re-encoded as JPEG: its stream holds that JPEG and no more
				PdfDictionary xobjects = reader.getPageN(2).getAsDict(PdfName.RESOURCES).getAsDict(PdfName.XOBJECT);
				byte[] jpg = PdfReader.getStreamBytesRaw((PRStream) xobjects.getAsStream(xobjects.getKeys().iterator().next()));
				assertEquals(0xD9, jpg[jpg.length - 1] & 255);
				reader.close();
			}
		}
	}

	@Test
	void convertImageToPdfForEachType() throws Exception
	{
		NGIP_PDFImplementation npi = behindLicenceCheck();
		byte[] tif = Files.readAllBytes(tiff().toPath());
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> { ex.sendResponseHeaders(200, tif.length); ex.getResponseBody().write(tif); ex.close(); });
		server.start();
		try
		{
			// page size from the TIFF's DPI: 200 pixels at 200 DPI are 72 points
			assertTiffPages(npi.convertImageToPDF(new URL("http://127.0.0.1:" + server.getAddress().getPort() + "/a.tif")).toByteArray(), 200);
		}
		finally
		{
			server.stop(0);
		}
		ByteArrayOutputStream in = new ByteArrayOutputStream();
		in.write(tif);
		assertTiffPages(npi.convertImageToPDF(in).toByteArray(), 200);

		// one page each, at 96 DPI
		String[] formats = {"jpg", "png", "gif", "bmp"};
		for (int i = 0; i < formats.length; i++)
		{
			in.reset();
			in.write(bytes(picture(BufferedImage.TYPE_3BYTE_BGR, 96, 48, COLOURS[i + 1]), formats[i]));
			try (PDDocument doc = PDDocument.load(npi.convertImageToPDF(in).toByteArray()))
			{
				assertEquals(1, doc.getNumberOfPages());
				assertEquals(72, doc.getPage(0).getMediaBox().getWidth(), 0.5f, formats[i]);
				assertColour(COLOURS[i + 1], new PDFRenderer(doc).renderImageWithDPI(0, 96), formats[i]);
			}
		}
		in.reset();
		NIPLJ.encodeFromImage(picture(BufferedImage.TYPE_BYTE_BINARY, 64, 32, Color.BLACK), in, new Jbig2EncodeParam());
		byte[] pdf = npi.convertImageToPDF(in).toByteArray();
		PdfReader reader = new PdfReader(pdf);
		PdfDictionary xobjects = reader.getPageN(1).getAsDict(PdfName.RESOURCES).getAsDict(PdfName.XOBJECT);
		PdfDictionary image = xobjects.getAsStream(xobjects.getKeys().iterator().next());
		assertEquals(PdfName.JBIG2DECODE, image.getAsName(PdfName.FILTER));
		assertEquals(64, image.getAsNumber(PdfName.WIDTH).intValue());
		assertEquals(48, reader.getPageSize(1).getWidth(), 0.5f);
		reader.close();

		// a PDF comes back as it is; other data, or no URL, gives null
		in.reset();
		in.write(pdf);
		assertArrayEquals(pdf, npi.convertImageToPDF(in).toByteArray());
		in.reset();
		in.write("plain text".getBytes());
		assertNull(npi.convertImageToPDF(in));
		assertNull(npi.convertImageToPDF((URL) null));
	}
}
