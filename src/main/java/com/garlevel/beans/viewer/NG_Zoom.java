/*
 * Implements a floating zoom lens over an image viewer: it maps a mouse position or the lens's own
 * position to a rectangle in source-image pixels (ZoomCoordinates), has an NG_ImageProducer render
 * that rectangle into zoomedImage, and paints the result with any annotations in the inner
 * ZoomView. In point mode a press in the viewer centres the rectangle on the press, and clicks
 * inside the lens step through 100, 125, 150, 200 and sometimes 300 percent. In area mode dragging
 * the title bar moves the lens, which magnifies what lies under it by a ratio of 2, 4, 8 or 16.
 * setBufferedImage must run before any mouse handling, because it sets m_Parent and BufferedImage.
 * Clear returns every mode and zoom setting to its starting value.
 */
package com.garlevel.beans.viewer;

import com.garlevel.annotations.NG_Annotations;
import com.garlevel.event.UIEvent;
import com.garlevel.niplj.generic.NG_BufferedImage;
import com.garlevel.niplj.operations.NG_ImageProducer;

import java.awt.Button;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.MenuItem;
import java.awt.Panel;
import java.awt.Point;
import java.awt.PopupMenu;
import java.awt.Rectangle;
import java.awt.SystemColor;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseEvent;

/**
 * Acts as the lens frame and the event hub: it listens to its own popup items, the close button,
 * and mouse events from both child panels, while ZoomView reads this object's fields directly to
 * paint.
 */
public class NG_Zoom extends NG_View implements ActionListener, ComponentListener {
	// new ZoomWindow Stuff
	static final int SCANDPI=300;
	/**
	 * Source image whose ImageDimension and XDPI/YDPI drive every size calculation; Clear sets it
	 * to null.
	 */
	NG_BufferedImage BufferedImage;
	NG_Annotations Annot;
	String m_Title = "Zoom Window";
	/**
	 * Target area handed to the image producer: the lens interior in screen pixels, with the
	 * 20-pixel title bar excluded in area mode.
	 */
	Rectangle PanelCoordinates;
	/**
	 * Source-image rectangle to render; its object is created by the ZoomView constructor and its
	 * fields are overwritten in place.
	 */
	Rectangle ZoomCoordinates;
	/**
	 * m_ImageDimension holds the displayed (resized) image size, and viewArea holds the viewer's
	 * visible size used to keep the lens inside it.
	 */
	Dimension m_ImageDimension, viewArea;												
	Point m_ZoomWindowLocation,m_XYScrollPos;
	Panel m_Parent;
	ZoomView m_Zoom_View;
	TitlePanel upperpanel;
	Button bClose;
	Image zoomedImage;
	MediaTracker tracker;
	/**
	 * viewFlag is a bit set tested with masks 1, 2, 4 and 8; bits 4 and 8 swap the roles of width
	 * and height throughout.
	 */
	int  imageWidth, imageHeight,m_NextZoomPercentage,
	m_CurrentZoomPercentage,m_iMouse_Pressed_X_Position,m_iMouse_Pressed_Y_Position,m_iMousePressedXForDrag,
	m_iMousePressedYForDrag,m_zoomAreaWidth,m_zoomAreaHeight,m_ScreenDPI,viewFlag;
	/**
	 * Extra vertical translation applied by ZoomView in point mode; SetCoordinates leaves it at 20
	 * when the rectangle is clamped at the bottom edge, otherwise at 0.
	 */
	int m_Shift = 25;
	float  scanXDPI, scanYDPI, DPIRatio, GDI_Value;						
	/**
	 * m_XDPIRatio and m_YDPIRatio are the scan DPI divided by the screen DPI, so 300 DPI on a 96
	 * DPI screen gives 3.125 source pixels per screen pixel at 100 percent.
	 */
	double m_XDPIRatio, m_YDPIRatio, m_HorizontalResizeFactor, m_VerticalResizeFactor,XResizeFactor,YResizeFactor;	

	// drawing area dimension
    int m_CurrentZoomLensWidth = 200;
    int m_CurrentZoomLensHeight = 180;
    Panel m_ZoomPanel;
	Rectangle m_ZoomPanelDimensions;
	
	// menu stuff
	private PopupMenu m_PopupMenu = new PopupMenu("Point Zoom");
	private MenuItem  m_Area_Zoom = new MenuItem("Area Zoom");
	private MenuItem  m_Point_Zoom = new MenuItem("Point Zoom");
	public boolean m_IsAreaZooming = false;
    private int xPos, yPos;
    public Image OffScreenImg;
	public Graphics OffScreenGraphics;
	/**
	 * Divisor of the lens size in area mode, cycled 2, 4, 8, 16 and back to 2 by left clicks in
	 * the lens.
	 */
	public int m_CurrentAreaZoomRatio;
	/**
	 * Set by componentResized so that mouseDrag derives scale factors from image sizes instead of
	 * the cached resize factors.
	 */
	private boolean isWindowResized;


	public NG_Zoom(Panel ZoomPanel){
		m_ZoomPanel = ZoomPanel;
		m_PopupMenu.add(m_Area_Zoom);
		m_PopupMenu.add(m_Point_Zoom);
		m_Area_Zoom.addActionListener(this);
		m_Point_Zoom.addActionListener(this);
        m_Area_Zoom.setEnabled(true);
        // Point zoom is the starting mode, so only the entry that switches away from it is
        // enabled; mousePressed re-toggles both entries before each showing.
        m_Point_Zoom.setEnabled(false);
		add(m_PopupMenu);
		m_ZoomPanelDimensions = m_ZoomPanel.getBounds();
		try{
           setLayout(null);
           setSize(199, 179);
           setBackground(Color.black);
           upperpanel = new TitlePanel(this);
		   // The ZoomView constructor also creates PanelCoordinates and ZoomCoordinates on this
		   // object, and mouseDrag and SetCoordinates write into those rectangles, so this
		   // construction must precede them.
		   m_Zoom_View = new ZoomView(this,this);
		   m_Zoom_View.setBounds(1, 20, m_CurrentZoomLensWidth-1, m_CurrentZoomLensHeight-1);
           m_Zoom_View.setBackground(Color.white);
		   bClose =new Button("X");
           bClose.setForeground(Color.black);
           bClose.setFont(new Font("Helvetica",Font.BOLD,11));
           bClose.setBounds(182,2,16,16);
           bClose.addActionListener(this);
           upperpanel.add(bClose);
           add(upperpanel);
		   add(m_Zoom_View);
           // The same listener methods serve both panels, which is why the handlers below branch
           // on getSource.
           upperpanel.addMouseListener(this);
		   upperpanel.addMouseMotionListener(this);
           m_Zoom_View.addMouseListener(this);      
		   m_Zoom_View.addMouseMotionListener(this);                                                               
           imageWidth=0;
           imageHeight=0;
           GDI_Value=0;
           m_CurrentZoomPercentage=100;
		   m_NextZoomPercentage=125;
		   m_CurrentAreaZoomRatio = 2;
		   // Picks 72 DPI for screens 640 pixels wide or less and 96 DPI otherwise; this value
		   // divides the scan DPI in mousePressed.
		   m_ScreenDPI=(Toolkit.getDefaultToolkit().getScreenSize().width<=640)?72:96;
		} catch(Exception e) {
		 System.out.println("Exception occured in zoom window creation.."+e);
			
	   }

	}

