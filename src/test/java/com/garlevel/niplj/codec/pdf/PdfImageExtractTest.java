package com.garlevel.niplj.codec.pdf;

import static org.junit.jupiter.api.Assertions.*;

import com.garlevel.niplj.NIPLJ;
import com.garlevel.niplj.codec.DecodeParam;
import com.garlevel.niplj.codec.jbig2.jbig2_enc.Jbig2EncodeParam;
import com.garlevel.niplj.generic.NGIMException;
import com.garlevel.niplj.io.RandomInputStream;
import com.garlevel.niplj.io.RandomInputStreamSource;
import com.garlevel.niplj.io.RandomOutputStream;
import com.itextpdf.text.Document;
import com.itextpdf.text.Image;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.*;
import com.itextpdf.text.pdf.security.*;
import java.awt.image.BufferedImage;
import java.io.*;
import java.math.BigInteger;
import java.nio.file.*;
import java.security.*;
import java.security.cert.Certificate;
import java.util.*;
import java.util.function.Consumer;
import java.util.zip.DeflaterOutputStream;
import javax.imageio.*;
import javax.imageio.stream.MemoryCacheImageOutputStream;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.*;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Runs PdfImageExtract on PDFs made here with iText 5. Images are 64x48 pixels shown at 144 dpi. */
class PdfImageExtractTest {
	static final int W = 64, H = 48;
	@TempDir
	Path dir;

	/** Four coloured quadrants, with a black diagonal. */
	static BufferedImage picture(int type) {
		BufferedImage b = new BufferedImage(W, H, type);
		int[] c = { 0xE02020, 0x20C040, 0x2040E0, 0xFFFFFF };
		for (int y = 0; y < H; y++)
			for (int x = 0; x < W; x++)
				b.setRGB(x, y, x == y ? 0 : c[(x < W / 2 ? 0 : 1) + (y < H / 2 ? 0 : 2)]);
		return b;
	}

	static byte[] rgb(BufferedImage b) {
		byte[] d = new byte[W * H * 3];
		for (int i = 0; i < W * H; i++) {
			int p = b.getRGB(i % W, i / W);
			d[3 * i] = (byte) (p >> 16); d[3 * i + 1] = (byte) (p >> 8); d[3 * i + 2] = (byte) p;
		}
		return d;
	}

	/** 1-bit DeviceGray rows, 1 = white (iText codes them as CCITT G4 with BlackIs1). */
	static byte[] bits(BufferedImage b) {
		byte[] d = new byte[(W + 7) / 8 * H];
		for (int y = 0; y < H; y++)
			for (int x = 0; x < W; x++)
				if ((b.getRGB(x, y) & 0xFF) >= 128)
					d[y * ((W + 7) / 8) + x / 8] |= 0x80 >> (x % 8);
		return d;
	}

	static Image jpeg(BufferedImage b) throws Exception {
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		ImageIO.write(b, "jpg", o);
		return Image.getInstance(o.toByteArray());
	}

	/** One page per image, the image filling the page: W/2 x H/2 points unless scaled before. */
	static byte[] pdf(Image... imgs) throws Exception {
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		Document d = new Document(new Rectangle(W / 2f, H / 2f), 0, 0, 0, 0);
		PdfWriter.getInstance(d, o);
		d.open();
		for (Image i : imgs) {
			if (i.getScaledWidth() == i.getWidth())
				i.scaleAbsolute(W / 2f, H / 2f);
			d.setPageSize(new Rectangle(i.getScaledWidth(), i.getScaledHeight()));
			d.newPage();
			i.setAbsolutePosition(0, 0);
			d.add(i);
		}
		d.close();
		return o.toByteArray();
	}

	static byte[] stamp(byte[] pdf, Consumer<PdfReader> edit) throws Exception {
		PdfReader r = new PdfReader(pdf);
		if (edit != null)
			edit.accept(r);
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		PdfStamper st = new PdfStamper(r, o);
		if (edit == null)
			st.setEncryption("user".getBytes(), "owner".getBytes(), PdfWriter.ALLOW_PRINTING, PdfWriter.ENCRYPTION_AES_128);
		st.close();
		return o.toByteArray();
	}

