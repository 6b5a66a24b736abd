package com.garlevel.ui.dialog;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.EventQueue;
import java.awt.Frame;
import java.lang.reflect.Proxy;
import org.junit.jupiter.api.Test;

class MessageDialogTest {
	/** A dialog made modal holds showMessage until the user closes it. */
	@Test
	void modalShowMessageWaitsForTheUser() throws Exception {
		DialogInterface host = (DialogInterface)Proxy.newProxyInstance(getClass().getClassLoader(), new Class[]{DialogInterface.class}, (p, m, a) -> a[1]);
		Frame frame = new Frame();
		try {
			MessageDialog dialog = new MessageDialog(frame, "Warning", true, host);
			Thread shown = new Thread(() -> dialog.showMessage(new String[]{"Save the changes?"}, "Question", MessageDialog.BOTH_OK_CANCEL_BUTTON, new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12)));
			shown.start();
			for (int i = 0; i < 50 && !dialog.isVisible(); i++) Thread.sleep(100);
			assertTrue(dialog.isVisible());
			shown.join(500);
			assertTrue(shown.isAlive());
			EventQueue.invokeAndWait(() -> dialog.setVisible(false));
			shown.join(5000);
			assertFalse(shown.isAlive());
		} finally {
			frame.dispose();
		}
	}
}
