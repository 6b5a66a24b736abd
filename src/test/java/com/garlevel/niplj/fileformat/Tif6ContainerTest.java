package com.garlevel.niplj.fileformat;

import static com.garlevel.niplj.Tif6DecodeTest.image;
import static com.garlevel.niplj.Tif6DecodeTest.pixels;
import static com.garlevel.niplj.Tif6DecodeTest.write;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.garlevel.niplj.NIPLJ;
import com.garlevel.niplj.codec.DecodeParam;
import com.garlevel.niplj.codec.tif6.Tif6Field;
import com.garlevel.niplj.codec.tif6.Tif6IFD;
import com.garlevel.niplj.generic.NGIMException;
import com.garlevel.niplj.io.RandomInputStream;
import com.garlevel.niplj.io.RandomOutputStream;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;


import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Page and private-tag work on TIFF containers, checked by decoding the results through NIPLJ. */
class Tif6ContainerTest
{
	/**
	 * JUnit creates a fresh directory for each test, so the files written in files() never carry
	 * over from one test to the next.
	 */
	@TempDir
	File dir;

	BufferedImage a, b, c, d;

	File abc, d1;

	@BeforeEach
	void files() throws Exception
	{
		// The four pages differ in type and size, so a page decoded in the wrong place fails the
		// pixel comparison.
		a = image(BufferedImage.TYPE_BYTE_BINARY, 1, 203, 30);
		b = image(BufferedImage.TYPE_3BYTE_BGR, 24, 120, 41);
		c = image(BufferedImage.TYPE_BYTE_BINARY, 1, 77, 19);
		d = image(BufferedImage.TYPE_3BYTE_BGR, 24, 50, 60);
		// abc holds a, b and c with PackBits, and d1 holds d alone with LZW, so pages that are
		// moved between files cross compressions.
		abc = write(new File(dir, "abc.tif"), new BufferedImage[] {a, b, c}, "PackBits", 0, 0);
		d1 = write(new File(dir, "d.tif"), new BufferedImage[] {d}, "LZW", 0, 0);
	}

	/** The file holds exactly these pages, each decoding through NIPLJ to its pixels. */
	static void assertPages(File f, BufferedImage... pages) throws Exception
	{
		// The page count must match exactly, so an extra page left behind fails here and not only
		// in the pixel loop.
		assertEquals(pages.length, NIPLJ.getPageCount(f.getPath()));
		for (int p = 0; p < pages.length; p++)
		{
			BufferedImage e = pages[p];
			// NIPLJ counts pages from 1, so array index p is decoded as page p + 1.
			assertArrayEquals(pixels(e), pixels(NIPLJ.decodeToImage(f.getPath(), new DecodeParam(p + 1, 128)), e.getWidth(), e.getHeight()), "page " + (p + 1));
		}
	}

	static File bytes(File f, byte[] data) throws Exception
	{
		Files.write(f.toPath(), data);
		return f;
	}

	@Test
	void multiPageFileAndPageOperations() throws Exception
	{
		assertPages(abc, a, b, c);
		// Asking for page 4 of a three-page file returns 0 and does not throw.
		assertEquals(0, NIPLJ.getCompressionType(abc.getPath(), 4));

		ByteArrayOutputStream page = new ByteArrayOutputStream();
		// retrieveTif6Page counts pages from 1, so 2 here is b.
		Tif6.retrieveTif6Page(abc.getPath(), 2, page);
		assertPages(bytes(new File(dir, "p2.tif"), page.toByteArray()), b);
		// A page past the end throws rather than writing an empty result.
		assertThrows(Exception.class, () -> Tif6.retrieveTif6Page(abc.getPath(), 4, new ByteArrayOutputStream()));

		// The insert position counts from 0: 1 places d after the first page, giving a, d, b, c.
		Tif6.insertTif6IntoTif6(d1.getPath(), abc.getPath(), 1);
		assertPages(abc, a, d, b, c);
		Tif6.appendTif6IntoTif6(d1.getPath(), abc.getPath());
		assertPages(abc, a, d, b, c, d);
		// deletePageTif6 counts from 1, so 3 removes b from a, d, b, c.
		Tif6.deletePageTif6(abc.getPath(), 3);
		assertPages(abc, a, d, c, d);
		Tif6.deletePageTif6(abc.getPath(), 1);
		assertPages(abc, d, c, d);
	}