	static Consumer<PdfReader> rotate(int page, int deg) {
		return r -> r.getPageN(page).put(PdfName.ROTATE, new PdfNumber(deg));
	}

	/** Signs with a key and a self-signed certificate made here. */
	static byte[] sign(byte[] pdf) throws Exception {
		BouncyCastleProvider bc = new BouncyCastleProvider();
		Security.addProvider(bc);
		KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
		g.initialize(2048);
		KeyPair k = g.generateKeyPair();
		X500Name n = new X500Name("CN=Test");
		Date now = new Date();
		Certificate c = new JcaX509CertificateConverter().getCertificate(new JcaX509v3CertificateBuilder(n, BigInteger.ONE, now,
				new Date(now.getTime() + 86400000L), n, k.getPublic()).build(new JcaContentSignerBuilder("SHA256withRSA").build(k.getPrivate())));
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		PdfStamper st = PdfStamper.createSignature(new PdfReader(pdf), o, '\0');
		st.getSignatureAppearance().setReason("test");
		MakeSignature.signDetached(st.getSignatureAppearance(), new BouncyCastleDigest(),
				new PrivateKeySignature(k.getPrivate(), "SHA-256", bc.getName()), new Certificate[] { c }, null, null, null, 0,
				MakeSignature.CryptoStandard.CMS);
		return o.toByteArray();
	}

	static PRStream xobject(PdfReader r, int page) {
		PdfDictionary x = r.getPageN(page).getAsDict(PdfName.RESOURCES).getAsDict(PdfName.XOBJECT);
		return (PRStream) PdfReader.getPdfObject(x.get(x.getKeys().iterator().next()));
	}

	/** Replaces the image data of a page by already coded data with the given filter. */
	static Consumer<PdfReader> recode(int page, byte[] data, PdfName filter, PdfObject colorSpace) {
		return r -> {
			PRStream s = xobject(r, page);
			s.setData(data, false);
			s.put(PdfName.FILTER, filter);
			s.remove(PdfName.DECODEPARMS);
			if (colorSpace != null)
				s.put(PdfName.COLORSPACE, colorSpace);
		};
	}

	static byte[] deflate(byte[] d) throws IOException {
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		try (DeflaterOutputStream z = new DeflaterOutputStream(o)) { z.write(d); }
		return o.toByteArray();
	}

	/** The strip of a one-strip LZW TIFF written by javax.imageio: TIFF LZW is PDF's LZWDecode. */
	static byte[] lzw(BufferedImage b) throws Exception {
		ImageWriter w = ImageIO.getImageWritersByFormatName("tiff").next();
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		MemoryCacheImageOutputStream ios = new MemoryCacheImageOutputStream(o);
		w.setOutput(ios);
		ImageWriteParam p = w.getDefaultWriteParam();
		p.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
		p.setCompressionType("LZW");
		w.write(null, new IIOImage(b, null, null), p);
		ios.close();
		byte[] t = o.toByteArray();
		java.nio.ByteBuffer bb = java.nio.ByteBuffer.wrap(t).order(t[0] == 'I' ? java.nio.ByteOrder.LITTLE_ENDIAN : java.nio.ByteOrder.BIG_ENDIAN);
		int ifd = bb.getInt(4), off = 0, len = 0;
		for (int i = 0; i < bb.getShort(ifd); i++) {
			int e = ifd + 2 + 12 * i, tag = bb.getShort(e) & 0xFFFF, type = bb.getShort(e + 2);
			int v = type == 3 ? bb.getShort(e + 8) & 0xFFFF : bb.getInt(e + 8);
			if (tag == 273) off = v;
			if (tag == 279) len = v;
		}
		return Arrays.copyOfRange(t, off, off + len);
	}

	static BufferedImage read(byte[] img) throws IOException {
		BufferedImage b = ImageIO.read(new ByteArrayInputStream(img));
		assertNotNull(b, "not a readable image");
		return b;
	}

