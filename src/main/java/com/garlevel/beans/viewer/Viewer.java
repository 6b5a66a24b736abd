/*
 * Displays an NG_BufferedImage in a scrollable AWT component as a grid of square tiles, each
 * produced on demand by an NG_ImageProducer when it first comes into view. setImage stores the
 * image and hands its display flag to parseViewFlag, which sets rotation, inversion and zoom. zoom
 * computes a scaled size and calls setViewProperties, which stops running producers, rebuilds the
 * tile grid for the current orientation, lays out the scrollbars, positions the view and starts a
 * thread that draws it. Scrollbar, key and drag handlers move VisibleArea and call
 * drawPartOfImage. Most methods need viewCanvas, which the first successful setImage creates, and
 * most failures are reported to ErrorListeners rather than thrown.
 */
package com.garlevel.beans.viewer;

import com.garlevel.event.ErrorEvent;
import com.garlevel.event.ErrorListener;
import com.garlevel.event.UIEvent;
import com.garlevel.event.UIListener;
import com.garlevel.niplj.generic.NG_BufferedImage;
import com.garlevel.niplj.operations.NG_ImageProducer;

import java.awt.BorderLayout;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Label;
import java.awt.MediaTracker;
import java.awt.Panel;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Scrollbar;
import java.awt.SystemColor;
import java.awt.TextArea;
import java.awt.Toolkit;
import java.awt.event.AdjustmentEvent;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.Enumeration;
import java.util.Vector;

/**
 * run() is the body of DisplayThread; the adjustment, key, mouse, text and focus listener methods
 * must come through NG_View, since the constructor and setComponentSize register this object as
 * each of those listeners.
 */
public class Viewer extends NG_View implements Runnable {

	/**
	 * Source image for every tile; set by setImage and read by the grid builders, zoom, rotate,
	 * flip and invert.
	 */
	protected NG_BufferedImage BufferedImage;
	/**
	 * Created by setComponentSize during the first setImage; most handlers dereference it without
	 * a null check.
	 */
	protected TiledViewCanvas viewCanvas;
	/**
	 * Each produced tile image is added with its destination y as id, so drawPartOfImage can block
	 * on all of them at once.
	 */
	protected MediaTracker TileTracker;
	/**
	 * Viewport in scaled-image coordinates: its size comes from getViewSize and its origin follows
	 * the scrollbar values.
	 */
	protected Rectangle VisibleArea;
	/**
	 * Scaled image size as displayed; for 90 and 270 degrees setViewProperties swaps the width and
	 * height taken from ResizedDimension.
	 */
	protected Dimension ResizeDimension;
	/**
	 * Bit set read by the grid builders and passed to each producer: 1, 2, 4 and 8 mark 0, 180, 90
	 * and 270 degrees, and invert toggles 32.
	 */
	protected int ViewFlag;
	protected Scrollbar VerticalScrollBar;
	protected Scrollbar HorizontalScrollBar;
	/**
	 * Every producer started by generateClipImage, kept so abort can stop and join it before the
	 * grid is replaced.
	 */
	protected Vector ProducerThreads;
	/**
	 * TileReferences in row-major order, so the tile in column c and row r sits at index c +
	 * Columns * r, as getEnclosingTile assumes.
	 */
	protected Vector TileList;
	/**
	 * True while the matching scrollbar is needed; setScrollBars sets them and removeScrollBars
	 * clears both.
	 */
	protected boolean vertDisplayed;
	protected boolean horzDisplayed;
	/**
	 * Press point and the offsets at press time, captured by mousePressed as the anchor for
	 * mouseDragged.
	 */
	protected int mouse_click_x;
	protected int mouse_click_y;
	protected int temp_dragged_x;
	protected int temp_dragged_y;
	protected int temp_horz;
	protected int temp_vert;
	protected int tx;
	protected int ty;
	/**
	 * Grid extent counted by the grid builders; Columns is the row stride for tile lookups.
	 */
	protected int Rows;
	protected int Columns;
	/**
	 * Side of every square tile, set to the larger of the viewer's width and height, so a viewport
	 * overlaps at most two tiles on each axis.
	 */
	public int SIZEOFTILE;
	/**
	 * Runs run() once per rebuild; setViewProperties interrupts and joins the old one before
	 * starting the next.
	 */
	protected Thread DisplayThread;
	protected Dimension ViewerDimension;
	/**
	 * True until the first draw after a rebuild, which may then switch the canvas to row-wise
	 * display.
	 */
	protected boolean FirstTile=true;

	/*
	 * Panel holding the horizontal scrollbar and the corner canvas
	 * */
	protected Panel panel = null;
	/**
	 * Fills the bottom-right corner next to the horizontal bar when both bars are shown.
	 */
	protected Canvas canvas = null;
	
	/**
	 * Dragging only works while m_Set_Cursor is this instance; mouseMoved sets it back to it.
	 */
	protected Cursor m_Hand_Cursor = new Cursor(Cursor.HAND_CURSOR);
	protected Cursor m_Wait_Cursor = new Cursor(Cursor.WAIT_CURSOR);

	protected Cursor m_Set_Cursor = new Cursor(Cursor.HAND_CURSOR);
	/**
	 * Reused by getScrollPosition, so each call overwrites the point returned by the last one.
	 */
	protected Point m_Scroll_Bar_Position_Point = new Point();
	protected int ScreenDPI;  //Variable to keep the DPI value of the resolution
	/**
	 * Rotation in degrees, brought into 0 to 359 with % 360 after each change.
	 */
	protected double RotateAngle;
	/**
	 * Zoom percentage; for the fit modes zoom replaces it with the percentage the fitted size
	 * works out to.
	 */
	protected float ResizePercentage;
	/**
	 * Zoom mode: 0 uses a percentage, 1 fits width, 2 fits height, 3 fits both and 4 uses pixel
	 * size with aspect correction.
	 */
	protected int ResizeOption;

	/**
	 * Listeners notified by index in generateErrorEvent and generateUIEvent.
	 */
	protected Vector ErrorEventListenerVector;
	protected Vector UIEventListenerVector;
	public boolean canvasExists;

	/**
	 * Holds a Label, a TextArea and a null-layout Panel, in that order, all hidden and exposed
	 * through getComponentVector.
	 */
	protected Vector componentVector;
	/**
	 * When true, each new image keeps the previous orientation and zoom instead of the flag passed
	 * to setImage.
	 */
	protected boolean isRetainDisplaySettings;

	/**
	 * Used by setImage when it is given a zero flag, and as the start position when no explicit
	 * one is given.
	 */
	protected long defaultViewFlag;
	protected Point defaultDisplayPosition;

	/**
	 * Snapshot of orientation and zoom taken at the start of each setViewProperties; setImage and
	 * setChrome restore from it.
	 */
	protected int previousViewFlag;
	protected float previousZoomPercentage;
	protected int previousZoomOption;

	/**
	 * Set by setImage when the flag comes with a position; setViewProperties applies newPosition
	 * once.
	 */
	protected boolean useNewPosition;
	protected Point newPosition;
	/**
	 * Makes only the first rebuild after setImage apply the start position; later rebuilds keep
	 * the current offset.
	 */
	protected boolean newImageSet = true;

	/**
	 * Scaled size as zoom computed it, before setViewProperties swaps it for 90 or 270 degrees.
	 */
	protected Dimension ResizedDimension = new Dimension();

	/*
	 * Kept so that the canvas can be reset when the screen resolution changes
	 * */
	protected long imageDisplayFlag;
	/**
	 * Stored by setImage so canvasResized can re-set the same image with the same flag and
	 * position.
	 */
	protected Point imageDisplayPos;	
	/**
	 * Stays true after canvasResized until resetCanvasResized, and while true every setImage keeps
	 * the view settings and offset.
	 */
	protected boolean isCanvasResized = false;

	/**
	 * Preset bit matched by the last zoom(long); zoom(float, int) leaves it as it was.
	 */
	public int currentZoomOption;

	/**
	 * Lets setImage keep RotateAngle when canvasResized calls it; setImage clears it again.
	 */
	protected boolean callFromCanvasResized = false;

	//	Set once setScrollLength() has run
	protected boolean m_ScrollBarLengthSet = false;