    /**
     * Besides storing the image, it records the enclosing panel and reads resize factors, scroll
     * position and view size from that panel's parent, which the cast requires to be an
     * AnnotationViewer (otherwise a ClassCastException is thrown).
     */
    public final void setBufferedImage(NG_BufferedImage BufferedImage) {
        this.m_Parent = (Panel)getParent();
        this.BufferedImage = BufferedImage;
        m_ImageDimension = this.BufferedImage.ImageDimension;
        XResizeFactor = ((AnnotationViewer)(m_Parent.getParent())).getXResizeFactor();
        YResizeFactor = ((AnnotationViewer)(m_Parent.getParent())).getYResizeFactor();
		m_XYScrollPos =  ((AnnotationViewer)(m_Parent.getParent())).getScrollPosition();
		viewArea = new Dimension( ((AnnotationViewer)(m_Parent.getParent())).getViewSize().width, ((AnnotationViewer)(m_Parent.getParent())).getViewSize().height);
	}
	
	 public void setViewParameters(int iViewFlag) {
        viewFlag=iViewFlag;
	}
  
	/**
	 * Refreshes the cached view state from each event before acting, so the coordinate maths in
	 * mousePressed sees the current scroll and scale.
	 */
	public void receiveUIEvent(UIEvent event) {
		m_ImageDimension = event.getImageDimensions();
        XResizeFactor = event.getXResizeFactor();
		YResizeFactor = event.getYResizeFactor();
		m_XYScrollPos = event.xyScrollPosition;
		viewArea =event.getViewArea();

		// 0: no mouse action, 1: mouse pressed
		switch(event.mouseAction) {
			case 0:
				break;
			case 1:	
				// The private overload unwraps the AWT MouseEvent and runs the normal press
				// handling on it, the same as for a direct click.
				mousePressed(event);
												
				break;
        	default:
				break;
		}
    }

	public void componentHidden(ComponentEvent event) {}
    public void componentMoved(ComponentEvent event) {}
    /**
     * Keeps the resized lens inside viewArea with a 3-pixel margin, lays out the children to
     * match, and re-renders at the current zoom percentage.
     */
    public void componentResized(ComponentEvent event) {
        try
        {
			int w= event.getComponent().getSize().width;
			int h= event.getComponent().getSize().height;
			// Example: viewArea width 800, component at x 650 with width 200 gives 850 > 800, so
			// the width becomes 800 - 650 - 3 = 147.
			if(event.getComponent().getSize().width+event.getComponent().getBounds().x > viewArea.width){
				m_ZoomPanel.setSize(viewArea.width - event.getComponent().getBounds().x -3, event.getComponent().getSize().height);
				w = viewArea.width - event.getComponent().getBounds().x -3;
			}
			if(event.getComponent().getSize().height+event.getComponent().getBounds().y > viewArea.height){
			m_ZoomPanel.setSize(w, viewArea.height - event.getComponent().getBounds().y -3);
			h=viewArea.height - event.getComponent().getBounds().y -3;
			}
			// A lens dragged to within 3 pixels of the top or left edge is put back to the last
			// accepted bounds instead of being resized.
			if((event.getComponent().getBounds().x<3) ||(event.getComponent().getBounds().y<3) ){
			m_ZoomPanel.setBounds(m_ZoomPanelDimensions);
			}
		PanelCoordinates = new Rectangle(0,0,w,h);
		setBounds(1, 1, w-2, h-2);
        m_Zoom_View.setBounds(1, 20, w-1,h-1);
        upperpanel.setBounds(1,1, w-2, 20);
        bClose.setBounds(w-20, 2, 16, 16);
        // The lens height excludes the 20-pixel title bar plus a one-pixel border, so the next
        // setData call sizes the source area to the new lens.
        m_CurrentZoomLensWidth = w-2;
        m_CurrentZoomLensHeight = h-21;
		m_ZoomPanelDimensions = m_ZoomPanel.getBounds();
        // Passing false uses m_CurrentZoomPercentage, so the zoom level stays the same and only
        // the visible area changes.
        setData(viewFlag,false);
		isWindowResized = true;
        } catch (Exception e) {}
    }
	public void componentShown(ComponentEvent event) {}

	private void mousePressed(UIEvent event) {
        mousePressed(event.mouseEvent);
    }

	protected void finalize() throws Throwable{
        Clear();
		tracker = null;
		m_Zoom_View = null;
		Annot = null;
	}

    public void paint(Graphics g){
        m_Zoom_View.repaint();
    } 

	
				
	/**
	 * Copies rect into ZoomCoordinates, pulls it back inside the image edges, and renders it; rect
	 * must already be in source-image pixels.
	 */
	public void SetCoordinates(Rectangle rect){
		ZoomCoordinates.x=rect.x;
		ZoomCoordinates.y=rect.y;
		ZoomCoordinates.width=rect.width;
		ZoomCoordinates.height=rect.height;
		m_Shift = 25;
		// Only the origin moves when clamping, so the width is kept; a rectangle wider than the
		// image still ends with a negative x.
		if (rect.x <0){
			ZoomCoordinates.x=0 ;
		}
		else if(rect.x+rect.width>BufferedImage.ImageDimension.width){
			ZoomCoordinates.x=BufferedImage.ImageDimension.width - rect.width ;	
		}
		// m_Shift ends as 0 unless the bottom edge had to be clamped, in which case ZoomView lifts
		// the drawn image by 20 pixels.
		if (rect.y <0) {
			ZoomCoordinates.y=0 ;
			m_Shift = 0;
		}
		else if(rect.y+rect.height>BufferedImage.ImageDimension.height){
			ZoomCoordinates.y=BufferedImage.ImageDimension.height - rect.height ;
			m_Shift = 20;
		}
        else
            m_Shift = 0;
		ImageCreate();
		
	}
//****************************************************************************************************************
    
