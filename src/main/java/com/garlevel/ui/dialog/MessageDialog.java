package com.garlevel.ui.dialog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Panel;
import java.awt.SystemColor;
import java.awt.Toolkit;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Word-wrapping message dialog. Lines wider than PIXEL_WIDTH_IN_ONE_LINE are split at spaces, and
 * single words still too wide are split character by character.
 */
public class MessageDialog extends NG_Dialog{

	private Panel m_LowerPanel = new Panel();
	private Vector m_Vector;
	private Font m_Font;
	private int m_iLengthInPixels;
	private int m_iHeigthInPixels;
	private int	m_iNoMessageLinesInDialog;
	private int m_iAddButton;
	private static final int PIXEL_WIDTH_IN_ONE_LINE = 330;
	private static final int WIDTH_FOR_OK_CANCEL_BUTTON = 80;
	public static final int OK_BUTTON_ONLY = 1;
	public static final int CANCEL_BUTTON_ONLY = 2;
	public static final int BOTH_OK_CANCEL_BUTTON = 3;
	public static final int BOTH_RETRY_CANCEL_BUTTON = 4;

	private DialogInterface m_DialogInterface;

	/**
	 * Constructor
	 * @param frame Frame : This is the object of the client application's Frame.
	 * @param title String : This is Title name of the Dialog.
	 * @param modal boolean : This parameter set true or false.Normally Yes/No/Cancel dialogs
	 * can remain on the desktop to perform other desktop operations .
	 * In this no one will work on other desktop operations.
	 * @param m_DialogInterface DialogInterface : It is object of a Interface called DialogInterface.
	 */
	public MessageDialog(Frame frame,String title,boolean modal,DialogInterface m_DialogInterface) {
        super(frame, title, modal);

		this.m_DialogInterface = m_DialogInterface;

		// NG_Dialog has set the modal state from the argument; setMessage makes it modal just
		// before it is shown.
    }

	/**
	 * Constructor
	 * @param frame Frame
	 * @param title String
	 * @param modal boolean
	 */
	public MessageDialog(Frame frame,String title,boolean modal) {
        super(frame, title, modal);
    }

	/**
	 * This function displays the message which is passed as a string parameter.
	 * Default Dialog title is Warning.
	 * Default Font is Dialog with Plain and font size 12.
	 * @param sMessage String : This string parameter will present a message in the dialog.
	 */
	public void setMessage(String sMessage){

		// A null message shows nothing and leaves the dialog unchanged.
		if (sMessage == null)
			return;
		Font font = new Font("Dialog", Font.PLAIN, 12);
		this.m_Font = font;
		setMessage(sMessage, "Warning", MessageDialog.OK_BUTTON_ONLY, font);
	}

	/**
	 * This function displays the message which is passed as a string parameter
	 * with the given title.
	 * Default Font is Dialog with Plain and font size 12.
	 * @param sMessage String : This string parameter will present a message in the dialog.
	 * @param sTitle String : This string parameter will present the title of the dialog.
	 */
	public void setMessage(String sMessage,String sTitle){

		if (sMessage == null)
			return;
		Font font = new Font("Dialog", Font.PLAIN, 12);
		this.m_Font = font;
		setMessage(sMessage, sTitle, MessageDialog.OK_BUTTON_ONLY, font);
	}