	/**
	 * Defaults: no retained settings, a zero default flag and no default position.
	 */
	public Viewer() {
		this(false, 0, null);
	}
	/**
	 * Sets up the bars (unit step 25, block step 50), the corner canvas, listener lists, the
	 * screen DPI and the hidden helper components; the view canvas itself waits for the first
	 * setImage.
	 */
	public Viewer(boolean isRetainDisplaySettings, long defaultViewFlag, Point defaultDisplayPosition) {
		this.isRetainDisplaySettings = isRetainDisplaySettings;
		this.defaultViewFlag = defaultViewFlag;
		this.defaultDisplayPosition = defaultDisplayPosition;

		TileTracker = new MediaTracker(this);
		ResizeDimension = new Dimension();
		setLayout(new BorderLayout());
		setBackground(SystemColor.activeCaptionBorder);
		VerticalScrollBar = new Scrollbar(Scrollbar.VERTICAL);
		HorizontalScrollBar = new Scrollbar(Scrollbar.HORIZONTAL);
		canvas = new java.awt.Canvas();
		panel = new java.awt.Panel(new java.awt.BorderLayout());
		canvas.setSize(15, 15);
		canvas.setBackground(SystemColor.activeCaptionBorder);
		HorizontalScrollBar.setUnitIncrement(25);
		HorizontalScrollBar.setBlockIncrement(50);
		VerticalScrollBar.setUnitIncrement(25);
		VerticalScrollBar.setBlockIncrement(50);
		HorizontalScrollBar.addAdjustmentListener(this);
		VerticalScrollBar.addAdjustmentListener(this);
		m_Set_Cursor = m_Hand_Cursor;
		ErrorEventListenerVector = new Vector();
		UIEventListenerVector = new Vector();

		//set the default DPI value accordint to the current resolution
		if (Toolkit.getDefaultToolkit().getScreenSize().width <= 640)  //If the screen resolution is 640x480
			ScreenDPI = 72;
		else
			ScreenDPI = 96;  //If the screen resolution is higher than 640x480

		// Index 0 is the Label, 1 the TextArea and 2 the Panel; the casts below rely on this
		// order.
		componentVector = new Vector();

		componentVector.addElement(new Label());
		componentVector.addElement(new TextArea("", 1, 1, TextArea.SCROLLBARS_NONE));
		componentVector.addElement(new Panel(null));

		add("Center", (Label)componentVector.firstElement());
		((Label)componentVector.firstElement()).setBounds(0, 0, 0, 0);
		((Label)componentVector.firstElement()).setVisible(false);

		// The TextArea forwards key, text and focus events to this viewer.
		add("Center", (TextArea)componentVector.elementAt(1));
		((TextArea)componentVector.elementAt(1)).setBounds(0, 0, 0, 0);
		((TextArea)componentVector.elementAt(1)).setVisible(false);
		((TextArea)componentVector.elementAt(1)).addKeyListener(this);
		((TextArea)componentVector.elementAt(1)).addTextListener(this);
		((TextArea)componentVector.elementAt(1)).addFocusListener(this);
		((TextArea)componentVector.elementAt(1)).setBackground(Color.white);

		((Panel)componentVector.lastElement()).setBounds(10, 10, 200, 180);
		// The Panel's bounds are set before it is added, and it stays hidden like the other two.
		add("Center", (Panel)componentVector.lastElement());
		((Panel)componentVector.lastElement()).setVisible(false);
	}

	public synchronized void addErrorListener(ErrorListener listener) {
		ErrorEventListenerVector.addElement(listener);
	}

	public synchronized void removeErrorListener(ErrorListener listener) {
		ErrorEventListenerVector.removeElement(listener);
	}

	public synchronized void addUIListener(UIListener listener) {
		UIEventListenerVector.addElement(listener);
	}

	public synchronized void removeUIListener(UIListener listener) {
		UIEventListenerVector.removeElement(listener);
	}

	public TiledViewCanvas getTiledViewCanvas() {
		return viewCanvas;
	}
	/**
	 * Reads both bar values into the shared point; callers needing to keep it should copy it.
	 */
	protected Point getScrollPosition() {
		m_Scroll_Bar_Position_Point.x = HorizontalScrollBar.getValue();
		m_Scroll_Bar_Position_Point.y = VerticalScrollBar.getValue();
		return m_Scroll_Bar_Position_Point;
	}

	/**
	 * Tile size and canvas size follow the new component size, then the same image is re-set with
	 * its stored flag and position; callFromCanvasResized keeps the rotation and isCanvasResized
	 * keeps the offset and zoom.
	 */
	public void canvasResized() {
		isCanvasResized = true;
		ViewerDimension = getSize();
		callFromCanvasResized = true;
		SIZEOFTILE = ViewerDimension.width > ViewerDimension.height ?
				ViewerDimension.width : ViewerDimension.height;
		//reinitialize the canvas
		viewCanvas.setCanvasSize(ViewerDimension.width, ViewerDimension.height);
		setImage(BufferedImage, imageDisplayFlag, imageDisplayPos);
	}

	/**
	 * Must be called after canvasResized, otherwise every later setImage keeps the old view
	 * settings.
	 */
	public void resetCanvasResized() {
		isCanvasResized = false;
	}

	/**
	 * A null image raises NullPointerException, which the catch turns into abort, bar removal and
	 * an error event.
	 */
	public void setImage(NG_BufferedImage BufferedImage, long imageDisplayFlag, Point imageDisplayPos) {
		try {
			if (BufferedImage == null)
				throw new NullPointerException();
			// first time, we need to set the component
			if (canvasExists == false)
				setComponentSize();
			this.BufferedImage = null;
			// Starts from the upright orientation; parseViewFlag or the retained settings below
			// replace it.
			ViewFlag = 1;
			// A resize keeps the current rotation; any other call starts from 0 degrees.
			if (callFromCanvasResized == false) //If not called from canvasResized()
				RotateAngle = 0;
			else  //If called from canvasResized()
				callFromCanvasResized = false;
			this.BufferedImage = BufferedImage;
			FirstTile = true;
			viewCanvas.newImage = true;
			viewCanvas.heightdone = 0;

			// Makes the next setViewProperties apply the start position once.
			newImageSet = true;

			this.imageDisplayFlag = imageDisplayFlag;
			this.imageDisplayPos = imageDisplayPos;

			// Normal path: a non-zero flag supplies rotation, inversion, zoom and an optional
			// position, and a zero flag falls back to defaultViewFlag.
			if (!isRetainDisplaySettings && !isCanvasResized) {
				if (imageDisplayFlag != 0) {
					if (imageDisplayPos != null) {
						useNewPosition = true;
						newPosition = imageDisplayPos;
					} else
						useNewPosition = false;
					parseViewFlag(imageDisplayFlag);
				} else {
					useNewPosition = false;
					parseViewFlag(defaultViewFlag);
				}
			} else {
				// Retained or resized path: the offset is kept, and the orientation is restored
				// from previousViewFlag.
				useNewPosition = false;
				if (imageDisplayFlag != 0) {
					// With no zoom recorded yet, the flag sets it first; otherwise the previous
					// zoom is replayed under the previous orientation.
					if (previousZoomPercentage == 0 && previousZoomOption == 0) {
						parseViewFlag(imageDisplayFlag);
						ViewFlag = previousViewFlag;

					}
					else {
						ViewFlag = previousViewFlag;
						zoom(previousZoomPercentage, previousZoomOption);
					}
				}
				else {
				    parseViewFlag(defaultViewFlag);
				    ViewFlag = previousViewFlag;
				}
			}
		}

		catch (java.lang.Exception q) {
			// Stops producers and clears tiles so a failed image leaves nothing half drawn.
			abort();
			removeScrollBars();
			generateErrorEvent();
		}
	}

	/**
	 * Only the first rotation bit found counts, checked as 90, then 270, then 180; with none set
	 * the rotation resets to 0. For example 131072 | 2 gives 90 degrees, ViewFlag 4 and a 50
	 * percent zoom.
	 */
	protected void parseViewFlag(long imageDisplayFlag) {
		if ((imageDisplayFlag & 131072) != 0)
			RotateAngle += 90;
		else if ((imageDisplayFlag & 65536) != 0)
			RotateAngle += 270;
		else if ((imageDisplayFlag & 262144) != 0)
			RotateAngle += 180;
		else 
			RotateAngle = 0;

		RotateAngle = RotateAngle % 360;
		// Clearing ViewFlag also drops bit 32, so it ends set only if the inversion bit below
		// toggles it.
		ViewFlag = 0;
		switch ((int)RotateAngle) {
			case 0:
			case 360:
				ViewFlag |= 1;
				break;
			case 90:
				ViewFlag |= 4;
				break;
			case 180:
				ViewFlag |= 2;
				break;
			case 270:
				ViewFlag |= 8;
				break;
		}

		// invert rebuilds once at the old size before zoom rebuilds again at the new one.
		if ((imageDisplayFlag & 67108864) != 0) {
			invert();
		}

		// The low 16 bits choose a zoom preset; with none, the previous settings are replayed, and
		// with no earlier zoom that is 0 percent, which computes a size of 0 and raises an error
		// event.
		if ((imageDisplayFlag & 0xFFFF) != 0)
			zoom(imageDisplayFlag);
		else
			zoom(previousZoomPercentage, previousZoomOption);
	}

