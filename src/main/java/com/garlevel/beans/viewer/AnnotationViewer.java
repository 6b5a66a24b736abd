package com.garlevel.beans.viewer;

import com.garlevel.annotations.AnnotationGroup;
import com.garlevel.annotations.BaseAnnotations;
import com.garlevel.annotations.EllipseAnnotation;
import com.garlevel.annotations.FreehandAnnotation;
import com.garlevel.annotations.FreetextAnnotation;
import com.garlevel.annotations.HighLightAnnotation;
import com.garlevel.annotations.LineAnnotation;
import com.garlevel.annotations.NG_Annotations;
import com.garlevel.annotations.RectangleAnnotation;
import com.garlevel.annotations.RectangleAnnotations;
import com.garlevel.annotations.WipeoutAnnotation;
import com.garlevel.event.AnnotationEvent;
import com.garlevel.event.AnnotationListener;
import com.garlevel.event.UIEvent;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Panel;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.TextArea;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.Date;

/**
 * Viewer that shows the page's annotations over the tiles, draws new ones of the kind the toolbar
 * names, selects, moves and resizes one, and hosts the zoom lens in its zoom panel. Annotations
 * keep image pixels; they are drawn and edited on an unrotated, unflipped view, as in the lens.
 */
public class AnnotationViewer extends Viewer implements AnnotationListener {

	public boolean isEditableAnnotationSupport = true;
	protected NG_Annotations m_Annotations;
	protected NG_Zoom m_Zoom;
	// kind of the next annotation (AnnotationEvent constants), 0 = none
	protected int m_iAnnotationType;
	protected Color m_AnnotationColor = Color.red;
	protected int m_iThickness = 2;
	protected String m_sUserID;
	/** URL of the image that a new image stamp shows. */
	protected String m_sImageStampURL;
	protected boolean m_bShowUsername;
	protected BaseAnnotations m_NewAnnotation;
	protected BaseAnnotations m_SelectedAnnotation;
	protected FreetextAnnotation m_TextAnnotation;
	// 0 moves the selection, 1-8 are the handles (1 start corner, then round by 3 and 5 to 8)
	protected int m_iSelectedHandle = -1;
	/**
	 * The selection's box at the press, as x start, x end, y start, y end. Drags move or resize
	 * from this box, so each drag offset is measured from the press and does not accumulate.
	 */
	protected int[] m_Orig = new int[4];
	protected Point m_PressPoint;
	protected RectangleAnnotations m_Editor = new RectangleAnnotations();
	/**
	 * Half-size of a handle in screen pixels. A handle is drawn 7 pixels square (2 * 3 + 1), and a
	 * hit counts within 4 pixels of its centre.
	 */
	protected static final int HANDLE = 3;

	public AnnotationViewer() {
		this(false, 0, new Point(0, 0));
	}

	public AnnotationViewer(boolean isRetainDisplaySettings, long defaultViewFlag, Point defaultDisplayPosition) {
		super(isRetainDisplaySettings, defaultViewFlag, defaultDisplayPosition);
	}

	/**
	 * The annotations of the page shown; null shows none.
	 */
	public void setAnnotations(NG_Annotations annotations) {
		m_Annotations = annotations;
		// A selection or a drawing in progress belongs to the old annotations, so both are
		// dropped.
		m_SelectedAnnotation = null;
		m_NewAnnotation = null;
		// Only a lens that already holds an image is given the new annotations.
		if (m_Zoom != null && m_Zoom.BufferedImage != null)
			m_Zoom.setAnnotAttributes(m_Annotations);
		if (viewCanvas != null)
			rePaint();
	}

	public NG_Annotations getAnnotations() {
		return m_Annotations;
	}

	public BaseAnnotations getSelectedAnnotation() {
		return m_SelectedAnnotation;
	}

	public void setUserID(String sUserID) {
		m_sUserID = sUserID;
	}

	public void setImageStampURL(String sImageStampURL) {
		m_sImageStampURL = sImageStampURL;
	}

	public void setAnnotationDisplay(boolean show) {
		viewCanvas.displayAnnotations = show;
		if (!show)
			m_SelectedAnnotation = null;
		rePaint();
	}

