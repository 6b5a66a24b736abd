package com.garlevel.niplj;

import static org.junit.jupiter.api.Assertions.*;

import com.garlevel.niplj.codec.pdf.DigitalSignatureDetails;
import com.garlevel.niplj.codec.pdf.PDF;
import com.itextpdf.text.Document;
import com.itextpdf.text.Image;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.PdfArray;
import com.itextpdf.text.pdf.PdfDictionary;
import com.itextpdf.text.pdf.PdfName;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfSignatureAppearance;
import com.itextpdf.text.pdf.PdfStamper;
import com.itextpdf.text.pdf.PdfWriter;
import com.itextpdf.text.pdf.security.BouncyCastleDigest;
import com.itextpdf.text.pdf.security.MakeSignature;
import com.itextpdf.text.pdf.security.PrivateKeySignature;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.List;

import javax.imageio.ImageIO;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** BurnAnnotation's PDF jobs through the PDF class; results are rendered with PDFBox at 96 dpi. */
class BurnAnnotationPdfTest
{
	@TempDir
	Path dir;

	/**
	 * When the burnpdf.dump system property names a directory, render() also writes every rendered
	 * page there as PNG. When it is unset, nothing is written.
	 */
	static final String DUMP = System.getProperty("burnpdf.dump");

	private String file(String name) { return dir.resolve(name).toString(); }

	/**
	 * Each page gets one paragraph. The newPage() after the last paragraph adds no page, because
	 * iText skips empty pages, so the page count equals pages.
	 */
	private String textPdf(String name, int pages) throws Exception
	{
		Document doc = new Document(PageSize.LETTER);
		PdfWriter.getInstance(doc, new FileOutputStream(file(name)));
		doc.open();
		for (int i = 1; i <= pages; i++)
		{
			doc.add(new Paragraph("Text page " + i));
			doc.newPage();
		}
		doc.close();
		return file(name);
	}

	/** A letter page filled by one 1275x1650 JPEG (150 dpi), no text; signed on page 1 if asked. */
	private String scannedPdf(String name, boolean signed) throws Exception
	{
		// 1275x1650 px is 8.5x11 in at 150 dpi. Scaled to 612x792 pt, one image pixel is 0.48 pt.
		BufferedImage scan = new BufferedImage(1275, 1650, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = scan.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, 1275, 1650);
		g.setColor(Color.LIGHT_GRAY);
		g.fillRect(100, 1400, 400, 100);
		ByteArrayOutputStream jpg = new ByteArrayOutputStream();
		ImageIO.write(scan, "jpeg", jpg);
		// Zero margins let the image cover the whole page, so image pixels map straight to page
		// points.
		Document doc = new Document(PageSize.LETTER, 0, 0, 0, 0);
		// When signing, the unsigned copy is kept under an "unsigned-" prefix and the signed file
		// takes the requested name.
		String plain = file(signed ? "unsigned-" + name : name);
		PdfWriter.getInstance(doc, new FileOutputStream(plain));
		doc.open();
		Image img = Image.getInstance(jpg.toByteArray());
		img.scaleAbsolute(612, 792);
		doc.add(img);
		doc.close();
		if (!signed)
			return plain;

		Security.addProvider(new BouncyCastleProvider());
		KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
		kpg.initialize(2048);
		KeyPair kp = kpg.generateKeyPair();
		X500Name dn = new X500Name("CN=Test Signer,O=Test");
		Date now = new Date();
		// This builds a self-signed certificate (issuer and subject are the same name) that is
		// valid from one day (86400000 ms) before now to one day after. The signature check at the
		// end of this file relies on that window.
		X509Certificate cert = new JcaX509CertificateConverter().getCertificate(new JcaX509v3CertificateBuilder(dn, BigInteger.ONE,
			new Date(now.getTime() - 86400000L), new Date(now.getTime() + 86400000L), dn, kp.getPublic())
			.build(new JcaContentSignerBuilder("SHA256withRSA").build(kp.getPrivate())));
		// The '\0' keeps the reader's PDF version.
		PdfStamper stamper = PdfStamper.createSignature(new PdfReader(plain), new FileOutputStream(file(name)), '\0');
		PdfSignatureAppearance app = stamper.getSignatureAppearance();
		app.setReason("Approved");
		// The signature box's left (400) and top (110) are asserted again when the signature is
		// read back.
		app.setVisibleSignature(new Rectangle(400, 50, 580, 110), 1, "sig");
		MakeSignature.signDetached(app, new BouncyCastleDigest(), new PrivateKeySignature(kp.getPrivate(), "SHA-256", null),
			new Certificate[] { cert }, null, null, null, 0, MakeSignature.CryptoStandard.CMS);
		return file(name);
	}