	/**
	 * Rebuilds at the current zoom after a size change, also updating the vertical bar range.
	 */
	public void reset() {
		vertDisplayed = false;
		horzDisplayed = false;
		FirstTile = true;
		// code to reset the SIZEOFTILE to the new component size
		ViewerDimension = getSize();  //get the new size of the component
		SIZEOFTILE = ViewerDimension.width > ViewerDimension.height ?
				ViewerDimension.width : ViewerDimension.height;

		try {
			setViewProperties(ResizedDimension.width, ResizedDimension.height, true);
		} catch (Throwable t) {
			generateErrorEvent();
		}
	}

	/**
	 * All five adjustment types are handled alike: the bar value becomes the canvas offset and
	 * VisibleArea origin, then the view is drawn.
	 */
	public void adjustmentValueChanged(AdjustmentEvent e) {
		switch (e.getAdjustmentType()) {
			case AdjustmentEvent.UNIT_INCREMENT:
			case AdjustmentEvent.UNIT_DECREMENT:
			case AdjustmentEvent.BLOCK_DECREMENT:
			case AdjustmentEvent.BLOCK_INCREMENT:
			case AdjustmentEvent.TRACK:
				if (e.getSource() == VerticalScrollBar) {
					viewCanvas.ty = e.getValue();
					VisibleArea.y = viewCanvas.ty;
					drawPartOfImage(VisibleArea);
				}
				if (e.getSource() == HorizontalScrollBar) {
					viewCanvas.tx = e.getValue();
					VisibleArea.x = viewCanvas.tx;
					drawPartOfImage(VisibleArea);
				}
				break;
		}
	}

	/**
	 * Draws the current viewport once and ends.
	 */
	public void run() {
		drawPartOfImage(VisibleArea);
	}

	/**
	 * An offset that would push the viewport past the scaled image falls back to 0, it is not
	 * clamped: with a viewer 800 wide and an image 1200 wide, x = 500 gives 1300 > 1200, so x
	 * becomes 0.
	 */
	public void setDisplayPosition(int x, int y) {
		if (x + ViewerDimension.width > ResizeDimension.width) x = 0;
		if (y + ViewerDimension.height > ResizeDimension.height) y = 0;
		// VisibleArea is recreated from getViewSize, so its size reflects the bars just laid out.
		VisibleArea = getViewSize();
		VisibleArea.x = viewCanvas.tx = x;
		VisibleArea.y = viewCanvas.ty = y;


		// Keeps each bar's range and visible amount and only moves its value.
		HorizontalScrollBar.setValues(x, HorizontalScrollBar.getVisibleAmount(),
				HorizontalScrollBar.getMinimum(), HorizontalScrollBar.getMaximum());

		VerticalScrollBar.setValues(y, VerticalScrollBar.getVisibleAmount(),
				VerticalScrollBar.getMinimum(), VerticalScrollBar.getMaximum());
	}

	/**
	 * Each bar's maximum is how far the scaled image overflows the viewer on that axis, plus the
	 * other bar's thickness when both show.
	 */
	protected void setScrollBars() {
		tx = 0;
		ty = 0;
		HorizontalScrollBar.setValue(0);
		VerticalScrollBar.setValue(0);
		HorizontalScrollBar.setMaximum(0);
		VerticalScrollBar.setMaximum(0);

		//removing all the scrollbars from the view
		removeScrollBars();
		// Flags are decided from the full viewer size, after removeScrollBars cleared them.
		if (ResizeDimension.height > ViewerDimension.height) vertDisplayed = true;
		if (ResizeDimension.width > ViewerDimension.width) horzDisplayed = true;

		//dealing with the horizontal scrollbar
		if (horzDisplayed) {
			HorizontalScrollBar.setMinimum(0);
			if (vertDisplayed) {
				// A bar not yet laid out has zero size, so 15 is used in its place: a 1000x700
				// image in an 800x600 viewer gives a horizontal maximum of 1000 - 800 + 15 = 215.
				if (VerticalScrollBar.getSize().width == 0)  //if the vertical scrollbar is still not visible i.e. width zero
					HorizontalScrollBar.setMaximum(ResizeDimension.width - ViewerDimension.width + 15);
				else  //if the vertical scrollbar is visible i.e. width is non-zero
					HorizontalScrollBar.setMaximum(ResizeDimension.width -
							ViewerDimension.width + VerticalScrollBar.getSize().width);
				// The corner canvas sits beside the horizontal bar only when both bars show.
				panel.add("East", canvas);
			} else
				HorizontalScrollBar.setMaximum(ResizeDimension.width - ViewerDimension.width);
			panel.doLayout();
			// The horizontal bar lives in panel, so the panel is what gets added at the bottom.
			add("South", panel);
		}

		//dealing with the vertical scrollbar
		if (vertDisplayed) {
			VerticalScrollBar.setMinimum(0);
			if (horzDisplayed) {
				if (HorizontalScrollBar.getSize().height == 0)  //if the horizontal scrollbar is still not visible i.e. height is zero
					VerticalScrollBar.setMaximum(ResizeDimension.height - ViewerDimension.height + 15);
				else  //if the horizontal scrollbar is visible i.e. height is non-zero
					VerticalScrollBar.setMaximum(ResizeDimension.height -
							ViewerDimension.height + HorizontalScrollBar.getSize().height);
			} else
				VerticalScrollBar.setMaximum(ResizeDimension.height - ViewerDimension.height);
			add("East", VerticalScrollBar);
		}

		// Lays the bars out now so later size reads see their thickness.
		doLayout();
	}

	/**
	 * Updates only the vertical maximum for the given height, using the bar flags from the last
	 * layout.
	 */
	protected void setMaxScroll(int height) {
		if (vertDisplayed) {
			if (horzDisplayed) {
				VerticalScrollBar.setMaximum(height - ViewerDimension.height +
						HorizontalScrollBar.getSize().height);
			} else {
				VerticalScrollBar.setMaximum(height - ViewerDimension.height);
			}
		}
	}

	/**
	 * Stops and joins every live producer, then empties the producer and tile lists, flushes the
	 * canvas images and zeroes both bar maxima; each field is null-checked since this runs from
	 * setImage's catch, possibly before the canvas exists.
	 */
	public void abort() {
		NG_ImageProducer thread = null;
		if (ProducerThreads != null) {
			Enumeration thread_e = ProducerThreads.elements();
			while (thread_e.hasMoreElements()) {
				thread = (NG_ImageProducer) thread_e.nextElement();
				if (thread != null && thread.isAlive()) {
					try {
						thread.stop();
						thread.join();
					} catch (java.lang.InterruptedException ie) {
						System.out.println("Thread stop/join failure");
						ie.printStackTrace();
					}
					thread = null;
				}
			}
			ProducerThreads.removeAllElements();
		}
		if (viewCanvas != null) viewCanvas.flushImages();
		if (TileList != null) TileList.removeAllElements();
		if (VerticalScrollBar != null) VerticalScrollBar.setMaximum(0);
		if (HorizontalScrollBar != null) HorizontalScrollBar.setMaximum(0);
		// Marking a new image makes the next repaint start from an empty canvas.
		if (viewCanvas != null) {
			viewCanvas.newImage = true;
			viewCanvas.repaint();
		}
	}

	/**
	 * abort runs first so no producer from the old grid is still working when the grid is
	 * replaced.
	 */
	protected void setViewProperties(int w, int h, boolean updateScroll) {
		abort();
		// The snapshot is taken after zoom has already stored the new settings, so it records what
		// this rebuild uses.
		previousViewFlag = ViewFlag;
		previousZoomPercentage = ResizePercentage;
		previousZoomOption = ResizeOption;

		ResizeDimension.width = w;
		ResizeDimension.height = h;

		//setting the max for the vertical scroll bar
		if (updateScroll) {
			setMaxScroll(ResizeDimension.height);
		}

		// Orientation picks the grid builder; with no orientation bit the tile list stays as abort
		// left it and nothing is drawn.
		if ((ViewFlag & 1) != 0) {

			TileList = generateGrid();
		} else if ((ViewFlag & 2) != 0) {

			TileList = generateGrid180();
		} else if ((ViewFlag & 4) != 0) {
			// At 90 and 270 degrees the displayed size is the scaled size with its sides swapped.
			ResizeDimension.width = h;
			ResizeDimension.height = w;
			TileList = generateGrid90();
		} else if ((ViewFlag & 8) != 0) {
			ResizeDimension.width = h;
			ResizeDimension.height = w;
			TileList = generateGrid270();
		}

		viewCanvas.setSize(ResizeDimension.width, ResizeDimension.height);
		if (ProducerThreads == null)
			ProducerThreads = new Vector();
		else
			ProducerThreads.removeAllElements();

		// Reset to the origin and an empty clip before the first draw of the new grid.
		viewCanvas.setOffscreen(0, 0);
		viewCanvas.setClip(0, 0);
		setScrollBars();

		// Only the first rebuild for a new image, when not retaining and not resized, uses the
		// given position, the default position or 0,0; later ones keep the current offset.
		if (!isRetainDisplaySettings && newImageSet && !isCanvasResized) {
			if (useNewPosition)
				setDisplayPosition(newPosition.x, newPosition.y);
			else if (defaultDisplayPosition != null)
				setDisplayPosition(defaultDisplayPosition.x, defaultDisplayPosition.y);
			else
				setDisplayPosition(0, 0);
			newImageSet = false;
		} else
			setDisplayPosition(viewCanvas.tx, viewCanvas.ty);

		// At most one display thread runs: the old one is interrupted and joined first.
		if (DisplayThread != null) {
			if (DisplayThread.isAlive()) {
				DisplayThread.interrupt();
				try {
					DisplayThread.join();
				} catch (InterruptedException ie) {
					// Restores the interrupt status on the current thread after an interrupted
					// join.
					Thread.currentThread().interrupt();
				}
			}
			DisplayThread = null;
		}

		// The new thread draws the viewport for the grid just built.
		DisplayThread = new Thread(this);
		DisplayThread.setPriority(Thread.MAX_PRIORITY);
		DisplayThread.start();
	}