	/** Reads a palette TIFF as the library's Tif6Decoder does: colour map entries are 8-bit values. */
	static BufferedImage readPaletteTiff(byte[] tif) throws IOException {
		ImageReader r = ImageIO.getImageReadersByFormatName("tiff").next();
		r.setInput(ImageIO.createImageInputStream(new ByteArrayInputStream(tif)));
		javax.imageio.plugins.tiff.TIFFField cm = tag(r, 320);
		byte[] map = new byte[cm.getCount()];
		for (int i = 0; i < map.length; i++)
			map[(i % 256) * 3 + i / 256] = (byte) cm.getAsInt(i);
		return new BufferedImage(new java.awt.image.IndexColorModel(8, 256, map, 0, false), r.read(0).getRaster(), false, null);
	}

	static javax.imageio.plugins.tiff.TIFFField tag(ImageReader r, int tag) throws IOException {
		return javax.imageio.plugins.tiff.TIFFDirectory.createFromMetadata(r.getImageMetadata(0)).getTIFFField(tag);
	}

	static float xdpi(byte[] tif) throws IOException {
		ImageReader r = ImageIO.getImageReadersByFormatName("tiff").next();
		r.setInput(ImageIO.createImageInputStream(new ByteArrayInputStream(tif)));
		return tag(r, 282).getAsFloat(0);
	}

	/** Pixel check against the picture; rot = clockwise quarter turns applied by the page's /Rotate. */
	static void same(BufferedImage want, BufferedImage got, int rot, int tol) {
		int w = rot % 2 == 0 ? W : H, h = rot % 2 == 0 ? H : W;
		assertEquals(w + "x" + h, got.getWidth() + "x" + got.getHeight());
		int bad = 0;
		for (int y = 0; y < h; y++)
			for (int x = 0; x < w; x++) {
				int sx = x, sy = y;
				for (int k = 0; k < rot; k++) { int t = sx; sx = sy; sy = (k % 2 == 0 ? w : h) - 1 - t; }
				int a = want.getRGB(sx, sy), b = got.getRGB(x, y);
				for (int s = 0; s < 24; s += 8)
					if (Math.abs((a >> s & 0xFF) - (b >> s & 0xFF)) > tol) { bad++; break; }
			}
		assertTrue(bad <= (tol > 0 ? W * H / 8 : 0), bad + " pixels differ");
	}

	static RandomInputStream ris(byte[] b) {
		return new RandomInputStreamSource(b).getStream();
	}

	@Test
	void extractsEachCodingAsThePictureThatWasPutIn() throws Exception {
		BufferedImage col = picture(BufferedImage.TYPE_INT_RGB), bw = picture(BufferedImage.TYPE_BYTE_BINARY),
				grey = picture(BufferedImage.TYPE_BYTE_GRAY);
		byte[] g = ((java.awt.image.DataBufferByte) grey.getRaster().getDataBuffer()).getData();
		byte[] src = pdf(jpeg(col), Image.getInstance(W, H, 1, 1, bits(bw)), Image.getInstance(W, H, 3, 8, rgb(col)),
				Image.getInstance(W, H, 1, 8, g), Image.getInstance(W, H, 1, 8, g));
		src = stamp(src, recode(5, lzw(grey), new PdfName("LZWDecode"), null));
		assertEquals(PdfName.CCITTFAXDECODE, xobject(new PdfReader(src), 2).get(PdfName.FILTER));
		Path f = dir.resolve("a.pdf");
		Files.write(f, src);
		// DCT: JPEG file, String -> file form
		Path out = dir.resolve("p1.jpg");
		assertEquals(1, PdfImageExtract.ExtractImages(f.toString(), 1, out.toString()));
		same(col, read(Files.readAllBytes(out)), 0, 40);
		// CCITT G4 -> TIFF G4 (String form)
		BufferedImage t = read(PdfImageExtract.ExtractImages(f.toString(), 2));
		same(bw, t, 0, 0);
		// Flate RGB -> BMP (RandomInputStream form)
		same(col, read(PdfImageExtract.ExtractImages(ris(src), 3)), 0, 0);
		// Flate grey -> BMP (byte[] form)
		same(grey, read(PdfImageExtract.ExtractImages(src, 4)), 0, 0);
		// LZW grey -> TIFF LZW (RandomOutputStream form)
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		RandomOutputStream ros = new RandomOutputStream(o);
		assertEquals(1, PdfImageExtract.ExtractImages(src, 5, ros));
		ros.close();
		same(grey, read(o.toByteArray()), 0, 0);
	}