	/**
	 * Draw requests take the kind (and color, thickness when given); enable/disable turn the
	 * display on and off, show/hide the user names. The other actions belong to the host.
	 */
	public void receiveAnnotation(AnnotationEvent event) {
		switch (event.action) {
			case AnnotationEvent.ACTION_DRAW:
				// A null colour, or a thickness of 0 or less, keeps the current value. Actions not
				// listed below are ignored.
				m_iAnnotationType = event.annotation;
				if (event.color != null)
					m_AnnotationColor = event.color;
				if (event.thickness > 0)
					m_iThickness = event.thickness;
				// Drawing starts with nothing selected. The crosshair stays until the release ends
				// the drawing.
				m_SelectedAnnotation = null;
				m_Set_Cursor = new Cursor(Cursor.CROSSHAIR_CURSOR);
				rePaint();
				break;
			case AnnotationEvent.ACTION_ENABLE_ANNOTATIONS:
				setAnnotationDisplay(true);
				break;
			case AnnotationEvent.ACTION_DISABLE_ANNOTATIONS:
				setAnnotationDisplay(false);
				break;
			case AnnotationEvent.SHOW_USERNAME:
			case AnnotationEvent.HIDE_USERNAME:
				m_bShowUsername = event.action == AnnotationEvent.SHOW_USERNAME;
				rePaint();
				break;
		}
	}

	/**
	 * Shows the lens in the zoom panel (the last of componentVector) or closes it.
	 */
	public void setZoomLens(boolean show) {
		// The zoom panel must be the last element of componentVector. The lens inside it is made
		// once and reused.
		Panel zoomPanel = (Panel)componentVector.lastElement();
		if (m_Zoom == null) {
			m_Zoom = new NG_Zoom(zoomPanel);
			zoomPanel.add(m_Zoom);
			zoomPanel.addComponentListener(m_Zoom);
		}
		if (show) {
			zoomPanel.setVisible(true);
			m_Zoom.setBufferedImage(BufferedImage);
			m_Zoom.setViewParameters(ViewFlag);
			m_Zoom.setAnnotAttributes(m_Annotations);
			zoomPanel.validate();
		} else {
			// The lens is cleared only when it holds an image.
			if (m_Zoom.BufferedImage != null)
				m_Zoom.Clear();
			zoomPanel.setVisible(false);
		}
	}

	public boolean isZoomLensShowing() {
		return m_Zoom != null && ((Panel)componentVector.lastElement()).isVisible();
	}

	protected void setViewProperties(int w, int h, boolean updateScroll) {
		super.setViewProperties(w, h, updateScroll);
		// A showing lens follows each rescale of the view.
		if (isZoomLensShowing()) {
			m_Zoom.setBufferedImage(BufferedImage);
			m_Zoom.setViewParameters(ViewFlag);
		}
	}

	protected TiledViewCanvas createViewCanvas() {
		TiledViewCanvas annotCanvas = new AnnotTiledViewCanvas(TileTracker, ViewerDimension.width,
				ViewerDimension.height, this);
		annotCanvas.displayAnnotations = true;
		return annotCanvas;
	}