	public void actionPerformed(ActionEvent evt){
		// Entering area mode resets point zoom so it restarts at 100 with 125 next, and renders
		// the area under the lens at once; this needs m_ZoomWindowLocation to have been set by an
		// earlier press or drag.
		if (evt.getSource() == m_Area_Zoom) {
			m_IsAreaZooming = true;
			m_CurrentZoomPercentage = 100;
			m_NextZoomPercentage = 125;
			mouseDrag();
		}
		else if (evt.getSource() == m_Point_Zoom) {
			// Leaving area mode resets the ratio to 2, so the next area zoom starts at the lowest
			// magnification.
			m_IsAreaZooming = false;
			m_CurrentAreaZoomRatio = 2;
			repaint();	
		}
		// Closing hides the enclosing panel rather than this component, then resets all state
		// through Clear.
		if(evt.getSource()== bClose ){
            this.m_Parent.setVisible(false);
			Clear();
            return;
      }
	}
    
//*********************************************************************************************************************    

	public void mouseReleased(MouseEvent mE){

		// Applies the drag offset recorded in mousePressed to the location saved there. Example:
		// location (100,50), press at (30,10), release at (45,12) gives (115,52), which is
		// accepted only if the whole panel stays inside viewArea and both coordinates are above 0.
		if ((mE.getSource() == upperpanel)) {
			if (((m_ZoomWindowLocation.x+(mE.getX()-m_iMousePressedXForDrag)+m_ZoomPanel.getBounds().width)<viewArea.width)&&((m_ZoomWindowLocation.y+(mE.getY()-m_iMousePressedYForDrag)+m_ZoomPanel.getBounds().height) < viewArea.height)){
				if((m_ZoomWindowLocation.x+(mE.getX()-m_iMousePressedXForDrag)>0)&&(m_ZoomWindowLocation.y+(mE.getY()-m_iMousePressedYForDrag)>0)){
				m_Parent.setLocation(m_ZoomWindowLocation.x+(mE.getX()-m_iMousePressedXForDrag), m_ZoomWindowLocation.y+(mE.getY()-m_iMousePressedYForDrag)) ;
				}
			
			}
		}
	}
    

//********************************************************************************************************************
	
	public void mouseDragged(MouseEvent mE){

		// Only area mode moves the lens live during a drag and re-renders as it goes; in point
		// mode the lens moves on release.
		if ((mE.getSource() == upperpanel)&&m_IsAreaZooming) {
			m_ZoomWindowLocation = m_Parent.getLocation();
			if (((m_ZoomWindowLocation.x+(mE.getX()-m_iMousePressedXForDrag)+m_ZoomPanel.getBounds().width)<viewArea.width)&&((m_ZoomWindowLocation.y+(mE.getY()-m_iMousePressedYForDrag)+m_ZoomPanel.getBounds().height) < viewArea.height)){
				if((m_ZoomWindowLocation.x+(mE.getX()-m_iMousePressedXForDrag)>0)&&(m_ZoomWindowLocation.y+(mE.getY()-m_iMousePressedYForDrag)>0)){
				m_Parent.setLocation(m_ZoomWindowLocation.x+(mE.getX()-m_iMousePressedXForDrag), m_ZoomWindowLocation.y+(mE.getY()-m_iMousePressedYForDrag)) ;
				}
			}
				mouseDrag();
		}
	}
    