	@Test
	void answersForImageTextEncryptedAndSignedPdfs() throws Exception {
		BufferedImage col = picture(BufferedImage.TYPE_INT_RGB);
		byte[] img = pdf(jpeg(col), Image.getInstance(W, H, 3, 8, rgb(col)));
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		Document d = new Document(new Rectangle(200, 100));
		PdfWriter.getInstance(d, o);
		d.open();
		d.add(new Paragraph("Hello PDF"));
		Image small = jpeg(col);
		small.scaleAbsolute(20, 15);
		small.setAbsolutePosition(150, 10);
		d.add(small);
		d.newPage();
		d.add(new Paragraph("Only text"));
		d.close();
		byte[] text = o.toByteArray(), enc = stamp(img, null), signed = sign(img);
		Path f = dir.resolve("img.pdf"), fe = dir.resolve("enc.pdf"), ft = dir.resolve("text.pdf");
		Files.write(f, img);
		Files.write(fe, enc);
		Files.write(ft, text);

		// image PDF
		assertEquals(1, PdfImageExtract.checkPDFSupport(ris(img)));
		assertEquals(64.0, PdfImageExtract.actualDimensionWidth[1]);
		assertEquals(24.0, PdfImageExtract.renderedDimensionHeight[1], 0.01);
		assertTrue(PdfImageExtract.isImagePDF(f.toString()));
		assertTrue(PdfImageExtract.isImagePDF(f.toString(), 2));
		assertTrue(PdfImageExtract.isImagePDF(ris(img), new byte[0]));
		assertEquals(2, PdfImageExtract.getNumberOfPages(f.toString()));
		assertEquals(2, PdfImageExtract.getNumberOfPages(ris(img)));
		assertFalse(PdfImageExtract.isPDFEncrypted(img));
		assertFalse(PdfImageExtract.isPDFDigitallySigned(img));
		assertTrue(PdfImageExtract.isPDFSupported(img));
		PdfProperties p = PdfImageExtract.extractImagePDFProperties(ris(img), null, 1);
		assertEquals("144 144 64 48 32.0 24.0 DCTDECODE", p.getXResolution() + " " + p.getYResolution() + " " + p.getWidth() + " "
				+ p.getHeight() + " " + p.getPDFPageWidth() + " " + p.getPDFPageHeight() + " " + p.getFilter());
		assertEquals(PdfProperties.PdfFilter.FLATEDECODE, PdfImageExtract.extractImagePDFProperties(ris(img), null, 2).getFilter());
		Map<String, ArrayList<Object>> m = PdfImageExtract.retrieveImgObjAndPdfDimension(ris(img));
		assertEquals("[32.0, 24.0] [1.0] [0.0, 0.0, 32.0, 24.0] [false]",
				m.get("page_2") + " " + m.get("page_2_imgObjCount") + " " + m.get("page_2_imgObj_1") + " " + m.get("page_2_isTextPresent"));

		// text PDF: a small image beside text, then text alone
		assertEquals(-7737, PdfImageExtract.checkPDFSupport(ris(text)));
		assertFalse(PdfImageExtract.isImagePDF(ft.toString()));
		assertFalse(PdfImageExtract.isImagePDF(ris(text), 2));
		NGIMException e = assertThrows(NGIMException.class, () -> PdfImageExtract.extractImagePDFProperties(ris(text), null, 1));
		assertEquals(-7737, e.getErrorCode());
		assertEquals(-7725, assertThrows(NGIMException.class, () -> PdfImageExtract.extractImagePDFProperties(ris(text), null, 2)).getErrorCode());
		m = PdfImageExtract.retrieveImgObjAndPdfDimension(ris(text), 1);
		assertEquals("[200.0, 100.0] [1.0] [150.0, 10.0, 20.0, 15.0] [true] [Hello PDF]", m.get("page_1") + " "
				+ m.get("page_1_imgObjCount") + " " + m.get("page_1_imgObj_1") + " " + m.get("page_1_isTextPresent") + " " + m.get("page_1_text"));

		// encrypted PDF: refused without its password, read with it
		assertTrue(PdfImageExtract.isPDFEncrypted(enc));
		assertFalse(PdfImageExtract.isPDFSupported(enc));
		assertEquals(-7733, PdfImageExtract.checkPDFSupport(ris(enc)));
		assertFalse(PdfImageExtract.isImagePDF(fe.toString()));
		assertTrue(PdfImageExtract.isImagePDF(fe.toString(), "user"));
		assertEquals(2, PdfImageExtract.getNumberOfPages(fe.toString(), "user"));
		assertEquals(144, PdfImageExtract.extractImagePDFProperties(ris(enc), "user".getBytes(), 2).getXResolution());
		assertNull(PdfImageExtract.ExtractImages(enc, 1));
		assertEquals(-7761, assertThrows(NGIMException.class,
				() -> PdfImageExtract.RetrieveISPageVectorPDF(enc, "user".getBytes(), 1, 72, new ByteArrayOutputStream())).getErrorCode());

		// signed PDF: its images can be taken, but it is not rendered
		assertTrue(PdfImageExtract.isPDFDigitallySigned(signed));
		assertFalse(PdfImageExtract.isPDFEncrypted(signed));
		assertFalse(PdfImageExtract.isPDFSupported(signed));
		assertEquals(-7761, assertThrows(NGIMException.class,
				() -> PdfImageExtract.RetrieveISPageVectorPDF(signed, null, 1, 72, new ByteArrayOutputStream())).getErrorCode());
		same(col, read(PdfImageExtract.ExtractImages(signed, 2)), 0, 0);
	}

