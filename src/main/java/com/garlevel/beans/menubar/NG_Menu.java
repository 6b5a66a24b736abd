package com.garlevel.beans.menubar;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Label;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.Panel;
import java.awt.PopupMenu;
import java.awt.Rectangle;
import java.awt.SystemColor;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

/**
 * A panel that draws a frame's menu bar as a row of labels, each opening a popup menu holding that
 * menu's items. Indices into m_MenuItem_Labels and m_Popup_Menu always match, and -1 means no
 * option is hovered or selected.
 */
public class NG_Menu extends Panel implements MouseMotionListener, MouseListener
{//class NG_Menu begins.

  private Color         m_MenuColor;

  private PopupMenu[]   m_Popup_Menu;   //to contain popupmenu for each menu
  private Label[]       m_MenuItem_Labels;  //to contain label objects whose text is the menu name

  private int           m_PrevSelectedMenuOption;
  private int           m_CurrentlySelectedMenuOption;
  private boolean       m_PopupMenuDown;
  private boolean       m_isOrientationLeftToRight = true;

  public NG_Menu(boolean ll_isOrientationLeftToRight)
  {//NG_Menu() method signature begins.
    m_isOrientationLeftToRight = ll_isOrientationLeftToRight;

    if(m_isOrientationLeftToRight)
      setLayout(new FlowLayout(FlowLayout.LEFT));
    else
      setLayout(new FlowLayout(FlowLayout.RIGHT));

    m_MenuColor = SystemColor.menu;
    setBackground(m_MenuColor);
    addMouseMotionListener(this);
    addMouseListener(this);
    m_PrevSelectedMenuOption = -1;
    m_CurrentlySelectedMenuOption = -1;
    m_PopupMenuDown = false;

    // Until createMenu runs there is one placeholder label and m_Popup_Menu is still null, so
    // paint must not run in that state.
    m_MenuItem_Labels = new Label[1];  //for giving size to empty array of labels.
    m_MenuItem_Labels[0] = new Label("...", Label.LEFT );
    m_MenuItem_Labels[0].addMouseMotionListener(this);
    m_MenuItem_Labels[0].addMouseListener(this);
    add(m_MenuItem_Labels[0]);
    validate();
  }//NG_Menu() method signature ends.


  /**
   * Detaches every current label from the panel and from this listener, so a rebuilt menu does not
   * leave stale labels or double listeners.
   */
  protected void removeMenus()
  {//removeMenus() method signature begins.
    if(m_MenuItem_Labels != null)
    {
      for(int i=0;i<m_MenuItem_Labels.length;i++)
      {
        remove(m_MenuItem_Labels[i]);
        m_MenuItem_Labels[i].removeMouseListener(this);
        m_MenuItem_Labels[i].removeMouseMotionListener(this);
      }
    }
  }//removeMenus() method signature ends.

  //interface implementation methods ( MouseListener and MouseMotionListener methods begins)
  public void mouseClicked(MouseEvent e)
  {//mouseClicked() method signature begins.
  }//mouseClicked() method signature ends.

  public void mouseDragged(MouseEvent e)
  {//mouseDragged() method signature begins.
  }//mouseDragged() method signature ends.

  public void mouseEntered(MouseEvent e)
  {//mouseEntered() method signature begins.
  }//mouseEntered() method signature ends.

  public void mouseExited(MouseEvent e)
  {//mouseExited() method signature begins.
    m_PrevSelectedMenuOption = -1;
    m_CurrentlySelectedMenuOption = -1;
    repaint();
  }//mouseExited() method signature ends.