	@Test
	void deletingAMissingPageKeepsTheFile() throws Exception
	{
		// A failed delete must leave all three pages in place.
		assertThrows(Exception.class, () -> Tif6.deletePageTif6(abc.getPath(), 4));
		assertPages(abc, a, b, c);
	}

	@Test
	void concatenateAndExtractPageRange() throws Exception
	{
		File out = new File(dir, "all.tif");
		// The null entry is skipped and a file listed twice contributes its pages twice: 3 + 1 + 3
		// = 7 pages.
		Tif6.concatenateTif(new String[] {abc.getPath(), null, d1.getPath(), abc.getPath()}, out.getPath());
		assertPages(out, a, b, c, d, a, b, c);

		ByteArrayOutputStream range = new ByteArrayOutputStream();
		// The range is 1-based and includes both ends, so 2 to 3 gives b and c.
		Tif6.extractPageRange(Files.readAllBytes(out.toPath()), 2, 3, range);
		assertPages(bytes(new File(dir, "r.tif"), range.toByteArray()), b, c);
		range.reset();
		// A range whose first and last page are the same gives one page.
		Tif6.extractPageRange(Files.readAllBytes(out.toPath()), 4, 4, range);
		assertPages(bytes(new File(dir, "r4.tif"), range.toByteArray()), d);
	}

	/** The data of the private tag's group, read the way newgenPrivateTag writes it; null without the tag. */
	static byte[] privateData(byte[] tif, int pageNo, int group) throws Exception
	{
		// Returns null when the page has no tag 65000, or when no used table entry holds the
		// group.
		RandomInputStream in = new RandomInputStream(tif);
		in.setCurrentPosition(Tif6.getPageOffset(in, pageNo));
		Tif6Field f = new Tif6IFD(in).getField(65000);
		if (f == null)
			return null;
		// The table has 8 entries of 10 bytes each: a short group, an int count and an int offset.
		// A count of 0 marks an unused entry.
		for (int i = 0; i < 8; i++)
		{
			in.setCurrentPosition(f.m_iValue + i * 10);
			short g = in.readShort();
			int count = in.readInt();
			int offset = in.readInt();
			if (count != 0 && g == group)
			{
				// At the entry's offset, 2 bytes are skipped, then the data length and the data
				// offset are read as ints.
				in.setCurrentPosition(offset + 2);
				byte[] data = new byte[in.readInt()];
				in.setCurrentPosition(in.readInt());
				in.read(data, 0, data.length);
				return data;
			}
		}
		return null;
	}

	/**
	 * Group 3 is the default when no group is given.
	 */
	static byte[] privateTag(int action, byte[] tif, int pageNo, byte[] data) throws Exception
	{
		return privateTag(action, tif, pageNo, 3, data);
	}

