package com.garlevel.beans.viewer;

import static org.junit.jupiter.api.Assertions.*;

import com.garlevel.annotations.BaseAnnotations;
import com.garlevel.annotations.RectangleAnnotation;
import com.garlevel.event.AnnotationEvent;
import com.garlevel.niplj.generic.NG_BufferedImage;

import java.awt.Color;
import java.awt.Component;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class AnnotationViewerTest {
	Frame frame;
	AnnotationViewer viewer;

	@BeforeEach
	void open() throws Exception {
		BufferedImage page = new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB);
		Graphics g = page.getGraphics();
		g.setColor(Color.green);
		g.fillRect(0, 0, 400, 300);
		NG_BufferedImage image = new NG_BufferedImage();
		image.FillInImage(page, true);
		frame = new Frame();
		viewer = new AnnotationViewer();
		frame.add(viewer);
		frame.setSize(500, 400);
		frame.setVisible(true);
		Thread.sleep(500);
		viewer.setImage(image, 8, new Point(0, 0)); // 100 % at 96 dpi: 1 view pixel = 1 image pixel
		viewer.DisplayThread.join();
	}

	@AfterEach
	void close() {
		frame.dispose();
	}

	private void mouse(int id, int x, int y) {
		Component c = viewer.getTiledViewCanvas();
		MouseEvent e = new MouseEvent(c, id, 0, MouseEvent.BUTTON1_DOWN_MASK, x, y, 1, false, MouseEvent.BUTTON1);
		if (id == MouseEvent.MOUSE_PRESSED) viewer.mousePressed(e);
		else if (id == MouseEvent.MOUSE_DRAGGED) viewer.mouseDragged(e);
		else viewer.mouseReleased(e);
	}

	private void drag(int x1, int y1, int x2, int y2) {
		mouse(MouseEvent.MOUSE_PRESSED, x1, y1);
		mouse(MouseEvent.MOUSE_DRAGGED, x2, y2);
		mouse(MouseEvent.MOUSE_RELEASED, x2, y2);
	}

	@Test
	void paintsTilesAndDrawsSelectsMovesResizesAnnotation() throws Exception {
		TiledViewCanvas canvas = viewer.getTiledViewCanvas();
		assertTrue(canvas instanceof AnnotTiledViewCanvas);
		BufferedImage screen = new BufferedImage(500, 400, BufferedImage.TYPE_INT_RGB);
		canvas.paint(screen.getGraphics());
		assertEquals(Color.green.getRGB(), screen.getRGB(100, 100));

		viewer.receiveAnnotation(new AnnotationEvent(this, AnnotationEvent.FILLED_RECTANGLE, AnnotationEvent.ACTION_DRAW, Color.blue, 2, null));
		drag(150, 120, 50, 40); // drawn from the lower right: stored normalised
		BaseAnnotations a = (BaseAnnotations)viewer.getAnnotations().m_Annotations_Vector.lastElement();
		assertTrue(a instanceof RectangleAnnotation);
		assertArrayEquals(new int[]{50, 40, 150, 120}, new int[]{a.x_startPoint, a.y_startPoint, a.x_endPoint, a.y_endPoint});
		assertSame(a, viewer.getSelectedAnnotation());

		screen = new BufferedImage(500, 400, BufferedImage.TYPE_INT_RGB);
		canvas.paint(screen.getGraphics());
		assertEquals(Color.blue.getRGB(), screen.getRGB(100, 80));

		drag(100, 80, 130, 100); // inside: moves by 30,20
		assertArrayEquals(new int[]{80, 60, 180, 140}, new int[]{a.x_startPoint, a.y_startPoint, a.x_endPoint, a.y_endPoint});
		drag(180, 140, 200, 170); // handle 5 (end corner): resizes
		assertArrayEquals(new int[]{80, 60, 200, 170}, new int[]{a.x_startPoint, a.y_startPoint, a.x_endPoint, a.y_endPoint});
		drag(300, 250, 320, 260); // empty place: deselects, draws nothing
		assertNull(viewer.getSelectedAnnotation());
		assertEquals(1, viewer.getAnnotations().m_Annotations_Vector.size());

		viewer.receiveAnnotation(new AnnotationEvent(this, 0, AnnotationEvent.ACTION_DISABLE_ANNOTATIONS, null, 0, null));
		assertFalse(viewer.isAnnotationShowing());
		screen = new BufferedImage(500, 400, BufferedImage.TYPE_INT_RGB);
		canvas.paint(screen.getGraphics());
		assertEquals(Color.green.getRGB(), screen.getRGB(100, 80));
	}

	@Test
	void lensFollowsViewerPress() throws Exception {
		viewer.setZoomLens(true);
		assertTrue(viewer.isZoomLensShowing());
		mouse(MouseEvent.MOUSE_PRESSED, 300, 250);
		mouse(MouseEvent.MOUSE_RELEASED, 300, 250);
		assertNotNull(viewer.m_Zoom.zoomedImage);
		// the lens shows 200x180 image px (100 %) around the press point, kept inside the image
		assertEquals(new java.awt.Rectangle(199, 120, 200, 180), viewer.m_Zoom.ZoomCoordinates);
		viewer.setZoomLens(false);
		assertFalse(viewer.isZoomLensShowing());
	}
}
