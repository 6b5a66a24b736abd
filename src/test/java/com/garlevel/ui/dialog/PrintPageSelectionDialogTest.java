package com.garlevel.ui.dialog;

import static org.junit.jupiter.api.Assertions.*;

import com.garlevel.beans.print.PrintDocument;
import com.garlevel.beans.print.PrintInterface;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.lang.reflect.Proxy;
import java.util.Vector;
import org.junit.jupiter.api.Test;

class PrintPageSelectionDialogTest {
	@Test
	void closingResumesPrintingAndRangeIsClamped() throws Exception {
		Vector<Object> completed = new Vector<>();
		PrintInterface host = (PrintInterface)Proxy.newProxyInstance(getClass().getClassLoader(), new Class[]{PrintInterface.class},
				(p, m, a) -> { if (m.getName().equals("printComplete")) completed.add(a[0]); return null; });
		Frame frame = new Frame();
		frame.setSize(400, 300);
		frame.setVisible(true);
		try {
			PrintDocument document = new PrintDocument(host, frame, null, "Print", "Job", PrintDocument.PRINT_WITH_ANNOTATIONS);
			java.lang.reflect.Field f = PrintDocument.class.getDeclaredField("printDialog");
			f.setAccessible(true);
			PrintPageSelectionDialog dialog = (PrintPageSelectionDialog)f.get(document);
			Thread shown = new Thread(() -> dialog.setVisible(true, 5, true)); // modal: blocks this thread
			shown.start();
			for (int i = 0; i < 50 && !dialog.isVisible(); i++) Thread.sleep(100);
			assertTrue(dialog.isVisible());
			assertEquals(1, dialog.getPage()); // with annotations; "without" is not offered for option 1
			java.lang.reflect.Field end = PrintPageSelectionDialog.class.getDeclaredField("m_EndPage");
			end.setAccessible(true);
			((java.awt.TextField)end.get(dialog)).setText("9");
			assertEquals(5, dialog.getEndPage());
			java.awt.EventQueue.invokeAndWait(() -> dialog.actionPerformed(new ActionEvent(dialog.Close_Button, 0, "")));
			shown.join(5000);
			assertEquals(java.util.List.of(false), completed); // Cancel: printCall(false) -> printComplete(false)
		} finally {
			frame.dispose();
		}
	}
}