	/**
	 * Converts the lens centre from viewer coordinates to source-image pixels and renders a region
	 * 1/m_CurrentAreaZoomRatio of the lens size around it.
	 */
	private void mouseDrag(){

		if(m_IsAreaZooming ){
		    // The displayed image size is recomputed from fresh resize factors and is used as the
		    // reference for flipping coordinates under rotation.
		    int iOriginalWidth = (int)(BufferedImage.ImageDimension.width *((AnnotationViewer)(m_Parent.getParent())).getXResizeFactor());
		    int iOriginalHeight = (int)(BufferedImage.ImageDimension.height * ((AnnotationViewer)(m_Parent.getParent())).getYResizeFactor());
			m_ImageDimension = new Dimension(iOriginalWidth,iOriginalHeight);
			
			// Centre of the lens in scrolled view coordinates; the extra 20 skips the title bar.
			// Example: location (100,50), no scroll, lens 200x180 gives (200,160).
			xPos = m_ZoomWindowLocation.x+ m_XYScrollPos.x + m_CurrentZoomLensWidth/2;
			yPos = m_ZoomWindowLocation.y + m_XYScrollPos.y + m_CurrentZoomLensHeight/2 + 20;

			int iWidth = 0;

			if((viewFlag & 4) != 0){	
				// rotated right
				iWidth = xPos;  
				xPos = yPos;
				yPos = m_ImageDimension.width - iWidth;
			
			} else if((viewFlag & 2) != 0){
				// rotated by 180
				xPos = m_ImageDimension.width - xPos;
				yPos = m_ImageDimension.height - yPos;

			} else if((viewFlag & 8) != 0){
				// rotated left
				iWidth = yPos;
				yPos = xPos;
				xPos = m_ImageDimension.height - iWidth;
			
			} 

			double xFactor =0.0;
			double yFactor =0.0;



		
			// After a resize the factors come from displayed size over source size; otherwise the
			// cached factors are used. Rotation by bit 4 or 8 swaps the axes in both cases.
			if (isWindowResized)   {
				xFactor = (double)m_ImageDimension.width/BufferedImage.ImageDimension.width;
				yFactor = (double)m_ImageDimension.height/BufferedImage.ImageDimension.height;

				if((viewFlag & 4) != 0 || (viewFlag & 8) != 0){
					xFactor = (double)m_ImageDimension.height/BufferedImage.ImageDimension.width;
					yFactor = (double)m_ImageDimension.width/BufferedImage.ImageDimension.height;
				}
			}else{
				xFactor = (double)XResizeFactor;
				yFactor = (double)YResizeFactor;

				if((viewFlag & 4) != 0 || (viewFlag & 8) != 0){
					xFactor = (double)YResizeFactor;
					yFactor = (double)XResizeFactor;
				} 
			}

			double xPercentage = xFactor;
			double yPercentage = yFactor;
			
			
			int iWidthArea = this.getBounds().width;
			int iHeightArea = this.getBounds().height - 20; //height of title bar

			// Example: this component 199x179 with ratio 2 gives a 99x79 screen area; with centre
			// (200,160) its corner is (151,121), and dividing by a factor of 0.5 gives a source
			// rectangle at (302,242) of 198x158.
			int iCurrentAreaWidth  = iWidthArea/m_CurrentAreaZoomRatio;
			int iCurrentAreaHeight = iHeightArea/m_CurrentAreaZoomRatio;
	

			double iXPos = xPos - iCurrentAreaWidth/2;
			double iYPos = yPos - iCurrentAreaHeight/2;
			double iZoomAreaWidth  = iCurrentAreaWidth;// initial zoom area width
			double iZoomAreaHeight = iCurrentAreaHeight; // initial zoom area Height

			iXPos		 /= xPercentage;
			iYPos		 /= yPercentage;
			iZoomAreaWidth	 /= xPercentage;
			iZoomAreaHeight  /= yPercentage;

			ZoomCoordinates.x = (int)(iXPos);
			ZoomCoordinates.y = (int)(iYPos);
			ZoomCoordinates.width = (int)(iZoomAreaWidth);
			ZoomCoordinates.height = (int)(iZoomAreaHeight);

			// Under rotation the rectangle's width and height are swapped, and the clamping below
			// uses the image height as the horizontal limit.
			if((viewFlag & 4) != 0 || (viewFlag & 8) != 0){
				iWidth = ZoomCoordinates.width;
				ZoomCoordinates.width = ZoomCoordinates.height;
				ZoomCoordinates.height = iWidth;

				// When the lens sits beyond the displayed image no clamping is done; ZoomView
				// paints light gray under the same condition.
				if(m_ZoomWindowLocation.x > BufferedImage.ImageDimension.height*YResizeFactor || m_ZoomWindowLocation.y > BufferedImage.ImageDimension.width*XResizeFactor)	{
				}
				else {
					if((ZoomCoordinates.x + ZoomCoordinates.width) > BufferedImage.ImageDimension.height)  {
					ZoomCoordinates.x = BufferedImage.ImageDimension.height - ZoomCoordinates.width;
					}

					if((ZoomCoordinates.y + ZoomCoordinates.height) > BufferedImage.ImageDimension.width)  {
						ZoomCoordinates.y = BufferedImage.ImageDimension.width - ZoomCoordinates.height;
					}
				}
			}	 else {

				if(m_ZoomWindowLocation.x > BufferedImage.ImageDimension.width*XResizeFactor || m_ZoomWindowLocation.y > BufferedImage.ImageDimension.height*YResizeFactor)  {
				}
				else {
					if((ZoomCoordinates.x + ZoomCoordinates.width) > BufferedImage.ImageDimension.width)  {
						ZoomCoordinates.x = BufferedImage.ImageDimension.width - ZoomCoordinates.width;
					}

					if((ZoomCoordinates.y + ZoomCoordinates.height) > BufferedImage.ImageDimension.height)  {					
						ZoomCoordinates.y = BufferedImage.ImageDimension.height - ZoomCoordinates.height;
					}
				}
			}

			PanelCoordinates.x=0;
			PanelCoordinates.y=0;
			PanelCoordinates.width = this.getBounds().width;
			PanelCoordinates.height = this.getBounds().height - 20;

			// A region still starting left of or above the image is not rendered, and the previous
			// zoomedImage stays on screen.
			if((ZoomCoordinates.x < 0) || (ZoomCoordinates.y < 0))	{
				return;
			}

				ImageCreate();
		}
	}




//*******************************************************************************************************************

    
    public void mousePressed(MouseEvent mE){
		// The equality test matches only a right button press with no modifier keys held, and only
		// on the lens body, not on the title bar.
		if ((mE.getModifiers() == MouseEvent.BUTTON3_MASK) && (mE.getSource() == m_Zoom_View)) {
			if (m_IsAreaZooming) {
				m_Area_Zoom.setEnabled(false);
				m_Point_Zoom.setEnabled(true);
			}
			else {
				m_Area_Zoom.setEnabled(true);
				m_Point_Zoom.setEnabled(false);
			}
			m_PopupMenu.show(this, mE.getX(), mE.getY());
			
		}
        
		// ignore presses while a resize cursor is shown
		if(((Component)(mE.getSource())).getCursor().getType()<4||((Component)(mE.getSource())).getCursor().getType()>11){
            
           // The DPI ratios are refreshed on every press, because the point-zoom sizing in setData
           // and the painting in ZoomView divide by them.
           m_XDPIRatio = (float)BufferedImage.XDPI/m_ScreenDPI;
		   m_YDPIRatio = (float)BufferedImage.YDPI/m_ScreenDPI;
		   m_ZoomWindowLocation = m_Parent.getLocation();
			
		// A press on the title bar only records the grab offset used by mouseDragged and
		// mouseReleased.
		if(mE.getSource()==upperpanel) {    

				 m_iMousePressedXForDrag =  mE.getX();
				 m_iMousePressedYForDrag =  mE.getY();

		}
		else if(((mE.getModifiers() == MouseEvent.BUTTON1_MASK)&&m_IsAreaZooming)) {
			if (mE.getSource() != m_Zoom_View)  return;
			// A left click in area mode steps the magnification 2, 4, 8, 16 and back to 2; any
			// other value is left unchanged.
			switch (m_CurrentAreaZoomRatio) {
				case 2: 
						m_CurrentAreaZoomRatio = 4;
						break;
				case 4: 
						m_CurrentAreaZoomRatio = 8;
						break;
				case 8: 
						m_CurrentAreaZoomRatio = 16;
						break;
				case 16: 
						m_CurrentAreaZoomRatio = 2;
										break;
			}

		mouseDrag();

		}
		else if(mE.getSource()==m_Zoom_View){
            // A click in point mode before any image exists is ignored. Otherwise the area is
            // sized from m_NextZoomPercentage first, and the switch then makes that value current
            // and picks the next one.
            if(zoomedImage==null) return;
			 setData(viewFlag,true);
			switch (m_NextZoomPercentage) {                 

				case 100 :		m_CurrentZoomPercentage = 100;
								 m_NextZoomPercentage = 125;
								break;
				case 125 :		  m_CurrentZoomPercentage = 125;
								  m_NextZoomPercentage = 150;
								 break;
				case 150 :		  m_CurrentZoomPercentage = 150;
								   m_NextZoomPercentage = 200;
								 break;
				case 200 : 
							   m_CurrentZoomPercentage = 200;
								// 300 is offered only when both scan DPIs exceed twice the screen
								// DPI: 300 on 96 gives 3.125 / 2 > 1, but 150 on 96 gives 0.78 and
								// the cycle wraps to 100.
								if ((m_XDPIRatio/2>1.0) && (m_YDPIRatio/2>1.0) )   m_NextZoomPercentage = 300;
								else  m_NextZoomPercentage = 100;
								break;

				case 300:  m_CurrentZoomPercentage = 300;
						    m_NextZoomPercentage = 100;
							break;
								

			}

		 }
		else {
                    // Remaining presses come from the viewer itself and are stored in scrolled
                    // view coordinates.
                    m_iMouse_Pressed_X_Position = mE.getX() + m_XYScrollPos.x;
                    m_iMouse_Pressed_Y_Position = mE.getY() + m_XYScrollPos.y + 10;
                    if(isVisible()){
                    	// A press beyond the displayed image makes no new rectangle, and the next
                    	// lens click stays at the current percentage.
                    	if ((m_iMouse_Pressed_X_Position >m_ImageDimension.width) || (m_iMouse_Pressed_Y_Position>m_ImageDimension.height)) {
								m_NextZoomPercentage = m_CurrentZoomPercentage;
							return; 
						}
						else {
							// Each branch rotates the press point back into unrotated displayed
							// coordinates and picks matching scale factors; for bits 4 and 8 these
							// are derived from the image sizes with the axes swapped.
							if((viewFlag & 4) != 0){ 
								//rotate 90
								int iTemp = m_iMouse_Pressed_X_Position;
								m_iMouse_Pressed_X_Position = m_iMouse_Pressed_Y_Position;
								m_iMouse_Pressed_Y_Position =  m_ImageDimension.width - iTemp;
								m_HorizontalResizeFactor = (double)m_ImageDimension.height/BufferedImage.ImageDimension.width;
								m_VerticalResizeFactor = (double)m_ImageDimension.width/BufferedImage.ImageDimension.height;
							} else if((viewFlag & 8) != 0){
								//rotate 270
								int iTemp = m_iMouse_Pressed_Y_Position;
								m_iMouse_Pressed_Y_Position = m_iMouse_Pressed_X_Position;
								m_iMouse_Pressed_X_Position = m_ImageDimension.height - iTemp;
								m_HorizontalResizeFactor = (double)m_ImageDimension.height/BufferedImage.ImageDimension.width;
								m_VerticalResizeFactor = (double)m_ImageDimension.width/BufferedImage.ImageDimension.height;
							} else if((viewFlag & 2) != 0){
								//rotate 180
								int iTempY = m_iMouse_Pressed_Y_Position;
								int iTempX = m_iMouse_Pressed_X_Position;
								m_iMouse_Pressed_Y_Position = m_ImageDimension.height - iTempY;
								m_iMouse_Pressed_X_Position = m_ImageDimension.width - iTempX;
								m_HorizontalResizeFactor = (double)XResizeFactor;
								m_VerticalResizeFactor = (double)YResizeFactor;

							} else if((viewFlag & 1) != 0){
								m_HorizontalResizeFactor = (double)XResizeFactor;
								m_VerticalResizeFactor = (double)YResizeFactor;

							}
						}
					
				  // Sizes the source area at the current percentage around the stored press point
				  // and renders it through SetCoordinates.
				  setData(viewFlag,false);
                    }

		}

      }

	}

	
	