	/**
	 * Annotations are drawn on the scaled image (the canvas paints in those coordinates).
	 */
	public void drawAnnotations(Graphics g) {
		// Nothing is drawn unless isEditable holds. This keeps annotations off any view that they
		// cannot be edited on.
		if (!isEditable())
			return;
		double xF = getXResizeFactor(), yF = getYResizeFactor();
		float gdi = getGDIValue();
		if (m_Annotations != null) {
			// The flag is set before every draw, so show and hide take effect on the next paint.
			m_Annotations.isShowUsername = m_bShowUsername;
			m_Annotations.setAnnotationsAttributes(xF, yF, ResizeDimension.width, ResizeDimension.height, gdi,
					BufferedImage.ImageDimension.width, BufferedImage.ImageDimension.height);
			m_Annotations.drawAnnotations(g, xF, yF, ResizeDimension.width, ResizeDimension.height, gdi);
		}
		if (m_NewAnnotation instanceof FreehandAnnotation) {
			// a freehand stroke gets its box on release; until then its points are drawn as they come
			FreehandAnnotation f = (FreehandAnnotation)m_NewAnnotation;
			g.setColor(new Color(f.color));
			// Segments join consecutive points, so a stroke of a single point draws nothing.
			for (int i = 1; i < f.m_noOfFreehandPoints; i++)
				g.drawLine(toView(f.m_Points[i - 1].x, true), toView(f.m_Points[i - 1].y, false),
						toView(f.m_Points[i].x, true), toView(f.m_Points[i].y, false));
		} else if (m_NewAnnotation != null) {
			m_NewAnnotation.setAnnotationAttributes(xF, yF, ResizeDimension.width, ResizeDimension.height, gdi);
			m_NewAnnotation.drawAnnotation(g, xF, yF, ResizeDimension.width, ResizeDimension.height, gdi);
		}
	}

	/**
	 * Draws the selection: the annotation's box and its eight handles.
	 */
	public void display(Graphics g) {
		if (m_SelectedAnnotation == null || !isEditable())
			return;
		Rectangle r = BaseAnnotations.convertToRectangle(toView(m_SelectedAnnotation.x_startPoint, true),
				toView(m_SelectedAnnotation.y_startPoint, false), toView(m_SelectedAnnotation.x_endPoint, true),
				toView(m_SelectedAnnotation.y_endPoint, false));
		g.setColor(Color.blue);
		g.drawRect(r.x, r.y, r.width, r.height);
		for (int i = 1; i <= 8; i++) {
			Point p = getHandle(i);
			g.fillRect(p.x - HANDLE, p.y - HANDLE, 2 * HANDLE + 1, 2 * HANDLE + 1);
		}
	}

	public void mousePressed(MouseEvent evt) {
		// The viewer, the lens and the UI listeners get every press, even when annotations cannot
		// be edited.
		super.mousePressed(evt);
		UIEvent event = createUIEvent(evt, UIEvent.MOUSE_PRESSED);
		if (isZoomLensShowing())
			m_Zoom.receiveUIEvent(event);
		generateUIEvent(event);
		if (!isEditable() || !viewCanvas.displayAnnotations)
			return;
		m_PressPoint = toImage(evt.getX(), evt.getY());
		// While a kind is picked, a press always starts a new annotation and never selects one.
		if (m_iAnnotationType != 0) {
			m_NewAnnotation = createAnnotation(m_iAnnotationType, m_PressPoint);
			return;
		}
		// getHandle gives points on the scaled image, so the mouse point is shifted by the scroll
		// first. A hit on a handle keeps the current selection.
		m_iSelectedHandle = m_SelectedAnnotation == null ? -1 : getHandleAt(evt.getX() + viewCanvas.tx, evt.getY() + viewCanvas.ty);
		// No handle hit (0) or no selection (-1) falls back to a box hit. Then 0 means move and -1
		// means nothing is selected.
		if (m_iSelectedHandle <= 0) {
			m_SelectedAnnotation = getAnnotationAt(m_PressPoint);
			m_iSelectedHandle = m_SelectedAnnotation == null ? -1 : 0;
		}
		if (m_SelectedAnnotation != null) {
			m_Orig[0] = m_SelectedAnnotation.x_startPoint;
			m_Orig[1] = m_SelectedAnnotation.x_endPoint;
			m_Orig[2] = m_SelectedAnnotation.y_startPoint;
			m_Orig[3] = m_SelectedAnnotation.y_endPoint;
		}
		rePaint();
	}

