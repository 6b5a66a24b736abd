/*
 * Builds an AWT toolbar panel from a properties file, turns each clicked button into an annotation
 * or viewer event for the registered listeners, and shows tooltip labels on hover. The constructor
 * calls parseToolBarProperties, which reads entries S1..SNoOfKeys and fills m_ToolBarVector with
 * ToolBarButtons and at most one text field, page label and choice list, each given a fixed
 * position. The constructor then adds those items to the panel, and paint re-applies their bounds
 * on every repaint, mirrored for right-to-left text. Each ToolBarButton passes its canvas mouse
 * events back to this bean, which maps the button name to an event code in actionPerformed or
 * places a tooltip in mouseEntered.
 */
package com.garlevel.beans.toolbar;

import com.garlevel.event.AnnotationEvent;
import com.garlevel.event.AnnotationListener;
import com.garlevel.event.ViewerEvent;
import com.garlevel.event.ViewerListener;
import com.garlevel.niplj.generic.NG_Properties;

import java.awt.BorderLayout;
import java.awt.Canvas;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ContainerAdapter;
import java.awt.event.ContainerEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.TextListener;
import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * ToolBarBean is used to handle the ToolBar for an AWT based Client.
 */

public class ToolBarBean extends Panel implements MouseListener,ActionListener
{
	
	/**
	 * Only NORTH and SOUTH give a horizontal toolbar with a FlowLayout and full item parsing. Any
	 * other value, EAST, WEST or unknown, takes the vertical path: null layout, and only TG and TB
	 * entries are read.
	 */
	public final static int ORIENTATION_NORTH = 1; //Top
	public final static int ORIENTATION_EAST  = 2; //Right
	public final static int ORIENTATION_SOUTH = 3; //Bottom
	public final static int ORIENTATION_WEST  = 4; //Left
	
	//variable to hold the ToolBar Button Properties
	private NG_Properties           m_ToolBarItemProperties = new NG_Properties();
	
	//Vector to hold the ToolBar Items
	public Vector                   m_ToolBarVector         = new Vector();
	/**
	 * Listeners are kept in registration order, and throwAnnotationEvent and throwViewerEvent call
	 * them in that order.
	 */
	private Vector                  m_MyAnnotationListeners = new Vector();
	private Vector                  m_MyViewerListeners     = new Vector();
	/**
	 * Main tooltip label, set through setLabel and placed by mouseEntered according to the
	 * orientation.
	 */
	private Label                   m_ToolTipLabel;
	/**
	 * Scratch slot reused by the parser and by the lookup loops, so it only holds the last button
	 * touched.
	 */
	private ToolBarButton           m_toolBarButton;
	/**
	 * Button names to leave out. Each TG and TB entry is checked against this list with contains,
	 * so it is consulted for every such entry.
	 */
	private Vector                  m_RemoveButtonVector;
	private TextField               m_TxtField;
	private Label                   m_pageLabel;
	private Choice                  m_ChoiceList;
	/**
	 * X positions are worked out during parsing and reused by paint each time it re-bounds the
	 * choice, text field or label.
	 */
	private int                     m_iChoiceX;
	private int                     m_iTextFieldX;

	/**
	 * Shared scratch reference that every loop over m_ToolBarVector overwrites. Its value is never
	 * meaningful between calls.
	 */
	private Object 					m_CurrentToolBarItem;
	/**
	 * Defaults to ORIENTATION_NORTH. The constructors overwrite it before parsing, because parsing
	 * branches on it.
	 */
	private int                     m_Orientation           = 1;
	/**
	 * Used only to place the tooltip for SOUTH and EAST orientations, so setViewSize must be
	 * called before hovering in those layouts.
	 */
	private Dimension               m_ViewSize;
	/**
	 * When true, mouseEntered doubles the extra space next to the first viewer from 20 to 40 and
	 * applies the NORTH offsets.
	 */
	private boolean                 isAnotherToolBar;
	/**
	 * Second tooltip label, used when a tooltip falls within the first viewer's width.
	 * mouseEntered uses it without a null check whenever m_iFirst_Viewer_Width is non-zero.
	 */
	private Label                   m_ToolTip_Label;
	private int                     m_iFirst_Viewer_Width;
	/**
	 * Maps each choice entry's display text to the value paired with it in the CH property.
	 */
	public Hashtable 				matchingHash			= new Hashtable();

	/**
	 * Cleared only when GUI_Alignment equals "righttoleft", ignoring case. It flips the FlowLayout
	 * side and mirrors the x positions in paint.
	 */
	private boolean					m_isOrientationLeftToRight = true;
	private String					m_sInternationalPropertiesFile;
	private NG_Properties 			m_InternationalProperties;
	private int						m_iPageLabelX;
	public boolean					m_bAnnotButtonPressed	= false;
	
	/**
	 * Creates a top toolbar. It is the same as the five-argument constructor with
	 * ORIENTATION_NORTH.
	 */
	public ToolBarBean(
		String buttonPropertiesFileURL,
		String defaultPropertiesFileURL,
		Vector rButtons,
		String sInternationalPropertiesFile)
	{
		this(
				buttonPropertiesFileURL, 
				defaultPropertiesFileURL, 
				rButtons, 
				ORIENTATION_NORTH, 
				sInternationalPropertiesFile);
	}
	