	// next zoom image
	private void ImageCreate() {
		// Renders synchronously: a fresh tracker waits for the producer to deliver the image, so
		// repaint only runs once zoomedImage is complete, and an interrupted wait skips the
		// repaint.
		tracker = new MediaTracker(this);
		NG_ImageProducer producer = new NG_ImageProducer(BufferedImage, ZoomCoordinates, 
		PanelCoordinates,viewFlag);
		zoomedImage = Toolkit.getDefaultToolkit().createImage(producer);
        tracker.addImage(zoomedImage,0);
		try{
			tracker.waitForAll();
		} catch(Exception e) {
			System.out.println("Exception occured while creating zoom window image.."+e);
			return;
		}
		repaint();
	}


	/**
	 * Caches the image size used when scaling annotations. A non-empty annotation set is cloned so
	 * that setAnnotationsAttributes during painting works on the clone, an empty one clears Annot,
	 * and null leaves the previous value.
	 */
	public void setAnnotAttributes(NG_Annotations annot) {
		imageWidth = BufferedImage.ImageDimension.width;
		imageHeight = BufferedImage.ImageDimension.height;
		if (annot != null) {
			if (annot.GetAnnotationVector().isEmpty() == false){
				Annot = (NG_Annotations)annot.clone();
				Annot.setAnnotationsVector();
			}
			else {
				Annot = null;
			}
		}
	}

	
	private void resetZoomPercentage(int zoomPercentage) {
		// next zoom percentage 
		m_NextZoomPercentage = zoomPercentage;
	}

	
	
	/**
	 * Releases the zoomed image from the tracker before flushing it, then returns the modes and
	 * percentages to the constructor's defaults and parks the enclosing panel at (10,10).
	 */
	public void Clear(){
		if(zoomedImage !=null){
			tracker.removeImage(zoomedImage,0) ;
			zoomedImage.flush();
			zoomedImage = null;
		}
		Annot = null;
		BufferedImage = null;
		this.setLocation(0,0);
        m_Parent.setLocation(10,10);
		m_CurrentZoomPercentage = 100;
		m_NextZoomPercentage = 125   ;
		m_CurrentAreaZoomRatio  = 2;
        m_Title = "Zoom Window";
		m_IsAreaZooming = false;
		isWindowResized = false;
	}	

	