	/** Writes an annotation file: header, one group, then the given sections. */
	private String ini(String name, String sections) throws Exception
	{
		Files.write(dir.resolve(name), ("[NG_Annotations]\n[Group]\nName=Default\nIndex=0\nRights=VM\n" + sections).getBytes(StandardCharsets.UTF_8));
		return file(name);
	}

	/**
	 * Annotation coordinates for a text page come out as pixels of the 96 dpi render. For example,
	 * the rectangle's X1=100 is probed at image x=100.
	 */
	private static String ann(String kind, int x1, int y1, int x2, int y2, int color, String more)
	{
		return "[" + kind + "]\nX1=" + x1 + "\nY1=" + y1 + "\nX2=" + x2 + "\nY2=" + y2 + "\nColor=" + color
			+ "\nTimeOrder=1\nUserID=alice\nDate=2024-03-05 14:07:09\n" + more;
	}

	/**
	 * page is 1-based, but PDFBox takes a 0-based index. A letter page renders at 816x1056 px,
	 * which is 4/3 px per point.
	 */
	private BufferedImage render(String pdf, int page) throws Exception
	{
		try (PDDocument doc = PDDocument.load(new File(pdf)))
		{
			BufferedImage img = new PDFRenderer(doc).renderImageWithDPI(page - 1, 96);
			if (DUMP != null)
				ImageIO.write(img, "png", new File(DUMP, new File(pdf).getName() + "-" + page + ".png"));
			return img;
		}
	}

	private static Color at(BufferedImage img, int x, int y) { return new Color(img.getRGB(x, y)); }

	private static boolean red(Color c) { return c.getRed() > 200 && c.getGreen() < 80 && c.getBlue() < 80; }

	/** Dark pixels in the box. */
	private static int ink(BufferedImage img, int x1, int y1, int x2, int y2)
	{
		int n = 0;
		for (int y = y1; y < y2; y++)
			for (int x = x1; x < x2; x++)
				if (at(img, x, y).getRed() < 128 && at(img, x, y).getBlue() < 128)
					n++;
		return n;
	}

	private static int reds(BufferedImage img, int x1, int y1, int x2, int y2)
	{
		int n = 0;
		for (int y = y1; y < y2; y++)
			for (int x = x1; x < x2; x++)
				n += red(at(img, x, y)) ? 1 : 0;
		return n;
	}

	/**
	 * FillColor=43520 is 0x00AA00, the same green as the ellipse's Color.
	 */
	static final String KINDS =
		ann("Rectangle", 100, 100, 300, 200, 0xFF0000, "Thickness=4\n")
		+ ann("Line", 100, 300, 500, 300, 0x0000FF, "Thickness=3\nStyle=0\n")
		+ ann("Ellipse", 400, 100, 600, 200, 0x00AA00, "Thickness=1\nFilled=1\nFillColor=43520\n")
		+ ann("HighLight", 100, 400, 300, 440, 0xFFFF00, "")
		+ ann("Wipeout", 400, 400, 500, 450, 0x000000, "")
		+ ann("Freehand", 100, 600, 300, 700, 0xFF0000, "Thickness=3\nStyle=0\nXPos=100,300\nYPos=600,700\n")
		+ ann("Freetext", 100, 800, 500, 860, 0x000000, "Type=Text\nFontName=Arial\nHeight=32\nWeight=700\nText=Burned\n");