	/** An 8-bit indexed picture whose last palette entry (index 255, blue 0xF0) fills a quadrant. */
	static BufferedImage indexed(byte[] pal) {
		for (int k = 0; k < 256; k++) {
			pal[3 * k] = (byte) k; pal[3 * k + 1] = (byte) (255 - k); pal[3 * k + 2] = (byte) (k * 7);
		}
		pal[765] = 0x10; pal[766] = 0x20; pal[767] = (byte) 0xF0;
		BufferedImage b = new BufferedImage(W, H, BufferedImage.TYPE_BYTE_INDEXED, new java.awt.image.IndexColorModel(8, 256, pal, 0, false));
		for (int y = 0; y < H; y++)
			for (int x = 0; x < W; x++)
				b.getRaster().setSample(x, y, 0, x == y ? 3 : (x < W / 2 ? 40 : 100) + (y < H / 2 ? 0 : 155));
		return b;
	}

	@Test
	void palettesAndResolutionOfEachPage() throws Exception {
		byte[] pal = new byte[768];
		BufferedImage ind = indexed(pal);
		byte[] idx = ((java.awt.image.DataBufferByte) ind.getRaster().getDataBuffer()).getData();
		PdfArray cs = new PdfArray(Arrays.asList(PdfName.INDEXED, PdfName.DEVICERGB, new PdfNumber(255), new PdfString(pal)));
		// page 1 is 32 x 24 points (144 dpi); pages 2 and 3 are 128 x 96 (36 dpi)
		BufferedImage bw = picture(BufferedImage.TYPE_BYTE_BINARY), grey = picture(BufferedImage.TYPE_BYTE_GRAY);
		Image i2 = Image.getInstance(W, H, 1, 8, idx), i3 = Image.getInstance(W, H, 1, 1, bits(bw));
		i2.scaleAbsolute(2 * W, 2 * H);
		i3.scaleAbsolute(2 * W, 2 * H);
		byte[] src = pdf(Image.getInstance(W, H, 1, 8, idx), i2, i3);
		src = stamp(src, recode(2, lzw(grey), new PdfName("LZWDecode"), PdfName.DEVICEGRAY));
		byte[] p2 = PdfImageExtract.ExtractImages(src, 2), p3 = PdfImageExtract.ExtractImages(src, 3);
		same(grey, read(p2), 0, 0);
		same(bw, read(p3), 0, 0);
		assertEquals(36f, xdpi(p2));
		assertEquals(36f, xdpi(p3));
		src = stamp(src, recode(1, deflate(idx), PdfName.FLATEDECODE, cs));
		BufferedImage t = read(PdfImageExtract.ExtractImages(src, 1));
		same(ind, t, 0, 0);
		src = stamp(src, recode(1, lzw(ind), new PdfName("LZWDecode"), cs));
		t = readPaletteTiff(PdfImageExtract.ExtractImages(src, 1));
		same(ind, t, 0, 0);
	}