  public void mouseMoved(MouseEvent e)
  {//mouseMoved() method signature begins.
    // Keeps the old hover index so a repaint happens only when the highlighted option changes.
    int   menuOption = m_PrevSelectedMenuOption;

    m_PrevSelectedMenuOption = -1;
    if ( e.getSource() instanceof Label )
    {//if ( e.getSource() instanceof Label ) statement block begins.
      Label   menuOptionLabelContainerObject = (Label)e.getSource();
      for ( int i = 0; i < m_MenuItem_Labels.length; i++ )
      {
        if ( m_MenuItem_Labels[i] == menuOptionLabelContainerObject)
          if ( i != m_CurrentlySelectedMenuOption)
          {
            m_PrevSelectedMenuOption = i;
            // While a menu is already open, moving onto another label switches the open menu to
            // it.
            if (m_CurrentlySelectedMenuOption >= 0)
            {
              m_CurrentlySelectedMenuOption = i;
              m_PopupMenuDown = false;
            }//if(m_CurrentlySelectedMenuOption >= 0)
          }//if ( i != m_CurrentlySelectedMenuOption)
      }//for ( int i = 0; i < m_MenuItem_Labels.length; i++ )
    }//if ( e.getSource() instanceof Label ) statement block ends.
    if( m_PrevSelectedMenuOption != menuOption )
      repaint();
  }//mouseMoved() method signature ends.

  public void mousePressed(MouseEvent e)
  {//mousePressed() method signature begins.
    // A press while a menu is open closes it and returns; only a press with nothing open can
    // select and open a label's menu.
    int   m_PrevSelectedPopupMenuOption = m_CurrentlySelectedMenuOption;
    if ( m_CurrentlySelectedMenuOption >= 0 )
    {//if ( m_CurrentlySelectedMenuOption >= 0 ) statement block begins.
      m_PrevSelectedMenuOption = m_CurrentlySelectedMenuOption;
      m_CurrentlySelectedMenuOption = -1;
      repaint();
      return;
    }//if ( m_CurrentlySelectedMenuOption >= 0 ) statement block ends.
    m_CurrentlySelectedMenuOption = -1;
    if ( e.getSource() instanceof Label )
    {//if ( e.getSource() instanceof Label ) statement block begins.
      Label   menuOptionLabelContainerObject = (Label)e.getSource();
      for ( int i = 0; i < m_MenuItem_Labels.length; i++ )
      {
        if ( m_MenuItem_Labels[i] == menuOptionLabelContainerObject)
        {
          m_CurrentlySelectedMenuOption = i;
          m_PrevSelectedMenuOption = -1;
          // Clearing this flag lets the next paint show the popup for the newly selected option.
          m_PopupMenuDown = false;
        }//if ( m_MenuItem_Labels[i] == menuOptionLabelContainerObject)
      }//for ( int i = 0; i < m_MenuItem_Labels.length; i++ )
    }//if ( e.getSource() instanceof Label ) statement block ends.
    if( m_CurrentlySelectedMenuOption != m_PrevSelectedPopupMenuOption )
      repaint();
  }//mousePressed() method signature ends.

  public void mouseReleased(MouseEvent e)
  {//mouseReleased() method signature begins.
  }//mouseReleased() method signature ends.

  //interface implementation methods ( MouseListener and MouseMotionListener methods ends )

  public void paint(Graphics g)
  {//paint() method signature begins.
    Rectangle r = getBounds();

    g.setColor(m_MenuColor);
    g.fillRect(0, 0, r.width, r.height);

    if(m_MenuItem_Labels != null)
    {

      for(int i=0;i<m_MenuItem_Labels.length;i++)
      {
        boolean disablePopUpMenu = true;

        //a menu is shown as disabled unless it has an enabled item that is not a separator
        for(int j=0;j<m_Popup_Menu[i].getItemCount();j++)
        {
          // The label "-" marks a separator, which never counts as an enabled entry.
          if(m_Popup_Menu[i].getItem(j).isEnabled())
          {
            if(!(m_Popup_Menu[i].getItem(j).getLabel()).equalsIgnoreCase("-") )
          	disablePopUpMenu = false;
          }
        }

        	if(disablePopUpMenu)
          {
	    m_MenuItem_Labels[i].setForeground(new Color(137,137,137));
            // On the Microsoft virtual machine the label is repainted explicitly so its new color
            // shows.
            if(System.getProperty("java.vendor").indexOf("Microsoft") != -1)
            m_MenuItem_Labels[i].repaint();

          }
          else
          {
            m_MenuItem_Labels[i].setForeground(new Color(2));
            if(System.getProperty("java.vendor").indexOf("Microsoft") != -1)
            m_MenuItem_Labels[i].repaint() ;
          }
        	if( m_MenuItem_Labels[i] != null )
        	{


          Rectangle mlr = m_MenuItem_Labels[i].getBounds();
          if ( i == m_PrevSelectedMenuOption && !disablePopUpMenu)
          {
            g.draw3DRect(mlr.x - 1,
                        mlr.y - 1,
                        mlr.width + 2,
                        mlr.height + 2,
                        true);
          }

              if ( i == m_CurrentlySelectedMenuOption && !disablePopUpMenu)
              {
                g.draw3DRect(mlr.x - 1,
                            mlr.y - 1,
                            mlr.width + 2,
                            mlr.height + 2,
                            false);
              	// m_PopupMenuDown makes the popup show once per selection rather than on every
              	// repaint.
              	if ( !m_PopupMenuDown )
              	  {
              	    m_PopupMenuDown = true;
                    if( m_MenuItem_Labels[i].getForeground()!=Color.white && !disablePopUpMenu )
                      m_Popup_Menu[i].show(m_MenuItem_Labels[i], 0, mlr.height + 1);
                  }
              }
          // The text is drawn 10 pixels in from the label's left edge and 3 pixels below its top.
          g.drawString(m_MenuItem_Labels[i].getText(), mlr.x + 10,mlr.y +3);
        	}

      }
    }
  }//paint() method signature ends.