	public void finalize() {
		DisplayThread = null;
		ProducerThreads = null;
		TileTracker = null;
		TileList = null;
		BufferedImage = null;
		ViewerDimension = null;
		viewCanvas = null;
		VisibleArea = null;
		HorizontalScrollBar = null;
		VerticalScrollBar = null;
	}

	/**
	 * Page keys move by the component height and arrow keys by the unit step, 25, clamped to the
	 * bar range; on an axis without a bar the key returns without drawing.
	 */
	public void keyPressed(KeyEvent e) {
		int keyCode = e.getKeyCode();
		// Locals, separate from the drag fields of the same names.
		int temp_vert = VerticalScrollBar.getValue();
		int temp_horz = HorizontalScrollBar.getValue();

		switch (keyCode) {
			case KeyEvent.VK_PAGE_DOWN :
				if (!vertDisplayed)
					return;
				// Near the end the value is clamped: with maximum 215 and value 200, a page of 600
				// lands on 215.
				if (temp_vert + getSize().height <= VerticalScrollBar.getMaximum()) {
					viewCanvas.ty += getSize().height;
					VerticalScrollBar.setValue(VerticalScrollBar.getValue() + getSize().height);
					VisibleArea.y = viewCanvas.ty;
				} else {
					viewCanvas.ty = VerticalScrollBar.getMaximum();
					VerticalScrollBar.setValue(VerticalScrollBar.getMaximum());
					VisibleArea.y = viewCanvas.ty;
				}
				break;

			case KeyEvent.VK_PAGE_UP :
				if (!vertDisplayed)
					return;
				if (temp_vert - getSize().height >= VerticalScrollBar.getMinimum()) {
					viewCanvas.ty -= getSize().height;
					VerticalScrollBar.setValue(VerticalScrollBar.getValue() - getSize().height);
					VisibleArea.y = viewCanvas.ty;
				} else {
					viewCanvas.ty = VerticalScrollBar.getMinimum();
					VerticalScrollBar.setValue(VerticalScrollBar.getMinimum());
					VisibleArea.y = viewCanvas.ty;
				}
				break;

			case KeyEvent.VK_UP :
				if (!vertDisplayed)
					return;
				if (temp_vert - VerticalScrollBar.getUnitIncrement() > VerticalScrollBar.getMinimum()) {
					viewCanvas.ty -= VerticalScrollBar.getUnitIncrement();
					VerticalScrollBar.setValue(VerticalScrollBar.getValue() - VerticalScrollBar.getUnitIncrement());
					VisibleArea.y = viewCanvas.ty;
				} else {
					VerticalScrollBar.setValue(VerticalScrollBar.getMinimum());
					viewCanvas.ty = VerticalScrollBar.getMinimum();
					VisibleArea.y = viewCanvas.ty;
				}
				break;

			// With maximum 215 and value 200, 200 + 25 is not below 215, so the value goes to 215.
			case KeyEvent.VK_DOWN :
				if (!vertDisplayed)
					return;
				if (temp_vert + VerticalScrollBar.getUnitIncrement() < VerticalScrollBar.getMaximum()) {
					viewCanvas.ty += VerticalScrollBar.getUnitIncrement();
					VerticalScrollBar.setValue(VerticalScrollBar.getValue() + VerticalScrollBar.getUnitIncrement());
					VisibleArea.y = viewCanvas.ty;
				} else {
					VerticalScrollBar.setValue(VerticalScrollBar.getMaximum());
					viewCanvas.ty = VerticalScrollBar.getMaximum();
					VisibleArea.y = viewCanvas.ty;
				}
				break;

			case KeyEvent.VK_RIGHT :
				if (!horzDisplayed)
					return;
				if (temp_horz + HorizontalScrollBar.getUnitIncrement() <
						HorizontalScrollBar.getMaximum()) {
					viewCanvas.tx += HorizontalScrollBar.getUnitIncrement();
					HorizontalScrollBar.setValue(HorizontalScrollBar.getValue() +
							HorizontalScrollBar.getUnitIncrement());
					VisibleArea.x = viewCanvas.tx;
				} else {
					HorizontalScrollBar.setValue(HorizontalScrollBar.getMaximum());
					viewCanvas.tx = HorizontalScrollBar.getMaximum();
					VisibleArea.x = viewCanvas.tx;
				}
				break;

			case KeyEvent.VK_LEFT :
				if (!horzDisplayed)
					return;
				if (temp_horz - HorizontalScrollBar.getUnitIncrement() > HorizontalScrollBar.getMinimum()) {
					viewCanvas.tx -= HorizontalScrollBar.getUnitIncrement();
					HorizontalScrollBar.setValue(HorizontalScrollBar.getValue() - HorizontalScrollBar.getUnitIncrement());
					VisibleArea.x = viewCanvas.tx;
				} else {
					HorizontalScrollBar.setValue(HorizontalScrollBar.getMinimum());
					viewCanvas.tx = HorizontalScrollBar.getMinimum();
					VisibleArea.x = viewCanvas.tx;
				}
				break;
			default:
				break;
		}
		// Setting a bar value from code fires no AdjustmentEvent, so the view is drawn here.
		drawPartOfImage(VisibleArea);
	}

	/**
	 * The offset is the press-time value plus how far the pointer moved back, so content follows
	 * the pointer: a press at x 300 with bar value 100, dragged to x 250, gives 150.
	 */
	public void mouseDragged(MouseEvent e) {

		if (m_Set_Cursor != m_Hand_Cursor) {
			return;
		}
		int mouse_dragged_x = 0,
				mouse_dragged_y = 0;
		mouse_dragged_x = temp_horz - e.getX() + mouse_click_x;
		mouse_dragged_y = temp_vert - e.getY() + mouse_click_y;

		if (horzDisplayed) {
			// Inside the bar range the offset is taken as is; above it the maximum is used and at
			// or below the minimum 0.
			if (mouse_dragged_x >= HorizontalScrollBar.getMinimum()  //If the offset is within the possible limits
					&& mouse_dragged_x <= HorizontalScrollBar.getMaximum()) {
				viewCanvas.tx = temp_dragged_x - e.getX() + mouse_click_x;
				VisibleArea.x = viewCanvas.tx;
				HorizontalScrollBar.setValue(temp_horz - e.getX() + mouse_click_x);
			}
			if (mouse_dragged_x > HorizontalScrollBar.getMaximum()) {
				viewCanvas.tx = HorizontalScrollBar.getMaximum();
				HorizontalScrollBar.setValue(HorizontalScrollBar.getMaximum());
				VisibleArea.x = viewCanvas.tx;
			}
			if (mouse_dragged_x <= HorizontalScrollBar.getMinimum()) {
				viewCanvas.tx = 0;
				VisibleArea.x = viewCanvas.tx;
				HorizontalScrollBar.setValue(HorizontalScrollBar.getMinimum());
			}
		}
		if (vertDisplayed) {
			if (mouse_dragged_y >= VerticalScrollBar.getMinimum()  //If the offset is within the possible limits
					&& mouse_dragged_y <= VerticalScrollBar.getMaximum()) {
				viewCanvas.ty = temp_dragged_y - e.getY() + mouse_click_y;
				VisibleArea.y = viewCanvas.ty;
				VerticalScrollBar.setValue(temp_vert - e.getY() + mouse_click_y);
			}
			if (mouse_dragged_y > VerticalScrollBar.getMaximum()) {
				viewCanvas.ty = VerticalScrollBar.getMaximum();
				VerticalScrollBar.setValue(VerticalScrollBar.getMaximum());
				VisibleArea.y = viewCanvas.ty;
			}
			if (mouse_dragged_y <= VerticalScrollBar.getMinimum()) {
				viewCanvas.ty = 0;
				VisibleArea.y = viewCanvas.ty;
				VerticalScrollBar.setValue(VerticalScrollBar.getMinimum());
			}
		}
		drawPartOfImage(VisibleArea);
	}