	/**
	 * Computes the source-area size for a zoom percentage, centres it on the last press point, and
	 * passes it to SetCoordinates; forNextZoom picks m_NextZoomPercentage over
	 * m_CurrentZoomPercentage.
	 */
	private void setData(int viewFlag , boolean forNextZoom){

        // scanned DPI
		scanXDPI = (float)BufferedImage.XDPI;
		scanYDPI = (float)BufferedImage.YDPI;

		if(forNextZoom)
		{
			int zoomPercentage = (int)m_NextZoomPercentage;

			if (zoomPercentage != 300 ){
				// The next-zoom case measures the lens view itself, whereas the current-zoom case
				// below uses the stored lens size, so the two can differ by the border pixels.
				int width = (int)(m_Zoom_View.getSize().width);
				int height = (int)(m_Zoom_View.getSize().height);
				
				// Source pixels shown equal the DPI ratio times 100/percentage times the lens
				// size. Example: ratio 3.125, 100 percent and width 200 gives 625; at 200 percent
				// it gives 313 after rounding.
				m_zoomAreaWidth =(int)((((double)(m_XDPIRatio))*100/zoomPercentage)*width + 0.5);
				m_zoomAreaHeight =(int)((((double)(m_YDPIRatio))*100/zoomPercentage)*height + 0.5);

				if ((((viewFlag & 4) != 0)) || ((viewFlag & 8) != 0) ){
					int temp = m_zoomAreaWidth;
					m_zoomAreaWidth = m_zoomAreaHeight;
					m_zoomAreaHeight = temp;
				}

			}
			else{               
				
				// 300 percent shows the scan at one source pixel per screen pixel on the
				// higher-DPI axis and shrinks the other axis. Example: 300 by 200 DPI gives a
				// ratio of 1.5, so a 200x180 lens covers 200x120 source pixels.
				DPIRatio = (float)(scanXDPI/scanYDPI);
				if ( scanXDPI > scanYDPI) {
					m_zoomAreaWidth = m_CurrentZoomLensWidth;
					m_zoomAreaHeight = (int)(m_CurrentZoomLensHeight/DPIRatio );
					if ((((viewFlag & 4) != 0)) || ((viewFlag & 8) != 0) ){
					int temp = m_zoomAreaWidth;
					m_zoomAreaWidth = m_zoomAreaHeight;
					m_zoomAreaHeight = temp;
				}

				}
				else if( scanXDPI < scanYDPI) {
					m_zoomAreaHeight= m_CurrentZoomLensHeight ;
					m_zoomAreaWidth = (int)(m_CurrentZoomLensWidth*DPIRatio);
					if ((((viewFlag & 4) != 0)) || ((viewFlag & 8) != 0) ){
					int temp = m_zoomAreaWidth;
					m_zoomAreaWidth = m_zoomAreaHeight;
					m_zoomAreaHeight = temp;
				}

				}
					
				else {
					m_zoomAreaHeight= m_CurrentZoomLensHeight ;
					m_zoomAreaWidth=m_CurrentZoomLensWidth;

					if ((((viewFlag & 4) != 0)) || ((viewFlag & 8) != 0) ){
					int temp = m_zoomAreaWidth;
					m_zoomAreaWidth = m_zoomAreaHeight;
					m_zoomAreaHeight = temp;
				}
				}	
			
			}

		}

	else{

			// The same sizing as above, driven by the current percentage; componentResized and
			// viewer presses take this path.
			int zoomPercentage = (int)m_CurrentZoomPercentage;
		
			if (zoomPercentage != 300 ){

				m_zoomAreaWidth =(int)((((double)(m_XDPIRatio))*100/zoomPercentage)*m_CurrentZoomLensWidth + 0.5);
				m_zoomAreaHeight =(int)((((double)(m_YDPIRatio))*100/zoomPercentage)*m_CurrentZoomLensHeight+0.5);

				if (((viewFlag & 4) != 0) || ((viewFlag & 8) != 0)){
					int temp = m_zoomAreaWidth;
					m_zoomAreaWidth = m_zoomAreaHeight;
					m_zoomAreaHeight = temp;
				}

			}
			else{
				DPIRatio = (float)(scanXDPI/scanYDPI);													
				if ( scanXDPI > scanYDPI) {
					m_zoomAreaWidth = m_CurrentZoomLensWidth;
					m_zoomAreaHeight = (int)(m_CurrentZoomLensHeight/DPIRatio );
					
					if (((viewFlag & 4) != 0) || ((viewFlag & 8) != 0)) {
						int temp = m_zoomAreaWidth;
						m_zoomAreaWidth = m_zoomAreaHeight;
						m_zoomAreaHeight = temp;
			}

				}
				else if( scanXDPI < scanYDPI) {
					m_zoomAreaHeight= m_CurrentZoomLensHeight ;
					m_zoomAreaWidth = (int)(m_CurrentZoomLensWidth*DPIRatio);
					if (((viewFlag & 4) != 0) || ((viewFlag & 8) != 0)) {
					int temp = m_zoomAreaWidth;
					m_zoomAreaWidth = m_zoomAreaHeight;
					m_zoomAreaHeight = temp;  					         
			}
				}
					
				else {
					m_zoomAreaHeight= m_CurrentZoomLensHeight ;
					m_zoomAreaWidth = m_CurrentZoomLensWidth;
					
					if (((viewFlag & 4) != 0) || ((viewFlag & 8) != 0)) {
						int temp = m_zoomAreaWidth;
						m_zoomAreaWidth = m_zoomAreaHeight;
						m_zoomAreaHeight = temp;
			}
				}
			

			}

		}

	Rectangle temp = new Rectangle();

	// A hidden lens computes sizes but renders nothing.
	if(isVisible()){

		// Dividing by the resize factors maps the press point to source pixels. Example: x 400 at
		// factor 0.5 gives 800; with width 625 half is 312, so x is 488 and the width is 1112 -
		// 488 = 624.
		temp.x = (int)(m_iMouse_Pressed_X_Position/m_HorizontalResizeFactor - m_zoomAreaWidth/2);
		temp.y = (int)(m_iMouse_Pressed_Y_Position/m_VerticalResizeFactor - m_zoomAreaHeight/2);
		temp.width = (int)(m_iMouse_Pressed_X_Position/m_HorizontalResizeFactor + m_zoomAreaWidth/2) - temp.x;
		temp.height = (int)(m_iMouse_Pressed_Y_Position/m_VerticalResizeFactor + m_zoomAreaHeight/2) - temp.y;

		SetCoordinates(temp);
	}

}
	

    
	/**
	 * Paints the zoomed image and annotations, reading all of its state from the owning NG_Zoom;
	 * owner and m_NG_Zoom are the same object in this file's only construction.
	 */
	static class ZoomView extends Panel{
        private final NG_Zoom owner;
		private Canvas ZoomCanvas;
		private NG_Zoom m_NG_Zoom;
        public ZoomView(NG_Zoom o,NG_Zoom NG_Zoom){
           owner = o;
           m_NG_Zoom=NG_Zoom;
           try{
           setLayout(null);
           setSize(m_NG_Zoom.m_CurrentZoomLensWidth,m_NG_Zoom.m_CurrentZoomLensHeight-2);
		   
			// Initialises the owner's rectangles here, before the owner's other setup runs, so the
			// later coordinate code has objects to fill in.
			o.PanelCoordinates = new Rectangle(0, 0,m_NG_Zoom.m_CurrentZoomLensWidth, m_NG_Zoom.m_CurrentZoomLensHeight);
            o.ZoomCoordinates = new Rectangle();

			ZoomCanvas = new Canvas ();
			add(ZoomCanvas);
	
		   ZoomCanvas.setVisible(true);

        }catch(Exception e){
			System.out.println("Exception occurred while constucting zoom window..."+e);
		}

        }