	/**
	 * Fields must be set before parseToolBarProperties runs, because parsing reads the
	 * orientation, the removal list and the international file. Any parse failure is caught and
	 * printed, which leaves the panel with whatever items were built before the failure.
	 */
	public ToolBarBean(
		String buttonPropertiesFileURL,
		String defaultPropertiesFileURL,
		Vector rButtons,
		int  orientation,
		String sInternationalPropertiesFile)
	{
		int iIndex;
		m_Orientation        = orientation;
		m_RemoveButtonVector = rButtons;
		m_sInternationalPropertiesFile = sInternationalPropertiesFile;
		try
		{
			parseToolBarProperties(buttonPropertiesFileURL,defaultPropertiesFileURL);
			// Parsing has already set m_isOrientationLeftToRight from GUI_Alignment, so the
			// FlowLayout side is correct here.
			if ( (m_Orientation == ORIENTATION_NORTH) || (m_Orientation == ORIENTATION_SOUTH) )
			{
				if (m_isOrientationLeftToRight)
					setLayout(new FlowLayout(FlowLayout.LEFT));
				else
					setLayout(new FlowLayout(FlowLayout.RIGHT));
			}
			else
				setLayout(null);

			// The page label is neither a button, a TextField nor a Choice, so this loop skips it.
			// It is added after the loop and always comes last in the panel's child order.
			for (iIndex = 0; iIndex < m_ToolBarVector.size();iIndex++)
			{
				m_CurrentToolBarItem = m_ToolBarVector.elementAt(iIndex);
				
				if (m_CurrentToolBarItem instanceof ToolBarButton)	
					add(((ToolBarButton) m_CurrentToolBarItem));
				else if (m_CurrentToolBarItem instanceof TextField)
					add(m_TxtField); 
				else if (m_CurrentToolBarItem instanceof Choice)
					add(m_ChoiceList);
			}
			if(m_pageLabel != null)
					add(m_pageLabel);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

		// These listeners are registered outside the try block, so they are attached even when
		// parsing failed.
		SymComponent aSymComponent = new SymComponent(this);
		this.addComponentListener(aSymComponent);
		SymMouse aSymMouse = new SymMouse(this);
		this.addMouseListener(aSymMouse);
	}
	/**
	 * Loads the button file, and optionally an international file, then turns each S<n> entry into
	 * a toolbar item. Position counters start one step before the first slot, so the first item
	 * sits at 5: -19 + 24 horizontally, or -19 + 23 vertically. Any exception thrown here, such as
	 * a missing NoOfKeys, reaches the constructor's catch.
	 */
	private void parseToolBarProperties(String buttonPropertiesFileURL,String defaultPropertiesFileURL)
		throws Exception
	{
		InputStream buttonPropertiesStream  = null;
		InputStream internationalPropertiesStream = null;
		String internationalTextValue = null;
		
		// The URL is tried first. If opening it throws, or if no URL is given, the default name is
		// loaded as a classpath resource resolved against this object's class.
		if (buttonPropertiesFileURL != null)
		{
			try
			{
				buttonPropertiesStream  = (new URL(buttonPropertiesFileURL)).openStream();
			}
			catch (Exception e)
			{	
				if (defaultPropertiesFileURL != null)
					buttonPropertiesStream  = this.getClass().getResourceAsStream(defaultPropertiesFileURL);
			}
		}
		else
		{
			if (defaultPropertiesFileURL != null)
				buttonPropertiesStream  = this.getClass().getResourceAsStream(defaultPropertiesFileURL);
		}

		// Throwing here skips all parsing, so the toolbar ends up with no items.
		if (buttonPropertiesStream == null)
			throw new Exception("ToolBar Properties File not Found");
		
		m_ToolBarItemProperties.load(buttonPropertiesStream);
		
		// The international file is read from a URL only, with no classpath fallback. If loading
		// fails, both the stream and the properties are set to null, so every later "stream !=
		// null" test turns translation off.
		if (m_sInternationalPropertiesFile != null)
		{
			try
			{
				m_InternationalProperties = new NG_Properties();
				internationalPropertiesStream  = (new URL(m_sInternationalPropertiesFile)).openStream();
				m_InternationalProperties.load(internationalPropertiesStream);
			}
			catch (Exception e)
			{
				internationalPropertiesStream = null;
				m_InternationalProperties = null;
			}
		}
		
		// GUI_Alignment comes from the international file when it loaded, and from the button file
		// otherwise.
		if (internationalPropertiesStream != null)
			internationalTextValue = m_InternationalProperties.getProperty("GUI_Alignment");
		else
			internationalTextValue = m_ToolBarItemProperties.getProperty("GUI_Alignment");
		if (internationalTextValue != null)
		{
			if (internationalTextValue.equalsIgnoreCase("righttoleft"))
				m_isOrientationLeftToRight = false;
		}

		int i, noOfKeys;

		// Integer.parseInt throws when NoOfKeys is missing or not a number. Keys with no S<n>
		// value are skipped, and values with an unknown prefix are ignored.
		noOfKeys =
			Integer.parseInt(m_ToolBarItemProperties.getProperty("NoOfKeys"));

		if ((m_Orientation == ORIENTATION_NORTH) || (m_Orientation == ORIENTATION_SOUTH))
		{
			int startX 	= -19;
			int startY 	= 5;
				
			// Each accepted item advances startX by its width: 24 for a button or label, 100 for
			// the choice, and 24, 32 or 48 for the text field depending on the OS. Removed buttons
			// do not advance it, so later items close the gap.
			for (i = 1; i <= noOfKeys; i++)
			{
				String buttonProperty = m_ToolBarItemProperties.getProperty("S" + i);

				if (buttonProperty != null)
				{
					int keyCount = 0;
					if (buttonProperty.startsWith("TG"))
					{
						String[] toggleTokens 	= new String[3];
						int startIndex		  	= 0;
						// Splits from the right, so the tokens are stored in reverse. For
						// "TG_notes_Show_Hide", toggleTokens[0] is "Hide", [1] is "Show", [2] is
						// "notes", and the remainder is "TG".
						while ((startIndex = buttonProperty.lastIndexOf('_')) != -1)
						{
							toggleTokens[keyCount++] = buttonProperty.substring(startIndex + 1);
							buttonProperty			 = buttonProperty.substring(0, startIndex);
						}

						String sInternationalText = null;

						//Last token in toggle is corresponding button.
						if (internationalPropertiesStream != null)
						{
							// Only the two tooltip tokens are translated. The name in
							// toggleTokens[2] stays untranslated because it selects the images and
							// is checked against the removal list.
							for (int k=0; k<2; k++)//enable & disable toggle button properties
							{
								sInternationalText = this.getInternationalizedValueForKey(toggleTokens[k]);
								if (sInternationalText != null)
									toggleTokens[k] = sInternationalText;
							}
						}
						if (!m_RemoveButtonVector.contains(toggleTokens[2]))
						{
							String toggleButtonName 	  = toggleTokens[2];
							String toggleButtonImageName1 = toggleTokens[2] + "1.gif";
							String toggleButtonImageName2 = toggleTokens[2] + "2.gif";
							// The images are <name>1.gif and <name>2.gif. The tooltip for image 1
							// is the middle token and the tooltip for image 2 is the last token.
							startX = startX + 24;
							
							m_toolBarButton = new ToolBarButton(  
														this,
														this,
														toggleButtonName,
														toggleButtonImageName1,
														toggleButtonImageName2, 
														startX,
														startY,
														toggleTokens[1], 
														toggleTokens[0]); 
							m_ToolBarVector.addElement(m_toolBarButton);			
							m_toolBarButton.addMouseListener(m_toolBarButton);
						}
					}
					else if (buttonProperty.startsWith("TF"))
					{
						// The field is placed one 24-pixel slot after the previous item. The
						// per-OS advance below matches the widths paint later gives the field:
						// Linux 48, names containing "Sun" 32, others 28 in a 24 slot.
						m_iTextFieldX = startX + 24;
						m_TxtField    = new TextField(); 
						if (System.getProperty("os.name").indexOf("Linux")!=-1)
						{
							m_TxtField.setFont(new Font("Dialog", Font.BOLD, 12));
							m_TxtField.setBackground(Color.white);
							startX += 48;
						}
						else if(System.getProperty("os.name").indexOf("Sun")!=-1)
							startX += 32;
						else
							startX += 24;

						int startIndex = 0;
						// The text after the last underscore becomes the field's initial text, and
						// it is not translated.
						if ((startIndex = buttonProperty.lastIndexOf('_')) != -1)
						{
							String textToBeDisplayed = buttonProperty.substring(startIndex + 1);
							if (textToBeDisplayed != null)
								m_TxtField.setText(textToBeDisplayed);
						}	
						m_ToolBarVector.addElement(m_TxtField);			 
					}
					else if (buttonProperty.startsWith("TB"))
					{
						String[] buttonTokens = new String[2];
						int startIndex = 0;
						// For "TB_zoomIn_Zoom", buttonTokens[0] is "Zoom" (the tooltip, which may
						// be translated) and buttonTokens[1] is "zoomIn" (the name and image stem,
						// giving zoomIn.gif).
						while ((startIndex = buttonProperty.lastIndexOf('_')) != -1)
						{
							buttonTokens[keyCount] = buttonProperty.substring(startIndex + 1);
							buttonProperty  		   = buttonProperty.substring(0, startIndex);
							keyCount++;
						}

						String sInternationalText = null;

						if (internationalPropertiesStream != null)
						{
						
							sInternationalText = this.getInternationalizedValueForKey(buttonTokens[0]);
							if (sInternationalText != null)
									buttonTokens[0] = sInternationalText ;
						}
						if (!m_RemoveButtonVector.contains(buttonTokens[1]))
						{
							String buttonName 	  = buttonTokens[1];
							String buttonImageName = buttonTokens[1] + ".gif";
							startX = startX + 24;
							m_toolBarButton = new ToolBarButton(
							
														  this,
														  this,
														  buttonName,
														  buttonImageName, 
																  startX,
													    startY,  
														  buttonTokens[0]);
							
							m_ToolBarVector.addElement(m_toolBarButton);
							m_toolBarButton.addMouseListener(m_toolBarButton);
						}	
					}
					else if (buttonProperty.startsWith("TL"))
					{
						// Only the first TL entry is used, and any later ones are ignored.
						if	(m_pageLabel==null)
						{
							m_iPageLabelX = startX + 24;
							startX += 24;
							m_pageLabel  = new Label();
							m_pageLabel.setBackground(new Color(212, 208, 200));
							
							int startIndex = 0;
							
							if ((startIndex = buttonProperty.lastIndexOf('_')) != -1)
							{
								String textToBeDisplayed = buttonProperty.substring(startIndex + 1);
							
								String sInternationalText = null;
								if (internationalPropertiesStream != null)
								{
									// A translated label without a colon gets " : " after it for
									// left-to-right text, or before it for right-to-left.
									// Untranslated text is used as written.
									sInternationalText = this.getInternationalizedValueForKey(textToBeDisplayed);
									if (sInternationalText != null)
									{
										if(sInternationalText.indexOf(":")==-1)
										{
											if(m_isOrientationLeftToRight)
												sInternationalText += " : ";
											else
												sInternationalText = " : " + sInternationalText;
										}
										textToBeDisplayed = sInternationalText;
									}
								}
								if (textToBeDisplayed != null)
									m_pageLabel.setText(textToBeDisplayed);									
							}						
							m_ToolBarVector.addElement(m_pageLabel);	
						}
					}
					else if (buttonProperty.startsWith("CH"))
					{
						// Only the first CH entry is used. Its font is Dialog size 12 for a
						// "Microsoft" java.vendor, and size 10 for every other vendor.
						if	(m_ChoiceList==null)
						{
							Vector vChoiceText = new Vector(); 
							m_iChoiceX = startX + 24;
							startX += 100;
							m_ChoiceList = new Choice(); 
							
							if ((System.getProperty("java.vendor")).indexOf("Microsoft")!=-1)
								m_ChoiceList.setFont(new Font("Dialog", Font.PLAIN, 12));
							else if (((System.getProperty("java.vendor")).indexOf("Netscape")!=-1)||
									 ((System.getProperty("java.vendor")).indexOf("Sun" )!=-1))
								m_ChoiceList.setFont(new Font("Dialog", Font.PLAIN, 10));
							else
								m_ChoiceList.setFont(new Font("Dialog", Font.PLAIN, 10));
								
							int startIndex = 0;
							
							int iNoOfNestedProperties = 0;
							// Tokens are collected right to left, and only those at even
							// positions, counting from the right, are translated. For
							// "CH_a_A_b_B", vChoiceText becomes [B, b, A, a], and only B and A are
							// looked up.
							while ((startIndex = buttonProperty.lastIndexOf('_')) != -1)
							{
								String textToBeDisplayed = buttonProperty.substring(startIndex + 1);
								
								String sInternationalText = null;
								if (internationalPropertiesStream != null)
								{			
									if (iNoOfNestedProperties % 2 == 0)
									{
										sInternationalText = this.getInternationalizedValueForKey(textToBeDisplayed);
										if (sInternationalText != null)
											textToBeDisplayed = sInternationalText;
									}
								}
								iNoOfNestedProperties++;
								vChoiceText.addElement(textToBeDisplayed);
								buttonProperty  = buttonProperty.substring(0, startIndex);
							}
							
							// Reads the collected tokens in pairs: the even entry is the display
							// text and the next entry is its value. With [B, b, A, a],
							// matchingHash gets B→b and A→a, and the choice shows B then A, which
							// is the reverse of the file order.
							for (int j=0; j<vChoiceText.size(); j++,j++)
							{
								matchingHash.put(vChoiceText.elementAt(j), vChoiceText.elementAt(j+1));
								m_ChoiceList.add((String) vChoiceText.elementAt(j));
							}				
							m_ToolBarVector.addElement(m_ChoiceList);
						}	
					}
				}
			}
		}
		else
		{
			// The vertical layout stacks buttons 23 pixels apart at x = 5. Only TG and TB entries
			// are handled here, so text field, label and choice entries have no effect in this
			// layout.
			int startY = -19;
			int startX = 5;
			for (i = 1; i <= noOfKeys; i++)
			{
				String buttonProperty = m_ToolBarItemProperties.getProperty("S" + i);
				if (buttonProperty != null)
				{
					int keyCount = 0;
					if (buttonProperty.startsWith("TG"))
					{
						String[] toggleTokens = new String[3];
						int startIndex = 0;
						while ((startIndex = buttonProperty.lastIndexOf('_')) != -1)
						{
							toggleTokens[keyCount++]	= buttonProperty.substring(startIndex + 1);
							buttonProperty  			= buttonProperty.substring(0, startIndex);
						}
						String sInternationalText = null;
						//Last token in toggle is corresponding button.
						if (internationalPropertiesStream != null)
						{
							for (int k=0; k<2; k++)//enable & disable toggle button properties
							{
								sInternationalText = this.getInternationalizedValueForKey(toggleTokens[k]);
								if (sInternationalText != null)
									toggleTokens[k] = sInternationalText;
							}
						}
						if (!m_RemoveButtonVector.contains(toggleTokens[2]))
						{
							String toggleButtonName 	  = toggleTokens[2];
							String toggleButtonImageName1 = toggleTokens[2] + "1.gif";
							String toggleButtonImageName2 = toggleTokens[2] + "2.gif";
							startY += 23;
							m_toolBarButton = new ToolBarButton(   
														this,
														this,
														toggleButtonName,
														toggleButtonImageName1,
														toggleButtonImageName2, 
														startX,
														startY,
														toggleTokens[1], 
														toggleTokens[0]); 
							m_ToolBarVector.addElement(m_toolBarButton);
							m_toolBarButton.addMouseListener(m_toolBarButton);
						}
					}
					else if (buttonProperty.startsWith("TB"))
					{
						String[] buttonTokens = new String[2];
						int startIndex = 0;
						while ((startIndex = buttonProperty.lastIndexOf('_')) != -1)
						{
							buttonTokens[keyCount]	= buttonProperty.substring(startIndex + 1);
							buttonProperty  		= buttonProperty.substring(0, startIndex);
							keyCount++;
						}
						String sInternationalText = null;
						if (internationalPropertiesStream != null)
						{
							sInternationalText = this.getInternationalizedValueForKey(buttonTokens[0]);
							if (sInternationalText != null)
								buttonTokens[0] = sInternationalText ;
						}
						if (!m_RemoveButtonVector.contains(buttonTokens[1]))
						{
							String buttonName 	  = buttonTokens[1];
							String buttonImageName = buttonTokens[1] + ".gif";
							startY += 23;
							m_toolBarButton = new ToolBarButton(
														  this,
														  this,
														  buttonName,
														  buttonImageName, 
																  startX,
														  startY,  
														  buttonTokens[0]);
							
							m_ToolBarVector.addElement(m_toolBarButton);
							m_toolBarButton.addMouseListener(m_toolBarButton);
						}	
					}
				}
			}
		}
	}

	/**
	 * Turns display text into a lookup key by dropping spaces and colons and adding the prefix
	 * "TOOLBAR_". For example, "Zoom In:" becomes "TOOLBAR_ZoomIn". It returns null, after
	 * printing the key, when the key is undefined, so callers keep the original text. Callers only
	 * reach this when the international file loaded, so m_InternationalProperties is set.
	 */
	private String getInternationalizedValueForKey(String sKey)
	{
		if (sKey == null)
			return null;
		String sValue = null;
		String sTrimmedKey = removeSpacesFromString(sKey);
		String sPropertyKey = "TOOLBAR_" + sTrimmedKey;
		String sProperty = m_InternationalProperties.getProperty(sPropertyKey);
		if (sProperty != null)
			sValue = sProperty;
		else
			System.out.println("Undefined Key : " + sPropertyKey);
		return sValue;
	}

	// Strips all spaces and colons so the text can be used as a property key
	private String removeSpacesFromString(String sText)
	{
		if (sText == null)
			return null;
		int iIndex;
		// Each pass rebuilds the string without the first remaining match, and the loop repeats
		// until none are left.
		while ((iIndex = sText.indexOf(" ")) != -1)
			sText = sText.substring(0, iIndex) + sText.substring(iIndex + 1);
		while ((iIndex = sText.indexOf(":")) != -1)
			sText = sText.substring(0, iIndex) + sText.substring(iIndex + 1);
		return sText;
	}

	/**
	 * Draws a black top and left edge and a white bottom and right edge. It then re-applies each
	 * item's bounds, because the FlowLayout would otherwise move the items. In right-to-left mode,
	 * an item at startX goes to panelWidth - itemWidth - startX. For example, 500 - 24 - 5 = 471.
	 * Any exception ends painting silently.
	 */
	public void paint(Graphics g)
	{
		setBackground(new Color (212,208,200));
		g.setColor(Color.black);
		g.fillRect(2, 0, getSize().width - 4, 2);
		g.fillRect(2, 0, 1, getSize().height);
		g.setColor(Color.white);
		g.fillRect(2, getSize().height - 1, getSize().width - 4, 1);
		g.fillRect(getSize().width - 2, 0, 1, getSize().height);	
				
		try
		{
			for (int iIndex = 0; iIndex < m_ToolBarVector.size() ; iIndex++)
			{
				m_CurrentToolBarItem = m_ToolBarVector.elementAt(iIndex);
				
				if (m_CurrentToolBarItem instanceof ToolBarButton)
				{
					ToolBarButton toolbarButton = (ToolBarButton) m_CurrentToolBarItem;
					if (m_isOrientationLeftToRight)
						toolbarButton.setBounds(toolbarButton.startX, toolbarButton.startY, 24, 22);
					else
					{
						// The current button width is used, so the right margin always equals the
						// button's left-to-right startX.
						int param = (getBounds().width-toolbarButton.getBounds().width)-toolbarButton.startX;
						toolbarButton.setBounds(param,toolbarButton.startY,24, 22);
					}
				}
				if (m_CurrentToolBarItem instanceof TextField)
				{
					if (m_isOrientationLeftToRight)
					{
						if(System.getProperty("os.name").indexOf("Linux")!=-1)
							m_TxtField.setBounds(m_iTextFieldX,5,48,28);
						else if(System.getProperty("os.name").indexOf("Sun")!=-1)
							m_TxtField.setBounds(m_iTextFieldX,5,32,28);
						else
							m_TxtField.setBounds(m_iTextFieldX,5,28,22);
					}
					else
					{
						int param = (getBounds().width-m_TxtField.getBounds().width)-m_iTextFieldX;
						m_TxtField.setBounds(param,5,28,22);
					}
				}
				if (m_CurrentToolBarItem instanceof Choice)
				{
					if (System.getProperty("java.vendor").indexOf("Microsoft")!=-1)
					{
						if (m_isOrientationLeftToRight)
						{
							// The choice is only re-bounded when its position differs from the
							// target, so a repaint does not move an item that is already in place.
							if (m_ChoiceList.getBounds().x!=m_iChoiceX || m_ChoiceList.getBounds().y!=6)
								m_ChoiceList.setBounds(m_iChoiceX,6,100, 22);
						}
						else
						{
							int param = (getBounds().width-m_ChoiceList.getBounds().width)-m_iChoiceX;
							if (m_ChoiceList.getBounds().x!=param || m_ChoiceList.getBounds().y!=6)
								m_ChoiceList.setBounds(param,6,100, 22);
						}
					}
					else if ((System.getProperty("java.vendor")).indexOf("Netscape")!=-1||
							 (System.getProperty("java.vendor")).indexOf("Sun")!=-1	 )
					{
						if (m_isOrientationLeftToRight)
						{
							if (m_ChoiceList.getBounds().x!=m_iChoiceX || m_ChoiceList.getBounds().y!=5)
							{
								if(System.getProperty("os.name").indexOf("Sun")!=-1)
									m_ChoiceList.setBounds(m_iChoiceX,5,100, 28);
								else
									m_ChoiceList.setBounds(m_iChoiceX,5,100, 21);
							}
						}
						else
						{
							int param = (getBounds().width-m_ChoiceList.getBounds().width)-m_iChoiceX;
							if (m_ChoiceList.getBounds().x!=param || m_ChoiceList.getBounds().y!=5)
								m_ChoiceList.setBounds(param,5,100, 21);
						}
					}
					else
					{
						if (m_isOrientationLeftToRight)
						{
							if (m_ChoiceList.getBounds().x!=m_iChoiceX || m_ChoiceList.getBounds().y!=5)
								m_ChoiceList.setBounds(m_iChoiceX,5,100, 21);
						}
						else
						{
							int param = (getBounds().width-m_ChoiceList.getBounds().width)-m_iChoiceX;
							if (m_ChoiceList.getBounds().x!=param || m_ChoiceList.getBounds().y!=5)
								m_ChoiceList.setBounds(param,5,100, 21);
						}
					}
				}
			}
			if (m_pageLabel != null)
			{
				if (m_isOrientationLeftToRight)
					m_pageLabel.setLocation(m_iPageLabelX,5);
				else
					m_pageLabel.setLocation(70-m_pageLabel.getBounds().width,5);
			}
		}
		catch (Exception e)
		{
			return;
		}
	}


	/**
	 * Overrides the default update, which clears the background before painting, so repaints go
	 * straight to paint.
	 */
	public void update(Graphics g)
	{
		paint(g);
	}

	/**
	 * Flips every button whose name matches exactly, matching case. A button showing image 1, with
	 * its toggle flag true, switches to image 2 and tooltip 2 and gives true. Otherwise it goes
	 * back to image 1 and tooltip 1 and gives false. setImage flips the flag, so calls alternate.
	 * The result comes from the last match, and it is false when no button matches.
	 */
	public boolean toggle(String name)
	{
		Enumeration enumeration = m_ToolBarVector.elements();
		boolean result = false;
		while (enumeration.hasMoreElements())
		{
			m_CurrentToolBarItem = enumeration.nextElement();
			if (m_CurrentToolBarItem instanceof ToolBarButton)
			{
				m_toolBarButton = ((ToolBarButton) m_CurrentToolBarItem);
				if (m_toolBarButton.getName().equals(name))
				{
					if (m_toolBarButton.isToggle())
					{
						m_toolBarButton.setImage(m_toolBarButton.m_ToolBarButtonImage2);
						m_toolBarButton.repaint();
						m_toolBarButton.setToolTip(m_toolBarButton.m_sToolBarButtonTooltip2);
						result = true;
					}
					else
					{
						m_toolBarButton.setImage(m_toolBarButton.m_ToolBarButtonImage1);
						m_toolBarButton.repaint();
						m_toolBarButton.setToolTip(m_toolBarButton.m_sToolBarButtonTooltip1);
						result = false;
					}					
				}
			}
		}
		return result;
	}

	public void setViewSize(Dimension ViewSize)
	{
		m_ViewSize = ViewSize;
	}

	public void setAnotherToolbar(boolean bAnotherToolBar)
	{
		isAnotherToolBar = bAnotherToolBar;
	}

	public boolean getAnotherToolbar()
	{
		return isAnotherToolBar;
	}

	public void selectChoiceItem(String sItem)
	{
		if (m_ChoiceList!=null)
			m_ChoiceList.select(sItem);
	}
	
	public void selectChoiceItem(int iItem)
	{
		if (m_ChoiceList!=null)
			m_ChoiceList.select(iItem);
	}

	public void setLabelText(String sLabelText)
	{
		if (m_pageLabel!=null)
			m_pageLabel.setText(sLabelText);
	}

	public String getLabelText()
	{
		if (m_pageLabel==null)
			return null;
		else
			return m_pageLabel.getText();
	}

	public void setText(String sText)
	{
		if (m_TxtField!=null)
			m_TxtField.setText(sText);
	}
	
	public String getText()
	{
		return m_TxtField.getText();
	}

	public void setLabel(Label ltip)
	{
		m_ToolTipLabel = ltip;
		setToolTipLabelProperties();
	}
	
	public void setToolTipLabel(Label ltiplabel)
	{
		m_ToolTip_Label = ltiplabel;
		setToolTipLabelProperties();
	}
	
	public void setFirstViewerWidth(int iWidth)
	{
		m_iFirst_Viewer_Width=iWidth;
	}
	
	private void setToolTipLabelProperties()
	{
		if (m_ToolTipLabel!=null)
		{
			Color c= new Color(255,255,200);
			m_ToolTipLabel.setBackground(c);
			m_ToolTipLabel.setForeground(Color.black);
			Font f=new Font("Arial",Font.BOLD,10);
			m_ToolTipLabel.setFont(f);
			m_ToolTipLabel.setBounds(0,0,0,0);
			m_ToolTipLabel.setVisible(false);
		}
		if (m_ToolTip_Label!=null)
		{
			Color c= new Color(255,255,200);
			m_ToolTip_Label.setBackground(c);
			m_ToolTip_Label.setForeground(Color.black);
			Font f=new Font("Arial",Font.BOLD,10);
			m_ToolTip_Label.setFont(f);
			m_ToolTip_Label.setBounds(0,0,0,0);
			m_ToolTip_Label.setVisible(false);
		}
	}

	/**
	 * Matches names ignoring case, unlike toggle. Disabling a button also hides the main tooltip,
	 * because that button stops sending mouseExited while it is disabled.
	 */
	public void setEnabled(String name, boolean enable)
	{
		Enumeration enumeration = m_ToolBarVector.elements();
		while (enumeration.hasMoreElements())
		{
			m_CurrentToolBarItem = enumeration.nextElement();
			if (m_CurrentToolBarItem instanceof ToolBarButton)
			{
				m_toolBarButton = (ToolBarButton) m_CurrentToolBarItem;
				if (m_toolBarButton.getName().equalsIgnoreCase(name))
				{
					m_toolBarButton.setEnabled(enable);
					if (enable == false)
					{
						if (m_ToolTipLabel != null)
							m_ToolTipLabel.setVisible(false);
					}	
				}
			}
		}
	}

	
	/**
	 * Affects ToolBarButtons only. The text field and the choice keep their state.
	 */
	public void enableOrDisableToolBar(boolean enable)
	{
		Enumeration enumeration = m_ToolBarVector.elements();
		while (enumeration.hasMoreElements())
		{
			m_CurrentToolBarItem = enumeration.nextElement();
			if (m_CurrentToolBarItem instanceof ToolBarButton)
			{
				m_toolBarButton = (ToolBarButton) m_CurrentToolBarItem;					
				m_toolBarButton.setEnabled(enable);
			}
		}

	}

	public void setTextFieldState(boolean val)
	{
		if (m_TxtField!=null)
		{
			if (val) m_TxtField.setEnabled(true);
			else m_TxtField.setEnabled(false);
		}
	}	

	

	//########################### AnnotationListener ################################

	public void addAnnotationListener(AnnotationListener anotListener)
	{
		// The same listener can be added more than once, and it is then called once for each time
		// it was added.
		m_MyAnnotationListeners.addElement(anotListener);	
	}

	public void addViewerListener(ViewerListener viewListener)
	{
		m_MyViewerListeners.addElement(viewListener);
	}
	
	/**
	 * Unlike the AWT methods of the same names, the text, key, item and focus listener methods
	 * here attach to the text field or choice rather than to this panel. They do nothing when that
	 * item was not configured.
	 */
	public void addTextListener(TextListener textListener)
	{
	  	if (m_TxtField!=null)
	  		m_TxtField.addTextListener(textListener);
	}

	public void addKeyListener(KeyListener kListener)
	{
	  	if (m_TxtField!=null)
	  		m_TxtField.addKeyListener(kListener);
	}
	
	public void addItemListener(ItemListener iListener)
	{
	  	if (m_ChoiceList!=null)
	  		m_ChoiceList.addItemListener(iListener);
	}
	
	public void removeAnnotationListener(AnnotationListener anotListener)
	{
		if (m_MyAnnotationListeners.contains(anotListener))
			m_MyAnnotationListeners.removeElement(anotListener);
	}

	public void removeViewerListener(ViewerListener viewListener)
	{
		if (m_MyViewerListeners.contains(viewListener))
			m_MyViewerListeners.removeElement(viewListener);	
	}

	public void removeTextListener(TextListener textListener)
	{
		if (m_TxtField!=null)
			m_TxtField.removeTextListener(textListener);	
	}
	
	public void removeKeyListener(KeyListener kListener)
	{
		if (m_TxtField!=null)
			m_TxtField.removeKeyListener(kListener);
	}

	public void removeItemListener(ItemListener iListener)
	{
		if (m_ChoiceList!=null)
			m_ChoiceList.removeItemListener(iListener);	
	}
	
	/**
	 * Each button name is compared exactly, matching case, and mapped to a fixed event code; names
	 * that match nothing do nothing. Drawing tools first re-enable every button and then disable
	 * the pressed one, so the active tool is the only disabled button. sKey and sName are always
	 * null.
	 */
	public void actionPerformed(ActionEvent actionEvent)
	{
		if (actionEvent.getSource() instanceof ToolBarButton)
		{
			ToolBarButton toolBarButton = (ToolBarButton) actionEvent.getSource();
			Color sKey = null;
			Font sName = null;
			if (toolBarButton.getName().equals("print"))
 			{                               
				// Print sends first code 0 and second code 4 without changing any button state.
				throwAnnotationEvent(new AnnotationEvent(toolBarButton, 0, 4, sKey, 0, sName));
			}  
 			else if (toolBarButton.getName().equals("solidLine"))
			{                
 				enableOrDisableToolBar(true);
				setEnabled(toolBarButton.getName(),false);                      
				throwAnnotationEvent(new AnnotationEvent(toolBarButton, 1, 1, sKey, 0, sName));
			}
			else if (toolBarButton.getName().equals("dashedLine"))
			{
				enableOrDisableToolBar(true);
				setEnabled(toolBarButton.getName(),false);
				throwAnnotationEvent(new AnnotationEvent(toolBarButton, 2, 1, sKey, 0, sName));
			}
			else if (toolBarButton.getName().equals("leadArrow"))
			{
				enableOrDisableToolBar(true);
				setEnabled(toolBarButton.getName(),false);
				throwAnnotationEvent(new AnnotationEvent(toolBarButton, 3, 1, sKey, 0, sName));
			}
			else if (toolBarButton.getName().equals("trailArrow"))
			{
				enableOrDisableToolBar(true);
				setEnabled(toolBarButton.getName(),false);
				throwAnnotationEvent(new AnnotationEvent(toolBarButton, 4, 1, sKey, 0, sName));
			}
			else if (toolBarButton.getName().equals("doubleArrow"))
			{
				enableOrDisableToolBar(true);
				setEnabled(toolBarButton.getName(),false);
				throwAnnotationEvent(new AnnotationEvent(toolBarButton, 5, 1, sKey, 0, sName));
			}
			else if (toolBarButton.getName().equals("hollowRectangle"))
			{
				enableOrDisableToolBar(true);
				setEnabled(toolBarButton.getName(),false);
				throwAnnotationEvent(new AnnotationEvent(toolBarButton, 6, 1, sKey, 0, sName));
			}
			else if (toolBarButton.getName().equals("filledRectangle"))
			{
				enableOrDisableToolBar(true);
				setEnabled(toolBarButton.getName(),false);
				throwAnnotationEvent(new AnnotationEvent(toolBarButton, 7, 1, sKey, 0, sName));
			}
			else if (toolBarButton.getName().equals("hollowEllipse"))
			{
				enableOrDisableToolBar(true);
				setEnabled(toolBarButton.getName(),false);
				throwAnnotationEvent(new AnnotationEvent(toolBarButton, 8, 1, sKey, 0, sName));
			}
			else if (toolBarButton.getName().equals("filledEllipse"))
			{
				enableOrDisableToolBar(true);
				setEnabled(toolBarButton.getName(),false);
				throwAnnotationEvent(new AnnotationEvent(toolBarButton, 9, 1, sKey, 0, sName));
			}
			else if (toolBarButton.getName().equals("highlight"))
			{
				enableOrDisableToolBar(true);
				setEnabled(toolBarButton.getName(),false);
				throwAnnotationEvent(new AnnotationEvent(toolBarButton, 11, 1, sKey, 0, sName));
			}
			else if (toolBarButton.getName().equals("wipeOut"))
			{
				enableOrDisableToolBar(true);
				setEnabled(toolBarButton.getName(),false);
				throwAnnotationEvent(new AnnotationEvent(toolBarButton, 12, 1, sKey, 0, sName));
			}
			else if (toolBarButton.getName().equals("freeHand"))
			{
				enableOrDisableToolBar(true);
				setEnabled(toolBarButton.getName(),false);
				throwAnnotationEvent(new AnnotationEvent(toolBarButton, 17, 1, sKey, 0, sName));
			}
			else if (toolBarButton.getName().equals("freetext"))  		 
			{                            		 
				enableOrDisableToolBar(true);
            	setEnabled(toolBarButton.getName(),false);
				throwAnnotationEvent(new AnnotationEvent(toolBarButton, 10, 1, sKey, 0, sName));
			}                                  
			else if (toolBarButton.getName().equals("stickyNote"))
			{
				enableOrDisableToolBar(true);
				setEnabled(toolBarButton.getName(),false);
				throwAnnotationEvent(new AnnotationEvent(toolBarButton, 13, 1, sKey, 0, sName));
			}
			else if (toolBarButton.getName().equals("textStamp"))
			{
				enableOrDisableToolBar(true);
				setEnabled(toolBarButton.getName(),false);
				throwAnnotationEvent(new AnnotationEvent(toolBarButton, 14, 1, sKey, 0, sName));
			}
			else if (toolBarButton.getName().equals("notes"))
			{
				enableOrDisableToolBar(true);
				setEnabled(toolBarButton.getName(),false);
				throwAnnotationEvent(new AnnotationEvent(toolBarButton, 16, 1, sKey, 0, sName));
			}
			else if (toolBarButton.getName().equals("enableAnnotationDrawing") && toolBarButton.isToggle() == true)   		 
			{
				throwAnnotationEvent(new AnnotationEvent(toolBarButton, 0, 6, sKey, 0, sName));
			}
			else if(toolBarButton.getName().equals("enableAnnotationDrawing") && toolBarButton.isToggle() == false)
			{
				throwAnnotationEvent(new AnnotationEvent(toolBarButton, 0, 5, sKey, 0, sName));
			}
 			else if (toolBarButton.getName().equals("saveAnnotations"))   		 
			{
				throwAnnotationEvent(new AnnotationEvent(toolBarButton, 0, 3, sKey, 0, sName));
			}
			else if (toolBarButton.getName().equals("secureAnnotation"))   		 
			{                        
				enableOrDisableToolBar(true);
            	setEnabled(toolBarButton.getName(),false);
				throwAnnotationEvent(new AnnotationEvent(toolBarButton, 0, 13, sKey, 0, sName));
			} 
			else if (toolBarButton.getName().equals("showUsernameWithAnnotation"))	
			{
				if (toolBarButton.isToggle() == true)
					throwAnnotationEvent(new AnnotationEvent(toolBarButton, 0, 20, sKey, 0, sName));
				else
					throwAnnotationEvent(new AnnotationEvent(toolBarButton, 0, 21, sKey, 0, sName));
			}
			else if (toolBarButton.getName().equals("imageStamp"))
			{
				enableOrDisableToolBar(true);
				setEnabled(toolBarButton.getName(),false);
				throwAnnotationEvent(new AnnotationEvent(toolBarButton, 15, 1, sKey, 0, sName));
			}
			else if (toolBarButton.getName().equals("hyperlink"))
			{
				enableOrDisableToolBar(true);
				setEnabled(toolBarButton.getName(),false);
				throwAnnotationEvent(new AnnotationEvent(toolBarButton, 18, 1, sKey, 0, sName));
			}
			else if (toolBarButton.getName().equals("signature"))
			{
				enableOrDisableToolBar(true);				
				setEnabled(toolBarButton.getName(),false);
				throwAnnotationEvent(new AnnotationEvent(toolBarButton, 19, 1, sKey, 0, sName));
			}			
			else if (toolBarButton.getName().equals("zoomIn"))
			{
				// Viewer actions pass a fixed long code for each name and leave every button's
				// enabled state unchanged.
				throwViewerEvent(new ViewerEvent(toolBarButton, 16384L));
			}
			else if (toolBarButton.getName().equals("zoomOut"))
			{
				throwViewerEvent(new ViewerEvent(toolBarButton, 32768L));
			}
			else if (toolBarButton.getName().equals("zoomLens"))
			{
				throwViewerEvent(new ViewerEvent(toolBarButton, 8192L));
			}
			else if (toolBarButton.getName().equals("fitToWidth"))
			{
				throwViewerEvent(new ViewerEvent(toolBarButton, 64L));
			}
			else if (toolBarButton.getName().equals("fitToHeight"))
			{
				throwViewerEvent(new ViewerEvent(toolBarButton, 128L));
			}
			else if (toolBarButton.getName().equals("fitToPage"))
			{
				throwViewerEvent(new ViewerEvent(toolBarButton, 256L));
			}
			else if (toolBarButton.getName().equals("rotateLeft"))
			{
				throwViewerEvent(new ViewerEvent(toolBarButton, 65536L));
			}
			else if (toolBarButton.getName().equals("rotateRight"))
			{
				throwViewerEvent(new ViewerEvent(toolBarButton, 131072L));
			}
			else if (toolBarButton.getName().equals("negate"))
			{                                                      
				throwViewerEvent(new ViewerEvent(toolBarButton, 67108864L));
			}
			else if (toolBarButton.getName().equals("flipHorizontal"))
			{                                                      
				throwViewerEvent(new ViewerEvent(toolBarButton, 16777216L));
			}
			else if (toolBarButton.getName().equals("flipVertical"))
			{                                                      
				throwViewerEvent(new ViewerEvent(toolBarButton, 33554432L));            
			}
			else if (toolBarButton.getName().equals("firstPage"))
			{
				throwViewerEvent(new ViewerEvent(toolBarButton, 512L));
			}
			else if (toolBarButton.getName().equals("lastPage"))
			{
				throwViewerEvent(new ViewerEvent(toolBarButton, 1024L));
			}
			else if (toolBarButton.getName().equals("previousPage"))
			{                                                      
				throwViewerEvent(new ViewerEvent(toolBarButton, 4096L));
			}
			else if (toolBarButton.getName().equals("nextPage"))
			{
				throwViewerEvent(new ViewerEvent(toolBarButton, 2048L));
			}
			else if (toolBarButton.getName().equals("increaseBrightness"))
			{
				throwViewerEvent(new ViewerEvent(toolBarButton, 134217728L));
			}
			else if (toolBarButton.getName().equals("decreaseBrightness"))
			{                                                      
				throwViewerEvent(new ViewerEvent(toolBarButton, 268435456L));
			}
			else if (toolBarButton.getName().equals("increaseContrast"))
			{                                                      
				throwViewerEvent(new ViewerEvent(toolBarButton, 536870912L));    
			}
			else if (toolBarButton.getName().equals("decreaseContrast"))
			{
				throwViewerEvent(new ViewerEvent(toolBarButton, 1073741824L));
			}
		}
	}

	/**
	 * Calls each annotation listener in turn, on the calling thread.
	 */
	private void throwAnnotationEvent(AnnotationEvent annotationEvent)
	{
		for(int i=0;i<m_MyAnnotationListeners.size();i++)
		{
			AnnotationListener annotListener = (AnnotationListener)m_MyAnnotationListeners.elementAt(i);
			annotListener.receiveAnnotation(annotationEvent);
			
		}
	}
	
	/**
	 * Calls each viewer listener in turn, on the calling thread.
	 */
	private void throwViewerEvent(ViewerEvent viewerEvent)
	{
		for(int i=0;i<m_MyViewerListeners.size();i++)
		{
			ViewerListener viewerListener = (ViewerListener)m_MyViewerListeners.elementAt(i);
			viewerListener.receiveViewer(viewerEvent);
		}
	}

	//########################### Mouse Listener Implementation ######################

	void ToolBarBean_MousePressed(MouseEvent e)
	{
	
	}
	public void mousePressed(MouseEvent e)
	{
	}

	public void mouseReleased(MouseEvent e)
	{
	}

	/**
	 * Called through a ToolBarButton, which passes an event whose source is itself. The label
	 * width is the tooltip text width + 6 and its height is 13. For example, with a button at
	 * startX 29, text 60 wide, panel 500 wide, no first viewer and NORTH orientation, the result
	 * is bounds (29, 0, 66, 13).
	 */
	public void mouseEntered(MouseEvent e)	{
		int iLabelX=0;
		Object source = e.getSource();
		if (source instanceof ToolBarButton) 
		{
			if (m_ToolTipLabel != null)
			{
				if (m_isOrientationLeftToRight)
					iLabelX = ((ToolBarButton) source).getToolTipXLocation();
				else
					iLabelX = this.getBounds().width - ((ToolBarButton) source).getToolTipXLocation();
				
				int iLabelY = ((ToolBarButton) source).getToolTipYLocation();
				FontMetrics fm=m_ToolTipLabel.getFontMetrics(m_ToolTipLabel.getFont());
				m_ToolTipLabel.setText(((ToolBarButton) source).getToolTip());
				int iStringLength=fm.stringWidth(m_ToolTipLabel.getText());
				// Shifts a tooltip that would overrun the panel so that it ends 5 pixels before
				// the right edge.
				if((iLabelX + iStringLength) >= this.getBounds().width)
					iLabelX = this.getBounds().width - iStringLength - 5;
				int iExtra_Space=20;
				if (isAnotherToolBar==true)
					iExtra_Space=40;
				// Tooltips that end within the first viewer's width plus the extra space go on the
				// second label and return early. For example, with width 300, x 250 and length 60,
				// the end of 310 is below 320, so x is clamped to 240, shifted to 220, and the
				// second label gets (220, 0, 66, 13). Tooltips ending further right are shifted
				// left by the viewer width, with a floor of 0.
				if (m_iFirst_Viewer_Width!=0)
				{
					if ((iLabelX + iStringLength) < (m_iFirst_Viewer_Width+iExtra_Space))
					{
						if((iLabelX + iStringLength) >(m_iFirst_Viewer_Width))
							iLabelX=m_iFirst_Viewer_Width-iStringLength;						
						iLabelX = iLabelX - 20;
						if (iLabelX < 0)
							iLabelX = 0;
						m_ToolTip_Label.setBounds(iLabelX, 0,iStringLength+6, 13);
						m_ToolTip_Label.setText(((ToolBarButton) source).getToolTip());
						m_ToolTip_Label.setVisible(true);
						return;
					}
					else
					{
						iLabelX = iLabelX - m_iFirst_Viewer_Width;
						if (iLabelX<0)
							iLabelX=0;
					}
				}
				
				if (m_Orientation == ORIENTATION_NORTH)
				{
					// With a second toolbar, x below 10 moves the label +5 in total, and x between
					// 11 and 29 moves it -19. Every other x, including exactly 10, moves it -35,
					// so x = 10 ends up at -25.
					if (isAnotherToolBar==true)
					{
						if (iLabelX < 10)
						{
							iLabelX += 10;
							m_ToolTipLabel.setBounds(iLabelX-5, 0,iStringLength+6, 13);
						}
						else if (iLabelX > 10 && iLabelX < 30)
						{
							iLabelX += 10;
							m_ToolTipLabel.setBounds(iLabelX-29, 0,iStringLength+6, 13);
						}
						else
							m_ToolTipLabel.setBounds(iLabelX-35, 0,iStringLength+6, 13);
					}
					else
						m_ToolTipLabel.setBounds(iLabelX, 0,iStringLength+6, 13);
				}
				else if (m_Orientation == ORIENTATION_WEST)
					m_ToolTipLabel.setBounds(0,iLabelY,iStringLength+6, 13);
				else if (m_Orientation == ORIENTATION_SOUTH)
					m_ToolTipLabel.setBounds(iLabelX,m_ViewSize.height - 15,iStringLength+6, 13);
				else if (m_Orientation == ORIENTATION_EAST)
					m_ToolTipLabel.setBounds(m_ViewSize.width-(iStringLength+6),iLabelY,iStringLength+6, 13);
				m_ToolTipLabel.setVisible(true);
			}
		}
	}

	/**
	 * Hides both tooltip labels whatever the event source is, so the forwarded canvas event works
	 * here.
	 */
	public void mouseExited(MouseEvent e)
	{
		if (m_ToolTipLabel != null)
		{
			m_ToolTipLabel.setVisible(false);
		}
		if(m_ToolTip_Label!=null)
		{
			m_ToolTip_Label.setVisible(false);
		}
	}

	public void mouseClicked(MouseEvent e)
	{
	}

	public void addFocusListener(FocusListener FListener)
	{
		if (m_TxtField != null)
			m_TxtField.addFocusListener(FListener);	
	}
	public void removeFocusListener(FocusListener FListener)
	{
		if (m_TxtField != null)
			m_TxtField.removeFocusListener(FListener);
	}

	public void setCursorLocation(int iCursorLocation)
	{
		if (m_TxtField != null)
			m_TxtField.setCaretPosition(iCursorLocation);
	}

	/**
	 * Uses m_ChoiceList directly, so it expects a CH entry to have been parsed.
	 */
	public void switchFocus()
	{
		m_ChoiceList.requestFocus();
	}
	
	/**
	 * Sends presses made on the panel itself to the empty ToolBarBean_MousePressed hook, and
	 * ignores presses made on child components.
	 */
	static class SymMouse extends MouseAdapter {
		private final ToolBarBean owner;
	
		SymMouse(ToolBarBean owner) {
			this.owner = owner;
		}
		public void mousePressed(MouseEvent e) {
			if (e.getSource() == owner) {
				owner.ToolBarBean_MousePressed(e);
			}
		}
	}
	
	/**
	 * Sends resize events for this panel to the empty ToolBarBean_ComponentResized hook.
	 */
	static class SymComponent extends ComponentAdapter {
		private final ToolBarBean owner;
	
		SymComponent(ToolBarBean owner) {
			this.owner = owner;
		}
		public void componentResized(ComponentEvent e) {
			Object object = e.getSource();
			if (object == owner) {
				owner.ToolBarBean_ComponentResized(e);
			}
		}
	}
		void ToolBarBean_ComponentResized(ComponentEvent e) {
		} 
	
    /**
     * Sends componentAdded events from this panel to ToolBarBean_ComponentAdded, but only if it is
     * registered as a container listener.
     */
    static class SymContainer extends ContainerAdapter {
		private final ToolBarBean owner;
	
		SymContainer(ToolBarBean owner) {
			this.owner = owner;
		}
		public void componentAdded(ContainerEvent e) {
			Object object = e.getSource();
			if (object == owner) {
				owner.ToolBarBean_ComponentAdded(e);
			}
		}
	}
	void ToolBarBean_ComponentAdded(ContainerEvent e) {
	}
	

	/**
	 * A 24 by 22 panel holding a ButtonCanvas that draws the image. The canvas sends its mouse
	 * events to this button, and the button forwards clicks, enters and exits to the owning bean.
	 * The toggle flag starts true and is flipped by each setImage call.
	 */
	static class ToolBarButton extends Panel implements MouseListener {

		/**
		 * Plain button with one image and one tooltip. If loading the image throws, the
		 * constructor returns early and creates no canvas.
		 */
		public ToolBarButton(
			ToolBarBean aToolBar,
			ToolBarBean parent,
			String name,
			String sImageName,
			int startX, 
			int startY,
			String tooltip) 
		{
			m_isToggle    = true;
			this.startX   = startX;
			this.startY   = startY;
			m_Name        = name;
			m_IsEnabled   = true;
			toolBarBean   = parent;
			try 
			{
				// The second argument, parent, is the bean that clicks and hovers are reported to.
				// The first argument is not used.
				m_ToolBarButtonImage1 = getImage(sImageName);
			} 
			catch (Throwable e)
			{
				return;
			}
			m_sToolBarButtonTooltip1 = tooltip;
			m_sTooltip = m_sToolBarButtonTooltip1;
			setBounds(this.startX, this.startY, 24, 22);
			setBackground(new Color(212,208,200));
			setLayout(new BorderLayout());
			buttonCanvas = new ButtonCanvas(this, this, m_ToolBarButtonImage1);
			add(buttonCanvas, "Center");
			buttonCanvas.repaint();
		}

		/**
		 * Toggle button with two images and two tooltips. It starts on image 1 and tooltip 1.
		 */
		public ToolBarButton(
			ToolBarBean aToolBar,
			ToolBarBean parent,
			String name,
			String sImageName1,
			String sImageName2,
			int startX,  
			int startY,  
			String tooltip1,
			String tooltip2) 
		{
			m_isToggle    = true;
			this.startX   = startX;
			this.startY   = startY;
			m_Name        = name;
			m_IsEnabled   = true;
			toolBarBean   = parent;
			m_isToggle    = true;
			try 
			{
				m_ToolBarButtonImage1 = getImage(sImageName1);
				m_ToolBarButtonImage2 = getImage(sImageName2);
			} 
			catch (Throwable e) 
			{
				return;
			}
			m_sToolBarButtonTooltip1 = tooltip1;
			m_sToolBarButtonTooltip2 = tooltip2;
			m_sTooltip = m_sToolBarButtonTooltip1;	
			setBounds(this.startX, this.startY, 24, 22);
			setBackground(new Color (212,208,200));
			setLayout(new BorderLayout());
			buttonCanvas = new ButtonCanvas(this, this, m_ToolBarButtonImage1);
			add(buttonCanvas, "Center");
			buttonCanvas.repaint();
		}

		public boolean isToggle() 
		{
			return m_isToggle;
		}

		/**
		 * Swaps the canvas image without repainting, so callers repaint afterwards as toggle does,
		 * and flips the toggle flag.
		 */
		public void setImage(Image Canvas_Image) 
		{
			buttonCanvas.m_Canvas_Image = Canvas_Image;
			m_isToggle = !m_isToggle;
		}

		/**
		 * Re-applies the stored position on each paint so layout managers cannot move the button.
		 * The canvas draws the image, so nothing is drawn here.
		 */
		public void paint(Graphics g) 
		{
			try 
			{
				setBounds(startX, startY, 24, 22);
				buttonCanvas.repaint();
			} 
			catch (Exception e) 
			{
				return;
			}
		}

		public void update(Graphics g) 
		{
			paint(g);
		}

		public String getName() 
		{
			return m_Name;
		}

		public String getToolTip() 
		{
			return m_sTooltip;
		}

		public void setToolTip(String tooltip) 
		{
			m_sTooltip = tooltip;
		}
	
		/**
		 * The tooltip anchor is the button's configured position, not its current painted bounds,
		 * so right-to-left placement is worked out in mouseEntered.
		 */
		public int getToolTipXLocation() 
		{
			return startX;
		}

		public int getToolTipYLocation() 
		{
			return startY;
		}

		/**
		 * Changes only the canvas look and this flag. The component's AWT enabled state is
		 * untouched, so mouse events still arrive and are filtered by m_IsEnabled.
		 */
		public void setEnabled(boolean val) 
		{
			buttonCanvas.setEnabled(val);
			m_IsEnabled = val;
		}

		public void mousePressed(MouseEvent event) 
		{
			// Draws a sunken outline directly on the canvas. mouseReleased then repaints, which
			// puts the raised outline back.
			Graphics g = buttonCanvas.getGraphics();
			if (m_IsEnabled) 
			{
				g.setColor(new Color (212,208,200));
				g.draw3DRect(1, 1, 22, 20, false);
			}
		}

		public void mouseReleased(MouseEvent event) 
		{
			buttonCanvas.repaint();
		}

		public void mouseClicked(MouseEvent event) 
		{
			if (m_IsEnabled) 
			{
				// The bean reads only the source from this event, so the id is 0 and the command
				// is empty.
				ActionEvent ae = new ActionEvent(this, 0, "");
				toolBarBean.actionPerformed(ae);
			}
		}

		public void mouseEntered(MouseEvent event) 
		{
			if (m_IsEnabled) 
			{
				// Creates a new event with this button as the source, because the real event comes
				// from the canvas and the bean only places tooltips for ToolBarButton sources.
				MouseEvent me = new MouseEvent(this, 0, 0L, 0, 0, 0, 0, true);
				toolBarBean.mouseEntered(me);
			}
		}

		public void mouseExited(MouseEvent event) 
		{
			if (m_IsEnabled) 
			{
				toolBarBean.mouseExited(event);
			}
		}

		/**
		 * Reads the named image resource, resolved against this class's package, into bytes and
		 * builds an Image from them. Read errors are swallowed here.
		 */
		private final Image getImage(String sImageName) throws Throwable 
		{
			byte abyte0[] = null;
			try 
			{
				InputStream is = this.getClass().getResourceAsStream(sImageName);
				abyte0 = is.readAllBytes();
				is.close();
			} 
			catch (Throwable throwable) {}
			return Toolkit.getDefaultToolkit().createImage(abyte0);
		}
		
		ToolBarBean toolBarBean;
		ButtonCanvas buttonCanvas;
		String m_Name;
		Image m_ToolBarButtonImage1;
		Image m_ToolBarButtonImage2;
		String m_sTooltip;
		String m_sToolBarButtonTooltip1;
		String m_sToolBarButtonTooltip2;
		boolean m_IsEnabled;
		boolean m_isToggle;
		/**
		 * Public so that the bean's paint can compute mirrored positions from the configured
		 * coordinates.
		 */
		public int startX;
		public int startY;

		/**
		 * Draws the button image scaled to 22 by 20 inside a 3D border. The border is raised when
		 * enabled and sunken when disabled.
		 */
		static class ButtonCanvas extends Canvas 
		{
		
			public ButtonCanvas(ToolBarButton toolbarButton, ToolBarButton parent,Image Canvas_Image) 
			{
				isEnabled = true;
				m_Canvas_Image = Canvas_Image;
				setBounds(0, 0, 24, 22);
				addMouseListener(parent);
			}

			/**
			 * Overrides Component.setEnabled without calling it, so only the drawn look changes
			 * and the canvas keeps receiving events.
			 */
			public void setEnabled(boolean val) 
			{
				isEnabled = val;
				repaint();
			}

			public void paint(Graphics g) 
			{
				try 
				{
					setBounds(0, 0, 24, 22);
					if (isEnabled) 
					{
						g.setColor(new Color (212, 208, 200));
						g.draw3DRect(0, 0, 23, 21, true);
						// The parent ToolBarButton is passed as the image observer, so image
						// loading updates go to the button and not to the canvas.
						g.drawImage(m_Canvas_Image, 1, 1, 22, 20, getParent());
					} 
					else 
					{
						g.setColor(new Color (212, 208, 200));
						g.draw3DRect(0, 0, 23, 21, false);
						g.drawImage(m_Canvas_Image, 1, 1, 22, 20, getParent());
					}
				} 
				catch (Exception e) 
				{
					return;
				}
			}

			/**
			 * Skips the background clear of the default update, so the image is drawn without
			 * being erased first.
			 */
			public void update(Graphics g) 
			{
				paint(g);
			}
		
			Image m_Canvas_Image;
			boolean isEnabled;

		}
	}
}