	public void mouseEntered(MouseEvent evt) {
		viewCanvas.setCursor(m_Set_Cursor);
	}

	/**
	 * Coordinates are canvas-local and compared with the scaled image size; outside it only the
	 * canvas cursor changes, and m_Set_Cursor keeps its value.
	 */
	public void mouseMoved(MouseEvent e) {
		if (e.getX() <= ResizeDimension.width && e.getY() <= ResizeDimension.height) {
			m_Set_Cursor = m_Hand_Cursor;
			mouseEntered(null);
		} else
			setCursorType(Cursor.getDefaultCursor());
	}

	public void mouseExited(MouseEvent evt) {
	}

	/**
	 * An error event with an empty description (code 2) goes out before the anchor for dragging is
	 * recorded.
	 */
	public void mousePressed(MouseEvent evt) {
		generateErrorEvent("");
		mouse_click_x = evt.getX();
		mouse_click_y = evt.getY();
		temp_dragged_x = viewCanvas.tx;
		temp_dragged_y = viewCanvas.ty;
		temp_horz = HorizontalScrollBar.getValue();
		temp_vert = VerticalScrollBar.getValue();
	}

	/**
	 * Destination rectangles step by SIZEOFTILE over the scaled image; each source rectangle is
	 * its share of image pixels. A 2000x1500 scaled view of a 1000x750 image with tile 800 yields
	 * columns 800, 800, 400 mapped to source widths 400, 400, 200 and rows 800, 700 mapped to 400,
	 * 350.
	 */
	protected Vector generateGrid() {
		Rectangle Part = new Rectangle(0, 0, 0, 0);
		Vector TempVector = new Vector();
		int i, j;

		Rows = 0;

		for (i = 0; i < ResizeDimension.height; i += SIZEOFTILE, Rows++) {
			Columns = 0;
			for (j = 0; j < ResizeDimension.width; j += SIZEOFTILE, Columns++) {
				int x = j;
				int y = i;
				int w = x + SIZEOFTILE > ResizeDimension.width ? ResizeDimension.width - x : SIZEOFTILE;
				int h = y + SIZEOFTILE > ResizeDimension.height ? ResizeDimension.height - y : SIZEOFTILE;

				// Source width is the destination width times image width over scaled width,
				// truncated; the 0.5 offsets the truncation.
				Part.width = (int)(w * (BufferedImage.ImageDimension.width + 0.5f) / ResizeDimension.width);
				// At the right edge, w is reset to the image pixels left and the source width
				// recomputed from it.
				if (Part.width + Part.x > BufferedImage.ImageDimension.width) {
					w = BufferedImage.ImageDimension.width - Part.x;
					Part.width = (int)(w * (BufferedImage.ImageDimension.width + 0.5f) / ResizeDimension.width);
				}

				Part.height = (int)(h * (BufferedImage.ImageDimension.height + 0.5f) / ResizeDimension.height);
				if (Part.height + Part.y > BufferedImage.ImageDimension.height) {
					h = BufferedImage.ImageDimension.height - Part.y;
					Part.height = (int)(h * (BufferedImage.ImageDimension.height + 0.5f) / ResizeDimension.height);
				}
				TempVector.addElement(new TileReference(null, new Rectangle(x, y, w, h), new Rectangle(Part), false));
				// Source x advances by each tile's width, and source y by the last tile's height
				// per row.
				Part.x += Part.width;
			}
			Part.y += Part.height;
			Part.x = 0;
		}

		return TempVector;
	}

	/**
	 * Source rectangles are taken from the opposite corner: x is the image width minus the widths
	 * summed so far, and y the image height minus the row heights summed so far. For source widths
	 * 400, 400, 200 of a 1000-wide image, x is 600, 200, 0.
	 */
	protected Vector generateGrid180() {
		Rectangle part = new Rectangle(0, 0, 0, 0);
		int x = 0, y = 0;

		Vector TempVector = new Vector();
		int i, j;
		int lowerx = 0, lowery = 0;
		Rows = 0;
		// the y offset is advanced once per row
		boolean rowcompleted = false;
		for (i = 0, lowery = 0; i < ResizeDimension.height; i += SIZEOFTILE) {
			Rows++;
			rowcompleted = false;
			Columns = 0;
			for (j = 0, lowerx = 0; j < ResizeDimension.width; j += SIZEOFTILE) {
				int resizetw = j;
				int resizeth = i;
				int resizebw = j + SIZEOFTILE > ResizeDimension.width ? ResizeDimension.width - resizetw : SIZEOFTILE;
				int resizebh = i + SIZEOFTILE > ResizeDimension.height ? ResizeDimension.height - resizeth : SIZEOFTILE;

				part.width = (int)(resizebw * (BufferedImage.ImageDimension.width + 0.5f) / ResizeDimension.width);
				x = lowerx += part.width;
				part.x = BufferedImage.ImageDimension.width - x;
				if (part.width + part.x > BufferedImage.ImageDimension.width) {
					resizebw = BufferedImage.ImageDimension.width - part.x;
					part.width = (int)(resizebw * (BufferedImage.ImageDimension.width + 0.5f) / ResizeDimension.width);
					part.x = BufferedImage.ImageDimension.width - x;
				}

				part.height = (int)(resizebh * (BufferedImage.ImageDimension.height + 0.5f) / ResizeDimension.height);
				// The source y offset grows once per row, on its first tile.
				if (rowcompleted == false) {
					rowcompleted = true;
					y = lowery += part.height;
				}
				part.y = BufferedImage.ImageDimension.height - y;
				if (part.height + part.y > BufferedImage.ImageDimension.height) {
					resizebh = BufferedImage.ImageDimension.height - y;
					part.height = (int)(resizebh * (BufferedImage.ImageDimension.height + 0.5f) / ResizeDimension.height);
					part.y = BufferedImage.ImageDimension.height - y;
				}
				TempVector.addElement(new TileReference(null, new Rectangle(resizetw, resizeth, resizebw, resizebh), new Rectangle(part), false));

				Columns++;
			}
			lowerx = 0;
		}
		part = null;
		return TempVector;
	}

	/**
	 * Each display column maps to source rows counted up from the bottom, and each display row to
	 * source columns from the left; a tile's display width scales image height and its display
	 * height scales image width.
	 */
	protected Vector generateGrid90() {
		int x = 0, y = 0;
		int lowerx = 0, lowery = 0;
		Vector TempVector = new Vector();
		int i, j;
		Rectangle part = new Rectangle(0, 0, 0, 0);

		Rows = 0;
		boolean rowcompleted = false;
		for (i = 0, lowery = 0; i < ResizeDimension.height; i += SIZEOFTILE) {
			Rows++;
			Columns = 0;
			rowcompleted = false;
			for (j = 0; j < ResizeDimension.width; j += SIZEOFTILE) {
				int resizetw = j;
				int resizeth = i;
				int resizebw = j + SIZEOFTILE > ResizeDimension.width ? ResizeDimension.width - resizetw : SIZEOFTILE;
				int resizebh = i + SIZEOFTILE > ResizeDimension.height ? ResizeDimension.height - resizeth : SIZEOFTILE;

				part.height = (int)(resizebw * (BufferedImage.ImageDimension.height + 0.5f) / ResizeDimension.width);
				// Along a row the source y runs upward from the bottom edge.
				y = lowery += part.height;
				part.y = BufferedImage.ImageDimension.height - y;
				if (part.height + part.y > BufferedImage.ImageDimension.height) {
					resizebw = BufferedImage.ImageDimension.height - y;
					part.height = (int)(resizebw * (BufferedImage.ImageDimension.height + 0.5f) / ResizeDimension.width);
					part.y = (BufferedImage.ImageDimension.height - y);
				}

				part.width = (int)(resizebh * (BufferedImage.ImageDimension.width + 0.5f) / ResizeDimension.height);
				part.x = lowerx;
				if (part.width + part.x > BufferedImage.ImageDimension.width) {
					resizebh = BufferedImage.ImageDimension.width - lowerx;
					part.width = (int)(resizebh * (BufferedImage.ImageDimension.width + 0.5f) / ResizeDimension.height);
					part.x = lowerx;
				}
				// The destination rectangle takes resizebh as its width and resizebw as its
				// height.
				TempVector.addElement(new TileReference(null, new Rectangle(resizetw, resizeth, resizebh, resizebw), new Rectangle(part), false));
				Columns++;
			}
			// The next display row starts at the next source column band, and the y run restarts.
			lowerx += part.width;
			lowery = 0;
		}
		part = null;

		return TempVector;
	}

