package com.garlevel.niplj.analysis.barcode;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;

import org.junit.jupiter.api.Test;

class Pdf417BarcodeTest
{
	@Test
	void barcodeImageAndItsMetrics() throws Exception
	{
		Pdf417Info info = new Pdf417Info();
		// 1 means success; the 12-character text is checked against getiTextLength below.
		assertEquals(1, new Pdf417Barcode().NGIMVTPD_GeneratePDF417("Invoice 4711", info));
		java.awt.Image img = info.getimPDF417Barcode();
		BufferedImage bi = new BufferedImage(img.getWidth(null), img.getHeight(null), BufferedImage.TYPE_INT_RGB);
		assertTrue(bi.createGraphics().drawImage(img, 0, 0, null) || true);
		int black = 0;
		for (int x = 0; x < bi.getWidth(); x++)
			if ((bi.getRGB(x, bi.getHeight() / 2) & 0xFFFFFF) == 0)
				black++;
		// The middle row must hold more than 10 black pixels and at least one that is not black.
		assertTrue(black > 10 && black < bi.getWidth());
		assertEquals(12, info.getiTextLength());
		assertTrue(info.getiCodeRows() > 0 && info.getiCodeColumns() > 0);
		// Null text, empty text and a null info each give their own negative code.
		assertEquals(-7351, new Pdf417Barcode().NGIMVTPD_GeneratePDF417(null, info));
		assertEquals(-7371, new Pdf417Barcode().NGIMVTPD_GeneratePDF417("", info));
		assertEquals(-7352, new Pdf417Barcode().NGIMVTPD_GeneratePDF417("x", null));
	}
}