	public void mouseDragged(MouseEvent e) {
		if (m_NewAnnotation != null) {
			Point p = toImage(e.getX(), e.getY());
			if (m_NewAnnotation instanceof FreehandAnnotation) {
				FreehandAnnotation f = (FreehandAnnotation)m_NewAnnotation;
				// Points beyond the array's capacity are dropped.
				if (f.m_noOfFreehandPoints < f.m_Points.length)
					f.m_Points[f.m_noOfFreehandPoints++] = p;
			} else {
				m_NewAnnotation.x_endPoint = p.x;
				m_NewAnnotation.y_endPoint = p.y;
			}
			rePaint();
		} else if (m_iSelectedHandle >= 0) {
			Point p = toImage(e.getX(), e.getY());
			// Moves and resizes are bounded by the image size.
			int w = BufferedImage.ImageDimension.width, h = BufferedImage.ImageDimension.height;
			if (m_iSelectedHandle == 0)
				m_Editor.moveAnnotation(m_SelectedAnnotation, p.x - m_PressPoint.x, p.y - m_PressPoint.y,
						m_Orig[0], m_Orig[1], m_Orig[2], m_Orig[3], w, h);
			else
				m_Editor.resizeAnnotation(m_SelectedAnnotation, p.x - m_PressPoint.x, p.y - m_PressPoint.y,
						m_Orig[0], m_Orig[1], m_Orig[2], m_Orig[3], m_iSelectedHandle, w, h);
			rePaint();
		} else
			super.mouseDragged(e);
	}

	public void mouseReleased(MouseEvent e) {
		if (m_NewAnnotation != null) {
			BaseAnnotations a = m_NewAnnotation;
			m_NewAnnotation = null;
			// One drawing per draw request. The next press selects again.
			m_iAnnotationType = 0;
			m_Set_Cursor = m_Hand_Cursor;
			if (a instanceof FreehandAnnotation)
				((FreehandAnnotation)a).setBoundingBox();
			else if (!(a instanceof LineAnnotation)) {
				Rectangle r = BaseAnnotations.convertToRectangle(a.x_startPoint, a.y_startPoint, a.x_endPoint, a.y_endPoint);
				a.x_startPoint = r.x;
				a.y_startPoint = r.y;
				a.x_endPoint = r.x + r.width;
				a.y_endPoint = r.y + r.height;
			}
			if (m_Annotations == null)
				m_Annotations = new NG_Annotations();
			// saving, cloning and setAnnotationsVector go by the groups: the new one joins the last group
			if (m_Annotations.m_Annotation_Groups.isEmpty())
				m_Annotations.m_Annotation_Groups.addElement(new AnnotationGroup());
			((AnnotationGroup)m_Annotations.m_Annotation_Groups.lastElement()).m_Annotation_Group_Vector.addElement(a);
			// getAnnotationAt searches this flat vector. Being last, the new annotation is found
			// first.
			m_Annotations.m_Annotations_Vector.addElement(a);
			m_SelectedAnnotation = a;
			// Image stamps get no text editor.
			if (a instanceof FreetextAnnotation && !((FreetextAnnotation)a).isImageStamp)
				editText((FreetextAnnotation)a);
		}
		// A release always ends a move or a resize.
		m_iSelectedHandle = -1;
		generateUIEvent(createUIEvent(e, UIEvent.MOUSE_RELEASED));
		rePaint();
	}

	public void mouseMoved(MouseEvent e) {
		if (m_iAnnotationType == 0)
			super.mouseMoved(e);
	}

	/**
	 * Keys typed into the free-text area must not scroll the page.
	 */
	public void keyPressed(KeyEvent e) {
		// Element 1 of componentVector is the free-text area.
		if (e.getSource() != componentVector.elementAt(1))
			super.keyPressed(e);
	}

	/**
	 * Leaving the free-text area stores its text in the annotation, lines joined by \u012c.
	 */
	public void focusLost(FocusEvent e) {
		TextArea text = (TextArea)componentVector.elementAt(1);
		if (m_TextAnnotation != null) {
			// Removing CR first makes CRLF and LF give one separator each.
			m_TextAnnotation.strLine = text.getText().replace("\r", "").replace('\n', '\u012c');
			m_TextAnnotation = null;
		}
		text.setVisible(false);
		rePaint();
	}

