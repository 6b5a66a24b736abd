package com.garlevel.niplj.codec.pdf;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.FileOutputStream;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.garlevel.niplj.generic.NGIMException;
import com.itextpdf.text.Document;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfWriter;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;

class PdfPagesTest
{
	@TempDir
	Path dir;

	/** A PDF of the given pages, each holding its name as text; encrypted when an owner password is given. */
	static String pdf(Path dir, String name, String owner, String... pages) throws Exception
	{
		// Tests reopen the file by this path, so the name must differ within one test's directory.
		String path = dir.resolve(name + ".pdf").toString();
		Document doc = new Document();
		PdfWriter writer = PdfWriter.getInstance(doc, new FileOutputStream(path));
		if (owner != null)
			writer.setEncryption("user".getBytes(), owner.getBytes(), PdfWriter.ALLOW_PRINTING, PdfWriter.ENCRYPTION_AES_128);
		doc.open();
		for (int i = 0; i < pages.length; i++)
		{
			// Each string after the first starts a new page, so n strings give n pages.
			if (i > 0)
				doc.newPage();
			doc.add(new Paragraph(pages[i]));
		}
		doc.close();
		return path;
	}

	/**
	 * Gives each page's trimmed text in page order, joined by commas, so page order can be
	 * compared as one string. PdfReader pages count from 1.
	 */
	static String pages(String path, String owner) throws Exception
	{
		PdfReader reader = new PdfReader(path, owner == null ? null : owner.getBytes());
		StringBuilder sb = new StringBuilder();
		for (int i = 1; i <= reader.getNumberOfPages(); i++)
			sb.append(i > 1 ? "," : "").append(PdfTextExtractor.getTextFromPage(reader, i).trim());
		reader.close();
		return sb.toString();
	}

	@Test
	void insertAndDeletePages() throws Exception
	{
		String dest = pdf(dir, "dest", null, "d1", "d2", "d3");
		String src = pdf(dir, "src", null, "s1", "s2", "s3");
		// All of src goes in before dest page 2: d1,d2,d3 becomes d1,s1,s2,s3,d2,d3.
		NGIP_PDFImplementation.insertPage(dest, null, src, null, 2);
		assertEquals("d1,s1,s2,s3,d2,d3", pages(dest, null));
		// The range is inclusive: pages 2, 3 and 4 go.
		NGIP_PDFImplementation.deletePage(dest, null, "2-4");
		assertEquals("d1,d2,d3", pages(dest, null));
		// Positions refer to dest pages before insertion: s3 before d1, then s1 and s2 before d3.
		NGIP_PDFImplementation.insertPage(dest, null, src, null, "1,3", "3,1-2");
		assertEquals("s3,d1,d2,s1,s2,d3", pages(dest, null));
	}

	@Test
	void deletePageListWithSpaceAfterEachComma() throws Exception
	{
		String dest = pdf(dir, "dest", null, "d1", "d2", "d3", "d4", "d5");
		// Pages 1, 3 and 4 of five go, leaving d2 and d5.
		NGIP_PDFImplementation.deletePage(dest, null, "1, 3-4");
		assertEquals("d2,d5", pages(dest, null));
	}

	@Test
	void passwordProtectedPdfKeepsItsEncryption() throws Exception
	{
		String dest = pdf(dir, "locked", "owner", "d1", "d2");
		String src = pdf(dir, "src", null, "s1");
		// Without the owner password the insert fails.
		NGIMException e = assertThrows(NGIMException.class, () -> NGIP_PDFImplementation.insertPage(dest, null, src, null, 1));
		assertEquals(-7372, e.getErrorCode());
		// Position 3 of a two-page file appends at the end.
		NGIP_PDFImplementation.insertPage(dest, "owner", src, null, 3);
		NGIP_PDFImplementation.deletePage(dest, "owner", "1");
		assertEquals("d2,s1", pages(dest, "owner"));
		assertTrue(new PdfReader(dest, "owner".getBytes()).isEncrypted());
	}

	@Test
	void insertPositionsMustAscend() throws Exception
	{
		String dest = pdf(dir, "dest", null, "d1", "d2", "d3", "d4");
		String src = pdf(dir, "src", null, "s1");
		NGIMException e = assertThrows(NGIMException.class,
				() -> NGIP_PDFImplementation.insertPage(dest, null, src, null, "1,4,2", "1,1,1"));
		assertEquals(-7375, e.getErrorCode());
		// The failed call leaves the file untouched.
		assertEquals("d1,d2,d3,d4", pages(dest, null));
	}

	@Test
	void extractText() throws Exception
	{
		String path = pdf(dir, "text", null, "first page", "second page");
		NGIP_PDFImplementation npi = NGIP_PDFImplementationTest.behindLicenceCheck();
		StringBuilder sb = new StringBuilder();
		// Pages count from 1, so 2 selects the second page.
		assertEquals(1, npi.NGIMVTPD_ExtractText(path, null, 2, sb));
		assertEquals("second page", sb.toString().trim());
		// A missing file and a null builder return codes rather than throw.
		assertEquals(-7618, npi.NGIMVTPD_ExtractText(dir.resolve("none.pdf").toString(), null, 1, sb));
		assertEquals(-7354, npi.NGIMVTPD_ExtractText(path, null, 1, null));
	}
}