	static BufferedImage render(byte[] pdf, int page, float dpi) throws IOException {
		try (PDDocument d = PDDocument.load(pdf)) {
			return new PDFRenderer(d).renderImageWithDPI(page - 1, dpi);
		}
	}

	@Test
	void rotatedJpegOffsetsPageRangeAndCrop() throws Exception {
		BufferedImage col = picture(BufferedImage.TYPE_INT_RGB);
		Image big = Image.getInstance(W, H, 3, 8, rgb(col));
		big.scaleAbsolute(2 * W, 2 * H);
		byte[] src = stamp(pdf(jpeg(col), jpeg(col), big), rotate(2, 90));
		// /Rotate 90: the JPEG comes out turned clockwise
		BufferedImage t = read(PdfImageExtract.ExtractImages(src, 2));
		same(col, t, 1, 40);

		// a PDF kept at an offset inside a file
		Path f = dir.resolve("r.pdf");
		byte[] pre = new byte[100];
		Files.write(f, pre);
		Files.write(f, src, StandardOpenOption.APPEND);
		same(col, read(PdfImageExtract.RetrieveISPagePDF(f.toString(), 100, src.length, 1)), 0, 40);
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		PdfImageExtract.RetrieveISPagePDF(f.toString(), 100, src.length, 3, o);
		same(col, read(o.toByteArray()), 0, 0);
		assertThrows(NGIMException.class, () -> PdfImageExtract.RetrieveISPagePDF(f.toString(), 100, src.length + 1, 1, new ByteArrayOutputStream()));
		same(col, read(PdfImageExtract.RetrieveISPagePDF(ris(src), 0, src.length, 3)), 0, 0);

		// the page range needs an NGIP_PDFImplementation, which the iText licence check refuses
		ByteArrayOutputStream range = new ByteArrayOutputStream();
		assertThrows(IllegalStateException.class, () -> PdfImageExtract.extractPageRange(src, 1, 1, range));
		assertEquals(0, range.size());

		// crop of page 3 (128 x 96 points, page 1 is 32 x 24): the top left quadrant of the picture
		Files.write(f, src);
		Path c = dir.resolve("c.pdf");
		PdfImageExtract.cropImagePdf(f.toString(), 3, 0, 0, W / 2, H / 2, c.toString());
		byte[] crop = Files.readAllBytes(c);
		assertEquals(1, new PdfReader(crop).getNumberOfPages());
		assertEquals("0.0 48.0 64.0 96.0", box(new PdfReader(crop).getCropBox(1)));
		t = render(crop, 1, 36);
		assertEquals(W / 2 + "x" + H / 2, t.getWidth() + "x" + t.getHeight());
		assertEquals(0xE02020, t.getRGB(W / 4, 2) & 0xFFFFFF);
	}

	static String box(Rectangle r) {
		return r.getLeft() + " " + r.getBottom() + " " + r.getRight() + " " + r.getTop();
	}