	protected void editText(FreetextAnnotation a) {
		TextArea text = (TextArea)componentVector.elementAt(1);
		m_TextAnnotation = a;
		text.setText(a.strLine == null ? "" : a.strLine.replace('\u012c', '\n'));
		Rectangle r = BaseAnnotations.convertToRectangle(toView(a.x_startPoint, true), toView(a.y_startPoint, false),
				toView(a.x_endPoint, true), toView(a.y_endPoint, false));
		// Canvas position plus box position minus scroll places the area over the box. The minimum
		// 60 by 24 keeps a freshly made, zero-size box usable.
		text.setBounds(viewCanvas.getX() + r.x - viewCanvas.tx, viewCanvas.getY() + r.y - viewCanvas.ty,
				Math.max(r.width, 60), Math.max(r.height, 24));
		text.setVisible(true);
		text.requestFocus();
	}

	protected BaseAnnotations createAnnotation(int type, Point p) {
		BaseAnnotations a;
		switch (type) {
			case AnnotationEvent.SOLID_LINE:
			case AnnotationEvent.DOTTED_LINE:
			case AnnotationEvent.LEAD_ARROW:
			case AnnotationEvent.TRAIL_ARROW:
			case AnnotationEvent.DOUBLE_ARROW:
				LineAnnotation line = new LineAnnotation();
				// style 0 solid, 1 dashed, 2-4 arrows at the start, end, both
				line.style = type - AnnotationEvent.SOLID_LINE;
				line.thickness = m_iThickness;
				a = line;
				break;
			case AnnotationEvent.HOLLOW_RECTANGLE:
			case AnnotationEvent.FILLED_RECTANGLE:
				RectangleAnnotation rect = new RectangleAnnotation();
				rect.filled = type == AnnotationEvent.FILLED_RECTANGLE;
				// Colours are kept as 24-bit RGB; the alpha is dropped.
				rect.fillColor = m_AnnotationColor.getRGB() & 0xFFFFFF;
				rect.thickness = m_iThickness;
				a = rect;
				break;
			case AnnotationEvent.HOLLOW_ELLIPSE:
			case AnnotationEvent.FILLED_ELLIPSE:
				EllipseAnnotation ellipse = new EllipseAnnotation();
				ellipse.filled = type == AnnotationEvent.FILLED_ELLIPSE;
				ellipse.fillColor = m_AnnotationColor.getRGB() & 0xFFFFFF;
				ellipse.thickness = m_iThickness;
				a = ellipse;
				break;
			case AnnotationEvent.HIGHLIGHT:
				a = new HighLightAnnotation();
				break;
			case AnnotationEvent.WIPEOUT:
				a = new WipeoutAnnotation();
				break;
			case AnnotationEvent.FREE_HAND:
				FreehandAnnotation hand = new FreehandAnnotation();
				hand.thickness = m_iThickness;
				hand.m_Points[hand.m_noOfFreehandPoints++] = p;
				a = hand;
				break;
			// Every other kind becomes free text.
			default:
				FreetextAnnotation text = new FreetextAnnotation();
				text.isStickyNote = type == AnnotationEvent.STICKY_NOTE;
				text.isTextStamp = type == AnnotationEvent.TEXT_STAMP;
				text.isImageStamp = type == AnnotationEvent.IMAGE_STAMP;
				text.isNotes = type == AnnotationEvent.NOTE_ICON;
				if (text.isImageStamp) {
					text.strStampFile = m_sImageStampURL;
					(m_Annotations == null ? new NG_Annotations() : m_Annotations).loadStampImage(text);
				}
				a = text;
				break;
		}
		a.color = m_AnnotationColor.getRGB() & 0xFFFFFF;
		// The annotation starts as a point at the press, and the drag sets its end.
		a.x_startPoint = a.x_endPoint = p.x;
		a.y_startPoint = a.y_endPoint = p.y;
		a.strUserID = m_sUserID;
		a.m_Date = new Date();
		a.strTimeOrder = String.valueOf(System.currentTimeMillis());
		return a;
	}

