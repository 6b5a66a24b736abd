package com.garlevel.beans.viewer;

import static org.junit.jupiter.api.Assertions.*;

import com.garlevel.annotations.BaseAnnotations;
import com.garlevel.annotations.EllipseAnnotation;
import com.garlevel.annotations.FreetextAnnotation;
import com.garlevel.annotations.NG_Annotations;
import com.garlevel.annotations.RectangleAnnotation;
import com.garlevel.event.AnnotationEvent;
import com.garlevel.niplj.generic.NG_BufferedImage;

import java.awt.Color;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.TextArea;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.StringReader;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class AnnotationViewerTest {
	Frame frame;
	AnnotationViewer viewer;

	/** A 400x300 page, all green. */
	static NG_BufferedImage greenPage() throws Exception {
		BufferedImage page = new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB);
		Graphics g = page.getGraphics();
		g.setColor(Color.green);
		g.fillRect(0, 0, 400, 300);
		NG_BufferedImage image = new NG_BufferedImage();
		// The frame is set up before the image is passed, so the viewer has a size to lay tiles
		// into.
		image.FillInImage(page, true);
		return image;
	}

	@BeforeEach
	void open() throws Exception {
		NG_BufferedImage image = greenPage();
		frame = new Frame();
		viewer = new AnnotationViewer();
		frame.add(viewer);
		frame.setSize(500, 400);
		frame.setVisible(true);
		EventQueue.invokeAndWait(() -> {}); // the frame's first events are handled
		viewer.setImage(image, 8, new Point(0, 0)); // 100 % at 96 dpi: 1 view pixel = 1 image pixel
		// Waits for the display thread, so tiles exist before the first paint.
		viewer.DisplayThread.join();
	}

	@AfterEach
	void close() {
		frame.dispose();
	}

	// Events and paints run on the event thread, as AWT sends them: the canvas paints through an
	// off-screen buffer shared with AWT's own repaints, which would else overdraw it meanwhile.
	private void mouse(int id, int x, int y) throws Exception {
		Component c = viewer.getTiledViewCanvas();
		MouseEvent e = new MouseEvent(c, id, 0, MouseEvent.BUTTON1_DOWN_MASK, x, y, 1, false, MouseEvent.BUTTON1);
		EventQueue.invokeAndWait(() -> {
			if (id == MouseEvent.MOUSE_PRESSED) viewer.mousePressed(e);
			else if (id == MouseEvent.MOUSE_DRAGGED) viewer.mouseDragged(e);
			else viewer.mouseReleased(e);
		});
	}

	private BufferedImage paint() throws Exception {
		BufferedImage screen = new BufferedImage(500, 400, BufferedImage.TYPE_INT_RGB);
		// Painting into an image instead of the screen makes each pixel readable and keeps it from
		// being overdrawn.
		EventQueue.invokeAndWait(() -> viewer.getTiledViewCanvas().paint(screen.getGraphics()));
		return screen;
	}

	private void receive(int annotation, int action, Color color, int thickness) throws Exception {
		// Only the kind, action, colour and thickness matter here; the last argument stays null.
		EventQueue.invokeAndWait(() -> viewer.receiveAnnotation(new AnnotationEvent(this, annotation, action, color, thickness, null)));
	}

	private void drag(int x1, int y1, int x2, int y2) throws Exception {
		mouse(MouseEvent.MOUSE_PRESSED, x1, y1);
		mouse(MouseEvent.MOUSE_DRAGGED, x2, y2);
		mouse(MouseEvent.MOUSE_RELEASED, x2, y2);
	}

	@Test
	void paintsTilesAndDrawsSelectsMovesResizesAnnotation() throws Exception {
		TiledViewCanvas canvas = viewer.getTiledViewCanvas();
		assertTrue(canvas instanceof AnnotTiledViewCanvas);
		assertEquals(Color.green.getRGB(), paint().getRGB(100, 100));

		receive(AnnotationEvent.FILLED_RECTANGLE, AnnotationEvent.ACTION_DRAW, Color.blue, 2);
		drag(150, 120, 50, 40); // drawn from the lower right: stored normalised
		BaseAnnotations a = (BaseAnnotations)viewer.getAnnotations().m_Annotations_Vector.lastElement();
		assertTrue(a instanceof RectangleAnnotation);
		// The corners were swapped so that start is the smaller one: (50, 40) to (150, 120).
		assertArrayEquals(new int[]{50, 40, 150, 120}, new int[]{a.x_startPoint, a.y_startPoint, a.x_endPoint, a.y_endPoint});
		assertSame(a, viewer.getSelectedAnnotation());

		// (100, 80) lies inside the filled rectangle.
		assertEquals(Color.blue.getRGB(), paint().getRGB(100, 80));

		drag(100, 80, 130, 100); // inside: moves by 30,20
		// The press at (100, 80) was inside, so both corners move by 30, 20: 50 to 80, 40 to 60,
		// and so on.
		assertArrayEquals(new int[]{80, 60, 180, 140}, new int[]{a.x_startPoint, a.y_startPoint, a.x_endPoint, a.y_endPoint});
		drag(180, 140, 200, 170); // handle 5 (end corner): resizes
		// The press fell on the end corner (180, 140), so only that corner follows, to (200, 170).
		assertArrayEquals(new int[]{80, 60, 200, 170}, new int[]{a.x_startPoint, a.y_startPoint, a.x_endPoint, a.y_endPoint});
		drag(300, 250, 320, 260); // empty place: deselects, draws nothing
		assertNull(viewer.getSelectedAnnotation());
		assertEquals(1, viewer.getAnnotations().m_Annotations_Vector.size());

		// The annotation kind does not matter for this action, so it is 0.
		receive(0, AnnotationEvent.ACTION_DISABLE_ANNOTATIONS, null, 0);
		assertFalse(viewer.isAnnotationShowing());
		// The rectangle remains in the vector but is no longer painted.
		assertEquals(Color.green.getRGB(), paint().getRGB(100, 80));
	}

	@Test
	void lensFollowsViewerPress() throws Exception {
		EventQueue.invokeAndWait(() -> viewer.setZoomLens(true));
		assertTrue(viewer.isZoomLensShowing());
		mouse(MouseEvent.MOUSE_PRESSED, 300, 250);
		mouse(MouseEvent.MOUSE_RELEASED, 300, 250);
		assertNotNull(viewer.m_Zoom.zoomedImage);
		// the lens shows 200x180 image px (100 %) around the press point, kept inside the image
		assertEquals(new java.awt.Rectangle(199, 120, 200, 180), viewer.m_Zoom.ZoomCoordinates);
		EventQueue.invokeAndWait(() -> viewer.setZoomLens(false));
		assertFalse(viewer.isZoomLensShowing());
	}

	@Test
	void plainViewerShowsImageWithoutPosition() throws Exception {
		NG_BufferedImage image = greenPage();
		Frame other = new Frame();
		Viewer plain = new Viewer();
		other.add(plain);
		other.setSize(500, 400);
		other.setVisible(true);
		try {
			EventQueue.invokeAndWait(() -> {});
			plain.setImage(image, 8, null); // no default position: the rebuild threw NullPointerException
			assertNotNull(plain.DisplayThread);
			plain.DisplayThread.join();
			BufferedImage screen = new BufferedImage(500, 400, BufferedImage.TYPE_INT_RGB);
			EventQueue.invokeAndWait(() -> plain.getTiledViewCanvas().paint(screen.getGraphics()));
			assertEquals(Color.green.getRGB(), screen.getRGB(100, 100));
		} finally {
			other.dispose();
		}
	}

	private static NG_Annotations read(String file) throws Exception {
		BufferedReader in = new BufferedReader(new StringReader(file));
		// The parser takes the lines after the header, so the header is read off here.
		in.readLine(); // the header
		NG_Annotations annotations = new NG_Annotations();
		annotations.iniFileParser(in);
		annotations.setAnnotationsVector();
		return annotations;
	}

	// Annotations drawn on a page loaded from a file are saved with it and read back the same.
	@Test
	void drawnAnnotationsAreSavedAndReadBack() throws Exception {
		NG_Annotations page = read("[NG_Annotations]\n[Group]\nName=Default\nIndex=0\nRights=VM\n"
				+ "[Line]\nX1=10\nY1=10\nX2=90\nY2=10\nColor=255\nTimeOrder=1\nUserID=alice\nThickness=2\nStyle=3\n");
		// alice's line is element 0; the drawn ellipse and note follow at 1 and 2.
		EventQueue.invokeAndWait(() -> viewer.setAnnotations(page));
		viewer.setUserID("bob");
		receive(AnnotationEvent.HOLLOW_ELLIPSE, AnnotationEvent.ACTION_DRAW, Color.blue, 3);
		// Drawn from the lower right, so it is saved as (120, 100) to (200, 150).
		drag(200, 150, 120, 100);
		receive(AnnotationEvent.STICKY_NOTE, AnnotationEvent.ACTION_DRAW, null, 0);
		drag(20, 200, 150, 260);
		TextArea text = (TextArea)viewer.getComponentVector().elementAt(1);
		assertTrue(text.isVisible());
		EventQueue.invokeAndWait(() -> {
			text.setText("first\nsecond"); // the peer's text view is shared with AWT's own repaints
			// Losing focus is what copies the text area's text into the note.
			viewer.focusLost(null);
		});

		ByteArrayOutputStream saved = new ByteArrayOutputStream();
		viewer.getAnnotations().saveAnnotations(new DataOutputStream(saved));
		NG_Annotations back = read(saved.toString("UTF-8"));
		assertEquals(3, back.m_Annotations_Vector.size());
		EllipseAnnotation e = (EllipseAnnotation)back.m_Annotations_Vector.elementAt(1);
		// Color.blue is saved as its RGB without alpha.
		assertArrayEquals(new int[]{120, 100, 200, 150, 0x0000FF, 3}, new int[]{e.x_startPoint, e.y_startPoint, e.x_endPoint, e.y_endPoint, e.color, e.thickness});
		assertFalse(e.filled);
		assertEquals("bob", e.strUserID);
		assertNotNull(e.m_Date);
		FreetextAnnotation t = (FreetextAnnotation)back.m_Annotations_Vector.elementAt(2);
		assertTrue(t.isStickyNote && !t.isTextStamp && !t.isNotes);
		// The newline between the two lines is stored as the character shown, not as "\n".
		assertEquals("first\u012csecond", t.strLine);
		assertArrayEquals(new int[]{20, 200, 150, 260}, new int[]{t.x_startPoint, t.y_startPoint, t.x_endPoint, t.y_endPoint});
	}
}