	/**
	 * action 1 puts, 2 modifies, and any other value deletes. pageNo counts from 0, and -1 means
	 * every page.
	 */
	static byte[] privateTag(int action, byte[] tif, int pageNo, int group, byte[] data) throws Exception
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		RandomOutputStream ros = new RandomOutputStream(out);
		Tif6 t = new Tif6();
		RandomInputStream in = new RandomInputStream(tif);
		if (action == 1)
			t.putPrivateTagInfo(in, ros, (short) -10, (short) group, pageNo, data);
		else if (action == 2)
			t.modifyPrivateTagInfo(in, ros, (short) -10, (short) group, pageNo, data);
		else
			t.deletePrivateTagInfo(in, ros, (short) -10, (short) group, pageNo, data);
		ros.close();
		return out.toByteArray();
	}

	@Test
	void privateTagPutModifyDelete() throws Exception
	{
		byte[] tif = Files.readAllBytes(abc.toPath());
		// the private-tag calls count pages from 0: 1 is the second page
		byte[] put = privateTag(1, tif, 1, "first note".getBytes());
		// Index 1 for the private-tag calls is page 2 here, and page 1 stays without the tag.
		assertArrayEquals("first note".getBytes(), privateData(put, 2, 3));
		assertNull(privateData(put, 1, 3));
		// Adding the tag must leave every page's pixels decodable and unchanged.
		assertPages(bytes(new File(dir, "put.tif"), put), a, b, c);

		// The data is modified first to a longer value and then to a shorter one, so both growing
		// and shrinking in place are covered.
		byte[] longer = privateTag(2, put, 1, "a longer second note".getBytes());
		assertArrayEquals("a longer second note".getBytes(), privateData(longer, 2, 3));
		byte[] shorter = privateTag(2, longer, 1, "short".getBytes());
		assertArrayEquals("short".getBytes(), privateData(shorter, 2, 3));

		byte[] deleted = privateTag(3, shorter, 1, new byte[0]);
		// the last group deleted, the page loses the private tag
		RandomInputStream in = new RandomInputStream(deleted);
		in.setCurrentPosition(Tif6.getPageOffset(in, 2));
		assertNull(new Tif6IFD(in).getField(65000));
		assertPages(bytes(new File(dir, "del.tif"), deleted), a, b, c);

		// a page copied with its private tag keeps the data
		ByteArrayOutputStream page = new ByteArrayOutputStream();
		// The copied page becomes page 1 of its own file.
		Tif6.retrieveTif6Page(bytes(new File(dir, "s.tif"), shorter).getPath(), 2, page);
		assertArrayEquals("short".getBytes(), privateData(page.toByteArray(), 1, 3));
	}

	@Test
	void privateTagGroupsOnOnePageAndAllPages() throws Exception
	{
		byte[] tif = Files.readAllBytes(abc.toPath());
		// Index 3 is past the last of the three pages and fails with error -7085.
		assertEquals(-7085, assertThrows(NGIMException.class, () -> privateTag(1, tif, 3, 2, "x".getBytes())).getErrorCode());
		for (int pageNo : new int[] {1, -1})
		{
			// -1 is checked on page 3, and any other index is converted from 0-based to 1-based.
			int page = pageNo == -1 ? 3 : pageNo + 1;
			byte[] two = privateTag(1, privateTag(1, tif, pageNo, 2, "two".getBytes()), pageNo, 5, "five".getBytes());
			// data longer than the group held goes to the end of the file, not over group 5's data
			byte[] longer = privateTag(2, two, pageNo, 2, "a much longer group two".getBytes());
			assertArrayEquals("a much longer group two".getBytes(), privateData(longer, page, 2));
			assertArrayEquals("five".getBytes(), privateData(longer, page, 5), "page " + pageNo);
			// deleting one of two groups keeps the other
			byte[] deleted = privateTag(3, longer, pageNo, 2, new byte[0]);
			assertNull(privateData(deleted, page, 2));
			assertArrayEquals("five".getBytes(), privateData(deleted, page, 5), "page " + pageNo);
			// The pixel data stays intact through the put, modify and delete of two groups.
			assertPages(bytes(new File(dir, "g.tif"), deleted), a, b, c);
		}
		// all pages, when only the second page has the tag already
		byte[] mixed = privateTag(1, privateTag(1, tif, 1, 3, "3".getBytes()), -1, 5, "5".getBytes());
		// Every page must end up with group 5, including the page that already had the tag with
		// group 3.
		for (int page = 1; page <= 3; page++)
			assertArrayEquals("5".getBytes(), privateData(mixed, page, 5), "page " + page);
	}

	@Test
	void pageCopyKeepsEveryPrivateTagGroup() throws Exception
	{
		byte[] tif = Files.readAllBytes(abc.toPath());
		// Groups 2, 5 and 7 are put on page 2, one after another.
		byte[] three = privateTag(1, privateTag(1, privateTag(1, tif, 1, 2, "two".getBytes()), 1, 5, "five".getBytes()), 1, 7, "seven".getBytes());
		// group 2 deleted: its table entry is left empty before the used ones
		File src = bytes(new File(dir, "groups.tif"), privateTag(3, privateTag(2, three, 1, 5, "a longer five".getBytes()), 1, 2, new byte[0]));
		ByteArrayOutputStream page = new ByteArrayOutputStream();
		// Page 2 of src is copied out, then inserted into d1 after its first page.
		Tif6.retrieveTif6Page(src.getPath(), 2, page);
		File copy = bytes(new File(dir, "copy.tif"), page.toByteArray());
		Tif6.insertTif6IntoTif6(copy.getPath(), d1.getPath(), 1);
		// Both the single-page copy (page 1) and d1 (page 2) must show the same groups.
		for (Object[] c : new Object[][] {{page.toByteArray(), 1}, {Files.readAllBytes(d1.toPath()), 2}})
		{
			assertNull(privateData((byte[]) c[0], (Integer) c[1], 2));
			assertArrayEquals("a longer five".getBytes(), privateData((byte[]) c[0], (Integer) c[1], 5));
			assertArrayEquals("seven".getBytes(), privateData((byte[]) c[0], (Integer) c[1], 7));
		}
		// The inserted page still decodes to b after d.
		assertPages(d1, d, b);
	}
}
