/*
 * Shows thumbnail images in an AWT panel hosted by an applet component, in two view modes: mode 1
 * stacks the pages of one document in a single column, and mode 2 lays out one cell per document
 * in a grid. calculateDimensions sizes the canvas from applet settings, and setLayoutOfViewer
 * places the canvas and whichever scrollbars are needed. run downloads and decodes the thumbnails
 * into vectors, which the nested canvas paints through an off-screen image shifted by the scroll
 * offsets tx and ty. In grid mode, per-document details are read from INI-style text at a URL into
 * ThumbNailToolTip records and shown as a hover box. Clicking a grid cell calls changeMode, which
 * points the applet's URLs at that document and switches to single mode; clicking a page in single
 * mode asks the applet to show it. Sizes, colors, counts and URLs all live in the applet, reached
 * by casting m_BaseComponent to EditableAnnotationApplet.
 */
package com.garlevel.beans.viewer;

import com.garlevel.applet.AnnotationBase.AnnotationBaseApplet;
import com.garlevel.applet.AnnotationBase.EditableAnnotationApplet;
import com.garlevel.niplj.codec.DecodeParam;
import com.garlevel.niplj.io.RandomInputStreamSource;

import java.awt.BorderLayout;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Label;
import java.awt.MediaTracker;
import java.awt.Panel;
import java.awt.Scrollbar;
import java.awt.SystemColor;
import java.awt.Toolkit;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Vector;

/**
 * A BorderLayout panel that listens to its own two scrollbars; its Runnable body does the slow
 * thumbnail loading, so it can run on a thread of its own.
 */