	/**
	 * This function displays the message which is passed as a string parameter
	 * with the given title and font.
	 * @param sMessage String : This string parameter will present a message in the dialog.
	 * @param sTitle String : This string parameter will present the title of the dialog.
	 * @param font Font : This font will be used to show the message in the dialog.
	 */
	public void setMessage(String sMessage,String sTitle,int iAddButton,Font font){

		if (sMessage == null)
			return;
		m_Vector = new Vector();
                // This overload never reads m_DialogInterface directly, but the button labels do,
                // so that interface must be set before calling it.
                int iMessageLength = 0;
		m_Font = font;
		m_iAddButton = iAddButton;

    	FontMetrics fm = Toolkit.getDefaultToolkit().getFontMetrics(font);
        setTitle(sTitle);
		int ind = 0;
		int ind1 = 0;
		String str = "";
		boolean flag = false;
		// Newlines are deleted, not turned into spaces, so "a\nb" becomes "ab". Line breaks come
		// only from wrapping.
		do{
			ind1 = sMessage.indexOf("\n",ind);
			if(ind1 != -1){
				str = str + sMessage.substring(ind,ind1);
				ind = ind1 + 1;
				flag = true;
			}
		}while(ind1 != -1);
		if(flag)
			sMessage = str + sMessage.substring(ind);

		//to remove tab
		int iTabIndex = 0;
		int iTabIndex1 = 0;
		String sTabStr = "";
		boolean bTabFound = false;
		do{
			iTabIndex1 = sMessage.indexOf("\t",iTabIndex);
			if(iTabIndex1 != -1){
				sTabStr = sTabStr + sMessage.substring(iTabIndex,iTabIndex1);
				iTabIndex = iTabIndex1 + 1;
				bTabFound = true;
			}
		}while(iTabIndex1 != -1);
		if(bTabFound)
			sMessage = sTabStr + sMessage.substring(iTabIndex);

		m_iLengthInPixels = fm.stringWidth(sMessage);
		m_iHeigthInPixels = fm.getHeight();

		if(m_iLengthInPixels > PIXEL_WIDTH_IN_ONE_LINE){
			// Spaces are returned as tokens too, so the original spacing is kept inside each
			// wrapped line.
			StringTokenizer st = new StringTokenizer(sMessage," ",true);
			String sLeftToken = "";
			String sRightToken = "";
			while(st.hasMoreTokens()){
				sRightToken = "";
				iMessageLength = 0;
				while(iMessageLength < PIXEL_WIDTH_IN_ONE_LINE && st.hasMoreTokens()){
					sLeftToken = "";
					// sLeftToken is always empty at this point, so this line and the next add
					// nothing.
					sRightToken = sRightToken + sLeftToken;
					iMessageLength = iMessageLength + fm.stringWidth(sLeftToken);
					sLeftToken = "";
					String sToken = st.nextToken();
					// A token that fits is appended to the current line. Otherwise the pending
					// line is emitted and the token is split character by character. For example,
					// a 400-pixel word becomes one piece of about 330 pixels plus the remainder,
					// which carries over into the next line.
					if(fm.stringWidth(sToken) < PIXEL_WIDTH_IN_ONE_LINE && iMessageLength + fm.stringWidth(sToken) <= PIXEL_WIDTH_IN_ONE_LINE){
						iMessageLength = iMessageLength + fm.stringWidth(sToken);
						if(iMessageLength <= PIXEL_WIDTH_IN_ONE_LINE)
							sRightToken = sRightToken + sToken;
						else
							sLeftToken = sToken;
					}
					else{
						if(sRightToken.length() > 0){
							m_Vector.addElement(sRightToken);
							iMessageLength = 0;
							sRightToken = "";
						}
						String sTempStr = "";
						for(int i = 0; i < sToken.length(); i++){
							char cTempChar = sToken.charAt(i);
							sTempStr = sTempStr + cTempChar;
							iMessageLength = iMessageLength + fm.charWidth(cTempChar);
							// A chunk is cut as soon as it reaches the width limit. The last
							// partial chunk stays in sRightToken so that following tokens can join
							// it.
							if(iMessageLength >= PIXEL_WIDTH_IN_ONE_LINE || i == (sToken.length() - 1)){
								if(iMessageLength >= PIXEL_WIDTH_IN_ONE_LINE){
									sRightToken = sRightToken + sTempStr;
									m_Vector.addElement(sRightToken);
									sRightToken = "";
									iMessageLength = 0;
									sTempStr = "";
								}
								else{
									sRightToken = sRightToken + sTempStr;
									sTempStr = "";
								}
							}
						}
					}
				}
				if(sRightToken.length() > 0)
					m_Vector.addElement(sRightToken);
			}
		}
		else
			m_Vector.addElement(sMessage);
		m_iNoMessageLinesInDialog = m_Vector.size();

		// Buttons must be added before sizing, and the "South" panel is added after removeAll,
		// because removeAll discards earlier children.
		setResizable(false);
		removeAll();
		addButtonsOnLowerPanel();
		setDialogSize();
		setLayout(new BorderLayout());
		repaint();
		invalidate();
		doLayout();
		add("South", m_LowerPanel);
		// Blocks until a button, Enter, Escape or the window close hides the dialog.
		// NG_Dialog.OK_Called then holds the result.
		setModal(true);
		setVisible(true);
		validate();
	}

