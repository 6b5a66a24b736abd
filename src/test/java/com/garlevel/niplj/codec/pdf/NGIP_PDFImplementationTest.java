package com.garlevel.niplj.codec.pdf;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.imageio.ImageIO;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.itextpdf.text.pdf.PdfReader;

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
}