	/**
	 * Each display column maps to source rows counted down from the top, and each display row to
	 * source columns counted in from the right edge.
	 */
	protected Vector generateGrid270() {
		Rectangle part = new Rectangle(0, 0, 0, 0);
		int x = 0, y = 0;
		Vector TempVector = new Vector();
		int i, j;
		int lowerx = 0, lowery = 0;
		Rows = 0;
		boolean rowcompleted = false;
		for (i = 0, lowerx = 0; i < ResizeDimension.height; i += SIZEOFTILE) {
			Rows++;
			Columns = 0;
			rowcompleted = false;
			for (j = 0, lowery = 0; j < ResizeDimension.width; j += SIZEOFTILE) {
				int resizetw = j;
				int resizeth = i;
				int resizebw = j + SIZEOFTILE > ResizeDimension.width ? ResizeDimension.width - resizetw : SIZEOFTILE;
				int resizebh = i + SIZEOFTILE > ResizeDimension.height ? ResizeDimension.height - resizeth : SIZEOFTILE;

				part.height = (int)(resizebw * (BufferedImage.ImageDimension.height + 0.5f) / ResizeDimension.width);
				part.y = lowery;
				if (part.height + part.y > BufferedImage.ImageDimension.height) {
					resizebw = BufferedImage.ImageDimension.height - lowery;
					part.height = (int)(resizebw * (BufferedImage.ImageDimension.height + 0.5f) / ResizeDimension.width);
					part.y = BufferedImage.ImageDimension.height - lowery;
				}
				// Along a row the source y runs downward from the top.
				lowery += part.height;

				part.width = (int)(resizebh * (BufferedImage.ImageDimension.width + 0.5f) / ResizeDimension.height);
				// The source x band moves left once per row, on its first tile.
				if (rowcompleted == false) {
					rowcompleted = true;
					x = lowerx += part.width;
				}
				part.x = BufferedImage.ImageDimension.width - x;
				if (part.width + part.x > BufferedImage.ImageDimension.width) {
					resizebh = BufferedImage.ImageDimension.width - x;
					part.width = (int)(resizebh * (BufferedImage.ImageDimension.width + 0.5f) / ResizeDimension.height);
					part.x = BufferedImage.ImageDimension.width - x;
				}
				TempVector.addElement(new TileReference(null, new Rectangle(resizetw, resizeth, resizebh, resizebw), new Rectangle(part), false));
				Columns++;
			}
			lowery = 0;
		}
		part = null;

		return TempVector;
	}

