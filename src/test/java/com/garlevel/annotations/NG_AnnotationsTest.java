package com.garlevel.annotations;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.StringReader;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;

/** Parsing, saving, sorting, cloning and drawing of annotation files. */
public class NG_AnnotationsTest {

	/**
	 * Every section of the test files starts with these keys. UserID is "user" plus the time
	 * order, so order 2 gives "user2".
	 */
	static String common(String kind, int x1, int y1, int x2, int y2, int color, int order) {
		return "[" + kind + "]\nX1=" + x1 + "\nY1=" + y1 + "\nX2=" + x2 + "\nY2=" + y2 + "\nColor=" + color
			+ "\nTimeOrder=" + order + "\nUserID=user" + order + "\nDate=2024-05-06 07:08:09\n";
	}

	/** One annotation of each kind on a 400 x 300 page. */
	static final String ALL_KINDS = NG_Annotations.HEADER + "\n[Group]\nName=Default\nIndex=0\nRights=VM\n"
		+ common("Line", 20, 20, 180, 20, 0xFF0000, 1) + "Thickness=3\nStyle=0\n"
		+ common("Line", 20, 40, 180, 40, 0x0000FF, 2) + "Thickness=1\nStyle=1\n"
		+ common("Line", 20, 60, 180, 60, 0x008000, 3) + "Thickness=2\nStyle=4\n"
		+ common("Rectangle", 200, 20, 280, 80, 0x0000FF, 4) + "Thickness=2\nFilled=0\nFillColor=0\n"
		+ common("Rectangle", 300, 20, 380, 80, 0x000000, 5) + "Thickness=1\nFilled=1\nFillColor=65280\n"
		+ common("Ellipse", 200, 100, 280, 160, 0xFF00FF, 6) + "Thickness=2\nFilled=0\nFillColor=0\n"
		+ common("Ellipse", 300, 100, 380, 160, 0x000000, 7) + "Thickness=1\nFilled=1\nFillColor=16776960\n"
		+ common("HighLight", 20, 100, 100, 140, 0xFFFF00, 8)
		+ common("Wipeout", 110, 100, 180, 140, 0x808080, 9)
		+ common("Freehand", 0, 0, 0, 0, 0x000000, 10) + "Thickness=2\nStyle=0\nXPos=20,60,100,-1,120,160\nYPos=160,200,160,-1,160,200\n"
		+ common("Freetext", 200, 175, 390, 205, 0x000080, 11) + "Type=Text\nFontName=Dialog\nHeight=20\nWeight=700\nItalic=0\nUnderlined=1\nStrikeOut=0\nText=Bold text\n"
		+ "[Group]\nName=Second\nIndex=1\nRights=V\n"
		+ common("Freetext", 200, 210, 390, 245, 0x000000, 12) + "Type=Text\nFontName=Dialog\nHeight=12\nWeight=400\nItalic=255\nUnderlined=0\nStrikeOut=0\nText=Italic\u012cline two\n"
		+ common("Freetext", 20, 210, 100, 260, 0xFFFF80, 13) + "Type=StickyNote\nFontName=Dialog\nHeight=12\nText=Sticky\n"
		+ common("Freetext", 110, 210, 190, 250, 0xFF0000, 14) + "Type=TextStamp\nFontName=Dialog\nHeight=14\nWeight=700\nText=APPROVED\n"
		+ common("Freetext", 300, 250, 380, 290, 0, 15) + "Type=ImageStamp\n"
		+ common("Freetext", 210, 255, 230, 275, 0xFFA500, 16) + "Type=Note\nText=hidden\n";

	static final int CYAN = 0x00FFFF;

	/** PNG bytes of a solid cyan stamp. */
	static byte[] stampBytes() throws Exception {
		// A 20 x 10 stamp; the ImageStamp box is larger, and its middle (340, 270) must show cyan.
		BufferedImage s = new BufferedImage(20, 10, BufferedImage.TYPE_INT_RGB);
		Graphics g = s.getGraphics();
		g.setColor(new Color(CYAN));
		g.fillRect(0, 0, 20, 10);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(s, "png", out);
		return out.toByteArray();
	}

	static NG_Annotations parse(String ini, Image stamp) throws Exception {
		BufferedReader r = new BufferedReader(new StringReader(ini));
		// The header is the first line and must be consumed before the constructor reads sections.
		r.readLine(); // callers read and drop the header
		NG_Annotations a = new NG_Annotations(r, null, stamp, true, null, null);
		a.decodeForImageBurning(false);
		return a;
	}