	/**
	 * This function displays the message which is passed as a string parameter.
	 * Default Dialog title is Warning.
	 * Default Font is Dialog with Plain and font size 12.
	 * @param sMessage String : This string parameter will present a message in the dialog.
	 */
	public void showMessage(String []sMessage){

		if (sMessage == null)
			return;
		Font font = new Font("Dialog", Font.PLAIN, 12);
		this.m_Font = font;
		// The single-argument overload requires m_DialogInterface, so it fails with
		// NullPointerException on the constructor that takes no interface.
		showMessage(sMessage, this.m_DialogInterface.getMessage("DIALOG_warning","Warning"), MessageDialog.OK_BUTTON_ONLY, font);
	}

	/**
	 * This function displays the message which is passed as a string parameter
	 * with the given title.
	 * Default Font is Dialog with Plain and font size 12.
	 * @param sMessage String : This string parameter will present a message in the dialog.
	 * @param sTitle String : This string parameter will present the title of the dialog.
	 */
	public void showMessage(String []sMessage,String sTitle){

		if (sMessage == null)
			return;
		Font font = new Font("Dialog", Font.PLAIN, 12);
		this.m_Font = font;
		showMessage(sMessage, sTitle, MessageDialog.OK_BUTTON_ONLY, font);
	}

	/**
	 * This function displays the message which is passed as a string parameter
	 * with the given title and font.
	 * @param sMessage String : This string parameter will present a message in the dialog.
	 * @param sTitle String : This string parameter will present the title of the dialog.
	 * @param font Font : This font will be used to show the message in the dialog.
	 */
	public void showMessage(String []sMessage,String sTitle,int iAddButton,Font font){

		if (sMessage == null)
			return;
		m_Vector = new Vector();
                int iMessageLength = 0;
		m_iAddButton = iAddButton;
		m_Font = font;

	        setTitle(sTitle);
		FontMetrics fm = Toolkit.getDefaultToolkit().getFontMetrics(font);
		m_iHeigthInPixels = fm.getHeight();
		for (int i = 0;i < sMessage.length;i++){
			String sTemp = sMessage[i];
			int ind = 0;
			int ind1 = 0;
			String str = "";
			boolean flag = false;
			do{
				ind1 = sTemp.indexOf("\n",ind);
				if(ind1 != -1){
					str = str + sTemp.substring(ind,ind1);
					ind = ind1 + 1;
					flag = true;
				}
			}while(ind1 != -1);
			if(flag)
				sTemp = str + sTemp.substring(ind);

		//to remove tab
			int iTabIndex = 0;
			int iTabIndex1 = 0;
			String sTabStr = "";
			boolean bTabFound = false;
			do{
				iTabIndex1 = sTemp.indexOf("\t",iTabIndex);
				if(iTabIndex1 != -1){
					sTabStr = sTabStr + sTemp.substring(iTabIndex,iTabIndex1);
					iTabIndex = iTabIndex1 + 1;
					bTabFound = true;
				}
			}while(iTabIndex1 != -1);
			if(bTabFound)
				sTemp = sTabStr + sTemp.substring(iTabIndex);

			m_iLengthInPixels = fm.stringWidth(sTemp);
			if(m_iLengthInPixels > PIXEL_WIDTH_IN_ONE_LINE){
				StringTokenizer st = new StringTokenizer(sTemp," ",true);
				String sLeftToken = "";
				String sRightToken = "";
				while(st.hasMoreTokens()){
					sRightToken = "";
					iMessageLength = 0;
					while(iMessageLength < PIXEL_WIDTH_IN_ONE_LINE && st.hasMoreTokens()){
						sLeftToken = "";
						sRightToken = sRightToken + sLeftToken;
						iMessageLength = iMessageLength + fm.stringWidth(sLeftToken);
						sLeftToken = "";
						String sToken = st.nextToken();
						if(fm.stringWidth(sToken) < PIXEL_WIDTH_IN_ONE_LINE && iMessageLength + fm.stringWidth(sToken) <= PIXEL_WIDTH_IN_ONE_LINE){
							iMessageLength = iMessageLength + fm.stringWidth(sToken);
							if(iMessageLength <= PIXEL_WIDTH_IN_ONE_LINE)
								sRightToken = sRightToken + sToken;
							else
								sLeftToken = sToken;
						}
						else{
							if(sRightToken.length() > 0){
								m_Vector.addElement(sRightToken);
								iMessageLength = 0;
								sRightToken = "";
							}
							String sTempStr = "";
							for(int j = 0; j < sToken.length(); j++){
								char cTempChar = sToken.charAt(j);
								sTempStr = sTempStr + cTempChar;
								iMessageLength = iMessageLength + fm.charWidth(cTempChar);
								if(iMessageLength >= PIXEL_WIDTH_IN_ONE_LINE || j == (sToken.length() - 1)){
									if(iMessageLength >= PIXEL_WIDTH_IN_ONE_LINE){
										sRightToken = sRightToken + sTempStr;
										m_Vector.addElement(sRightToken);
										sRightToken = "";
										iMessageLength = 0;
										sTempStr = "";
									}
									else{
										sRightToken = sRightToken + sTempStr;
										sTempStr = "";
									}
								}
							}
						}
					}
					if(sRightToken.length() > 0)
						m_Vector.addElement(sRightToken);
				}
			}
			else
				m_Vector.addElement(sTemp);
		}
		m_iNoMessageLinesInDialog = m_Vector.size();
		if(m_iNoMessageLinesInDialog == 1){
			// With one line, the width is measured on the raw first element, before newlines and
			// tabs are stripped.
			m_iLengthInPixels = fm.stringWidth(sMessage[0]);
		}
		else{
			m_iLengthInPixels = PIXEL_WIDTH_IN_ONE_LINE;
		}

		setResizable(false);
		removeAll();
		addButtonsOnLowerPanel();
		setDialogSize();
		setLayout(new BorderLayout());
		repaint();
		invalidate();
		doLayout();
		add("South", m_LowerPanel);
		// Unlike setMessage, this leaves the modal state as it already is, which the constructors
		// set from their modal argument.
		setVisible(true);
		validate();
	}