	/**
	 * Because tiles are at least as large as the viewport, its four corners hit every tile it
	 * overlaps; unrendered ones are produced.
	 */
	void drawPartOfImage(Rectangle part) {
		TileReference image = null;
		int count = 0;

		if (TileList == null) return;

		try {
			image = getEnclosingTile(part.x, part.y);
			if (image != null) count += generateClipImage(image);
			image = getEnclosingTile(part.x + part.width - 1, part.y);
			if (image != null) count += generateClipImage(image);
			image = getEnclosingTile(part.x, part.y + part.height - 1);
			if (image != null) count += generateClipImage(image);
			image = getEnclosingTile(part.x + part.width - 1, part.y + part.height - 1);
			if (image != null) count += generateClipImage(image);
			// The first draw with at most one new tile is shown row-wise without waiting;
			// otherwise this thread blocks until every tracked tile has loaded, then the whole
			// scaled area is unclipped.
			if (FirstTile && count <= 1) {
				FirstTile = false;
				viewCanvas.setDisplayRowise(true);
			} else {
				TileTracker.waitForAll();
				viewCanvas.setClip(ResizeDimension.width, ResizeDimension.height);
				viewCanvas.setDisplayRowise(false);
			}
			viewCanvas.repaint();

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Produces a tile only once: the producer gets the source and destination rectangles and
	 * ViewFlag, the image comes from the AWT toolkit, and the producer is kept for abort. Returns
	 * 1 if a tile was started, else 0.
	 */
	protected int generateClipImage(TileReference TileInfo) {
		NG_ImageProducer prod = null;
		if (TileInfo.hasRendered == false && TileInfo != null) {
			prod = new NG_ImageProducer(BufferedImage, TileInfo.original_coordinates, TileInfo.coordinates, ViewFlag);
			TileInfo.image = Toolkit.getDefaultToolkit().createImage(prod);
			ProducerThreads.addElement(prod);
			prod = null;
			TileInfo.hasRendered = true;
			viewCanvas.addImage(TileInfo);
			TileTracker.addImage(TileInfo.image, TileInfo.coordinates.y);
			return 1;
		}
		return 0;
	}

	/**
	 * Viewer size minus each shown bar's thickness: 800x600 with 15-pixel bars gives 785x585.
	 */
	protected Rectangle getViewSize() {
		int w = ViewerDimension.width;
		int h = ViewerDimension.height;
		if (horzDisplayed)
			h = h - HorizontalScrollBar.getSize().height;
		if (vertDisplayed)
			w = w - VerticalScrollBar.getSize().width;
		return new Rectangle(0, 0, w, h);
	}

	/**
	 * Index is column plus Columns times row: with tile 800 and 3 columns, point (1700, 900) gives
	 * 2 + 3 * 1 = 5. Past the end it returns null.
	 */
	protected TileReference getEnclosingTile(int x, int y) {
		int index = x / SIZEOFTILE + Columns * (y / SIZEOFTILE);
		TileReference ref = null;
		if (index < TileList.size()) ref = (TileReference)TileList.elementAt(index);
		return ref;
	}

	/** The canvas the tiles are painted on, of the viewer's size. */
	protected TiledViewCanvas createViewCanvas() {
		return new TiledViewCanvas(TileTracker, ViewerDimension.width,
				ViewerDimension.height, this);
	}

	/**
	 * The component needs a non-zero size here, since SIZEOFTILE is the step of the grid loops and
	 * the divisor in getEnclosingTile.
	 */
	protected void setComponentSize() {
		ViewerDimension = getSize();
		SIZEOFTILE = ViewerDimension.width > ViewerDimension.height ?
				ViewerDimension.width : ViewerDimension.height;

		viewCanvas = createViewCanvas();
		panel.setSize(ViewerDimension.width, 15);
		// Canvas in the centre, bar panel at the bottom and vertical bar at the right;
		// setScrollBars later removes and re-adds the bars as needed.
		add("Center", viewCanvas);
		add("South", panel);

		viewCanvas.addKeyListener(this);
		viewCanvas.addMouseListener(this);
		viewCanvas.addMouseMotionListener(this);
		canvasExists = true;
		panel.add("Center", HorizontalScrollBar);
		panel.add("East", canvas);
		add("East", VerticalScrollBar);
	}

	/**
	 * Only the low 16 bits count, and the first bit found in the order 1, 2, 4, 8, 16, 64, 128,
	 * 256, 32 wins, so 3 gives 25 percent. With none of these, an error event is sent and 0
	 * returned.
	 */
	public int zoom(long option) {
		float resizePercentage = 0f;
		int resizeOption = 0;
		long flag = option & 0xFFFF;

		if ((flag & 1) != 0) {
			resizePercentage = 25f;
			resizeOption = 0;
			currentZoomOption = 1;
		} else if ((flag & 2) != 0) {
			resizePercentage = 50f;
			resizeOption = 0;
			currentZoomOption = 2;
		} else if ((flag & 4) != 0) {
			resizePercentage = 75f;
			resizeOption = 0;
			currentZoomOption = 4;
		} else if ((flag & 8) != 0) {
			resizePercentage = 100f;
			resizeOption = 0;
			currentZoomOption = 8;
		} else if ((flag & 16) != 0) {
			resizePercentage = 200f;
			resizeOption = 0;
			currentZoomOption = 16;
		} else if ((flag & 64) != 0) {
			resizeOption = 1;
			currentZoomOption = 64;
		} else if ((flag & 128) != 0) {
			resizeOption = 2;
			currentZoomOption = 128;
		} else if ((flag & 256) != 0) {
			resizeOption = 3;
			currentZoomOption = 256;
		} else if ((flag & 32) != 0) {
			resizeOption = 4;
			currentZoomOption = 32;
		} else {
			generateErrorEvent();
			return 0;
		}
		return zoom(resizePercentage, resizeOption);
	}

	/**
	 * Needs the image's properties to be set; returns 1 after a rebuild and 0 on failure,
	 * reporting failures except an unknown mode.
	 */
	protected int zoom(float resizePercentage, int resizeOption) {
		try {
			if (!BufferedImage.isPropertiesSet) {
				generateErrorEvent();
				return 0;
			}

			ResizeOption = resizeOption;
			ResizePercentage = resizePercentage;
			Dimension oldDimensions = new Dimension(ResizedDimension);
			int fitWidth = 0, fitHeight = 0;

			switch (resizeOption) {

				case 0:
					// Image pixels become screen pixels through the DPI ratio, then the
					// percentage: 2000 pixels at 200 DPI on a 96 DPI screen at 50 percent is 2000
					// * 96 * 50 / (200 * 100) = 480.
					ResizedDimension.width = (int)((float)(BufferedImage.ImageDimension.width) * ScreenDPI * resizePercentage / (BufferedImage.XDPI * 100f) + 0.5f);
					ResizedDimension.height = (int)((float)(BufferedImage.ImageDimension.height) * ScreenDPI * resizePercentage / (BufferedImage.YDPI * 100f) + 0.5f);

					// If a side ends up 2 or less, the image DPI is ignored: 10 pixels at 1200 DPI
					// and 25 percent gives 0, and the fallback gives 10 * 25 / 100 rounded to 3.
					if (resizePercentage > 0 && (ResizedDimension.width <= 2 || ResizedDimension.height <= 2)) {
						ResizedDimension.width = (int)((float)(BufferedImage.ImageDimension.width) * ScreenDPI * resizePercentage / (ScreenDPI * 100f) + 0.5f);
						ResizedDimension.height = (int)((float)(BufferedImage.ImageDimension.height) * ScreenDPI * resizePercentage / (ScreenDPI * 100f) + 0.5f);
					}
					break;
				// Fit modes get the image's natural size on screen, pixels times screen DPI over
				// image DPI.
				case 1:
					fitToWidth((int)(((float)BufferedImage.ImageDimension.width) * ScreenDPI / BufferedImage.XDPI + 0.5f), (int)(((float)BufferedImage.ImageDimension.height) * ScreenDPI / BufferedImage.YDPI + 0.5f));
					break;
				case 2:
					fitToHeight((int)(((float)BufferedImage.ImageDimension.width) * ScreenDPI / BufferedImage.XDPI + 0.5f), (int)(((float)BufferedImage.ImageDimension.height) * ScreenDPI / BufferedImage.YDPI + 0.5f));
					break;
				case 3:
					fitWidth = (int)(((float)BufferedImage.ImageDimension.width) * ScreenDPI / BufferedImage.XDPI + 0.5f);
					fitHeight = (int)(((float)BufferedImage.ImageDimension.height) * ScreenDPI / BufferedImage.YDPI + 0.5f);
					fitToWidth(fitWidth, fitHeight);
					// After fitting the width, the height is fitted if the displayed height still
					// exceeds the viewer; at 90 or 270 degrees that height is the stored width.
					if ((RotateAngle % 180 == 0 && ResizedDimension.height > ViewerDimension.height) || (RotateAngle % 180 != 0 && ResizedDimension.width > ViewerDimension.height))
						fitToHeight(fitWidth, fitHeight);
					break;
				case 4:
					ResizedDimension.width = BufferedImage.ImageDimension.width;
					ResizedDimension.height = BufferedImage.ImageDimension.height;
					// The axis with the lower DPI is stretched by the DPI ratio: 1000x800 at 200
					// by 100 DPI becomes 1000x1600.
					if (BufferedImage.XDPI != BufferedImage.YDPI) {
						if (BufferedImage.XDPI > BufferedImage.YDPI)
							ResizedDimension.height = (int)(BufferedImage.ImageDimension.height * ((float)BufferedImage.XDPI / BufferedImage.YDPI));
						else
							ResizedDimension.width = (int)(BufferedImage.ImageDimension.width * ((float)BufferedImage.YDPI / BufferedImage.XDPI));
					}
					break;
				default:
					return 0;
			}

			// A side of 1 or less is refused: an error event is sent and the last size kept.
			if (ResizedDimension.width <= 1 || ResizedDimension.height <= 1) {
				generateErrorEvent();
				ResizedDimension.width = oldDimensions.width;
				ResizedDimension.height = oldDimensions.height;
			}

			// Fit modes report the larger of the two axis percentages: 800 wide for 2000 pixels at
			// 200 DPI on a 96 DPI screen is 800 * 200 * 100 / (2000 * 96), about 83.3.
			if (resizeOption != 0) {
				float tempx = (ResizedDimension.width) * (BufferedImage.XDPI * 100f) / ((float)(BufferedImage.ImageDimension.width) * ScreenDPI);
				float tempy = (ResizedDimension.height) * (BufferedImage.YDPI * 100f) / ((float)(BufferedImage.ImageDimension.height) * ScreenDPI);
				ResizePercentage = tempx > tempy ? tempx : tempy;
			}

			setViewProperties(ResizedDimension.width, ResizedDimension.height, false);
			fitWidth = 0;
			fitHeight = 0;
			return 1;

		} catch (Throwable e) {
			generateErrorEvent();
			return 0;
		}
	}

	/**
	 * Sizes the image to the viewer width, working in displayed orientation: at 90 or 270 degrees
	 * the sizes and DPIs are swapped first and the result swapped back, so ResizedDimension stays
	 * in image orientation.
	 */
	protected void fitToWidth(int xDpi, int yDpi) {
		int temp = 0;
		int temp1 = 0;
		Dimension vertScrollDimension = VerticalScrollBar.getSize();

		int tempWidth = 0, tempHeight = 0;
		// A vertical bar not yet laid out has zero width, so 15 is assumed.
		if (vertScrollDimension.width == 0) vertScrollDimension.width = 15;
		if (RotateAngle % 180 != 0) {
			tempWidth = BufferedImage.YDPI;
			tempHeight = BufferedImage.XDPI;
			temp = xDpi;
			xDpi = yDpi;
			yDpi = temp;
		} else {
			tempWidth = BufferedImage.XDPI;
			tempHeight = BufferedImage.YDPI;
		}
		// When horizontal DPI is the lower one, both sizes are scaled up by the DPI ratio so the
		// aspect correction below can act.
		if (tempWidth < tempHeight) {
			xDpi = (int)(xDpi * ((float)tempHeight / tempWidth));
			yDpi = (int)(yDpi * ((float)tempHeight / tempWidth));
		}
		// Never wider than the natural size or the viewer.
		if (ViewerDimension.width > xDpi)
			ResizedDimension.width = xDpi;
		else
			ResizedDimension.width = ViewerDimension.width;

		ResizedDimension.height = (int)(ResizedDimension.width * yDpi / xDpi *
				((float)tempWidth / tempHeight));
		// If the height overflows, a vertical bar will show, so the width shrinks by its
		// thickness; with natural 960x1200 in an 800x600 viewer, 800 gives height 1000, then 785
		// gives 981.
		if (ResizedDimension.height > ViewerDimension.height) {
			temp = 0;
			// leave room for the vertical scrollbar
			if ((ViewerDimension.width - vertScrollDimension.width) > xDpi)
				ResizedDimension.width = xDpi;
			else
				ResizedDimension.width = ViewerDimension.width - vertScrollDimension.width;
			temp1 = (int)(ResizedDimension.width * yDpi / xDpi * ((float)tempWidth / tempHeight));
			// The new height is taken only if it still overflows; otherwise the first height
			// stays.
			if (temp1 > ViewerDimension.height) ResizedDimension.height = temp1;
		}
		if (RotateAngle % 180 != 0) {
			temp = ResizedDimension.width;
			ResizedDimension.width = ResizedDimension.height;
			ResizedDimension.height = temp;
		}
		vertScrollDimension = null;
	}

	/**
	 * Mirror of fitToWidth for the height; the vertical bar's width stands in for the horizontal
	 * bar's thickness.
	 */
	protected void fitToHeight(int xDpi, int yDpi) {
		int temp = 0;
		int temp1 = 0;
		Dimension vertScrollDimension = VerticalScrollBar.getSize();

		int tempWidth = 0, tempHeight = 0;
		if (vertScrollDimension.width == 0) vertScrollDimension.width = 15;
		if (RotateAngle % 180 != 0) {
			tempWidth = BufferedImage.YDPI;
			tempHeight = BufferedImage.XDPI;
			temp = xDpi;
			xDpi = yDpi;
			yDpi = temp;
		} else {
			tempWidth = BufferedImage.XDPI;
			tempHeight = BufferedImage.YDPI;
		}
		// When vertical DPI is the lower one, both sizes are scaled up by the DPI ratio.
		if (tempWidth > tempHeight) {
			xDpi = (int)(xDpi * ((float)tempWidth / tempHeight));
			yDpi = (int)(yDpi * ((float)tempWidth / tempHeight));
		}
		if (ViewerDimension.height > yDpi)
			ResizedDimension.height = yDpi;
		else
			ResizedDimension.height = ViewerDimension.height;
		ResizedDimension.width = (int)(ResizedDimension.height * xDpi / yDpi *
				((float)tempHeight / tempWidth));
		// If the width overflows, a horizontal bar will show, so the height shrinks by the bar
		// thickness and the width is recomputed.
		if (ResizedDimension.width > ViewerDimension.width) {
			temp = 0;
			// leave room for the scrollbar
			if ((ViewerDimension.height - vertScrollDimension.width) > yDpi)
				ResizedDimension.height = yDpi;
			else
				ResizedDimension.height = ViewerDimension.height - vertScrollDimension.width;
			temp1 = (int)(ResizedDimension.height * xDpi / yDpi * ((float)tempHeight / tempWidth));
			if (temp1 > ViewerDimension.width) ResizedDimension.width = temp1;
		}
		if (RotateAngle % 180 != 0) {
			temp = ResizedDimension.width;
			ResizedDimension.width = ResizedDimension.height;
			ResizedDimension.height = temp;
		}
		vertScrollDimension = null;
	}

	/**
	 * Blocks, polling every 100 ms, until the image is complete, then inverts the buffer, toggles
	 * bit 32 and rebuilds at the current size.
	 */
	public int invert() {
		try {
			while (BufferedImage.isImageComplete == false) {
				Thread.currentThread().sleep(100);
			}
			BufferedImage.invert();
			ViewFlag ^= 32;
			setViewProperties(ResizedDimension.width, ResizedDimension.height, false);
			return 1;
		} catch (Throwable t) {
			generateErrorEvent();
			return 0;
		}
	}

	/**
	 * Requires a complete image; returns 1 after a rebuild and 0 otherwise.
	 */
	public int rotate(double angle) {
		try {
			if (BufferedImage.isImageComplete == false) {
				generateErrorEvent();
				return 0;
			}
			// Negative angles become their positive equivalent: -90 becomes 270; with 270 already
			// applied, -180 gives 180 and a total of 90.
			if (angle < 0) {
				angle = 360 - Math.abs(angle) % 360;
			}

			RotateAngle += angle;

			RotateAngle = RotateAngle % 360;
			// Clears the orientation bits 1, 2, 4 and 8 and keeps higher bits such as 32.
			ViewFlag &= 240;
			// a flip in both directions equals a 180 degree rotation
			if (RotateAngle == 180) {
				// If both buffer flips are on, undoing them gives the 180-degree view, so the
				// angle becomes 0; if undoing fails, it stays 180.
				if (BufferedImage.is_hflip && BufferedImage.is_vflip) {
					RotateAngle = 0;
					try {
						BufferedImage.flipBufferHorizontal();
						BufferedImage.flipBufferVertical();
					} catch (Throwable ty) {
						RotateAngle = 180;
					}
				}
			}
			switch ((int)RotateAngle) {
				case 0:
				case 360:
					ViewFlag |= 1;
					break;
				case 90:
					ViewFlag |= 4;
					break;
				case 180:
					ViewFlag |= 2;
					break;
				case 270:
					ViewFlag |= 8;
					break;
				// An angle other than a multiple of 90 returns 0 without a rebuild, leaving
				// RotateAngle and the cleared orientation bits as they are.
				default:
					return 0;
			}
			setViewProperties(ResizedDimension.width, ResizedDimension.height, false);
			return 1;

		} catch (Throwable t) {
			generateErrorEvent();
			return 0;
		}
	}

	/**
	 * true flips horizontally, false vertically.
	 */
	public int flip(boolean direction) {
		if (direction)
			return flipHorizontal();
		else
			return flipVertical();
	}

	protected int flipHorizontal() {
		try {
			// code for sub sequent flip after rotate
			if (RotateAngle == 180 && BufferedImage.is_vflip) {
				// A 180-degree view of a vertically flipped buffer already looks horizontally
				// flipped, so flipping again undoes the vertical flip and rotates back to 0.
				try {
					BufferedImage.flipBufferVertical();
					rotate(180);
				} catch (Throwable ty) {
				}
				RotateAngle = 0;
			} else {
				// At 90 or 270 degrees the on-screen horizontal axis is the buffer's vertical one,
				// so the other buffer flip is used; zoom then rebuilds the tiles.
				if (RotateAngle % 180 == 0)
					BufferedImage.flipBufferHorizontal();
				else
					BufferedImage.flipBufferVertical();
				zoom(ResizePercentage, ResizeOption);
			}
			return 1;

		} catch (Throwable t) {
			generateErrorEvent();
			return 0;
		}
	}

	protected int flipVertical() {
		try {
			// code for sub sequent flip after rotate
			if (RotateAngle == 180 && BufferedImage.is_hflip) {
				// Mirror case: a 180-degree view of a horizontally flipped buffer already looks
				// vertically flipped, so the flip is undone and the rotation reset.
				try {
					BufferedImage.flipBufferHorizontal();
					rotate(180);
				} catch (Throwable ty) {
				}
				RotateAngle = 0;
			} else {
				// At 90 or 270 degrees the buffer is flipped on its horizontal axis instead.
				if (RotateAngle % 180 == 0)
					BufferedImage.flipBufferVertical();
				else
					BufferedImage.flipBufferHorizontal();
				zoom(ResizePercentage, ResizeOption);
			}
			return 1;
		} catch (Throwable t) {
			generateErrorEvent();
			return 0;
		}
	}

	public Vector getComponentVector() {
		return componentVector;
	}

	/**
	 * Ratio of the displayed scaled width to the image pixel width, e.g. 480 / 2000 = 0.24;
	 * ResizeDimension is in display orientation, so at 90 or 270 degrees it holds the swapped
	 * size.
	 */
	public double getXResizeFactor() {
		double dResizePercentage;

		dResizePercentage = ResizeDimension.width / (double)BufferedImage.ImageDimension.width;
		return dResizePercentage;
	}

	public double getYResizeFactor() {
		double dResizePercentage;

		dResizePercentage = ResizeDimension.height / (double)BufferedImage.ImageDimension.height;
		return dResizePercentage;
	}

	public float getResizePercentage() {
		return ResizePercentage;
	}

	/**
	 * Returns the preset bit from the last zoom(long), not the current percentage.
	 */
	public int getZoom() {
		return currentZoomOption;
	}

	public boolean isAnnotationShowing() {
		return viewCanvas.displayAnnotations;
	}

	public int getCurrentViewFlag() {
		return ViewFlag;
	}

	public void setCursorType(Cursor cursorType) {
		viewCanvas.setCursor(cursorType);
	}

	public Cursor getCursorType() {
		return viewCanvas.getCursor();
	}

	public void rePaint() {
		viewCanvas.repaint();
	}

	/**
	 * Detaches both bars and the corner canvas and clears both flags; setScrollBars adds back what
	 * the new size needs.
	 */
	protected void removeScrollBars() {
		remove(panel);
		panel.remove(canvas);
		remove(VerticalScrollBar);
		vertDisplayed = false;
		horzDisplayed = false;
	}

	/**
	 * Recomputes both maxima from the bars' current sizes, with no 15-pixel fallback, and records
	 * that this has run.
	 */
	protected void setScrollLength() {
		//	Setting the max for the vertical scroll bar
		if (vertDisplayed) {
			if (horzDisplayed) {
				VerticalScrollBar.setMaximum(ResizeDimension.height - ViewerDimension.height +
						HorizontalScrollBar.getSize().height);
			} else {
				VerticalScrollBar.setMaximum(ResizeDimension.height - ViewerDimension.height);
			}
		}
		//	Setting the max for the horizontal scroll bar	
		if (horzDisplayed) {
			if (vertDisplayed) {
				HorizontalScrollBar.setMaximum(ResizeDimension.width -
						ViewerDimension.width + VerticalScrollBar.getSize().width);
			} else
				HorizontalScrollBar.setMaximum(ResizeDimension.width - ViewerDimension.width);
		}
		m_ScrollBarLengthSet = true;
	}

	protected void generateUIEvent(Object source, MouseEvent mevent, int POINT_DESELECT_VIEWER,
			KeyEvent kevent, int ZOOM_ANNOTATION,
			FocusEvent focevent, int gainLoseValue, Dimension dim, Dimension annotDim, Point point, double resizeX, double resizeY) {
		// A fresh UIEvent is built for each listener.
		for (int index = 0; index < UIEventListenerVector.size(); index++)
			((UIListener)UIEventListenerVector.elementAt(index)).receiveUI(new UIEvent(source, mevent, POINT_DESELECT_VIEWER, kevent, ZOOM_ANNOTATION, focevent, gainLoseValue, dim, annotDim, point, resizeX, resizeY));
	}

	/**
	 * Fixed description with code 1; the string overload sends its own description with code 2.
	 */
	protected void generateErrorEvent() {
		for (int index = 0; index < ErrorEventListenerVector.size(); index++)
			((ErrorListener)ErrorEventListenerVector.elementAt(index)).receiveError(new ErrorEvent(this, "Download_In_Progress", 1));
	}

	public void generateErrorEvent(String errDescription) {
		for (int index = 0; index < ErrorEventListenerVector.size(); index++)
			((ErrorListener)ErrorEventListenerVector.elementAt(index)).receiveError(new ErrorEvent(this, errDescription, 2));
	}

	/**
	 * The values are static on NG_ImageProducer, so they apply to every producer; zoom with the
	 * settings from the last rebuild regenerates the tiles so the new values show.
	 */
	public void setChrome(int iContrast, int iBrightness) {
		NG_ImageProducer.m_iBrightness = iBrightness;
		NG_ImageProducer.m_iContrast = iContrast;
		zoom(previousZoomPercentage, previousZoomOption);
	}
}