	/** Rotated G4, LZW and Flate pages are re-encoded (TIFF, BMP); a vector page and a mirrored image are rendered. */
	@Test
	void rotatedPagesAreReEncodedAndVectorPagesRendered() throws Exception {
		BufferedImage col = picture(BufferedImage.TYPE_INT_RGB), bw = picture(BufferedImage.TYPE_BYTE_BINARY),
				grey = picture(BufferedImage.TYPE_BYTE_GRAY);
		byte[] g = ((java.awt.image.DataBufferByte) grey.getRaster().getDataBuffer()).getData();
		byte[] src = pdf(Image.getInstance(W, H, 1, 1, bits(bw)), Image.getInstance(W, H, 1, 8, g), Image.getInstance(W, H, 3, 8, rgb(col)));
		src = stamp(src, recode(2, lzw(grey), new PdfName("LZWDecode"), null));
		src = stamp(stamp(stamp(src, rotate(1, 270)), rotate(2, 90)), rotate(3, 180));
		same(bw, read(PdfImageExtract.ExtractImages(src, 1)), 3, 0);
		// an 8-bit image is re-encoded as a palette TIFF of grey levels: check levels, not Java's linear-grey RGB
		byte[] ramp = new byte[256];
		for (int i = 0; i < 256; i++)
			ramp[i] = (byte) i;
		BufferedImage levels = new BufferedImage(new java.awt.image.IndexColorModel(8, 256, ramp, ramp, ramp), grey.getRaster(), false, null);
		same(levels, read(PdfImageExtract.ExtractImages(src, 2)), 1, 0);
		same(col, read(PdfImageExtract.ExtractImages(src, 3)), 2, 0);

		ByteArrayOutputStream o = new ByteArrayOutputStream();
		PdfImageExtract.RetrieveISPageVectorPDF(src, null, 3, 144, o);
		same(col, read(o.toByteArray()), 2, 40);

		// a mirrored placement is not taken out: the page is rendered at 96 dpi instead
		o = new ByteArrayOutputStream();
		Document d = new Document(new Rectangle(W / 2f, H / 2f));
		PdfWriter w = PdfWriter.getInstance(d, o);
		d.open();
		w.getDirectContent().addImage(Image.getInstance(W, H, 3, 8, rgb(col)), -W / 2f, 0, 0, H / 2f, W / 2f, 0);
		d.close();
		BufferedImage t = read(PdfImageExtract.ExtractImages(o.toByteArray(), 1));
		assertEquals("42x32", t.getWidth() + "x" + t.getHeight());
		for (int x = 10; x < 42; x += 21)
			for (int y = 4; y < 32; y += 24)
				assertEquals(col.getRGB(W - 1 - x * 3 / 2, y * 3 / 2), t.getRGB(x, y));
	}

	static BufferedImage decode(byte[] f) throws Exception {
		java.awt.image.PixelGrabber g = new java.awt.image.PixelGrabber(NIPLJ.decodeToImage(new RandomInputStreamSource(f), new DecodeParam(1, 128)), 0, 0, -1, -1, true);
		assertTrue(g.grabPixels(10000));
		BufferedImage b = new BufferedImage(g.getWidth(), g.getHeight(), BufferedImage.TYPE_INT_RGB);
		b.setRGB(0, 0, g.getWidth(), g.getHeight(), (int[]) g.getPixels(), 0, g.getWidth());
		return b;
	}

	/** The JBIG2 encoder's segments (file header dropped) as /JBIG2Decode images: page information as JBIG2Globals,
	 *  inverted by /Decode [1 0], rotated. Each comes back as a JBIG2 file (re-encoded when inverted or rotated). */
	@Test
	void jbig2PagesComeBackAsThePicture() throws Exception {
		BufferedImage bw = picture(BufferedImage.TYPE_BYTE_BINARY), inv = picture(BufferedImage.TYPE_BYTE_BINARY);
		for (int y = 0; y < H; y++)
			for (int x = 0; x < W; x++)
				inv.setRGB(x, y, ~bw.getRGB(x, y));
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		NIPLJ.encodeFromImage(bw, o, new Jbig2EncodeParam());
		byte[] seg = Arrays.copyOfRange(o.toByteArray(), 13, o.size());
		byte[] src = pdf(Image.getInstance(W, H, 1, 1, bits(bw)), Image.getInstance(W, H, 1, 1, bits(bw)), Image.getInstance(W, H, 1, 1, bits(bw)));
		src = stamp(src, r -> {
			for (int p = 1; p <= 3; p++)
				recode(p, p == 1 ? Arrays.copyOfRange(seg, 30, seg.length) : seg, new PdfName("JBIG2Decode"), PdfName.DEVICEGRAY).accept(r);
			PdfDictionary parms = new PdfDictionary();
			parms.put(new PdfName("JBIG2Globals"), r.addPdfObject(new PRStream(r, Arrays.copyOf(seg, 30))));
			xobject(r, 1).put(PdfName.DECODEPARMS, parms);
			xobject(r, 2).put(PdfName.DECODE, new PdfArray(new float[] { 1, 0 }));
			rotate(3, 90).accept(r);
		});
		assertEquals(PdfProperties.PdfFilter.JBIG2DECODE, PdfImageExtract.extractImagePDFProperties(ris(src), null, 1).getFilter());
		same(bw, decode(PdfImageExtract.ExtractImages(src, 1)), 0, 0);
		same(inv, decode(PdfImageExtract.ExtractImages(src, 2)), 0, 0);
		same(bw, decode(PdfImageExtract.ExtractImages(src, 3)), 1, 0);
	}