  /**
   * Rebuilds the labels and popups from the given menu bar. Each menu's items are moved, not
   * copied, into its popup, so the menus in j_MenuBar_Of_A_Frame end up empty and calling this
   * twice with the same bar gives empty popups.
   */
  public void createMenu(MenuBar j_MenuBar_Of_A_Frame)
  {//createMenu() method signature begins.

    int   totalWidthOfMenus;
    int   leftmostXOfEachMenuLabel;

    removeMenus();                 //step 1-remove the menus

    	int   _numberOfMenuItems = j_MenuBar_Of_A_Frame.getMenuCount();
      m_MenuItem_Labels = new Label[_numberOfMenuItems];
      m_Popup_Menu = new PopupMenu[_numberOfMenuItems];

	// The font starts at 11 points, and the clamp just below keeps any start value between 8 and
	// 11.
	int   iFontModifier = 11;
      leftmostXOfEachMenuLabel = 10;

      //the following code finds a value for label name font that
      //fits all the menu names in the menu
      if(iFontModifier>11)
	iFontModifier=11;
      else if(iFontModifier<8)//8 is hard-coded to test for the min
			      //point size that we have to consider for fonts
	iFontModifier=8;

    //as lengthwise the total of all the labels do not fit inside the menu area
    //the font point size is reduced until all the labels are completely visible
    while(true)
    {
      // The row's width is the 10-pixel left margin plus each label's text width with 10 pixels of
      // padding on each side; for example two labels 30 and 40 pixels wide need 10 + 50 + 60 =
      // 120.
      totalWidthOfMenus = leftmostXOfEachMenuLabel;

    Font font;
    // Linux uses a bold Courier font 3 points larger than the Arial size used elsewhere.
    if(System.getProperty("os.name").indexOf("Linux")!=-1)
      font = new Font("Courier", Font.BOLD, iFontModifier+3);
    else
      font = new Font("Arial", Font.PLAIN, iFontModifier);
    FontMetrics fontMetrics = getFontMetrics(font);

      for ( int i = 0; i < _numberOfMenuItems; i++ )
      {//for ( int i = 0; i < _numberOfMenuItems; i++ ) statement block begins.
        totalWidthOfMenus = totalWidthOfMenus + fontMetrics.stringWidth(j_MenuBar_Of_A_Frame.getMenu(i).getLabel()) + 10 + 10;
      }//for ( int i = 0; i < _numberOfMenuItems; i++ ) statement block ends.

      // Under 400 pixels the labels fit and are built; otherwise the font shrinks by one point and
      // the widths are measured again. The font stops shrinking at 1 point, where the labels are
      // built even if they do not fit.
      if( totalWidthOfMenus<400 || iFontModifier<=1)
      {//if(totalWidthOfMenus<400) statement block begins.
	PopupMenu  popupMenu = new PopupMenu();
  	if(m_isOrientationLeftToRight)
  	{
	  for ( int i = 0; i < _numberOfMenuItems; i++ )
	  {//for ( int i = 0; i < _numberOfMenuItems; i++ ) statement block begins.
	    Menu	inputMenu = j_MenuBar_Of_A_Frame.getMenu(i);
	    String	itemToBeAdded = inputMenu.getLabel();
	    int		menuItemCount = inputMenu.getItemCount();
	    m_MenuItem_Labels[i] = new Label(itemToBeAdded, Label.CENTER);
	    m_MenuItem_Labels[i].setFont(font);
	    m_MenuItem_Labels[i].addMouseMotionListener(this);
	    m_MenuItem_Labels[i].addMouseListener(this);
	    int widthForThisLabel = 10 + fontMetrics.stringWidth(itemToBeAdded);

	    // Each label is 16 pixels high at y = 4 and its width is the text width plus 10; the next
	    // label starts 10 pixels past its right edge.
	    m_MenuItem_Labels[i].setBounds(leftmostXOfEachMenuLabel, 4, widthForThisLabel, 16);
	    leftmostXOfEachMenuLabel = leftmostXOfEachMenuLabel + widthForThisLabel + 10;
	    add(m_MenuItem_Labels[i]);
	    m_Popup_Menu[i] = new PopupMenu(itemToBeAdded);

	    //adding an item to the popup removes it from the menu, so item 0 is taken each time
	    for ( int j = 0; j < menuItemCount; j++ )
	    {//for ( int j = 0; j < menuItemCount; j++ ) statement block begins.
	      MenuItem   menuItemAddedToThePopUpMenu = inputMenu.getItem(0);
	      menuItemAddedToThePopUpMenu.setFont(font);
	      m_Popup_Menu[i].add(menuItemAddedToThePopUpMenu);
	    }//for ( int j = 0; j < menuItemCount; j++ )
	    // The popup is attached to the label so that show can later place it below the label.
	    m_MenuItem_Labels[i].add(m_Popup_Menu[i]);
	  }//for ( int i = 0; i < _numberOfMenuItems; i++ ) statement block ends.
	}
	else   //right to left
	{
	  // Right to left walks the menus from last to first, so the last menu is added to the panel
	  // first and gets the leftmost position.
	  for ( int i = _numberOfMenuItems-1; i >= 0 ; i-- )
	  {//for ( int i = _numberOfMenuItems-1; i >= 0 ; i-- ) statement block begins.
	    Menu	inputMenu = j_MenuBar_Of_A_Frame.getMenu(i);
	    String	itemToBeAdded = inputMenu.getLabel();
	    int		menuItemCount = inputMenu.getItemCount();
	    m_MenuItem_Labels[i] = new Label(itemToBeAdded, Label.CENTER);
	    m_MenuItem_Labels[i].setFont(font);
	    m_MenuItem_Labels[i].addMouseMotionListener(this);
	    m_MenuItem_Labels[i].addMouseListener(this);
	    int widthForThisLabel = 10 + fontMetrics.stringWidth(itemToBeAdded);

	    m_MenuItem_Labels[i].setBounds(leftmostXOfEachMenuLabel, 4, widthForThisLabel, 16);
	    leftmostXOfEachMenuLabel = leftmostXOfEachMenuLabel + widthForThisLabel + 10;
	    add(m_MenuItem_Labels[i]);
	    m_Popup_Menu[i] = new PopupMenu(itemToBeAdded);

	    for ( int j = 0; j < menuItemCount; j++ )
	    {//for ( int j = 0; j < menuItemCount; j++ ) statement block begins.
	      MenuItem   menuItemAddedToThePopUpMenu = inputMenu.getItem(0);
	      menuItemAddedToThePopUpMenu.setFont(font);
	      m_Popup_Menu[i].add(menuItemAddedToThePopUpMenu);
	    }//for ( int j = 0; j < menuItemCount; j++ )
	    m_MenuItem_Labels[i].add(m_Popup_Menu[i]);
	  }//for ( int i = _numberOfMenuItems-1; i >= 0 ; i-- ) statement block ends.
   	}
      // The panel is laid out again once all labels have been added.
      validate();
      return;
      }
	iFontModifier--;
    }
  }//createMenu() method signature ends.
}//End of class