	static String save(NG_Annotations a) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		a.saveAnnotations(new DataOutputStream(out));
		return out.toString("UTF-8");
	}

	static int rgb(BufferedImage img, int x, int y) {
		return img.getRGB(x, y) & 0xFFFFFF;
	}

	/** Asserts the page shows each annotation of ALL_KINDS where the file puts it (tol for JPEG). */
	static void assertAllKinds(BufferedImage img, int tol) {
		int[][] expect = {
			{ 100, 20, 0xFF0000 },          // solid line, 3 px
			{ 22, 40, 0x0000FF },           // dashed line: first dash
			{ 29, 40, 0xFFFFFF },           // ... and the gap after it
			{ 100, 60, 0x008000 },          // arrowed line
			{ 240, 20, 0x0000FF },          // hollow rectangle border
			{ 240, 50, 0xFFFFFF },          // ... empty inside
			{ 340, 50, 0x00FF00 },          // filled rectangle
			{ 200, 130, 0xFF00FF },         // hollow ellipse, left edge
			{ 240, 130, 0xFFFFFF },         // ... empty inside
			{ 340, 130, 0xFFFF00 },         // filled ellipse
			{ 60, 120, 0xFFFF80 },          // highlight: half yellow over white
			{ 145, 120, 0x808080 },         // wipeout
			{ 40, 180, 0x000000 },          // freehand, first stroke
			{ 110, 170, 0xFFFFFF },         // ... no join between strokes
			{ 60, 240, 0xFFFF80 },          // sticky note paper (text top left)
			{ 340, 270, CYAN },             // image stamp
			{ 215, 260, 0xFFA500 },         // note icon
			{ 10, 290, 0xFFFFFF } };        // untouched page
		for (int[] e : expect) {
			int c = rgb(img, e[0], e[1]);
			// s takes 0, 8 and 16, comparing blue, green and red separately.
			for (int s = 0; s <= 16; s += 8)
				assertTrue(Math.abs(((c >> s) & 255) - ((e[2] >> s) & 255)) <= tol,
					"at " + e[0] + "," + e[1] + " expected " + Integer.toHexString(e[2]) + " got " + Integer.toHexString(c));
		}
		// text: dark navy pixels in the bold line, black in the italic lines, red in the stamp
		assertTrue(count(img, 200, 175, 390, 205, 0x000080, tol) > 40);
		// The italic note's first line sits above y 226, so this box holds only its second line.
		assertTrue(count(img, 200, 226, 390, 245, 0x000000, tol) > 10, "second free-text line");
		assertTrue(count(img, 115, 215, 185, 245, 0xFF0000, tol) > 40);
		assertTrue(count(img, 22, 212, 98, 230, 0x000000, tol) > 10, "sticky note text");
	}

	static int count(BufferedImage img, int x1, int y1, int x2, int y2, int color, int tol) {
		int n = 0;
		for (int y = y1; y < y2; y++)
			for (int x = x1; x < x2; x++) {
				int c = rgb(img, x, y);
				if (Math.abs(((c >> 16) & 255) - ((color >> 16) & 255)) <= tol && Math.abs(((c >> 8) & 255) - ((color >> 8) & 255)) <= tol
					&& Math.abs((c & 255) - (color & 255)) <= tol)
					n++;
			}
		return n;
	}

	// each kind drawn at full scale where the file says: BurnAnnotationOnImagesTest (assertAllKinds)
	@Test
	public void countsKindsPerGroupAndDrawsAtTheViewScale() throws Exception {
		// ALL_KINDS has 16 annotations: 11 in "Default" and 5 in "Second".
		NG_Annotations a = parse(ALL_KINDS, null);
		assertEquals(2, a.getAnnotationGroupNames().size());
		assertEquals(16, a.GetAnnotationVector().size());
		AnnotationGroup g2 = (AnnotationGroup) a.m_Annotation_Groups.elementAt(1);
		assertEquals(5, g2.noOfAnnotationsInGroup());
		// Of the second group's stamps, only the APPROVED text stamp is not an image stamp.
		assertEquals(1, g2.getTotalStamps() - g2.m_iNo_Of_ImageStamps);

		// at half the view scale a clone draws the marks at half the place
		NG_Annotations half = (NG_Annotations) a.clone();
		BufferedImage small = new BufferedImage(200, 150, BufferedImage.TYPE_INT_RGB);
		half.setAnnotationsAttributes(0.5, 0.5, 200, 150, 0.5f, 400, 300);
		half.drawAnnotations(small.getGraphics(), 0.5, 0.5, 200, 150, 0.5f);
		// At half scale the filled rectangle 300..380 x 20..80 lands at 150..190 x 10..40. The
		// wipeout 110..180 x 100..140 lands at 55..90 x 50..70.
		assertEquals(0x00FF00, rgb(small, 170, 25));
		assertEquals(0x808080, rgb(small, 72, 60));
	}

	@Test
	public void marksHiddenAtOneZoomShowAgainAtTheNext() throws Exception {
		NG_Annotations a = parse(ALL_KINDS, null);
		// a 90 x 90 view puts a corner of each of these marks outside, so they are hidden ...
		a.setAnnotationsAttributes(1.0, 1.0, 90, 90, 1f, 400, 300);
		// ... and drawn again once the next zoom has the whole page in view
		BufferedImage small = new BufferedImage(200, 150, BufferedImage.TYPE_INT_RGB);
		Graphics g = small.getGraphics();
		g.setColor(Color.white);
		// A white background is needed for the highlight to blend to 0xFFFF80.
		g.fillRect(0, 0, 200, 150);
		a.setAnnotationsAttributes(0.5, 0.5, 200, 150, 0.5f, 400, 300);
		a.drawAnnotations(g, 0.5, 0.5, 200, 150, 0.5f);
		assertEquals(0xFF0000, rgb(small, 50, 10));  // line
		assertEquals(0x0000FF, rgb(small, 120, 10)); // rectangle border
		assertEquals(0xFFFF80, rgb(small, 30, 60));  // highlight
		assertEquals(0x808080, rgb(small, 72, 60));  // wipeout
		assertEquals(0x000000, rgb(small, 20, 90));  // freehand
	}

	@Test
	public void savedFileReadsBackTheSame() throws Exception {
		NG_Annotations a = parse(ALL_KINDS, null);
		String saved = save(a);
		assertTrue(saved.startsWith(NG_Annotations.HEADER + "\n"));
		// The saved Freehand box is the extent of its points, 20,160 to 160,200, not the zeros in
		// the file. A -1 in XPos and YPos splits the strokes.
		assertTrue(saved.contains("[Freehand]\nX1=20\nY1=160\nX2=160\nY2=200\n"), saved);
		assertTrue(saved.contains("Text=Italic\u012cline two\n[Freetext]"));
		// Saving what was read back must give the same text, so the format is stable after one
		// pass.
		assertEquals(saved, save(parse(saved, null)));

		// a deleted annotation is not saved; the clone keeps its own copies
		NG_Annotations copy = (NG_Annotations) a.clone();
		((BaseAnnotations) copy.GetAnnotationVector().elementAt(0)).m_Is_Deleted = true;
		// Marking the clone's first annotation deleted leaves the original's output unchanged; the
		// clone then saves only 15.
		assertEquals(saved, save(a));
		assertEquals(15, parse(save(copy), null).GetAnnotationVector().size());
	}

	@Test
	public void parsesWhatTheCommentJobsRead() throws Exception {
		String ini = NG_Annotations.HEADER + "\n" + common("Freetext", 1, 2, 3, 4, 5, 10) + "Type=Text\nText=b\n"
			+ common("Freetext", 1, 2, 3, 4, 5, 9) + "Type=Text\nText=a\n"
			+ common("RichText", 1, 2, 3, 4, 5, 2) + "Components=2\nFont1=Times New Roman,1,14\nHeight1=14\nText1=x\u012cy\nFont2=Dialog,0,10\nHeight2=10\nText2=z\n";
		BufferedReader r = new BufferedReader(new StringReader(ini));
		NG_Annotations a = new NG_Annotations();
		// The plain parser yields only the two Freetext sections. Sorting with true puts TimeOrder
		// 9 ("a") before 10 ("b").
		a.iniFileParser(r); // PDF.burnAnnotation gets the header too: it is skipped as an unknown section
		a.setAnnotationsVector();
		assertEquals(2, a.m_Annotations_Vector.size());
		a.sortAnnotationVector(true);
		assertEquals("a", ((FreetextAnnotation) a.m_Annotations_Vector.elementAt(0)).strLine);
		assertNotNull(((BaseAnnotations) a.m_Annotations_Vector.elementAt(0)).m_Date);

		NG_Annotations abi = new NG_Annotations();
		// The ABI parser also reads the RichText section. With TimeOrder 2 it sorts first.
		abi.iniFileParserForABI(new BufferedReader(new StringReader(ini)));
		abi.setAnnotationsVector();
		abi.sortAnnotationVector(true);
		RichTextAnnotation rt = (RichTextAnnotation) abi.m_Annotations_Vector.elementAt(0);
		assertEquals("x\ny", rt.componentTexts.get(0));
		// Font1 is name, style, size, so "Times New Roman,1,14" gives a bold 14-point font.
		assertEquals(new java.awt.Font("Times New Roman", 1, 14), rt.componentFonts.get(0));
		assertEquals(Integer.valueOf(10), rt.componentHeights.get(1));
		assertEquals("user2", rt.strUserID);
	}
}
