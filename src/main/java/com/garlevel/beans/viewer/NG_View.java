package com.garlevel.beans.viewer;

import java.awt.Panel;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.TextEvent;
import java.awt.event.TextListener;

/**
 * Base panel of the views (Viewer, NG_Zoom). It listens to its scrollbars, keys, text, focus and
 * mouse; a view overrides the handlers it needs and the others do nothing.
 */
public abstract class NG_View extends Panel implements AdjustmentListener, KeyListener, TextListener,
		FocusListener, MouseListener, MouseMotionListener {

	/**
	 * Registers no listener itself. The handlers run only where the view is added as a listener.
	 */
	public NG_View() {
	}

	/**
	 * Every handler here is empty. A view that receives an event it does not override ignores it.
	 */
	public void adjustmentValueChanged(AdjustmentEvent e) {
	}

	public void keyPressed(KeyEvent e) {
	}

	public void keyReleased(KeyEvent e) {
	}

	public void keyTyped(KeyEvent e) {
	}

	public void textValueChanged(TextEvent e) {
	}

	public void focusGained(FocusEvent e) {
	}

	public void focusLost(FocusEvent e) {
	}

	public void mouseClicked(MouseEvent e) {
	}

	public void mousePressed(MouseEvent e) {
	}

	public void mouseReleased(MouseEvent e) {
	}

	public void mouseEntered(MouseEvent e) {
	}

	public void mouseExited(MouseEvent e) {
	}

	public void mouseDragged(MouseEvent e) {
	}

	public void mouseMoved(MouseEvent e) {
	}
}