public class ThumbNailViewer extends Panel
                             implements Runnable ,AdjustmentListener {
	/**
	 * Holds the horizontal scrollbar, plus the 15x15 corner canvas on its east side when both bars
	 * show, so the horizontal bar stops where the vertical bar starts.
	 */
	protected Panel panel;
	/**
	 * Blank 15x15 filler that fills the corner between the two scrollbars.
	 */
	protected Canvas canvas;
	
	/**
	 * Its value is copied into the canvas offset ty and added to mouse y in the canvas hit tests,
	 * so it must be a pixel offset into the canvas content.
	 */
	public Scrollbar VerticalScrollBar;
	public Scrollbar HorizontalScrollBar;
	/**
	 * Set by calculateDimensions when the grid is wider (or, for the vertical flag, taller) than
	 * the base component; setLayoutOfViewer reads both flags to decide which bars to add.
	 */
	protected boolean m_IsMultiDocHorizontalScrollBarDisplayed=false;
	protected boolean m_IsMultiDocVerticalScrollBarDisplayed=false;
	/**
	 * Every method casts this to EditableAnnotationApplet, and changeMode also casts it to
	 * AnnotationBaseApplet, so the component passed in must be one of those.
	 */
	public Component m_BaseComponent;

	/**
	 * Grid column count; it is a divisor in calculateDimensions and the modulus the canvas uses to
	 * wrap rows, so it must be at least 1.
	 */
	protected int m_iMultiDocThumbNailsPerRow=1;
	/**
	 * Grid row count, the rounded-up result of thumbnails divided by columns.
	 */
	protected int m_iMultiDocThumbNailsPerColumn=1;

	/**
	 * The one canvas used by both modes; changeMode switches its view mode, count and bounds
	 * rather than creating a new canvas.
	 */
	protected ThumbNailViewerCanvas m_ThumbNailViewerCanvas;

	/**
	 * Grid-mode canvas size computed by calculateDimensions, either the full content size or the
	 * base component's size when nothing overflows.
	 */
	public int m_iMultiThumbNailCanvasWidth;
	public int m_iMultiThumbNailCanvasHeight;
	/**
	 * Single-mode canvas width is the applet's view area minus the vertical scrollbar width; the
	 * height scales with the number of pages.
	 */
	public int m_iSingleDocThumbNailCanvasWidth;
	public int m_iSingleDocThumbNailCanvasHeight;

	/**
	 * Scaled grid images in thumbnail order; the canvas reads element Count for cell Count, so the
	 * order must match the grid order.
	 */
	protected Vector m_MultiThumbNailsVector=new Vector();
	/**
	 * Tooltip records in the order they appear in the info text; changeMode and run pick one with
	 * m_iThumbNailNo - 1.
	 */
	protected Vector m_MultiTooltips_Vector=new Vector();

	/**
	 * Scaled page images of the current document; changeMode replaces it with a fresh Vector
	 * before a new document is loaded.
	 */
	public Vector m_SingleDocThumbNailsVector=new Vector();
	/**
	 * One-based number of the grid cell last clicked, set by the canvas before it calls
	 * changeMode.
	 */
	public int m_iThumbNailNo=1;

	/**
	 * Parser state written by lineParser: a section line clears field and value, and a field line
	 * clears the heading.
	 */
	protected String INI_Field = "";
	protected String INI_Value = "";
	protected String INI_Heading = "";
    /**
     * Set by the canvas to the zero-based index of the clicked page just before showPage is
     * called.
     */
    public int m_iSingleDoc_ThumbNail_No=1;
	/**
	 * Added to Center first in setLayoutOfViewer and hidden on every mode switch.
	 */
	public Label m_ToolTipLabel=new Label();

	/**
	 * While true, thumbnail number 1 uses the configured URL unchanged, with no number
	 * substituted.
	 */
	protected boolean m_IS_URL_Without_ThumbNail=true;
    /**
     * Returned by getOffScreenImage; the canvas keeps a buffer of its own.
     */
    protected Image m_OffScreenImage;
	//i_mode == 1  => single document
	//i_mode == 2  => multi document
	//i_mode == 3  => dimensions for both single and multi document
	public ThumbNailViewer(int i_mode,Component component) {
		// The component is stored first because calculateDimensions and the canvas constructor
		// both read applet settings through it.
		m_BaseComponent=component;
		this.setLayout(new BorderLayout());
		this.setBackground(SystemColor.activeCaptionBorder);

		VerticalScrollBar=new Scrollbar(Scrollbar.VERTICAL);
		HorizontalScrollBar=new Scrollbar(Scrollbar.HORIZONTAL);

		// Scroll values are pixel offsets, so an arrow click moves 5 pixels and a track click
		// moves 10.
		HorizontalScrollBar.setUnitIncrement(5);
		HorizontalScrollBar.setBlockIncrement(10);

		VerticalScrollBar.setUnitIncrement(5);
		VerticalScrollBar.setBlockIncrement(10);

		// The viewer handles both bars itself and copies their values into the canvas offsets.
		HorizontalScrollBar.addAdjustmentListener(this);
		VerticalScrollBar.addAdjustmentListener(this);

		// Corner filler sized to the default scrollbar width that the layout code assumes when a
		// bar has no size yet.
		canvas=new Canvas();
		panel=new Panel(new BorderLayout());
		canvas.setSize(15,15);
		canvas.setBackground(SystemColor.activeCaptionBorder);

		// Must run before the canvas is built, because the canvas constructor sets its bounds from
		// the size fields filled in here.
		calculateDimensions(i_mode);

		// Only mode 1 starts with the page count; modes 2 and 3 both start with the grid count,
		// while the canvas's own view mode comes from the applet's current mode.
		if(i_mode==1)
		{
			m_ThumbNailViewerCanvas=new ThumbNailViewerCanvas(this,this,((EditableAnnotationApplet)m_BaseComponent).m_iSingleDoc_ThumbNail_No,((EditableAnnotationApplet)m_BaseComponent).m_iCurrent_Applet_View_Mode);
		}
		else
		{
			m_ThumbNailViewerCanvas=new ThumbNailViewerCanvas(this,this,((EditableAnnotationApplet)m_BaseComponent).m_iMultiDoc_No_Of_ThumbNails,((EditableAnnotationApplet)m_BaseComponent).m_iCurrent_Applet_View_Mode);
		}
		// Needs the canvas to exist already, since it is added to the layout and its size feeds
		// the scrollbar maximums.
		setLayoutOfViewer();
	}
	public Label getToolTipLabel() {
		return m_ToolTipLabel;
	}
	/**
	 * Turns the canvas's zero-based page index into the applet's one-based page number, so index 0
	 * shows page 1.
	 */
	public void showPage(int i_ThumbNail_PageNo) {
		((EditableAnnotationApplet)m_BaseComponent).showPage(i_ThumbNail_PageNo+1);
	}

	/**
	 * Switches on the applet's current mode: from grid mode (2) it loads the clicked document into
	 * single mode, and from any other mode it returns to the grid. Both branches reset scrolling,
	 * resize the canvas, store the new mode in the applet, re-layout viewer and applet, and call
	 * the applet's start.
	 */
	public void changeMode() {
	    if(((EditableAnnotationApplet)m_BaseComponent).m_iCurrent_Applet_View_Mode==2)
        {
            ThumbNailToolTip thumbNailToolTip=null;
            // A new vector so the old document's page images are not painted in the new document's
            // cells.
            m_SingleDocThumbNailsVector=new Vector();
            // In applet view modes 2 and 3 the document comes from the clicked tooltip; otherwise
            // the applet's preset single-document page count is used.
            if(((EditableAnnotationApplet)m_BaseComponent).m_iApplet_View_Mode==3 || ((EditableAnnotationApplet)m_BaseComponent).m_iApplet_View_Mode==2)
            {
                // m_iThumbNailNo must be within the loaded tooltips, because elementAt throws past
                // the end and nothing here catches it.
                if (m_MultiTooltips_Vector.elementAt(m_iThumbNailNo - 1) != null)
                {
                    thumbNailToolTip=(ThumbNailToolTip)m_MultiTooltips_Vector.elementAt(m_iThumbNailNo - 1);
                    // The tooltip's PageNo becomes both the thumbnail count and the page count of
                    // the single view, and the visible page restarts at 1.
                    int i_ThumbNail_No=thumbNailToolTip.m_iPageNo;
                    ((EditableAnnotationApplet)m_BaseComponent).m_iSingleDoc_ThumbNail_No=i_ThumbNail_No;
					((EditableAnnotationApplet)m_BaseComponent).PagesInDoc=i_ThumbNail_No;
					((EditableAnnotationApplet)m_BaseComponent).CurrentVisiblePage=1;
					String s_DocumentName=thumbNailToolTip.m_sDocument_Name;
                    String s_Type=thumbNailToolTip.m_sType ;
                    // Each URL keeps its form and only the value after its docname key is
                    // replaced; IniURL and the save URL are rewritten only when they are set.
                    if (s_DocumentName!=null)
						{
							((EditableAnnotationApplet)m_BaseComponent).ImageURL=getProperURL(((EditableAnnotationApplet)m_BaseComponent).ImageURL,s_DocumentName);
							if(((AnnotationBaseApplet)(EditableAnnotationApplet)m_BaseComponent).IniURL!=null)
							{
								((AnnotationBaseApplet)(EditableAnnotationApplet)m_BaseComponent).IniURL=getProperURL(((AnnotationBaseApplet)(EditableAnnotationApplet)m_BaseComponent).IniURL,s_DocumentName);
							}
							if(((EditableAnnotationApplet)m_BaseComponent).m_sSaveAnnotation!=null)
							{
								((EditableAnnotationApplet)m_BaseComponent).m_sSaveAnnotation=getProperURL(((EditableAnnotationApplet)m_BaseComponent).m_sSaveAnnotation,s_DocumentName);
							}
						}
						if(s_Type!=null)
						{
							// types not displayed by the applet are passed on to the page script
							int i_DocTypesDisplayed=((EditableAnnotationApplet)m_BaseComponent).m_iMultiDoc_DisplayedByApplet;
							// Bits of m_iMultiDoc_DisplayedByApplet mark the types the applet
							// shows: 0x1 tif/tiff, 0x2 gif, 0x4 jpg/jpeg, 0x8 bmp, 0x10 doc, 0x20
							// xls. With mask 0x5, a gif has its bit clear, so the rewritten
							// ImageURL goes to callJavaScript and the method returns still in grid
							// mode. A type not in the list falls through and is shown by the
							// applet.
							if ((s_Type.equalsIgnoreCase("tif")||s_Type.equalsIgnoreCase("tiff"))&& ((i_DocTypesDisplayed & 0x0001)!=0x0001))
							{
								((EditableAnnotationApplet)m_BaseComponent).callJavaScript(((EditableAnnotationApplet)m_BaseComponent).ImageURL);
								return;
							}
							else if(s_Type.equalsIgnoreCase("gif")&& ((i_DocTypesDisplayed & 0x00002)!=0x00002))
							{
								((EditableAnnotationApplet)m_BaseComponent).callJavaScript(((EditableAnnotationApplet)m_BaseComponent).ImageURL);
								return;
							}
							else if((s_Type.equalsIgnoreCase("jpg")||s_Type.equalsIgnoreCase("jpeg")) && ((i_DocTypesDisplayed & 0x00004)!=0x00004))
							{
								((EditableAnnotationApplet)m_BaseComponent).callJavaScript(((EditableAnnotationApplet)m_BaseComponent).ImageURL);
								return;
							}
							else if(s_Type.equalsIgnoreCase("bmp")&& ((i_DocTypesDisplayed & 0x00008)!=0x00008))
							{
								((EditableAnnotationApplet)m_BaseComponent).callJavaScript(((EditableAnnotationApplet)m_BaseComponent).ImageURL);
								return;
							}
							else if(s_Type.equalsIgnoreCase("doc")&& ((i_DocTypesDisplayed & 0x00010)!=0x00010))
							{
								((EditableAnnotationApplet)m_BaseComponent).callJavaScript(((EditableAnnotationApplet)m_BaseComponent).ImageURL);
								return;
							}
							else if(s_Type.equalsIgnoreCase("xls") &&((i_DocTypesDisplayed & 0x00020)!=0x00020))
							{
								((EditableAnnotationApplet)m_BaseComponent).callJavaScript(((EditableAnnotationApplet)m_BaseComponent).ImageURL);
								return;
							}
						}
                        // One cell per page of the chosen document.
                        m_ThumbNailViewerCanvas.noOfThumbNails=i_ThumbNail_No;
                }
             }
            else
            {
                // Outside applet view modes 2 and 3 the page count is the applet's preset value,
                // and no URL is rewritten.
                m_ThumbNailViewerCanvas.noOfThumbNails=((EditableAnnotationApplet)m_BaseComponent).m_iSingleDoc_ThumbNail_No;
            }

			// Scrollbar values and canvas offsets are zeroed together, so the new content starts
			// at its top-left corner and the hit tests, which add the bar values, stay in step
			// with the drawing.
			m_ToolTipLabel.setVisible(false);
			if(HorizontalScrollBar!=null)
                HorizontalScrollBar.setValue(0);
			if(VerticalScrollBar!=null)
                VerticalScrollBar.setValue(0);

            m_ThumbNailViewerCanvas.tx=0;
		    m_ThumbNailViewerCanvas.ty=0;
			// 15 is the fallback width used before the scrollbar has been laid out, when its width
			// is still 0.
			int i_VerticalScrollBarWidth=15;
			m_iSingleDocThumbNailCanvasWidth=((EditableAnnotationApplet)m_BaseComponent).m_iSingleDoc_ThumbNail_View_Area;
			if(VerticalScrollBar.getSize().width!=0)
			{
				i_VerticalScrollBarWidth=VerticalScrollBar.getSize().width;
			}
			
			m_iSingleDocThumbNailCanvasWidth=m_iSingleDocThumbNailCanvasWidth-i_VerticalScrollBarWidth;

			// Each page takes one canvas width of height and 10 pixels are added at the end. With
			// a view area of 120 and a 15-pixel bar the width is 105, so 4 pages give 4*105+10 =
			// 430, which covers the last cell that paint draws ending at 4*105-5.
			int i_height=((EditableAnnotationApplet)m_BaseComponent).m_iSingleDoc_ThumbNail_No * m_iSingleDocThumbNailCanvasWidth;
			i_height=i_height+10;
			
			m_iSingleDocThumbNailCanvasHeight=i_height;

			// The applet's mode is set to 1 before setLayoutOfViewer, because that method reads
			// the applet's current mode to choose the single-mode layout.
			m_ThumbNailViewerCanvas.setViewMode(1);
			m_ThumbNailViewerCanvas.repaint();
			m_ThumbNailViewerCanvas.setBounds(0,0,m_iSingleDocThumbNailCanvasWidth,m_iSingleDocThumbNailCanvasHeight);
			((EditableAnnotationApplet)m_BaseComponent).m_iCurrent_Applet_View_Mode=1;
			((EditableAnnotationApplet)m_BaseComponent).prepareComponents();
			setLayoutOfViewer();
			((EditableAnnotationApplet)m_BaseComponent).addComponentsAndSetLayout();
		    ((EditableAnnotationApplet)m_BaseComponent).invalidate();
		    ((EditableAnnotationApplet)m_BaseComponent).doLayout();
		    ((EditableAnnotationApplet)m_BaseComponent).validate();
		    ((EditableAnnotationApplet)m_BaseComponent).repaint();
		    ((EditableAnnotationApplet)m_BaseComponent).start();
        }	
		else
		{
			m_ToolTipLabel.setVisible(false);
			if(HorizontalScrollBar!=null)
			HorizontalScrollBar.setValue(0);
			if(VerticalScrollBar!=null)
			VerticalScrollBar.setValue(0);
			m_ThumbNailViewerCanvas.tx=0;
		    m_ThumbNailViewerCanvas.ty=0;
			// Grid bounds come from the fields filled by calculateDimensions, which sets them only
			// when the constructor got mode 2 or 3.
			m_ThumbNailViewerCanvas.noOfThumbNails=((EditableAnnotationApplet)m_BaseComponent).m_iMultiDoc_No_Of_ThumbNails;
			m_ThumbNailViewerCanvas.setViewMode(2);
			m_ThumbNailViewerCanvas.repaint();
			m_ThumbNailViewerCanvas.setBounds(0,0,m_iMultiThumbNailCanvasWidth,m_iMultiThumbNailCanvasHeight);
			((EditableAnnotationApplet)m_BaseComponent).m_iCurrent_Applet_View_Mode=2;
			((EditableAnnotationApplet)m_BaseComponent).prepareComponents();
			setLayoutOfViewer();
			((EditableAnnotationApplet)m_BaseComponent).addComponentsAndSetLayout();
		    ((EditableAnnotationApplet)m_BaseComponent).invalidate();
		    ((EditableAnnotationApplet)m_BaseComponent).doLayout();
		    ((EditableAnnotationApplet)m_BaseComponent).validate();
		    ((EditableAnnotationApplet)m_BaseComponent).repaint();
		    ((EditableAnnotationApplet)m_BaseComponent).start();
		 }
	}

	/**
	 * Being synchronized, only one load runs at a time on a given viewer. Grid mode fetches the
	 * tooltip records before the images, and single mode first resizes the canvas for the chosen
	 * document.
	 */
	public synchronized void run() {

		if(((EditableAnnotationApplet)m_BaseComponent).m_iCurrent_Applet_View_Mode==2)
		{
			getThumbNailToolTips();
			showThumbNails(); //shows the thumbnail in the MultiDocThumbnailviewer canvas
		}
		else
		{
			int i_VerticalScrollBarWidth=15;
			
			m_iSingleDocThumbNailCanvasWidth=((EditableAnnotationApplet)m_BaseComponent).m_iSingleDoc_ThumbNail_View_Area;
			if(VerticalScrollBar.getSize().width!=0)
			{
				i_VerticalScrollBarWidth=VerticalScrollBar.getSize().width;
			}
			m_iSingleDocThumbNailCanvasWidth=m_iSingleDocThumbNailCanvasWidth-i_VerticalScrollBarWidth;

			int i_height=(((EditableAnnotationApplet)m_BaseComponent).m_iSingleDoc_ThumbNail_No)*m_iSingleDocThumbNailCanvasWidth;

			i_height=i_height+10;

			m_iSingleDocThumbNailCanvasHeight=i_height;
			// The maximum is the overflow: a 430-pixel canvas in a 300-pixel viewer gives 130. No
			// maximum is set when the content fits.
			if(m_iSingleDocThumbNailCanvasHeight>this.getSize().height)
			{
				 VerticalScrollBar.setMaximum(m_iSingleDocThumbNailCanvasHeight-this.getSize().height);
			}
			// The index of the clicked grid cell selects the tooltip whose document name goes into
			// the page URLs.
			showThumbNails(m_iThumbNailNo-1);
		}
    }

	/**
	 * Mode 1 or 3 computes single-document sizes, and mode 2 or 3 computes grid sizes; for mode 3
	 * both blocks run.
	 */
	private void calculateDimensions(int i_mode)
	{
		if(i_mode==1||i_mode==3)
		{
			int i_VerticalScrollBarWidth=15;

			m_iSingleDocThumbNailCanvasWidth=((EditableAnnotationApplet)m_BaseComponent).m_iSingleDoc_ThumbNail_View_Area;
			if(VerticalScrollBar.getSize().width!=0)
			{
				i_VerticalScrollBarWidth=VerticalScrollBar.getSize().width;
			}
			m_iSingleDocThumbNailCanvasWidth=m_iSingleDocThumbNailCanvasWidth	-i_VerticalScrollBarWidth;

			// Single height here is pages times view area plus 5-pixel gaps: a view area of 120
			// and 4 pages give 480+25+5 = 510.
			int i_height=((EditableAnnotationApplet)m_BaseComponent).m_iSingleDoc_ThumbNail_No*((EditableAnnotationApplet)m_BaseComponent).m_iSingleDoc_ThumbNail_View_Area;
			i_height=i_height+(((EditableAnnotationApplet)m_BaseComponent).m_iSingleDoc_ThumbNail_No+1)*5;
			i_height=i_height+5;

			m_iSingleDocThumbNailCanvasHeight=i_height;
		}

		if(i_mode==2||i_mode==3)
		{
			// Tested against the full row maximum, not the actual count, so a partly filled row
			// can still turn the horizontal bar on.
			if(((EditableAnnotationApplet)m_BaseComponent).m_iMax_MultiDoc_ThumbNails_Per_Row*((EditableAnnotationApplet)m_BaseComponent).m_iMultiDoc_ThumbNail_BackGround_Width>m_BaseComponent.getBounds().width)
			{
				 m_IsMultiDocHorizontalScrollBarDisplayed=true;
			}

			// With fewer thumbnails than the row maximum, one partly filled row is used. With zero
			// thumbnails PerRow is kept at 1 so the division below stays defined.
			if(((EditableAnnotationApplet)m_BaseComponent).m_iMultiDoc_No_Of_ThumbNails<((EditableAnnotationApplet)m_BaseComponent).m_iMax_MultiDoc_ThumbNails_Per_Row)
			{
			 m_iMultiDocThumbNailsPerRow=Math.max(((EditableAnnotationApplet)m_BaseComponent).m_iMultiDoc_No_Of_ThumbNails,1);
			}
			else
			{
				m_iMultiDocThumbNailsPerRow=((EditableAnnotationApplet)m_BaseComponent).m_iMax_MultiDoc_ThumbNails_Per_Row;
			}

			// Rounds up to whole rows: 7 thumbnails at 3 per row give 7/3 = 2, and 2*3 < 7 makes 3
			// rows, while 6 thumbnails give exactly 2. Zero thumbnails give 0 rows.
			int i_Number=(((EditableAnnotationApplet)m_BaseComponent).m_iMultiDoc_No_Of_ThumbNails/m_iMultiDocThumbNailsPerRow);
			if((i_Number*m_iMultiDocThumbNailsPerRow)<((EditableAnnotationApplet)m_BaseComponent).m_iMultiDoc_No_Of_ThumbNails)
			{
				m_iMultiDocThumbNailsPerColumn=i_Number+1;
			}
			else
			{
				m_iMultiDocThumbNailsPerColumn=i_Number;
			}

			// The vertical bar is needed when all rows of cell backgrounds are taller than the
			// base component.
			if((m_iMultiDocThumbNailsPerColumn*((EditableAnnotationApplet)m_BaseComponent).m_iMultiDoc_ThumbNail_BackGround_Height)>m_BaseComponent.getBounds().height)
			{
				 m_IsMultiDocVerticalScrollBarDisplayed=true;
			}

			// Cell widths plus a 5-pixel gap before, between and after the columns, plus two
			// further 5-pixel margins: 3 columns of 100 give 300+20+5+5 = 330.
			int i_width=(((EditableAnnotationApplet)m_BaseComponent).m_iMultiDoc_ThumbNail_BackGround_Width*m_iMultiDocThumbNailsPerRow);
			i_width=i_width+(m_iMultiDocThumbNailsPerRow+1)*5;
			i_width=i_width+5;

			m_iMultiThumbNailCanvasWidth=i_width+5;

			int i_height=(((EditableAnnotationApplet)m_BaseComponent).m_iMultiDoc_ThumbNail_BackGround_Height*m_iMultiDocThumbNailsPerColumn);
			i_height=i_height+(m_iMultiDocThumbNailsPerColumn+1)*5;
			i_height=i_height+5;
			
			m_iMultiThumbNailCanvasHeight=i_height+5;

			// When nothing overflows in a direction, the canvas simply matches the base
			// component's size in that direction.
			if(!m_IsMultiDocHorizontalScrollBarDisplayed)
			{
				m_iMultiThumbNailCanvasWidth=m_BaseComponent.getSize().width;
			}

			if(!m_IsMultiDocVerticalScrollBarDisplayed)
			{
				m_iMultiThumbNailCanvasHeight=m_BaseComponent.getSize().height;
			}
		}
	}

	/**
	 * Rebuilds the children from scratch each time, so the same method serves both modes and can
	 * be called again after a mode switch.
	 */
	public void setLayoutOfViewer()
	{
        removeAll();
	    // BorderLayout lays out only the last component added to Center, so the canvas or the
	    // hidden panel added later takes this place in the layout.
	    add("Center",m_ToolTipLabel);
		if(((EditableAnnotationApplet)m_BaseComponent).m_iCurrent_Applet_View_Mode==2 )
		{
		  if(m_IsMultiDocHorizontalScrollBarDisplayed)
		  {
			  if(m_IsMultiDocVerticalScrollBarDisplayed)
			  {
				   panel.add("East",canvas);
			  }

			  panel.add("Center",HorizontalScrollBar);
			  add("South",panel);
		  }
		  if(m_IsMultiDocVerticalScrollBarDisplayed)
		  {
			  add("East",VerticalScrollBar);
		  }

		  add("Center",m_ThumbNailViewerCanvas);

		  // Scrollbar maximums are in canvas pixels and are read from the canvas's current size,
		  // so the canvas bounds must be set before this call.
		  if(m_IsMultiDocHorizontalScrollBarDisplayed)
		  {
			   HorizontalScrollBar.setMinimum(0);
				
			   if(m_IsMultiDocVerticalScrollBarDisplayed)
			   {
				   if(VerticalScrollBar.getSize().width==0)
				   {
					   // The maximum is the overflow plus room for the vertical bar, using 15
					   // until the bar has a width: a 650-wide canvas in a 500-wide component
					   // gives 650-500+15 = 165.
					   HorizontalScrollBar.setMaximum(m_ThumbNailViewerCanvas.getSize().width-(m_BaseComponent.getSize().width)+15);
				   }
				   else
				   {
					  HorizontalScrollBar.setMaximum(m_ThumbNailViewerCanvas.getSize().width-(m_BaseComponent.getSize().width)+(VerticalScrollBar.getSize().width));
				   }
			   }
			   else
			   {
				   HorizontalScrollBar.setMaximum(m_ThumbNailViewerCanvas.getSize().width-m_BaseComponent.getSize().width);
			   }
		  }

		  if(m_IsMultiDocVerticalScrollBarDisplayed)
		  {
			  VerticalScrollBar.setMinimum(0);
			 
			if(m_IsMultiDocHorizontalScrollBarDisplayed)
			{
					 if(HorizontalScrollBar.getSize().height==0)
					 {
						// Mirrors the horizontal case, adding the horizontal bar's height, or 15
						// before it has been laid out.
						VerticalScrollBar.setMaximum(m_ThumbNailViewerCanvas.getSize().height-(m_BaseComponent.getSize().height)+15);
					 }
					 else
					{
						 VerticalScrollBar.setMaximum(m_ThumbNailViewerCanvas.getSize().height-(m_BaseComponent.getSize().height)+(HorizontalScrollBar.getSize().height));
					}
			}
			else
			{
				 VerticalScrollBar.setMaximum(m_ThumbNailViewerCanvas.getSize().height-m_BaseComponent.getSize().height);
			}
		  }

		  // This hidden panel becomes the Center component the layout sizes, so the canvas keeps
		  // the bounds set on it directly rather than being shrunk to the viewer.
		  Component OffGraphicComponent=new Panel();
		  OffGraphicComponent.setBounds(20,20,100,100);
		  OffGraphicComponent.setBackground(Color.red);
		  add("Center",OffGraphicComponent);
		  OffGraphicComponent.setVisible(false);
		  doLayout();
		}
		else
		{
			 // The bar appears once content is taller than the component minus 40 pixels; at a
			 // height of 400, any canvas taller than 360 gets one.
			 if(m_iSingleDocThumbNailCanvasHeight>m_BaseComponent.getSize().height-40)
			 {
				  add("East",VerticalScrollBar);
				  VerticalScrollBar.setMaximum(m_iSingleDocThumbNailCanvasHeight-m_BaseComponent.getSize().height);
			 }

			 add("Center",m_ThumbNailViewerCanvas);
		}
	}

	/**
	 * Classifies one INI line: 1 for a "[name]" section, 2 for a "key=value" field, and 3 for
	 * anything else, including null.
	 */
	private int lineParser(String line) {
		if (line == null)
			{
				return 3;
			}

		int eqPos = line.indexOf('=');
		int len = line.length();
		// A line of one character with no '=' returns 3 at once.
		if ((eqPos > 0) || (len > 1)) {
			// Checked before '=', so "[a=b]" is a section named "a=b"; the name drops the first
			// and last characters, so "[Doc]" gives "Doc".
			if (line.charAt(0) == '[')
				{
					INI_Field = "";
					INI_Value = "";
					INI_Heading = line.substring(1, line.length() - 1);
					return 1; //INI_SECTION;
				}
			// The '=' must be at index 2 or later, so "a=b" returns 3 while " Owner = Bob " gives
			// field "Owner" and value "Bob".
			if (eqPos > 1)
				{
					INI_Heading = "";
					INI_Field = line.substring(0, eqPos);
					INI_Field = INI_Field.trim();
					INI_Value = line.substring(eqPos + 1, line.length());
					INI_Value = INI_Value.trim();
					return 2; // INI_FIELD;
				}
		}
		return 3;
	}

    /**
     * Keys match case-insensitively and unknown keys are ignored. A non-numeric "ThumbNail No" or
     * "PageNo" makes Integer.parseInt throw, and the exception passes to the caller.
     */
    private void setThumbNailTooltipValues(ThumbNailToolTip thumbNailToolTip, String s_Field, String s_Value) {
            if(s_Field.equalsIgnoreCase("ThumbNail No"))
            {
                 thumbNailToolTip.m_INoOfThumbNail=Integer.parseInt(s_Value);
            }

            if(s_Field.equalsIgnoreCase("DocumentName"))
            {
                 thumbNailToolTip.m_sDocument_Name=s_Value;
            }

            if(s_Field.equalsIgnoreCase("Owner"))
            {
                 thumbNailToolTip.m_sOwner=s_Value;
            }

            if(s_Field.equalsIgnoreCase("PageNo"))
            {
                 thumbNailToolTip.m_iPageNo=Integer.parseInt(s_Value);
            }

            if(s_Field.equalsIgnoreCase("Size"))
            {
                 thumbNailToolTip.m_sSize=s_Value;
            }

            if(s_Field.equalsIgnoreCase("Type"))
            {
                 thumbNailToolTip.m_sType=s_Value;
            }

            if(s_Field.equalsIgnoreCase("Checked Out By"))
            {
                 thumbNailToolTip.m_sCheckedOutBy=s_Value;
            }

            if(s_Field.equalsIgnoreCase("Modified On"))
            {
                 thumbNailToolTip.m_sModifiedOn=s_Value;
            }
    }

	/**
	 * Reads the info text line by line, starting a new record at each "ThumbNail No" field and
	 * filling it from the fields that follow; section lines are skipped. Any exception, from the
	 * URL, the stream or a number parse, ends the read silently and keeps the records already
	 * appended.
	 */
	public void getThumbNailToolTips()
    {
        try
        {
            URL INIURL = new URL(((EditableAnnotationApplet)m_BaseComponent).m_sMultiDoc_ThumbNailInfo_URL);
            BufferedReader in = new BufferedReader( new InputStreamReader(INIURL.openConnection().getInputStream()));
            String inputLine=in.readLine();
			ThumbNailToolTip thumbNailToolTip=null;

			while(inputLine!=null)
            {
               if(lineParser(inputLine)==2)   //Found a field
               {
                    // The previous record is appended only when the next one starts, so the last
                    // record is left over for the check after the loop.
                    if(INI_Field.equalsIgnoreCase("ThumbNail No"))
                    {
                        if(thumbNailToolTip==null)
                        {
                           thumbNailToolTip=new ThumbNailToolTip();
                        }
                        else
                        {
                            m_MultiTooltips_Vector.addElement(thumbNailToolTip);
                            thumbNailToolTip=new ThumbNailToolTip();
                        }
                    }

                    setThumbNailTooltipValues(thumbNailToolTip,INI_Field,INI_Value);
               }

               inputLine=in.readLine();
            }

            // With no "ThumbNail No" line the record is still null and null is appended, which is
            // why readers check elements for null.
            if(!m_MultiTooltips_Vector.contains(thumbNailToolTip))
            {
                m_MultiTooltips_Vector.addElement(thumbNailToolTip);//added the last thumbnailtooltip
            }
        }
        catch(Exception e)
        {
        }
    }

    /**
     * Loads every page thumbnail of the document whose tooltip sits at index count, after run
     * resized the canvas for single mode.
     */
    public void showThumbNails(int count) {
		URL thumbNailsURL=null;
		RandomInputStreamSource thumbNailstream = null;
		Image Img=null;
		String s_docName=null;

		try
		{
			// A missing tooltip leaves s_docName null, and the page URLs are then built without a
			// document name.
			if(m_MultiTooltips_Vector.elementAt(count) != null)
			{
			s_docName=((ThumbNailToolTip)(m_MultiTooltips_Vector.elementAt(count))).m_sDocument_Name;
			}
		}
		catch(Exception e)
		 {

		 }

		// Each page goes through the same steps: build its URL, start the stream reader on its own
		// thread, decode through the applet, wait for the image, then scale it into the thumbnail
		// box.
		for (int j = 0; j < ((EditableAnnotationApplet)m_BaseComponent).m_iSingleDoc_ThumbNail_No; j++)
		{
			try {
				String s_ThumbNailURL=getProperThumbNailURL(((EditableAnnotationApplet)m_BaseComponent).m_sSingleDoc_ThumbNail_URL,j+1);
				// In applet view mode 1 the configured URL already names the document, so no
				// docname is substituted.
				if(((EditableAnnotationApplet)m_BaseComponent).m_iApplet_View_Mode!=1)
				{
					s_ThumbNailURL=getProperURL(s_ThumbNailURL,s_docName);
				}
				thumbNailsURL = new URL(s_ThumbNailURL);
				// If either URL helper returned null, the URL constructor throws and this page is
				// skipped, so later pages move to lower indices in the vector.
				thumbNailstream = new RandomInputStreamSource(thumbNailsURL, 5000);
				new Thread(thumbNailstream,"ThumbNailThread").start();
				DecodeParam decodeParam = new DecodeParam(1, 128);
				Img = ((EditableAnnotationApplet)m_BaseComponent).decodeToImage(thumbNailstream, decodeParam);
				MediaTracker mediaTracker = new MediaTracker(this);
				mediaTracker.addImage(Img, 1);
				// Waiting here ensures the width and height read next are the loaded size and not
				// -1.
				mediaTracker.waitForAll();

				double imgwidth, imgheight;
				imgheight = Img.getHeight(this);
				imgwidth = Img.getWidth(this);

				double scaleWidth =	(((EditableAnnotationApplet)m_BaseComponent).m_iSingleDoc_ThumbNail_Width / imgwidth);
				double scaleHeight = (((EditableAnnotationApplet)m_BaseComponent).m_iSingleDoc_ThumbNail_Height / imgheight);
				double temp = scaleWidth * imgheight;
				double scaleFactor = scaleHeight;

				// Fits the image inside the box while keeping its shape. For a 100x120 box and an
				// 800x600 image, the width scale 0.125 gives height 75 <= 120, so the result is
				// 100x75. A 600x800 image would be 133 high at the width scale, so the height
				// scale 0.15 gives 90x120.
				if ((int) temp <= ((EditableAnnotationApplet)m_BaseComponent).m_iSingleDoc_ThumbNail_Height) scaleFactor = scaleWidth;
				int int_imgwidth = (int) (imgwidth * scaleFactor);
				int int_imgheight = (int) (imgheight * scaleFactor);
				Image ThumbNailImg = Img.getScaledInstance(int_imgwidth,
						int_imgheight, Image.SCALE_FAST);

				m_SingleDocThumbNailsVector.addElement(ThumbNailImg);
			} catch (Exception ex) {
			}
		}
		// Single mode repaints once after all pages are loaded.
		repaint();
  	}

	/**
	 * Loads the grid thumbnails, numbered from 1, using the same fetch, decode and fit steps as
	 * the page loader, with the grid's box size.
	 */
	public void showThumbNails()
  {
		URL thumbNailsURL=null;
		RandomInputStreamSource thumbNailstream = null;
		Image Img=null;

		for (int count = 1; count <= ((EditableAnnotationApplet)m_BaseComponent).m_iMultiDoc_No_Of_ThumbNails; count++) {
			try {
				String s_ThumbNailURL=getProperThumbNailURL(((EditableAnnotationApplet)m_BaseComponent).m_sMultiDoc_ThumbNail_URL,count);
				thumbNailsURL = new URL(s_ThumbNailURL);
				thumbNailstream = new RandomInputStreamSource(thumbNailsURL, 5000);
				new Thread(thumbNailstream,"ThumbNailThread").start();
				DecodeParam decodeParam = new DecodeParam(1, 128);
				Img = ((EditableAnnotationApplet)m_BaseComponent).decodeToImage(thumbNailstream, decodeParam);
				MediaTracker mediaTracker = new MediaTracker(this);
				mediaTracker.addImage(Img, 1);
				mediaTracker.waitForAll();

				double imgwidth, imgheight;
				imgheight = Img.getHeight(this);
				imgwidth = Img.getWidth(this);

				double scaleWidth =	(((EditableAnnotationApplet)m_BaseComponent).m_iMultiDoc_ThumbNail_Width / imgwidth);
				double scaleHeight = (((EditableAnnotationApplet)m_BaseComponent).m_iMultiDoc_ThumbNail_Height / imgheight);
				double temp = scaleWidth * imgheight;
				double scaleFactor = scaleHeight;

				if ((int) temp <= ((EditableAnnotationApplet)m_BaseComponent).m_iMultiDoc_ThumbNail_Height) scaleFactor = scaleWidth;
				int int_imgwidth = (int) (imgwidth * scaleFactor);
				int int_imgheight = (int) (imgheight * scaleFactor);
				Image ThumbNailImg = Img.getScaledInstance(int_imgwidth,
						int_imgheight, Image.SCALE_FAST);

				m_MultiThumbNailsVector.addElement(ThumbNailImg);
				// Repainting after each image makes the grid fill in while the rest are still
				// loading.
				repaint();
			} catch (Exception ex) {
			}
		}
	}

    /**
     * Replaces the value after the "thumbnail" key, matched case-insensitively, with the given
     * number, and keeps everything from the next '&' onward. "view?ThumbNail=1&id=7" with number 3
     * gives "view?ThumbNail=3&id=7". A URL without the key gives null.
     */
    private String getProperThumbNailURL(String s_ThumbNailURL,int i_ThumbNailNo)
    {
            // The first thumbnail can use the configured URL as it is, while
            // m_IS_URL_Without_ThumbNail is set.
            if(m_IS_URL_Without_ThumbNail && i_ThumbNailNo==1)
            {
              return s_ThumbNailURL;
            }

            String s_search = "thumbnail";  //parameter key holding the thumbnail number
            int i_page = s_ThumbNailURL.toLowerCase().indexOf(s_search); //position of the key in the url
            if (i_page == -1)
                return null;

            int i_pagenovalue = s_ThumbNailURL.indexOf('=', i_page);

            // Keeps the prefix through '='; the old value is dropped because only the text from
            // '&' is appended, and the number is inserted just after '='.
            StringBuffer s_buffer = new StringBuffer(s_ThumbNailURL.substring(0, i_pagenovalue + 1));

            int calc = -1;
            if ((calc = s_ThumbNailURL.indexOf('&', i_page) )!= -1)
                s_buffer.append(s_ThumbNailURL.substring(calc));

            s_buffer.insert(i_pagenovalue + 1, String.valueOf(i_ThumbNailNo));

            return (s_buffer.toString());
        }

  /**
   * Same rewrite as the thumbnail helper, for the "docname" key: "get?DocName=a.tif&p=1" with
   * "b.gif" gives "get?DocName=b.gif&p=1". A URL without the key gives null, which the callers
   * store as it is.
   */
  private String getProperURL(String s_ImageURL,String s_docName)
  {
	  String s_search = "docname";  //parameter key holding the document name
      int i_page = s_ImageURL.toLowerCase().indexOf(s_search); //position of the key in the url
      if (i_page == -1)
          return null;
      int i_pagenovalue = s_ImageURL.indexOf('=', i_page);
      StringBuffer s_buffer = new StringBuffer(s_ImageURL.substring(0, i_pagenovalue + 1));
	  int calc = -1;
      if ((calc = s_ImageURL.indexOf('&', i_page) )!= -1)
          s_buffer.append(s_ImageURL.substring(calc));
      s_buffer.insert(i_pagenovalue + 1, s_docName);
	  return (s_buffer.toString()); 
  }

    /**
     * Every listed adjustment copies the bar's value into the matching canvas offset, so drawing
     * and hit testing use the same scroll position.
     */
    public void adjustmentValueChanged(AdjustmentEvent e)
    {
		switch(e.getAdjustmentType())
		{
			case AdjustmentEvent.BLOCK_DECREMENT:
			case AdjustmentEvent.BLOCK_INCREMENT:
			case AdjustmentEvent.TRACK :
			case AdjustmentEvent.UNIT_INCREMENT :
			case AdjustmentEvent.UNIT_DECREMENT :
			{
			  if(e.getSource()==VerticalScrollBar)
			  {
				  m_ThumbNailViewerCanvas.ty=e.getValue();
				  m_ThumbNailViewerCanvas.repaint();
			  }
			  if(e.getSource()==HorizontalScrollBar)
			  {
				  m_ThumbNailViewerCanvas.tx=e.getValue();
			      m_ThumbNailViewerCanvas.repaint();
			  }
			}
		}
	  repaint();
    }

    /**
     * The viewer draws nothing of its own; the canvas paints all content from its buffer.
     */
    public void paint(Graphics g) {
        m_ThumbNailViewerCanvas.repaint();
    }

    /**
     * Skips the default background clear so the canvas repaint is not preceded by a blank fill.
     */
    public void update(Graphics g) {
        paint(g);
    }

    /**
     * Returns the live vector, so the canvas sees images as the loader adds them.
     */
    public Vector getThumbNailVector() {
        return m_MultiThumbNailsVector;
    }

    public Image getOffScreenImage() {
        return m_OffScreenImage;
    }  

	/**
	 * Paints the thumbnails into an off-screen image and handles hover and click. mouseMoved and
	 * mousePressed recompute the same cell and image positions as paint, so a change to the layout
	 * formulas in paint must be made in all three.
	 */
	static class ThumbNailViewerCanvas extends Canvas implements MouseMotionListener,MouseListener{

		private final ThumbNailViewer owner;
		ThumbNailViewer m_ThumbNailViewer;
		/**
		 * The 5-pixel gap between cells and from the canvas edges.
		 */
		protected int bacground_X;
		protected int bacground_Y;
		/**
		 * How many cells paint draws and the mouse handlers test; set by the viewer on each mode
		 * switch.
		 */
		public int noOfThumbNails=1;

		/**
		 * Scroll offsets copied from the scrollbars; paint translates the buffer by their
		 * negatives.
		 */
		public int tx,ty;

		/**
		 * Recreated whenever the canvas size changes, so it always matches the canvas.
		 */
		private Image OffImage;
		private Graphics OffGraphics;

		/**
		 * Chooses the hand cursor in paint while the pointer is over an image.
		 */
		private boolean m_Is_Cursor_Inside_Image;

		/**
		 * Hover state written by mouseMoved and read by paint in grid mode: whether to draw the
		 * box, where, and for which record.
		 */
		protected boolean m_DisplayToolTip;
		protected int m_iToolTip_X_Location;
		protected int m_iToolTip_Y_Location;
		protected int m_iToolTip_Number;
		protected int m_iViewMode;

		/**
		 * Bounds are taken from the viewer's size fields, so they must be computed before the
		 * canvas is built.
		 */
		public ThumbNailViewerCanvas(ThumbNailViewer owner, ThumbNailViewer thumbNailViewer,int Vector_Size,int i_ViewMode)
		{
			this.owner = owner;
			bacground_X=5;
			bacground_Y=5;
			noOfThumbNails=1;
			m_Is_Cursor_Inside_Image=false;
			m_DisplayToolTip=false;
			m_ThumbNailViewer=thumbNailViewer;
			// Overrides the default of 1 set a few lines above with the count the viewer passed
			// in.
			noOfThumbNails=Vector_Size;
			m_iViewMode=i_ViewMode;
			if(m_iViewMode==2)  //Show multi DocThumbNailViewerCanvas
			{
				this.setBounds(0,0,thumbNailViewer.m_iMultiThumbNailCanvasWidth,thumbNailViewer.m_iMultiThumbNailCanvasHeight);
			}
			else //Show single DocThumbNailViewerCanvas
			{
			    this.setBounds(0,0,thumbNailViewer.m_iSingleDocThumbNailCanvasWidth,thumbNailViewer.m_iSingleDocThumbNailCanvasHeight);
			}
			this.setVisible(true);

			addMouseMotionListener(this);
			addMouseListener(this);
		}

		public void setViewMode(int i_ViewMode)
		{
			m_iViewMode=i_ViewMode;
		}
		public void paint(Graphics g)
		{

			// Component.createImage returns null while the component is not displayable, in which
			// case nothing is drawn this time.
			if (OffImage == null)
			{

						 OffImage = m_ThumbNailViewer.createImage(this.getSize().width,this.getSize().height);
			}
			else
			{
					if(OffImage.getWidth(this)!=this.getSize().width || OffImage.getHeight(this)!=this.getSize().height)
					{
					   OffImage = m_ThumbNailViewer.createImage(this.getSize().width,this.getSize().height);
					}
			}

			// The cursor follows the hover flag set by the mouse handlers before they call paint.
			if (m_Is_Cursor_Inside_Image)
			{
					 this.setCursor(new Cursor(Cursor.HAND_CURSOR));
			}
			else
			{
					 this.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
			}

			// Single mode has no horizontal scrolling, so any horizontal offset is dropped.
			if(m_iViewMode==1)
			{
				tx=0;
			}

			if(OffImage != null)
			{
				OffGraphics = OffImage.getGraphics();

			    //Background color of the OffImage
			    Color tempColor=new Color(0xffffff);

				// An applet color of -1 means no color was set, and the white default stays.
				if(m_iViewMode==1 && ((EditableAnnotationApplet)m_ThumbNailViewer.m_BaseComponent).m_iSingleDoc_ThumbNail_BK_Color!=-1)
				    tempColor=new Color(((EditableAnnotationApplet)m_ThumbNailViewer.m_BaseComponent).m_iSingleDoc_ThumbNail_BK_Color);

				if(m_iViewMode==2&& ((EditableAnnotationApplet)m_ThumbNailViewer.m_BaseComponent).m_iMultiDoc_ThumbNail_BG_Color!=-1)
				    tempColor=new Color(((EditableAnnotationApplet)m_ThumbNailViewer.m_BaseComponent).m_iMultiDoc_ThumbNail_BG_Color);

				OffGraphics.setColor(tempColor);

				//Filling the OffImage background with the selected background color
				OffGraphics.fillRect(0,0,(OffImage.getWidth(this)), (OffImage.getHeight(this)));
				// The background fill comes before the translate so it covers the whole buffer;
				// everything after it is drawn in content coordinates.
				OffGraphics.translate(-tx,-ty);

				if(m_iViewMode==1)
				{
					int i=0;
					// Cells are squares of side width-10, and row i starts at i*width+5; with a
					// width of 105 the rows start at 5, 110 and 215.
					for (int Count = 0; Count < noOfThumbNails; Count++) {
						int x = bacground_X; //for first column
						int y = (i * (this.getSize().width-5) ) + (i + 1 )* bacground_Y; //for each row change the starting y position for each	image.

                        Color tempColor1=new Color(0xc8c8c8);

						if(((EditableAnnotationApplet)m_ThumbNailViewer.m_BaseComponent).m_iSingleDoc_ThumbNail_FG_Color!=-1)
				            tempColor1=new Color(((EditableAnnotationApplet)m_ThumbNailViewer.m_BaseComponent).m_iSingleDoc_ThumbNail_FG_Color);

						OffGraphics.setColor(tempColor1);

                        OffGraphics.fillRect(x,y ,(this.getSize().width-10),(this.getSize().width-10)     );
						try
						{
							if(m_ThumbNailViewer.m_SingleDocThumbNailsVector!=null)
							{
								// elementAt throws while fewer pages have loaded than
								// noOfThumbNails; the catch leaves the cell as a plain grey square
								// until a later repaint.
								if(m_ThumbNailViewer.m_SingleDocThumbNailsVector.elementAt(Count) != null)
								{
									Image ApageImg =(Image)m_ThumbNailViewer.m_SingleDocThumbNailsVector.elementAt(Count);

									int u=0,v=0;

									// Smaller images are centred in the thumbnail box, and the box
									// is centred in the cell: a 95 cell, an 80x80 box and an 80x60
									// image give v = 10 and a top at y+10+7 = y+17.
									if(ApageImg.getHeight(this)<((EditableAnnotationApplet)m_ThumbNailViewer.m_BaseComponent).m_iSingleDoc_ThumbNail_Height)
									{
										v=v+((((EditableAnnotationApplet)m_ThumbNailViewer.m_BaseComponent).m_iSingleDoc_ThumbNail_Height)-ApageImg.getHeight(this))/2;
									}

									if(ApageImg.getWidth(this)<((EditableAnnotationApplet)m_ThumbNailViewer.m_BaseComponent).m_iSingleDoc_ThumbNail_Width)
									{
										u=u+((((EditableAnnotationApplet)m_ThumbNailViewer.m_BaseComponent).m_iSingleDoc_ThumbNail_Width)-ApageImg.getWidth(this))/2;
									}


									OffGraphics.drawImage(ApageImg, x + (u +((this.getSize().width-10)-((EditableAnnotationApplet)m_ThumbNailViewer.m_BaseComponent).m_iSingleDoc_ThumbNail_Width)/2) ,y + (v +((this.getSize().width-10)-((EditableAnnotationApplet)m_ThumbNailViewer.m_BaseComponent).m_iSingleDoc_ThumbNail_Height)/2), this);
								}
							}
						}
						catch (Exception err)
						{
						}
						i++;
				   }
				   // Waits on the buffer image before copying it to the screen.
				   try
				   {
						MediaTracker mediaTracker = new MediaTracker(this);
						mediaTracker.addImage(OffImage, 1);
						mediaTracker.waitForAll();
				   }
				   catch(Exception e)
				   {

				   }

				   g.drawImage(OffImage,0,0,this);
				}

				if(m_iViewMode==2)
				{
					int i=0;
					int j=0;

					for (int Count = 0; Count < noOfThumbNails; Count++) {
						// Column i starts at i*width + (i+1)*5, so 100-wide backgrounds give
						// columns at 5, 110 and 215; rows use the same rule with the height.
						int x = i * ((EditableAnnotationApplet)m_ThumbNailViewer.m_BaseComponent).m_iMultiDoc_ThumbNail_BackGround_Width + ((i + 1) * bacground_X); //for first column
						i++;
						int y = j * ((EditableAnnotationApplet)m_ThumbNailViewer.m_BaseComponent).m_iMultiDoc_ThumbNail_BackGround_Height + (j + 1) * bacground_Y; //for first row

						Color tempColor1=new Color(0xc8c8c8);

						if(((EditableAnnotationApplet)m_ThumbNailViewer.m_BaseComponent).m_iMultiDoc_ThumbNail_FG_Color!=-1)
				            tempColor1=new Color(((EditableAnnotationApplet)m_ThumbNailViewer.m_BaseComponent).m_iMultiDoc_ThumbNail_FG_Color);

						OffGraphics.setColor(tempColor1);
                        OffGraphics.fillRect(x, y, ((EditableAnnotationApplet)m_ThumbNailViewer.m_BaseComponent).m_iMultiDoc_ThumbNail_BackGround_Width, ((EditableAnnotationApplet)m_ThumbNailViewer.m_BaseComponent).m_iMultiDoc_ThumbNail_BackGround_Height);

						try
						{
							if(m_ThumbNailViewer.getThumbNailVector()!=null)
							{
								if(m_ThumbNailViewer.getThumbNailVector().elementAt(Count) != null)
								{
									Image ApageImg =(Image)m_ThumbNailViewer.getThumbNailVector().elementAt(Count);
									int u=0,v=0;
									if(ApageImg.getHeight(this)<((EditableAnnotationApplet)m_ThumbNailViewer.m_BaseComponent).m_iMultiDoc_ThumbNail_Height)
									{
										v=v+((((EditableAnnotationApplet)m_ThumbNailViewer.m_BaseComponent).m_iMultiDoc_ThumbNail_Height)-ApageImg.getHeight(this))/2;
									}
									if(ApageImg.getWidth(this)<((EditableAnnotationApplet)m_ThumbNailViewer.m_BaseComponent).m_iMultiDoc_ThumbNail_Width)
									{
										u=u+((((EditableAnnotationApplet)m_ThumbNailViewer.m_BaseComponent).m_iMultiDoc_ThumbNail_Width)-ApageImg.getWidth(this))/2;
									}
									OffGraphics.drawImage(ApageImg, x + u + (((EditableAnnotationApplet)m_ThumbNailViewer.m_BaseComponent).m_iMultiDoc_ThumbNail_BackGround_Width-((EditableAnnotationApplet)m_ThumbNailViewer.m_BaseComponent).m_iMultiDoc_ThumbNail_Width)/2 ,y + v + (((EditableAnnotationApplet)m_ThumbNailViewer.m_BaseComponent).m_iMultiDoc_ThumbNail_BackGround_Height-((EditableAnnotationApplet)m_ThumbNailViewer.m_BaseComponent).m_iMultiDoc_ThumbNail_Height)/2, this);
								}
							}
						}
						catch (Exception err)
						{

						}

						// After every PerRow cells the next cell starts a new row at column 0.
						if(((Count+1) % m_ThumbNailViewer.m_iMultiDocThumbNailsPerRow==0))
						{
							j++;
							i=0;
						}
					}

					// Drawn after all cells so it lies on top, and in the translated coordinates
					// in which mouseMoved recorded its position.
					if(m_DisplayToolTip)
					{
						 drawToolTip(OffGraphics);
					}

					 g.drawImage(OffImage,0,0,this);
				}
			}
		}

		/**
		 * Draws a 90-pixel-high box holding seven lines of text, 12 pixels apart, as wide as the
		 * longest line plus padding, with a one-pixel black border. Any failure, such as a record
		 * index out of range, skips the box.
		 */
		protected void drawToolTip(Graphics g)
		{
			try
			{

					Color BackGround=new Color(0xffffc8);

					int iToolTip_Width=((ThumbNailToolTip)m_ThumbNailViewer.m_MultiTooltips_Vector.elementAt(m_iToolTip_Number)).getMaxLengthString();
					int iToolTip_Height=90;

					g.setColor(BackGround);
					g.fillRect(m_iToolTip_X_Location,m_iToolTip_Y_Location, iToolTip_Width, iToolTip_Height);

					g.setColor(Color.black);
					g.fillRect(m_iToolTip_X_Location,m_iToolTip_Y_Location, iToolTip_Width, 1);
					g.fillRect(m_iToolTip_X_Location,m_iToolTip_Y_Location, 1, iToolTip_Height);
					g.fillRect(m_iToolTip_X_Location+iToolTip_Width,m_iToolTip_Y_Location, 1, iToolTip_Height);
					g.fillRect(m_iToolTip_X_Location,m_iToolTip_Y_Location+iToolTip_Height, iToolTip_Width, 1);

					g.setFont(new Font("Arial",Font.PLAIN,10));

					// Fields never set in the info text print as "null", since that is how Java
					// string concatenation renders null.
					g.drawString("Document Name : "+((ThumbNailToolTip)m_ThumbNailViewer.m_MultiTooltips_Vector.elementAt(m_iToolTip_Number)).m_sDocument_Name,m_iToolTip_X_Location+3,m_iToolTip_Y_Location+12);
					g.drawString("Owner : "+((ThumbNailToolTip)m_ThumbNailViewer.m_MultiTooltips_Vector.elementAt(m_iToolTip_Number)).m_sOwner,m_iToolTip_X_Location+3,(m_iToolTip_Y_Location+12)+12);
					g.drawString("Pageno : "+((ThumbNailToolTip)m_ThumbNailViewer.m_MultiTooltips_Vector.elementAt(m_iToolTip_Number)).m_iPageNo,m_iToolTip_X_Location+3,((m_iToolTip_Y_Location)+12)+24);
					g.drawString("Size : "+((ThumbNailToolTip)m_ThumbNailViewer.m_MultiTooltips_Vector.elementAt(m_iToolTip_Number)).m_sSize,m_iToolTip_X_Location+3,((m_iToolTip_Y_Location)+12)+36);
					g.drawString("Type : "+((ThumbNailToolTip)m_ThumbNailViewer.m_MultiTooltips_Vector.elementAt(m_iToolTip_Number)).m_sType,m_iToolTip_X_Location+3,((m_iToolTip_Y_Location)+12)+48);
					g.drawString("CheckedOut By : "+((ThumbNailToolTip)m_ThumbNailViewer.m_MultiTooltips_Vector.elementAt(m_iToolTip_Number)).m_sCheckedOutBy,m_iToolTip_X_Location+3,((m_iToolTip_Y_Location)+12)+60);
					g.drawString("Modified On : "+((ThumbNailToolTip)m_ThumbNailViewer.m_MultiTooltips_Vector.elementAt(m_iToolTip_Number)).m_sModifiedOn,m_iToolTip_X_Location+3,((m_iToolTip_Y_Location)+12)+72);
			}
			catch(Exception e)
			{

			}
		}

		//MouseMotionListener
		public void mouseDragged(MouseEvent e)
		{
		}

		/**
		 * Hover handling: grid mode shows the tooltip and hand cursor over an image, single mode
		 * shows only the hand cursor, and a miss clears both. It paints directly through
		 * getGraphics, which draws at once. Any exception, such as fewer grid images than cells,
		 * is caught and leaves the hover state as it was.
		 */
		public void mouseMoved(MouseEvent e)
		{
			try
			{
			// Adding the scrollbar values turns the pointer position into content coordinates,
			// matching paint's translate by tx and ty.
			int iMouseX=e.getX()+m_ThumbNailViewer.HorizontalScrollBar.getValue();
			int iMouseY=e.getY()+m_ThumbNailViewer.VerticalScrollBar.getValue();

			if(m_iViewMode==2)
			{

			int iX=0;
			int iY=0;

			int i=0;
			int j=0;

			for(int Count=0;Count<noOfThumbNails;Count++)
			{

				iX=i*((EditableAnnotationApplet)m_ThumbNailViewer.m_BaseComponent).m_iMultiDoc_ThumbNail_BackGround_Width+((i+1)*this.bacground_X);
				i=i+1;
				iY=j*((EditableAnnotationApplet)m_ThumbNailViewer.m_BaseComponent).m_iMultiDoc_ThumbNail_BackGround_Height+(((j+1)*bacground_Y));

				int u=0,v=0;

				// The hit area is the image itself, not its cell, and is computed the same way
				// paint centres the image.
				if(((Image)m_ThumbNailViewer.getThumbNailVector().elementAt(Count)).getHeight(this)<((EditableAnnotationApplet)m_ThumbNailViewer.m_BaseComponent).m_iMultiDoc_ThumbNail_Height)
				{
					v=v+((((EditableAnnotationApplet)m_ThumbNailViewer.m_BaseComponent).m_iMultiDoc_ThumbNail_Height)-((Image)m_ThumbNailViewer.getThumbNailVector().elementAt(Count)).getHeight(this))/2;
				}

				if(((Image)m_ThumbNailViewer.getThumbNailVector().elementAt(Count)).getWidth(this)<((EditableAnnotationApplet)m_ThumbNailViewer.m_BaseComponent).m_iMultiDoc_ThumbNail_Width)
				{
					u=u+((((EditableAnnotationApplet)m_ThumbNailViewer.m_BaseComponent).m_iMultiDoc_ThumbNail_Width)-((Image)m_ThumbNailViewer.getThumbNailVector().elementAt(Count)).getWidth(this))/2;
				}

				int iImageStartX=iX+u+(((EditableAnnotationApplet)m_ThumbNailViewer.m_BaseComponent).m_iMultiDoc_ThumbNail_BackGround_Width-((EditableAnnotationApplet)m_ThumbNailViewer.m_BaseComponent).m_iMultiDoc_ThumbNail_Width)/2;
				int iImageStartY=iY+v+(((EditableAnnotationApplet)m_ThumbNailViewer.m_BaseComponent).m_iMultiDoc_ThumbNail_BackGround_Height-((EditableAnnotationApplet)m_ThumbNailViewer.m_BaseComponent).m_iMultiDoc_ThumbNail_Height)/2;
				int iImageEndX=iImageStartX+((Image)m_ThumbNailViewer.getThumbNailVector().elementAt(Count)).getWidth(this);
				int iImageEndY=iImageStartY+((Image)m_ThumbNailViewer.getThumbNailVector().elementAt(Count)).getHeight(this);

				// The test stops at the first image containing the point; both edges count as
				// inside.
				if(iMouseX >=iImageStartX && iMouseX<=iImageEndX)
					if(iMouseY >= iImageStartY && iMouseY<=iImageEndY)
					{
						m_Is_Cursor_Inside_Image=true;
						m_DisplayToolTip=true;
						m_iToolTip_X_Location=iMouseX;
						m_iToolTip_Y_Location=iMouseY+20;
						// The tooltip is placed 20 pixels below the pointer so it does not cover
						// the pointer's own position.
						m_iToolTip_Number=Count;//eg ThumbNail No is 2 but count varies from 0 to ...n...
						paint(this.getGraphics());
					    return;
					}

					if(((Count+1) % m_ThumbNailViewer.m_iMultiDocThumbNailsPerRow==0))
					{
					   j++;
					   i=0;
					}
				}
			}

			if(m_iViewMode==1)
			{
				int i=0;

				for (int Count = 0; Count < noOfThumbNails; Count++) {
					int x = this.bacground_X; //for first column
					// The row pitch is getSize().width-5, as paint places the rows.
					int y = (i * (this.getSize().width-5)) + ((i + 1 ) * bacground_Y); //for each row change the starting y position for each	image.

					if(m_ThumbNailViewer.m_SingleDocThumbNailsVector!=null)
							{
								if(m_ThumbNailViewer.m_SingleDocThumbNailsVector.elementAt(Count) != null)
								{
									Image ApageImg =(Image)m_ThumbNailViewer.m_SingleDocThumbNailsVector.elementAt(Count);

									int u=0,v=0;

									if(ApageImg.getHeight(this)<((EditableAnnotationApplet)m_ThumbNailViewer.m_BaseComponent).m_iSingleDoc_ThumbNail_Height)
									{
										v=v+((((EditableAnnotationApplet)m_ThumbNailViewer.m_BaseComponent).m_iSingleDoc_ThumbNail_Height)-ApageImg.getHeight(this))/2;
									}

									if(ApageImg.getWidth(this)<((EditableAnnotationApplet)m_ThumbNailViewer.m_BaseComponent).m_iSingleDoc_ThumbNail_Width)
									{
										u=u+((((EditableAnnotationApplet)m_ThumbNailViewer.m_BaseComponent).m_iSingleDoc_ThumbNail_Width)-ApageImg.getWidth(this))/2;
									}

									int iImageStartX=x+u+((this.getSize().width-10)-((EditableAnnotationApplet)m_ThumbNailViewer.m_BaseComponent).m_iSingleDoc_ThumbNail_Width)/2;
									int iImageStartY=y+v+((this.getSize().width-10)-((EditableAnnotationApplet)m_ThumbNailViewer.m_BaseComponent).m_iSingleDoc_ThumbNail_Height)/2;
									int iImageEndX=iImageStartX+((Image)m_ThumbNailViewer.m_SingleDocThumbNailsVector.elementAt(Count)).getWidth(this);
									int iImageEndY=iImageStartY+((Image)m_ThumbNailViewer.m_SingleDocThumbNailsVector.elementAt(Count)).getHeight(this);

									if(iMouseX >=iImageStartX && iMouseX<=iImageEndX)
										if(iMouseY >= iImageStartY && iMouseY<=iImageEndY)
									{
										m_Is_Cursor_Inside_Image=true;
										paint(this.getGraphics());
										return;
									}
								}
						}
					i++;
				   }
			}

			// Reached only when no image contains the pointer.
			m_Is_Cursor_Inside_Image=false;
			m_DisplayToolTip=false;
			paint(this.getGraphics());
			}
			catch(Exception ie)
			{

			}
		}

		//MouseListener
		public void mouseClicked(MouseEvent e) {

		}

		public void mouseEntered(MouseEvent e) {

		}

        public void mouseExited(MouseEvent e) {

		}

        /**
         * Grid mode: a click on an image stores its one-based number and calls changeMode. Single
         * mode: a click asks the viewer to show the page. This handler has no catch, so an
         * exception from the image lookup leaves the handler.
         */
        public void mousePressed(MouseEvent e) {

			// Cleared first so the hand cursor does not carry over into the view a click switches
			// to.
			m_Is_Cursor_Inside_Image=false;
			int iMouseX=e.getX()+m_ThumbNailViewer.HorizontalScrollBar.getValue();
			int iMouseY=e.getY()+m_ThumbNailViewer.VerticalScrollBar.getValue();

			if(m_iViewMode==2)
			{

			int iX=0;
			int iY=0;

			int i=0;
			int j=0;

			for(int Count=0;Count<noOfThumbNails;Count++)
			{
				iX=i*((EditableAnnotationApplet)m_ThumbNailViewer.m_BaseComponent).m_iMultiDoc_ThumbNail_BackGround_Width+((i+1)*this.bacground_X);
				i=i+1;
				iY=j*((EditableAnnotationApplet)m_ThumbNailViewer.m_BaseComponent).m_iMultiDoc_ThumbNail_BackGround_Height+(((j+1)*bacground_Y));

				int u=0,v=0;

				if(((Image)m_ThumbNailViewer.getThumbNailVector().elementAt(Count)).getHeight(this)<((EditableAnnotationApplet)m_ThumbNailViewer.m_BaseComponent).m_iMultiDoc_ThumbNail_Height)
				{
					v=v+((((EditableAnnotationApplet)m_ThumbNailViewer.m_BaseComponent).m_iMultiDoc_ThumbNail_Height)-((Image)m_ThumbNailViewer.getThumbNailVector().elementAt(Count)).getHeight(this))/2;
				}

				if(((Image)m_ThumbNailViewer.getThumbNailVector().elementAt(Count)).getWidth(this)<((EditableAnnotationApplet)m_ThumbNailViewer.m_BaseComponent).m_iMultiDoc_ThumbNail_Width)
				{
					u=u+((((EditableAnnotationApplet)m_ThumbNailViewer.m_BaseComponent).m_iMultiDoc_ThumbNail_Width)-((Image)m_ThumbNailViewer.getThumbNailVector().elementAt(Count)).getWidth(this))/2;
				}

				int iImageStartX=iX+u + (((EditableAnnotationApplet)m_ThumbNailViewer.m_BaseComponent).m_iMultiDoc_ThumbNail_BackGround_Width-((EditableAnnotationApplet)m_ThumbNailViewer.m_BaseComponent).m_iMultiDoc_ThumbNail_Width)/2;
				int iImageStartY=iY+v+ (((EditableAnnotationApplet)m_ThumbNailViewer.m_BaseComponent).m_iMultiDoc_ThumbNail_BackGround_Height-((EditableAnnotationApplet)m_ThumbNailViewer.m_BaseComponent).m_iMultiDoc_ThumbNail_Height)/2;
				int iImageEndX=iImageStartX+((Image)m_ThumbNailViewer.getThumbNailVector().elementAt(Count)).getWidth(this);
				int iImageEndY=iImageStartY+((Image)m_ThumbNailViewer.getThumbNailVector().elementAt(Count)).getHeight(this);

				if(iMouseX >=iImageStartX && iMouseX<=iImageEndX)
					if(iMouseY >= iImageStartY && iMouseY<=iImageEndY)
						{
							// The record index is Count, so the viewer stores Count+1 and
							// changeMode subtracts one again.
							m_ThumbNailViewer.m_iThumbNailNo=Count+1;
							m_ThumbNailViewer.changeMode();
							return;
						}

					if(((Count+1) % m_ThumbNailViewer.m_iMultiDocThumbNailsPerRow==0))
					{
					   j++;
					   i=0;
					}
				}
			}

			if(m_iViewMode==1)
			{
				int i=0;

				for (int Count = 0; Count < noOfThumbNails; Count++) {
					int x = this.bacground_X; //for first column
					int y = (i * (this.getSize().width-5))+ (i + 1) * bacground_Y; //for each row change the starting y position for each	image.

					if(m_ThumbNailViewer.m_SingleDocThumbNailsVector!=null)
							{
								if(m_ThumbNailViewer.m_SingleDocThumbNailsVector.elementAt(Count) != null)
								{
									Image ApageImg =(Image)m_ThumbNailViewer.m_SingleDocThumbNailsVector.elementAt(Count);

									int u=0,v=0;

									if(ApageImg.getHeight(this)<((EditableAnnotationApplet)m_ThumbNailViewer.m_BaseComponent).m_iSingleDoc_ThumbNail_Height)
									{
										v=v+((((EditableAnnotationApplet)m_ThumbNailViewer.m_BaseComponent).m_iSingleDoc_ThumbNail_Height)-ApageImg.getHeight(this))/2;
									}

									if(ApageImg.getWidth(this)<((EditableAnnotationApplet)m_ThumbNailViewer.m_BaseComponent).m_iSingleDoc_ThumbNail_Width)
									{
										u=u+((((EditableAnnotationApplet)m_ThumbNailViewer.m_BaseComponent).m_iSingleDoc_ThumbNail_Width)-ApageImg.getWidth(this))/2;
									}

									int iImageStartX=x+u+((this.getSize().width-10)-((EditableAnnotationApplet)m_ThumbNailViewer.m_BaseComponent).m_iSingleDoc_ThumbNail_Width)/2;
									int iImageStartY=y+v+((this.getSize().width-10)-((EditableAnnotationApplet)m_ThumbNailViewer.m_BaseComponent).m_iSingleDoc_ThumbNail_Height)/2;
									int iImageEndX=iImageStartX+((Image)m_ThumbNailViewer.m_SingleDocThumbNailsVector.elementAt(Count)).getWidth(this);
									int iImageEndY=iImageStartY+((Image)m_ThumbNailViewer.m_SingleDocThumbNailsVector.elementAt(Count)).getHeight(this);

									if(iMouseX >=iImageStartX && iMouseX<=iImageEndX)
										if(iMouseY >= iImageStartY && iMouseY<=iImageEndY)
									{
										// Stays zero-based; showPage adds one for the applet.
										m_ThumbNailViewer.m_iSingleDoc_ThumbNail_No=Count;
                                        m_ThumbNailViewer.showPage(m_ThumbNailViewer.m_iSingleDoc_ThumbNail_No);
										return;
									}
								}
							}
					i++;
					}
				}
			}
        public void mouseReleased(MouseEvent e) {

        }

        /**
         * Skips the default background clear, since paint already replaces the whole canvas with
         * the buffer.
         */
        public void update(Graphics g)
        {
        	paint(g);
        }
   }

   /**
    * One record per thumbnail, filled from the fields that follow each "ThumbNail No" line of the
    * info text.
    */
   class ThumbNailToolTip
    {
        public int m_INoOfThumbNail=1;
        public String m_sDocument_Name;
        public String m_sOwner;
        /**
         * Defaults to 1 and becomes the page count of the document when its cell is clicked.
         */
        public int m_iPageNo=1;
        public String m_sSize;
        public String m_sType;
        public String m_sCheckedOutBy;
        public String m_sModifiedOn;

        /**
         * Picks the longest of the seven tooltip lines by character count, measures it in the same
         * Arial 10 font that drawToolTip uses, and adds 10 pixels of padding.
         */
        public int getMaxLengthString()
        {
            String s_MaxLengthToolTip=null;

            String s_DocumentName_ToolTipString="Document Name : "+m_sDocument_Name ;
            s_MaxLengthToolTip=s_DocumentName_ToolTipString;
            String s_Owner_ToolTipString="Owner : "+m_sOwner;
            String s_PageNo_ToolTipString="Pageno : "+m_iPageNo;
            String s_Size_ToolTipString="Size : "+m_sSize;
            String s_Type_ToolTipString="Type : "+m_sType;
            String s_CheckedOutBy_ToolTipString="CheckedOut By : "+m_sCheckedOutBy;
            String s_ModifiedOn_ToolTipString="Modified On : "+m_sModifiedOn;

            // The document-name line is the first candidate, and each later line replaces it only
            // when strictly longer.
            if(s_DocumentName_ToolTipString.length()<s_Owner_ToolTipString.length())
               s_MaxLengthToolTip=s_Owner_ToolTipString;
            if(s_MaxLengthToolTip.length()<s_PageNo_ToolTipString.length())
               s_MaxLengthToolTip=s_PageNo_ToolTipString;
            if(s_MaxLengthToolTip.length()<s_Size_ToolTipString.length())
               s_MaxLengthToolTip=s_Size_ToolTipString;
            if(s_MaxLengthToolTip.length()<s_Type_ToolTipString.length())
               s_MaxLengthToolTip=s_Type_ToolTipString;
            if(s_MaxLengthToolTip.length()<s_CheckedOutBy_ToolTipString.length())
               s_MaxLengthToolTip=s_CheckedOutBy_ToolTipString;
            if(s_MaxLengthToolTip.length()<s_ModifiedOn_ToolTipString.length())
               s_MaxLengthToolTip=s_ModifiedOn_ToolTipString;

            Font font=new Font("Arial", Font.PLAIN, 10);
			Toolkit tk=Toolkit.getDefaultToolkit(); // use toolkit to get
								// representation of font in output device
            FontMetrics fm=tk.getFontMetrics(font); // now get the font metrics

			int iPixelLength=fm.stringWidth(s_MaxLengthToolTip);
            // The 10 extra pixels leave a margin around the text, which starts 3 pixels inside the
            // box.
            return iPixelLength+10;
        }
    }
}