	public void update(Graphics g) {
		paint(g);
	}

	public void paint(Graphics g) {

		// A fixed grey background is set on every paint rather than once at construction.
		setBackground(new Color(212, 208, 200));
		m_LowerPanel.setBackground(new Color(212, 208, 200));
		g.setFont(m_Font);
		g.setColor(SystemColor.textText);
		// x is the baseline y coordinate, starting at 50 and advancing by font height plus 5 for
		// each line.
		int x = 50;
		Dimension d = getSize();
		FontMetrics fm = Toolkit.getDefaultToolkit().getFontMetrics(m_Font);
		// A single line is centred by its own width. Multiple lines share a left edge that centres
		// a block PIXEL_WIDTH_IN_ONE_LINE wide.
		if (m_iNoMessageLinesInDialog == 1 && m_iLengthInPixels <= PIXEL_WIDTH_IN_ONE_LINE) {
			int iWidthOfMessage = fm.stringWidth(m_Vector.firstElement().toString());
			g.drawString(m_Vector.firstElement().toString(),(int)((d.width-iWidthOfMessage)/2),x);
		}
		if(m_iNoMessageLinesInDialog > 1){
			for(int i = 0; i < m_iNoMessageLinesInDialog; i++){
				g.drawString((String)m_Vector.elementAt(i).toString(),(int)((d.width-PIXEL_WIDTH_IN_ONE_LINE)/2),x);
				x = x + (m_iHeigthInPixels + 5);
			}
		}

		// Buttons are positioned during paint, with the panel's layout overridden. Any other
		// m_iAddButton value places no buttons.
		switch(m_iAddButton){
			case CANCEL_BUTTON_ONLY:
				Close_Button.setBounds((int)(d.width/2)-25,5,50,22);
				break;
			case OK_BUTTON_ONLY:
				OK_Button.setBounds((int)(d.width/2)-25,5,50,22);
				break;
			case BOTH_OK_CANCEL_BUTTON:
			case BOTH_RETRY_CANCEL_BUTTON:
			

				// The "RightToLeft" alignment key swaps the two buttons; any other value keeps OK
				// on the left.
				String  sAlignmentOption = this.m_DialogInterface.getMessage("DIALOG_Alignment","LeftToRight");
				if(sAlignmentOption.equalsIgnoreCase("RightToLeft")){
					Close_Button.setBounds((int)(d.width/2) - WIDTH_FOR_OK_CANCEL_BUTTON,5,60,22);
					OK_Button.setBounds((int)(d.width/2) + 30,5,60,22);
				}
				else
				{
					OK_Button.setBounds((int)(d.width/2) - WIDTH_FOR_OK_CANCEL_BUTTON,5,60,22);
					Close_Button.setBounds((int)(d.width/2) + 30,5,60,22);
				}
					
						break;
		}

	}

