package com.garlevel.opall;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.jupiter.api.Test;

import com.itextpdf.text.Document;
import com.itextpdf.text.Image;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.PdfAnnotation;
import com.itextpdf.text.pdf.PdfTemplate;
import com.itextpdf.text.pdf.PdfWriter;
import com.itextpdf.text.pdf.TextField;

class ViewerTest
{
	interface Extra
	{
		void add(PdfWriter writer) throws Exception;
	}

	static int check(Extra extra, boolean encrypt) throws Exception
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Document doc = new Document();
		PdfWriter writer = PdfWriter.getInstance(doc, out);
		if (encrypt)
			writer.setEncryption(null, "owner".getBytes(), PdfWriter.ALLOW_PRINTING, PdfWriter.STANDARD_ENCRYPTION_128);
		doc.open();
		doc.add(new Paragraph("page"));
		if (extra != null)
			extra.add(writer);
		doc.close();
		return Viewer.checkPDFSuport(new ByteArrayInputStream(out.toByteArray()));
	}

	@Test
	void checkPdfSupportForEachKindOfPdf() throws Exception
	{
		assertEquals(1, check(null, false));
		assertEquals(-5004, check(null, true));
		// A form field gives 7101, while a text annotation gives 7100.
		assertEquals(7101, check(w -> w.addAnnotation(new TextField(w, new Rectangle(50, 50, 200, 80), "name").getTextField()), false));
		assertEquals(7100, check(w -> w.addAnnotation(PdfAnnotation.createText(w, new Rectangle(50, 50, 80, 80), "Note", "remark", false, "Comment")), false));
	}

	@Test
	void largeImageInAFormAfterAnImageIsFound() throws Exception
	{
		Image logo = Image.getInstance(8, 8, 1, 8, new byte[64]);
		// The image is never decoded; only its declared size matters.
		Image scan = Image.getInstance(10000, 5000, false, Image.CCITTG4, 0, new byte[1]); // 50 million pixels
		assertEquals(-5005, check(w -> {
			w.getDirectContent().addImage(logo, 8, 0, 0, 8, 10, 10);
			// The large image sits inside a form XObject, found after a small image drawn directly
			// on the page.
			PdfTemplate form = w.getDirectContent().createTemplate(100, 50);
			form.addImage(scan, 100, 0, 0, 50, 0, 0);
			w.getDirectContent().addTemplate(form, 10, 30); // the form's image threw NullPointerException
		}, false));
	}
}