	/**
	 * The topmost annotation whose box (widened by a few screen pixels) holds the image point.
	 */
	protected BaseAnnotations getAnnotationAt(Point p) {
		if (m_Annotations == null)
			return null;
		// Four screen pixels expressed in image pixels, plus 1. For example, scale 0.5 gives 9
		// image pixels and scale 2 gives 3.
		int tolerance = (int)(4 / getXResizeFactor()) + 1;
		// The search runs from last to first, so where boxes overlap the latest drawn wins.
		// Deleted annotations are skipped.
		for (int i = m_Annotations.m_Annotations_Vector.size() - 1; i >= 0; i--) {
			BaseAnnotations a = (BaseAnnotations)m_Annotations.m_Annotations_Vector.elementAt(i);
			Rectangle r = BaseAnnotations.convertToRectangle(a.x_startPoint, a.y_startPoint, a.x_endPoint, a.y_endPoint);
			r.grow(tolerance, tolerance);
			if (!a.m_Is_Deleted && r.contains(p))
				return a;
		}
		return null;
	}

	protected int getHandleAt(int x, int y) {
		for (int i = 1; i <= 8; i++) {
			Point p = getHandle(i);
			if (Math.abs(p.x - x) <= HANDLE + 1 && Math.abs(p.y - y) <= HANDLE + 1)
				return i;
		}
		// 0 means no handle. The caller treats it as a miss because 0 also stands for move.
		return 0;
	}

	/**
	 * Handle i of the selection on the scaled image, in the order RectangleAnnotations uses.
	 */
	protected Point getHandle(int i) {
		int x1 = toView(m_SelectedAnnotation.x_startPoint, true), x2 = toView(m_SelectedAnnotation.x_endPoint, true);
		int y1 = toView(m_SelectedAnnotation.y_startPoint, false), y2 = toView(m_SelectedAnnotation.y_endPoint, false);
		// For example, with x from 10 to 30 and y from 0 to 20, handle 4 is (30,10) and handle 8
		// is (10,10).
		int[] xs = {x1, (x1 + x2) / 2, x2, x2, x2, (x1 + x2) / 2, x1, x1};
		int[] ys = {y1, y1, y1, (y1 + y2) / 2, y2, y2, y2, (y1 + y2) / 2};
		return new Point(xs[i - 1], ys[i - 1]);
	}

	protected Point toImage(int x, int y) {
		// The scroll is added before dividing by the scale, and +0.5 rounds. For example, x 50
		// with tx 150 at scale 0.5 gives 400.
		int ix = (int)((x + viewCanvas.tx) / getXResizeFactor() + 0.5);
		int iy = (int)((y + viewCanvas.ty) / getYResizeFactor() + 0.5);
		// The bound is inclusive, so an end point can lie on the far edge.
		ix = Math.max(0, Math.min(ix, BufferedImage.ImageDimension.width));
		iy = Math.max(0, Math.min(iy, BufferedImage.ImageDimension.height));
		return new Point(ix, iy);
	}

	protected int toView(int v, boolean horizontal) {
		// The result is truncated, not rounded, unlike toImage.
		return (int)(v * (horizontal ? getXResizeFactor() : getYResizeFactor()));
	}

	protected float getGDIValue() {
		// For example, scale 0.5 with a 200 DPI image on a 96 DPI screen gives 0.5 * 200 / 96,
		// about 1.04.
		return (float)(getXResizeFactor() * BufferedImage.XDPI / ScreenDPI);
	}

	protected boolean isEditable() {
		// Requires an image, bit 0 of ViewFlag set and neither flip.
		return BufferedImage != null && (ViewFlag & 1) != 0 && !BufferedImage.is_hflip && !BufferedImage.is_vflip;
	}

	protected UIEvent createUIEvent(MouseEvent e, int mouseAction) {
		Rectangle view = getViewSize();
		// The sizes and the scroll position are copies, so listeners can keep them safely.
		return new UIEvent(viewCanvas, e, mouseAction, null, 0, null, 0, new Dimension(ResizeDimension),
				new Dimension(view.width, view.height), new Point(getScrollPosition()), getXResizeFactor(), getYResizeFactor());
	}

	protected void generateUIEvent(UIEvent event) {
		for (int index = 0; index < UIEventListenerVector.size(); index++)
			((com.garlevel.event.UIListener)UIEventListenerVector.elementAt(index)).receiveUI(event);
	}
}