	@Test
	void burnAnnotationDrawsEveryKindOnAOnePageTextPdf() throws Exception
	{
		String out = file("burned.pdf");
		assertEquals(1, new BurnAnnotation().burnAnnotation(textPdf("text.pdf", 1), "1", new String[] { ini("a.ini", KINDS) }, null, null, out));
		BufferedImage img = render(out, 1);
		assertTrue(red(at(img, 200, 100)) && red(at(img, 100, 150)), "rectangle edges");
		assertEquals(Color.WHITE, at(img, 200, 150), "rectangle inside");
		assertTrue(at(img, 300, 300).getBlue() > 200 && at(img, 300, 300).getRed() < 80, "line");
		assertTrue(at(img, 500, 150).getGreen() > 120 && at(img, 500, 150).getRed() < 80, "filled ellipse");
		Color hl = at(img, 200, 420);
		// A 50% yellow over white leaves blue near 128, so a fully opaque highlight (blue 0) fails
		// and a missing one (blue 255) fails too.
		assertTrue(hl.getRed() > 200 && hl.getGreen() > 200 && hl.getBlue() > 80 && hl.getBlue() < 200, "half-transparent highlight: " + hl);
		assertEquals(Color.BLACK, at(img, 450, 425), "wipeout");
		assertTrue(red(at(img, 200, 650)), "freehand");
		assertTrue(ink(img, 100, 800, 300, 860) > 300, "free text");
		// The top band allows under 400 dark pixels so that the "Text page 1" line, which sits in
		// the 36 pt top margin, can pass.
		assertTrue(ink(img, 100, 120, 300, 180) == 0 && ink(img, 0, 0, 816, 90) < 400, "nothing else drawn");
	}

	@Test
	void burnAnnotationOnAPageListKeepsTheOtherPages() throws Exception
	{
		String out = file("list.pdf");
		String a = ini("p1.ini", ann("Rectangle", 100, 100, 300, 200, 0xFF0000, "Thickness=4\n"));
		String b = ini("p3.ini", ann("Rectangle", 300, 500, 500, 600, 0xFF0000, "Thickness=4\n"));
		// Page "1,3" pairs with the annotation files in order: a goes on page 1, b on page 3.
		new BurnAnnotation().burnAnnotation(textPdf("three.pdf", 3), "1,3", new String[] { a, b }, null, null, out);
		assertEquals(3, PDF.getPDFInReadMode(out, null).getNumberOfPages());
		assertTrue(red(at(render(out, 1), 200, 100)) && !red(at(render(out, 1), 400, 500)));
		assertFalse(red(at(render(out, 2), 200, 100)) || red(at(render(out, 2), 400, 500)));
		assertTrue(red(at(render(out, 3), 400, 500)) && !red(at(render(out, 3), 200, 100)));
		String[] texts = new String[3];
		// Extracting the text shows the original content survives and pages are not reordered.
		for (int p = 1; p <= 3; p++)
			texts[p - 1] = new com.itextpdf.text.pdf.parser.PdfReaderContentParser(new PdfReader(out))
				.processContent(p, new com.itextpdf.text.pdf.parser.SimpleTextExtractionStrategy()).getResultantText();
		assertArrayEquals(new String[] { "Text page 1", "Text page 2", "Text page 3" }, texts, "pages stay in order");
	}

	@Test
	void editModeWritesBackOnceAndNullMeansNoPassword() throws Exception
	{
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		buf.write(Files.readAllBytes(new File(textPdf("e.pdf", 1)).toPath()));
		// The literal string "null" is accepted as "no password".
		PDF pdf = PDF.getPDFInEditMode(buf, "null");
		pdf.burnAnnotation(new java.io.BufferedReader(new java.io.StringReader("[NG_Annotations]\n" + ann("Wipeout", 0, 0, 10, 10, 0, ""))), 1);
		pdf.close();
		byte[] once = buf.toByteArray();
		// A second close must not write again; the buffer has to stay byte-identical.
		pdf.close();
		assertArrayEquals(once, buf.toByteArray());
		assertEquals(1, PDF.getPDFInReadMode(once, "null").getNumberOfPages());
	}