	protected void finalize() {
		m_LowerPanel = null;
		m_Vector = null;
		m_Font = null;
	}

	/**
	 * Retry reuses OK_Button, so choosing Retry sets OK_Called to true just as OK does.
	 */
	private void addButtonsOnLowerPanel(){
		switch(m_iAddButton){
			case CANCEL_BUTTON_ONLY:
				String sLable = this.m_DialogInterface.getMessage("DIALOG_Cancel","Cancel");

				Close_Button.setLabel(sLable);
				m_LowerPanel.add(Close_Button);
				break;
			case OK_BUTTON_ONLY:
				String sLabelOK = this.m_DialogInterface.getMessage("DIALOG_OK","OK");

				OK_Button.setLabel(sLabelOK);
				m_LowerPanel.add(OK_Button);
				break;
			case BOTH_OK_CANCEL_BUTTON:
				String sOKLable = this.m_DialogInterface.getMessage("DIALOG_OK","OK");
				String sCancelLable = this.m_DialogInterface.getMessage("DIALOG_Cancel","Cancel");

				
				OK_Button.setLabel(sOKLable);
				m_LowerPanel.add(OK_Button);
				Close_Button.setLabel(sCancelLable);
				m_LowerPanel.add(Close_Button);
				break;
			case BOTH_RETRY_CANCEL_BUTTON:
				
				String sCancel = this.m_DialogInterface.getMessage("DIALOG_Cancel","Cancel");
				String sRetry  = this.m_DialogInterface.getMessage("DIALOG_Retry","Retry");

				OK_Button.setLabel(sRetry);
				m_LowerPanel.add(OK_Button);
				Close_Button.setLabel(sCancel);
				m_LowerPanel.add(Close_Button);
				break;

		}
	}

	private void setDialogSize(){
		Insets insets = this.getInsets();
		int iHeightLinuxMac = 0;
                try{
                    // Adds 50 pixels of height for a Java vendor containing "Apple".
                    String vendor = System.getProperty("java.vendor");
                    if (vendor.indexOf("Apple") != -1) { 
                            iHeightLinuxMac = 50;
                    }
                }catch(Exception osex){

                }
		// With multiple lines the width is 330 + 30 and each line takes font height + 5. One short
		// line gets a minimum width of 80 + 60 = 140.
		if(m_iNoMessageLinesInDialog > 1){
			setSize(insets.left + insets.right + PIXEL_WIDTH_IN_ONE_LINE + 30, 50 + insets.top + insets.bottom + (m_iNoMessageLinesInDialog * (m_iHeigthInPixels+5))+iHeightLinuxMac);
		}
		else if(m_iLengthInPixels < WIDTH_FOR_OK_CANCEL_BUTTON){
			setSize(insets.left + insets.right + WIDTH_FOR_OK_CANCEL_BUTTON + 60, 50 + insets.top + insets.bottom + 20 + iHeightLinuxMac);
		}
		else{
			setSize(insets.left + insets.right + m_iLengthInPixels + WIDTH_FOR_OK_CANCEL_BUTTON, 50 + insets.top + insets.bottom + 20+iHeightLinuxMac);
		}
	}
}
