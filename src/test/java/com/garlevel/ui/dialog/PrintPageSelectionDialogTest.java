package com.garlevel.ui.dialog;

import static org.junit.jupiter.api.Assertions.*;

import com.garlevel.beans.print.PrintDocument;
import com.garlevel.beans.print.PrintInterface;
import com.garlevel.niplj.codec.DecodeParam;
import com.garlevel.niplj.generic.NG_BufferedImage;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Vector;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PrintPageSelectionDialogTest {
	@Test
	void closingResumesPrintingAndRangeIsClamped() throws Exception {
		Vector<Object> completed = new Vector<>();
		// The proxy records only printComplete's argument, and every other call returns null.
		PrintInterface host = (PrintInterface)Proxy.newProxyInstance(getClass().getClassLoader(), new Class[]{PrintInterface.class},
				(p, m, a) -> { if (m.getName().equals("printComplete")) completed.add(a[0]); return null; });
		Frame frame = new Frame();
		frame.setSize(400, 300);
		frame.setVisible(true);
		try {
			PrintDocument document = new PrintDocument(host, frame, null, "Print", "Job", PrintDocument.PRINT_WITH_ANNOTATIONS);
			PrintPageSelectionDialog dialog = (PrintPageSelectionDialog)field("printDialog").get(document);
			Thread shown = new Thread(() -> dialog.setVisible(true, 5, true)); // modal: blocks this thread
			shown.start();
			// Waits up to 5 s for the modal dialog to appear.
			for (int i = 0; i < 50 && !dialog.isVisible(); i++) Thread.sleep(100);
			assertTrue(dialog.isVisible());
			assertEquals(1, dialog.getPage()); // with annotations; "without" is not offered for option 1
			java.lang.reflect.Field end = PrintPageSelectionDialog.class.getDeclaredField("m_EndPage");
			end.setAccessible(true);
			java.awt.TextField endField = (java.awt.TextField)end.get(dialog);
			// The document has 5 pages, so an end page of 9 reads back as 5.
			java.awt.EventQueue.invokeAndWait(() -> endField.setText("9")); // the peer's text view is shared with AWT's repaints
			assertEquals(5, dialog.getEndPage());
			// The Close button is pressed on the event thread, like a user click.
			java.awt.EventQueue.invokeAndWait(() -> dialog.actionPerformed(new ActionEvent(dialog.Close_Button, 0, "")));
			shown.join(5000);
			assertEquals(java.util.List.of(false), completed); // Cancel: printCall(false) -> printComplete(false)
		} finally {
			frame.dispose();
		}
	}

	/** PrintWin.exe played here; page 3 is shown. */
	@Test
	void nativeRangeOnePrintsPageOne(@TempDir Path dir) throws Exception {
		NG_BufferedImage current = new NG_BufferedImage();
		current.FillInImage(page(3), false);
		PrintInterface host = (PrintInterface)Proxy.newProxyInstance(getClass().getClassLoader(), new Class[]{PrintInterface.class}, (p, m, a) ->
				a == null ? current : a.length == 2 ? page(((DecodeParam)a[1]).getPageNoToDecode()) : null);
		PrintDocument d = new PrintDocument(host, new Frame(), null, "Print", "Job", PrintDocument.PRINT_ALL_OPTIONS);
		try (Socket s = printNative(d, dir, 3, 3)) {
			byte[] b = new byte[50];
			s.getInputStream().read(b);
			// The helper asks for page 1 although page 3 was selected, and page 1 is what must be
			// written.
			s.getOutputStream().write("RANGE 1 TO 1".getBytes());
			assertEquals("PAGE 1 COMPLETE", new String(b, 0, s.getInputStream().read(b)));
			assertEquals(60, Files.readAllBytes(Path.of(field("m_sFileName").get(d) + "1.nff"))[56]); // red
			s.getOutputStream().write("ABORT".getBytes());
		}
	}

	/** PrintWin.exe closes the connection after sending page 1 without an answer. */
	@Test
	void nativeHelperClosingEndsThePrint(@TempDir Path dir) throws Exception {
		Vector<Object> completed = new Vector<>();
		PrintInterface host = (PrintInterface)Proxy.newProxyInstance(getClass().getClassLoader(), new Class[]{PrintInterface.class}, (p, m, a) ->
				m.getName().equals("printComplete") ? completed.add(a[0]) : a != null && a.length == 2 ? page(1) : null);
		PrintDocument d = new PrintDocument(host, new Frame(), null, "Print", "Job", PrintDocument.PRINT_ALL_OPTIONS);
		// Pages 1 to 2 are asked for, so closing after page 1 leaves page 2 unsent.
		try (Socket s = printNative(d, dir, 1, 2)) {
			byte[] b = new byte[50];
			s.getInputStream().read(b);
			s.getOutputStream().write("ALL".getBytes());
			assertEquals("PAGE 1 COMPLETE", new String(b, 0, s.getInputStream().read(b)));
		}
		// Waits up to 5 s for printComplete.
		for (int i = 0; i < 50 && completed.isEmpty(); i++) Thread.sleep(100);
		assertEquals(java.util.List.of(false), completed); // the print thread spun on end of stream
	}

	/** Starts a native print of pages first to last through a script standing for PrintWin.exe, and connects to the port handed to it. */
	static Socket printNative(PrintDocument d, Path dir, int first, int last) throws Exception {
		// The script writes its third argument, the port, to a file. It needs /bin/sh.
		Path exe = Files.writeString(dir.resolve("exe"), "#!/bin/sh\nprintf $3 > " + dir + "/port\n"), port = dir.resolve("port");
		exe.toFile().setExecutable(true);
		// Private fields are set by reflection to force native printing through the script.
		Object[] set = {"firstTime", false, "m_isPrintNative", true, "m_sPrintAccelerator", exe.toString(), "m_sUserHome", dir.toString(), "m_sFileSeparator", "/"};
		for (int i = 0; i < set.length; i += 2)
			field((String)set[i]).set(d, set[i + 1]);
		d.init(exe.toString(), true, false, first, last);
		// Waits up to 5 s until the script has written the port.
		for (int i = 0; i < 50 && port.toFile().length() == 0; i++) Thread.sleep(100);
		return new Socket("127.0.0.1", Integer.parseInt(Files.readString(port)));
	}

	static Field field(String n) throws Exception {
		Field f = PrintDocument.class.getDeclaredField(n);
		f.setAccessible(true);
		return f;
	}

	static BufferedImage page(int n) {
		BufferedImage i = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB);
		// Red is 60n, so pages 1 to 4 stay within 255, for example page 3 gives 180.
		i.setRGB(0, 0, n * 60 << 16);
		return i;
	}
}
