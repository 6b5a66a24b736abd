package com.garlevel.ui.dialog;

import java.awt.Button;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

/**
 * This is a NG_Dialog Class.
 */
public class NG_Dialog extends Dialog
						implements ActionListener,
									WindowListener,
									KeyListener
{

	/**
	 * Base AWT dialog holding OK and Close buttons. The outcome is left in the static OK_Called,
	 * which every dialog instance shares.
	 */
	protected Button Close_Button;
	protected Button OK_Button;
	protected boolean fComponentsAdjusted;
	/**
	 * Static, so the last dialog closed overwrites the result; callers must read it straight after
	 * the modal show returns.
	 */
	public static boolean OK_Called;

	/**
	   * It is a Constructor.
	   * @param frame Frame : This is the object of the client application's Frame.
	   * @param strTitle String : This is Title name of the Dialog.
	   * @param modal boolean : This parameter set true or false.Normally Yes/No/Cancel dialogs
	   * can remain on the desktop to perform other desktop operations .
	   * In this no one will work on other desktop operations.
	   */
	public NG_Dialog(Frame frame, String strTitle, boolean modal) {
		this(frame, modal);
		setTitle(strTitle);
		this.addComponentListener(new SymComponent(this));
	}

        /**
	   * It is a Constructor.
	   * @param frame Frame : This is the object of the client application's Frame.
	   * @param modal boolean : This parameter set true or false.Normally Yes/No/Cancel dialogs
	   * can remain on the desktop to perform other desktop operations .
	   * In this no one will work on other desktop operations.
	   */

	public NG_Dialog(Frame frame, boolean modal) {
		this(frame);
		setModal(modal);

	}

        /**
	   * It is a Constructor.
	   * @param frame Frame : This is the object of the client application's Frame.
		*/

	public NG_Dialog(Frame frame) {
		super(frame);
		OK_Button = new Button();
		Close_Button = new Button();
		fComponentsAdjusted = false;

		OK_Button.addActionListener(this);
                Close_Button.addActionListener(this);

                OK_Button.addKeyListener(this);
                Close_Button.addKeyListener(this);

                this.addWindowListener(this);
                this.addKeyListener(this);
	}

        /**
	   * This function is called when any button is selected.
	   * @param actionevent ActionEvent
	 */
	public void actionPerformed(ActionEvent actionevent) {
		if (actionevent.getSource() == OK_Button) {
			OK_Called = true;
			setVisible(false);
		} else if (actionevent.getSource() == Close_Button) {
			OK_Called = false;
			setVisible(false);
		}
	}

        /**
         * This function is used to set the NG_Dialog is visible or not.
         * @param flag boolean : This parameter has true or false.
	 */
	public void setVisible(boolean flag){
                // Each time it is shown, the dialog is centred on its parent. If the dialog is
                // larger than the parent, it is instead offset 10 pixels from the parent's corner.
                Rectangle r2;
                if (flag){
                        Rectangle r1 = (getParent()).getBounds();
                        r2 = getBounds();
			int x = r1.x;
			int y = r1.y;
			if(r1.width > r2.width )
				x += (r1.width-r2.width )/2;
			else
				x += 10;
			if (r1.height > r2.height)
				y += (r1.height -r2.height )/2;
			else
				y += 10;
			setLocation(x,y);
		}
		super.setVisible(flag);
	}


	public void keyPressed(KeyEvent keyevent) {
		// 10 is the Enter key code and 27 is Escape. Enter counts as OK unless the focus is on
		// Close_Button.
		if(keyevent.getKeyCode() == 10){
			if(keyevent.getSource() == Close_Button) {
				OK_Called = false;
			} else
				OK_Called = true;
			setVisible(false);
		}
                else if(keyevent.getKeyCode() == 27){
			OK_Called = false;
			setVisible(false);
		}
	}

	public void keyTyped(KeyEvent keyevent) {
	}

	public void keyReleased(KeyEvent keyevent) {
	}

	public void windowActivated(WindowEvent windowevent) {
	}
	public void windowClosed(WindowEvent windowevent) {
	}
	public void windowClosing(WindowEvent windowevent) {
		OK_Called = false;
		setVisible(false);
	}
	public void windowDeactivated(WindowEvent windowevent) {
	}
	public void windowDeiconified(WindowEvent windowevent) {
	}
	public void windowIconified(WindowEvent windowevent) {
	}
	public void windowOpened(WindowEvent windowevent) {
	}

        /**
	   * This function is used to get the string.
	   * @param key String
	   * @return String
	 */
	public String getString(String key) {
		// Always returns null.
		return null;
	}


	public void addNotify() {
		// The size is read before the peer exists, so this grows the window by the insets once and
		// shifts children to match. fComponentsAdjusted stops a second adjustment when the peer is
		// recreated.
		Dimension dimension = getSize();
		super.addNotify();
		if (fComponentsAdjusted)
			return;
		Insets insets = getInsets();
		setSize(insets.left + insets.right + dimension.width, insets.top + insets.bottom + dimension.height);
		Component acomponent[] = getComponents();
		for (int i = 0; i < acomponent.length; i++) {
			Point point = acomponent[i].getLocation();
			point.translate(insets.left, insets.top);
			acomponent[i].setLocation(point);
		}

		fComponentsAdjusted = true;
	}

	void NGDialog_ComponentResized(ComponentEvent componentevent) {
	}

	static class SymComponent extends ComponentAdapter {

		public void componentResized(ComponentEvent componentevent) {
			if (componentevent.getSource() == owner)
				owner.NGDialog_ComponentResized(componentevent);
		}

		SymComponent(NG_Dialog NGdialog) {
			owner = NGdialog;
		}

		private final NG_Dialog owner;
	}

}