	@Test
	void addCommentsAddsPlainFreeTextAsPdfAnnotations() throws Exception
	{
		String out = file("comments.pdf");
		String sections = ann("FreeText", 100, 100, 400, 160, 0xFF0000, "Type=Text\nFontName=Courier\nHeight=24\nText=Note one\u012cline two\n")
			+ ann("Freetext", 100, 500, 400, 560, 0xFF0000, "Type=Text\nFontName=Courier\nHeight=24\nText=Solo\n")
			+ ann("Freetext", 100, 300, 300, 360, 0, "Type=StickyNote\nFontName=Courier\nHeight=24\nText=skip\n");
		assertEquals(9001, new BurnAnnotation().addComments(textPdf("c.pdf", 1), 1, ini("c.ini", sections), out));
		PdfArray annots = new PdfReader(out).getPageN(1).getAsArray(PdfName.ANNOTS);
		assertEquals(2, annots.size());
		PdfDictionary ft = annots.getAsDict(0);
		assertEquals(PdfName.FREETEXT, ft.getAsName(PdfName.SUBTYPE));
		assertEquals("Note one\nline two", ft.getAsString(PdfName.CONTENTS).toUnicodeString());
		// X1=100 px at 96 dpi is 100 * 0.75 = 75 pt.
		assertEquals(75, toFloats(ft.getAsArray(PdfName.RECT))[0], 0.5);
		BufferedImage img = render(out, 1);
		assertTrue(reds(img, 100, 100, 400, 170) > 200 && reds(img, 100, 500, 400, 560) > 50, "multi-line and one-line comments shown");
	}

	@Test
	void addImageAsAnnotationPlacesTheImageAtItsCoordinates() throws Exception
	{
		BufferedImage red = new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = red.createGraphics();
		g.setColor(Color.RED);
		g.fillRect(0, 0, 40, 20);
		ImageIO.write(red, "png", new File(file("red.png")));
		String out = file("stamp.pdf");
		// The 40x20 image is stretched to the box 200..400 x 300..400 in render pixels. The probes
		// check 10 px inside the box and 10 px outside it.
		new BurnAnnotation().addImageAsAnnotation(textPdf("s.pdf", 1), 1, new String[] { file("red.png") }, new String[] { "200,300,400,400" }, out);
		BufferedImage img = render(out, 1);
		assertTrue(red(at(img, 210, 310)) && red(at(img, 390, 390)));
		assertFalse(red(at(img, 190, 350)) || red(at(img, 300, 410)));
	}

	static final String RICH =
		ann("RichText", 300, 300, 700, 400, 0, "Components=2\nFont1=Dialog,1,30\nHeight1=30\nText1=Rich \nFont2=Dialog,0,30\nHeight2=30\nText2=text\n")
		+ ann("Freetext", 300, 600, 700, 660, 0xFF0000, "Type=Text\nFontName=Dialog\nHeight=30\nText=Free\n");

	/** Runs each option on page 1 and returns the stamp rectangles (x1,y1,x2,y2 in points). */
	private float[][] richText(String pdf, int option) throws Exception
	{
		RTFdetails rtf = new RTFdetails();
		rtf.burningOptions = option;
		rtf.dateTimeFormat = 24;
		// The option is part of the name so each run keeps its own output; the signed test reads
		// rich3-signed.pdf afterwards.
		String out = file("rich" + option + "-" + new File(pdf).getName());
		new BurnAnnotation().burnRichTextAnnotation(pdf, 1, ini("r.ini", RICH), rtf, out);
		// This render only feeds the optional PNG dump.
		render(out, 1);
		PdfArray annots = new PdfReader(out).getPageN(1).getAsArray(PdfName.ANNOTS);
		// Expects exactly two stamps, with the rich text first and the free text second. A third
		// stamp overflows this array.
		float[][] rects = new float[2][];
		for (int i = 0, j = 0; i < annots.size(); i++)
			if (PdfName.STAMP.equals(annots.getAsDict(i).getAsName(PdfName.SUBTYPE)))
				rects[j++] = toFloats(annots.getAsDict(i).getAsArray(PdfName.RECT));
		return rects;
	}