	/** A square image turned a quarter clockwise by its own cm (JPEG, Flate) comes out as PDFBox shows the page, with /Rotate too. */
	@Test
	void imageTurnedByItsMatrixComesOutAsThePageShowsIt() throws Exception {
		BufferedImage sq = picture(BufferedImage.TYPE_INT_RGB).getSubimage(0, 0, H, H);
		for (Image img : new Image[] { jpeg(sq), Image.getInstance(sq, null) })
			for (int rot : new int[] { 0, 90, 270 }) {
				ByteArrayOutputStream o = new ByteArrayOutputStream();
				Document d = new Document(new Rectangle(H, H), 0, 0, 0, 0);
				PdfWriter w = PdfWriter.getInstance(d, o);
				d.open();
				w.getDirectContent().addImage(img, 0, -H, H, 0, 0, H);
				d.close();
				byte[] src = stamp(o.toByteArray(), rotate(1, rot));
				BufferedImage page = render(src, 1, 72), got = read(PdfImageExtract.ExtractImages(src, 1));
				assertEquals(H + "x" + H, got.getWidth() + "x" + got.getHeight());
				int bad = 0;
				for (int i = 0; i < H * H; i++)
					for (int s = 0; s < 24; s += 8)
						if (Math.abs((page.getRGB(i % H, i / H) >> s & 0xFF) - (got.getRGB(i % H, i / H) >> s & 0xFF)) > 60) { bad++; break; }
				assertTrue(bad < H * H / 20, "/Rotate " + rot + ": " + bad + " pixels differ");
			}
	}

	/** A mirrored placement is rendered: from a PDF kept at an offset after another PDF, the page of that PDF is rendered. */
	@Test
	void renderedPageOfAPdfKeptInsideAFile() throws Exception {
		BufferedImage col = picture(BufferedImage.TYPE_INT_RGB);
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		Document d = new Document(new Rectangle(W / 2f, H / 2f));
		PdfWriter w = PdfWriter.getInstance(d, o);
		d.open();
		w.getDirectContent().addImage(Image.getInstance(W, H, 3, 8, rgb(col)), -W / 2f, 0, 0, H / 2f, W / 2f, 0);
		d.close();
		Path f = dir.resolve("a.pdf");
		byte[] other = pdf(jpeg(col));
		Files.write(f, other);
		Files.write(f, o.toByteArray(), StandardOpenOption.APPEND);
		ByteArrayOutputStream page = new ByteArrayOutputStream();
		PdfImageExtract.RetrieveISPagePDF(f.toString(), other.length, o.size(), 1, page);
		BufferedImage t = read(page.toByteArray());
		assertEquals("42x32", t.getWidth() + "x" + t.getHeight());
		assertEquals(col.getRGB(W - 1 - 15, 6), t.getRGB(10, 4));
	}

	/** Decimal cm values are read the same under a locale with a decimal comma. */
	@Test
	void decimalMatrixUnderACommaLocale() throws Exception {
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		Document d = new Document(new Rectangle(W / 2f, H / 2f), 0, 0, 0, 0);
		PdfWriter w = PdfWriter.getInstance(d, o);
		d.open();
		w.getDirectContent().addImage(Image.getInstance(W, H, 3, 8, rgb(picture(BufferedImage.TYPE_INT_RGB))), W / 2.5f, 0, 0, H / 2.5f, 0.5f, 0.5f);
		d.close();
		byte[] want = PdfImageExtract.ExtractImages(o.toByteArray(), 1);
		assertNotNull(want);
		Locale l = Locale.getDefault();
		Locale.setDefault(Locale.GERMANY);
		try {
			assertArrayEquals(want, PdfImageExtract.ExtractImages(o.toByteArray(), 1));
		} finally {
			Locale.setDefault(l);
		}
	}
}
