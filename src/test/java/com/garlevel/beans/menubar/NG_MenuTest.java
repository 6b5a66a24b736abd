package com.garlevel.beans.menubar;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.event.MouseEvent;
import org.junit.jupiter.api.Test;

class NG_MenuTest {
	@Test
	void pressOnMenuLabelOpensItsPopup() throws Exception {
		MenuBar bar = new MenuBar();
		Menu file = new Menu("File");
		file.add(new MenuItem("Open"));
		bar.add(file);
		NG_Menu menu = new NG_Menu(true);
		menu.createMenu(bar);
		Frame frame = new Frame();
		frame.add(menu);
		frame.setSize(300, 100);
		frame.setVisible(true);
		try {
			// The menu shows each menu of the bar as a label, so child 0 is the one for "File".
			Label label = (Label)menu.getComponent(0);
			assertEquals("File", label.getText());
			// on the event thread, so that this paint (not AWT's repaint meanwhile) shows the popup
			EventQueue.invokeAndWait(() -> {
				// The press at (5, 5) lies inside the label that opens the popup.
				menu.mousePressed(new MouseEvent(label, MouseEvent.MOUSE_PRESSED, 0, 0, 5, 5, 1, false));
				menu.paint(menu.getGraphics()); // shows the popup; threw "origin not in parent's hierarchy"
			});
		} finally {
			frame.dispose();
		}
	}
}