		/**
		 * Area mode scales by resize factor times area ratio; point mode scales by percentage over
		 * DPI ratio, or by the DPI ratio at 300 percent. Each path sets the title and repaints the
		 * title bar.
		 */
		public void  paint(Graphics g){
			
			if (m_NG_Zoom.m_IsAreaZooming) {
                owner.m_Title = "Zoom Window";
                owner.upperpanel.repaint();
				// The offscreen buffer is reallocated only when it is missing or its size differs
				// from the current zoomed image.
				if (owner.OffScreenImg == null) {
					owner.OffScreenImg = createImage(owner.zoomedImage.getWidth(this),owner.zoomedImage.getHeight(this));
				}
				else if (owner.OffScreenImg.getWidth(this) != owner.zoomedImage.getWidth(this)) {
					owner.OffScreenImg = createImage(owner.zoomedImage.getWidth(this),owner.zoomedImage.getHeight(this));
				}
				else if (owner.OffScreenImg.getHeight(this) != owner.zoomedImage.getHeight(this)) {
					owner.OffScreenImg = createImage(owner.zoomedImage.getWidth(this),owner.zoomedImage.getHeight(this));
				}

				owner.OffScreenGraphics = owner.OffScreenImg.getGraphics();

				// Outside the image the lens turns light gray and draws nothing, matching the case
				// where mouseDrag skips clamping.
				if(((owner.viewFlag & 4) != 0 ) || ((owner.viewFlag & 8) != 0 )) {
					if(owner.m_ZoomWindowLocation.x > m_NG_Zoom.m_ImageDimension.width || owner.m_ZoomWindowLocation.y > m_NG_Zoom.m_ImageDimension.height) {
						this.setBackground(Color.lightGray);
						return;
					}
				} else {				
					if(owner.m_ZoomWindowLocation.x > owner.imageWidth*owner.XResizeFactor || owner.m_ZoomWindowLocation.y > owner.imageHeight*owner.YResizeFactor ) {
						this.setBackground(Color.lightGray);
						return;
					}
				}
						this.setBackground(Color.white);

				// Example: resize factor 0.5 with ratio 2 gives 1.0, so a region at x 302 maps to
				// 302. Translating by -302 and drawing at +302 puts the image at the lens origin
				// while annotations, drawn in full zoomed-image coordinates, line up with it.
				double iXZoomFactor = m_NG_Zoom.XResizeFactor*owner.m_CurrentAreaZoomRatio;
				double iYZoomFactor = m_NG_Zoom.YResizeFactor*owner.m_CurrentAreaZoomRatio;
				
				int iXPos = (int)(iXZoomFactor * m_NG_Zoom.ZoomCoordinates.x);
				int iYPos = (int)(iYZoomFactor * m_NG_Zoom.ZoomCoordinates.y);

				g.translate(-iXPos,-iYPos);

				// copy into the offscreen image
				owner.OffScreenGraphics.drawImage(owner.zoomedImage,0,0,getSize().width, getSize().height,null);
				g.drawImage(owner.zoomedImage,iXPos,iYPos,getSize().width, getSize().height,null);


				// Annotations are drawn only with viewFlag bit 1 set and the image not flipped
				// either way.
				if((owner.Annot != null) && ((owner.viewFlag & 1) != 0) && (!owner.BufferedImage.is_hflip && !owner.BufferedImage.is_vflip)){
					owner.GDI_Value = (float)(iXZoomFactor*m_NG_Zoom.m_XDPIRatio);
					owner.Annot.setAnnotationsAttributes(iXZoomFactor, iYZoomFactor, (int)(owner.BufferedImage.ImageDimension.width*iXZoomFactor), (int)(owner.BufferedImage.ImageDimension.height*iYZoomFactor),owner.GDI_Value,owner.BufferedImage.ImageDimension.width,owner.BufferedImage.ImageDimension.height);
					owner.Annot.drawAnnotations(g,iXZoomFactor, iYZoomFactor, (int)(owner.BufferedImage.ImageDimension.width*iXZoomFactor), (int)(owner.BufferedImage.ImageDimension.height*iYZoomFactor),owner.GDI_Value);

				}
				 g.drawImage(owner.OffScreenImg,0,0,this);
            } else {
				// The line-width value passed to annotations scales the vertical zoom by scan DPI
				// over screen resolution.
				if (owner.m_CurrentZoomPercentage != 300)	
					owner.GDI_Value = (float)(owner.m_CurrentZoomPercentage/(owner.m_YDPIRatio*100)*owner.scanYDPI/Toolkit.getDefaultToolkit().getScreenResolution());
				else 
					owner.GDI_Value = (float)((double)owner.scanYDPI/Toolkit.getDefaultToolkit().getScreenResolution());

				// A missing tracker or a failed image load gives a plain gray lens instead of an
				// image.
				if (((owner.tracker == null)||((owner.tracker.statusAll(false)) & MediaTracker.ERRORED)  != 0) ) {
					g.setColor(Color.gray);
					g.fillRect(0, 0, this.getBounds().width, this.getBounds().height);
				}
				else {
					if (owner.zoomedImage!= null) {
						if (owner.m_CurrentZoomPercentage != 300) {
							owner.m_Title = "Zoom Window ("+owner.m_CurrentZoomPercentage+"%)";
							// Source coordinates are scaled by percentage over DPI ratio times
							// 100. Example: x 488 at 100 percent with ratio 3.125 gives 156.
							// m_Shift is added to the translation but not to the draw position,
							// which lifts the image by that many pixels.
							g.translate(-(int)((float)owner.ZoomCoordinates.x * owner.m_CurrentZoomPercentage /(owner.m_XDPIRatio*100)), -(int)((float)owner.ZoomCoordinates.y * owner.m_CurrentZoomPercentage/(owner.m_YDPIRatio*100)+owner.m_Shift)); 
							g.drawImage(owner.zoomedImage, (int)((float)owner.ZoomCoordinates.x * owner.m_CurrentZoomPercentage/(owner.m_XDPIRatio*100)), (int)((float)owner.ZoomCoordinates.y * owner.m_CurrentZoomPercentage/(owner.m_YDPIRatio*100)),this.getSize().width, this.getSize().height,null);
							if((owner.Annot != null) && ((owner.viewFlag & 1) != 0) && (!owner.BufferedImage.is_hflip && !owner.BufferedImage.is_vflip)){
								owner.Annot.setAnnotationsAttributes((owner.m_CurrentZoomPercentage/(owner.m_XDPIRatio*100)),(owner.m_CurrentZoomPercentage/(owner.m_YDPIRatio*100)),(int)(owner.imageWidth*owner.m_CurrentZoomPercentage/(owner.m_XDPIRatio*100)), (int)(owner.imageHeight*owner.m_CurrentZoomPercentage/(owner.m_YDPIRatio*100)),owner.GDI_Value,m_NG_Zoom.imageWidth,m_NG_Zoom.imageHeight);
								owner.Annot.drawAnnotations(g,(owner.m_CurrentZoomPercentage/(owner.m_XDPIRatio*100)),(owner.m_CurrentZoomPercentage/(owner.m_YDPIRatio*100)),(int)(owner.imageWidth*owner.m_CurrentZoomPercentage/(owner.m_XDPIRatio*100)), (int)(owner.imageHeight*owner.m_CurrentZoomPercentage/(owner.m_YDPIRatio*100)),owner.GDI_Value);

							}
						}
						else {
							owner.m_Title = "Zoom Window (ScanDPI)";
							// At 300 percent only the lower-DPI axis is scaled, by DPIRatio,
							// matching the area sizes chosen in setData.
							if (owner.scanXDPI > owner.scanYDPI ) {
								g.translate(-owner.ZoomCoordinates.x,-(int)(owner.ZoomCoordinates.y*owner.DPIRatio+owner.m_Shift));
								g.drawImage(owner.zoomedImage,owner.ZoomCoordinates.x,(int)(owner.ZoomCoordinates.y*owner.DPIRatio), m_NG_Zoom.m_CurrentZoomLensWidth, m_NG_Zoom.m_CurrentZoomLensHeight ,null);   
								if((owner.Annot != null) && ((owner.viewFlag & 1) != 0) && (!owner.BufferedImage.is_hflip && !owner.BufferedImage.is_vflip)){
									owner.Annot.setAnnotationsAttributes(1,owner.DPIRatio, owner.imageWidth,(int)(owner.imageHeight*owner.DPIRatio),owner.GDI_Value,m_NG_Zoom.imageWidth,m_NG_Zoom.imageHeight);
									owner.Annot.drawAnnotations(g,1,owner.DPIRatio,owner.imageWidth,(int)(owner.imageHeight*owner.DPIRatio),owner.GDI_Value);
								}   
							}
							else if (owner.scanXDPI < owner.scanYDPI ) {
								g.translate(-(int)(owner.ZoomCoordinates.x/owner.DPIRatio),-(int)(owner.ZoomCoordinates.y+owner.m_Shift));
								g.drawImage(owner.zoomedImage,(int)(owner.ZoomCoordinates.x/owner.DPIRatio),(int)(owner.ZoomCoordinates.y), m_NG_Zoom.m_CurrentZoomLensWidth, m_NG_Zoom.m_CurrentZoomLensHeight ,null);   
								if((owner.Annot != null) && ((owner.viewFlag & 1) != 0) && (!owner.BufferedImage.is_hflip && !owner.BufferedImage.is_vflip)){
									owner.Annot.setAnnotationsAttributes((float)1/owner.DPIRatio, (double)1,(int)(owner.imageWidth/owner.DPIRatio),owner.imageHeight,owner.GDI_Value,m_NG_Zoom.imageWidth,m_NG_Zoom.imageHeight);
									owner.Annot.drawAnnotations(g,(float)1/owner.DPIRatio, (double)1,(int)(owner.imageWidth/owner.DPIRatio),owner.imageHeight,owner.GDI_Value);
								}   
							}
							else {       
								g.translate(-owner.ZoomCoordinates.x,-(int)(owner.ZoomCoordinates.y+owner.m_Shift));
								// The equal-DPI case draws 25 pixels taller than the lens height.
								g.drawImage(owner.zoomedImage,owner.ZoomCoordinates.x,(int)(owner.ZoomCoordinates.y), m_NG_Zoom.m_CurrentZoomLensWidth, (int)(m_NG_Zoom.m_CurrentZoomLensHeight )+ 25 ,null);
								if((owner.Annot != null) && ((owner.viewFlag & 1) != 0) && (!owner.BufferedImage.is_hflip && !owner.BufferedImage.is_vflip)){
									owner.Annot.setAnnotationsAttributes((double)1, (double)1,owner.imageWidth,owner.imageHeight,owner.GDI_Value,m_NG_Zoom.imageWidth,m_NG_Zoom.imageHeight);
									owner.Annot.drawAnnotations(g,(double)1, (double)1,owner.imageWidth,owner.imageHeight,owner.GDI_Value);
								}   
							}  
						}
							
					// Repaints the title bar so that the m_Title just set, with the percentage or
					// the ScanDPI label, is shown.
					owner.upperpanel.repaint();
					}
				}
            }
        }
		/**
		 * The default update clears the background before calling paint; calling paint directly
		 * skips that clear.
		 */
		public void update(Graphics g) {
			paint(g);
		}	
		
	}



	/**
	 * Draws the title bar that doubles as the drag handle; its text comes from m_Title, which
	 * ZoomView updates before asking it to repaint.
	 */
	static class TitlePanel extends Panel{
        private final NG_Zoom owner;
        public TitlePanel(NG_Zoom o){
			owner = o;
            setLayout(null);
            setBackground(SystemColor.textHighlight);
            setBounds(0,0,200,20);
            setForeground(Color.white);
            setFont(new Font("Arial",Font.PLAIN,10));
        }
        public void paint(Graphics g){
            // Draws only the text; the highlight background comes from setBackground in the
            // constructor.
            g.drawString(owner.m_Title,4,14);
        }

		
    }

                                                                           
}