	private static float[] toFloats(PdfArray a)
	{
		return new float[] { a.getAsNumber(0).floatValue(), a.getAsNumber(1).floatValue(), a.getAsNumber(2).floatValue(), a.getAsNumber(3).floatValue() };
	}

	@Test
	void burnRichTextAnnotationOnAScannedPageScalesImagePixels() throws Exception
	{
		String pdf = scannedPdf("scan.pdf", false);
		for (int option = 0; option <= 3; option++)
		{
			float[][] r = richText(pdf, option);
			// image pixels at 150 dpi: x 300 -> 192 px at 96 dpi -> 144 pt (+1 pt nudge)
			assertEquals(145, Math.min(r[0][0], r[0][2]), 1);
			// The PDF y-axis points up, so image y=300 px becomes 792 - 300 * 0.48 = 648 pt at the
			// stamp's top edge.
			assertEquals(792 - 300 * 0.48f, Math.max(r[0][1], r[0][3]), 1.5);
			float h = Math.abs(r[1][1] - r[1][3]);
			// Footer height per option: option 0 is under 35 pt, options 1 and 2 are 35..50 pt,
			// option 3 is over 50 pt.
			assertTrue(option == 0 ? h < 35 : option == 3 ? h > 50 : h > 35 && h < 50, "footer lines for option " + option + ": " + h);
		}
	}

	@Test
	void burnRichTextAnnotationOnASignedScannedPageKeepsPixelsAndReadsTheSignature() throws Exception
	{
		String pdf = scannedPdf("signed.pdf", true);
		// the options' footers are the scanned test's; here one run shows the pixels are not scaled
		float[][] r = richText(pdf, 3);
		assertEquals(226, Math.min(r[0][0], r[0][2]), 1, "not scaled: x 300 px -> 225 pt");
		BufferedImage img = render(file("rich3-signed.pdf"), 1);
		assertTrue(ink(img, 300, 300, 700, 340) > 300, "rich text drawn");
		assertTrue(ink(img, 300, 640, 700, 700) > 50, "user and date footer");

		// The signature is read from the signed input, not from the burned output.
		PDF doc = PDF.getPDFInReadMode(pdf, "");
		List<DigitalSignatureDetails> sigs = doc.getDigitalSignatureDetails(false);
		DigitalSignatureDetails d = sigs.get(0);
		assertEquals(1, sigs.size());
		assertEquals(1, d.getPage());
		assertEquals(400, d.getLeft(), 0.01);
		assertEquals(110, d.getTop(), 0.01);
		assertEquals("Test Signer", d.getSignerName());
		assertEquals("Approved", d.getReason());
		// The algorithm names come back without a hyphen even though signing used "SHA-256".
		assertEquals("SHA256", d.getHashAlgorithm());
		assertEquals("RSA", d.getEncryptionAlgorithm());
		assertTrue(d.isVerifyIntegrity() && d.isSignatureCoversWholeDocument());
		assertEquals(DigitalSignatureDetails.checkValidity.The_certificate_was_valid_at_the_time_of_signing, d.getValidity());
		assertNull(d.getVerifyCertificate());
		// Passing true adds the certificate check. Because the certificate is valid one day either
		// side of now, the result is "still valid".
		d = doc.getDigitalSignatureDetails(true).get(0);
		assertEquals(DigitalSignatureDetails.checkValidity.The_certificate_is_still_valid, d.getValidity());
		assertFalse(d.isVerifyCertificateAgainstKeyStore(), "self-signed is not trusted");
		// Closing twice must not throw.
		doc.close();
		doc.close();
	}
}
