package com.garlevel.applet.AnnotationBase;

import static org.junit.jupiter.api.Assertions.*;

import com.garlevel.annotations.BaseAnnotations;
import com.garlevel.niplj.BmpPcxDcxGifTest;
import com.sun.net.httpserver.HttpServer;
import docserver.DocumentServer;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;
import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The applet in a Frame with an AppletStub, talking to the document server on a folder made here. */
class EditableAnnotationAppletTest {
	/**
	 * Each test gets a fresh folder, so pages, annotation files and stamps never leak between
	 * tests.
	 */
	@TempDir
	Path dir;
	HttpServer server;
	String url;
	Frame frame;
	EditableAnnotationApplet applet;
	int documents = 2;

	@BeforeEach
	void serve() throws Exception {
		// next() throws NoSuchElementException when ImageIO has no TIFF writer. Writing a sequence
		// puts both pages in one file, which is why the toolbar label reads "/ 2".
		ImageWriter writer = ImageIO.getImageWritersByFormatName("tiff").next();
		try (ImageOutputStream out = ImageIO.createImageOutputStream(dir.resolve("doc.tif").toFile())) {
			writer.setOutput(out);
			writer.prepareWriteSequence(null);
			for (int page = 1; page <= 2; page++)
				writer.writeToSequence(new IIOImage(page(page), null, null), null);
			writer.endWriteSequence();
		}
		// A second document, so the grid of documents has more than one entry.
		ImageIO.write(page(3), "bmp", dir.resolve("other.bmp").toFile());
		Files.createDirectory(dir.resolve("ann"));
		BufferedImage stamp = new BufferedImage(20, 10, BufferedImage.TYPE_INT_RGB);
		Graphics g = stamp.getGraphics();
		g.setColor(Color.green);
		g.fillRect(0, 0, 20, 10);
		ImageIO.write(stamp, "bmp", dir.resolve("ann/stamp.bmp").toFile());
		// The annotation file of page 1 is the document name plus ".1". It holds a filled red
		// rectangle spanning 20..120 by 20..80, by user "u". Page 2 has no file until the test
		// saves "doc.tif.2".
		Files.writeString(dir.resolve("ann/doc.tif.1"), "[NG_Annotations]\n[Group]\nName=G\nIndex=1\nRights=VM\n"
				+ "[Rectangle]\nX1=20\nY1=20\nX2=120\nY2=80\nColor=16711680\nTimeOrder=1\nUserID=u\nDate=2024-01-02 10:00:00\nRights=VM\nThickness=3\nFilled=1\nFillColor=16711680\n");
		// Port 0 lets the system choose a free port, and url is built from the port actually
		// bound.
		server = DocumentServer.start(0, dir.toFile());
		url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	static BufferedImage page(int n) {
		BufferedImage image = new BufferedImage(400, 300, BufferedImage.TYPE_BYTE_BINARY);
		Graphics g = image.getGraphics();
		g.setColor(Color.white);
		g.fillRect(0, 0, 400, 300);
		g.setColor(Color.black);
		g.setFont(new Font("Dialog", Font.BOLD, 40));
		g.drawString("Page " + n, 150, 200);
		return image;
	}

	@AfterEach
	void close() {
		if (frame != null)
			frame.dispose();
		server.stop(0);
	}

	/**
	 * mode goes to Applet_View_Mode: the tests use 1 for one document with its page strip and 3
	 * for the grid of documents.
	 */
	void open(int mode) throws Exception {
		Map<String, String> p = new HashMap<>();
		p.put("ImageURL", url + "?docname=doc.tif");
		p.put("IniURL", url + "ann/?docname=doc.tif");
		p.put("SaveAnnotation", url + "ann/?docname=doc.tif");
		p.put("ViewFlag", "8");
		p.put("ImageStampURL", url + "ann/stamp.bmp");
		p.put("Applet_View_Mode", "" + mode);
		p.put("SingleDoc_ThumbNail_URL", url + "?docname=doc.tif&thumbnail=1");
		p.put("MultiDoc_ThumbNail_URL", url + "?thumbnail=1");
		p.put("MultiDoc_ThumbNailInfo_URL", url);
		// The number of documents the grid shows; a test must set it before calling open.
		p.put("MultiDoc_No_Of_ThumbNails", "" + documents);
		// Every AppletContext call returns null or does nothing. No method of that interface
		// returns a primitive, so the proxy never has to unbox null.
		AppletContext context = (AppletContext)java.lang.reflect.Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class[]{AppletContext.class}, (o, m, a) -> null);
		applet = new EditableAnnotationApplet();
		applet.setStub(new AppletStub() {
			public boolean isActive() { return true; }
			// Document and code base stay null, so every URL reaches the applet as an absolute
			// parameter.
			public URL getDocumentBase() { return null; }
			public URL getCodeBase() { return null; }
			public String getParameter(String name) { return p.get(name); }
			public AppletContext getAppletContext() { return context; }
			public void appletResize(int w, int h) { }
		});
		frame = new Frame();
		frame.add(applet);
		frame.setSize(900, 600);
		// The frame is shown before init, so the applet already has a size and a peer when it lays
		// out its parts.
		frame.setVisible(true);
		// The stub does not drive the life cycle, so init and start are called here.
		applet.init();
		applet.start();
	}

	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Polls up to 100 times at 100 ms, about 10 s, then checks once more so that a timeout
		// fails the test.
		for (int i = 0; i < 100 && !condition.getAsBoolean(); i++)
			Thread.sleep(100);
		assertTrue(condition.getAsBoolean());
	}

	// Buttons and the mouse act on the event thread, as AWT sends their events.
	void click(String button) throws Exception {
		// Buttons are found by component name; an unknown name matches nothing and the click
		// silently does nothing.
		for (Object item : applet.m_ToolBar.m_ToolBarVector)
			if (item instanceof Component && button.equals(((Component)item).getName()))
				java.awt.EventQueue.invokeAndWait(() -> applet.m_ToolBar.actionPerformed(new ActionEvent(item, 0, "")));
	}

	int annotations() {
		return applet.m_Viewer.getAnnotations().m_Annotations_Vector.size();
	}

	void mouse(int id, int x, int y) throws Exception {
		// The event names the tiled canvas as its source but goes straight to the viewer's
		// listener methods.
		MouseEvent e = new MouseEvent(applet.m_Viewer.getTiledViewCanvas(), id, 0, MouseEvent.BUTTON1_DOWN_MASK, x, y, 1, false, MouseEvent.BUTTON1);
		java.awt.EventQueue.invokeAndWait(() -> {
			if (id == MouseEvent.MOUSE_PRESSED) applet.m_Viewer.mousePressed(e);
			else if (id == MouseEvent.MOUSE_DRAGGED) applet.m_Viewer.mouseDragged(e);
			else applet.m_Viewer.mouseReleased(e);
		});
	}

	/** Red pixels of the page printed at 200 % in the box under the rectangle's right end. */
	int redBelowRectangle() {
		// The 400x300 page fits 800x600 at exactly 200 %. The rectangle's bottom-right corner
		// (120, 80) prints at (240, 160), so the box 200..250 by 164..190 lies just under it.
		BufferedImage printed = (BufferedImage)applet.getImage(true, true, new Dimension(800, 600));
		int red = 0;
		for (int y = 164; y < 190; y++)
			for (int x = 200; x < 250; x++)
				red += printed.getRGB(x, y) == Color.red.getRGB() ? 1 : 0;
		return red;
	}

	@Test
	void opensPagesDrawsSavesAndReopensAnnotations() throws Exception {
		open(1);
		waitFor(() -> applet.m_ToolBar != null && "/ 2".equals(applet.m_ToolBar.getLabelText()));
		assertEquals(2, applet.PagesInDoc);
		assertEquals(1, annotations()); // the annotation file of page 1
		waitFor(() -> applet.m_ThumbNailViewer.m_SingleDocThumbNailsVector.size() == 2);

		// print image of the page: the filled red rectangle at 20..120, 20..80, fitted to 800 x 600
		BufferedImage printed = (BufferedImage)applet.getImage(true, true, new Dimension(800, 600));
		assertEquals(800, printed.getWidth());
		// (140, 100) is inside the printed rectangle, which spans 40..240 by 40..160; (300, 100)
		// is right of it.
		assertEquals(Color.red.getRGB(), printed.getRGB(140, 100));
		assertEquals(Color.white.getRGB(), printed.getRGB(300, 100));
		// the user name "u" goes right-aligned under the rectangle while the names are shown
		assertEquals(0, redBelowRectangle());
		click("showUsernameWithAnnotation");
		waitFor(() -> applet.m_Viewer.getAnnotations().isShowUsername);
		assertTrue(redBelowRectangle() > 5);
		click("showUsernameWithAnnotation");
		waitFor(() -> !applet.m_Viewer.getAnnotations().isShowUsername);
		assertEquals(0, redBelowRectangle());

		click("nextPage");
		waitFor(() -> applet.CurrentVisiblePage == 2 && "2".equals(applet.m_ToolBar.getText()));
		assertEquals(0, annotations());
		click("hollowEllipse");
		mouse(MouseEvent.MOUSE_PRESSED, 30, 30);
		mouse(MouseEvent.MOUSE_DRAGGED, 90, 70);
		mouse(MouseEvent.MOUSE_RELEASED, 90, 70);
		assertEquals(1, annotations());
		click("saveAnnotations");
		// click waits on the event thread, so the save has finished and the file can be read at
		// once.
		assertTrue(Files.readString(dir.resolve("ann/doc.tif.2")).contains("[Ellipse]"));

		click("firstPage");
		waitFor(() -> applet.CurrentVisiblePage == 1);
		// showPage reloads page 2, so the ellipse checked here is the one read back from the saved
		// file.
		applet.showPage(2);
		BaseAnnotations a = (BaseAnnotations)applet.m_Viewer.getAnnotations().m_Annotations_Vector.firstElement();
		assertEquals(1, annotations());
		// The ellipse was pressed at 30 and dragged to 90: a width of 60, plus 30, gives 90.
		assertEquals(90, a.x_endPoint - a.x_startPoint + 30); // drawn at 100 %: view pixels are image pixels

		click("zoomIn"); // 100 % -> 200 %
		assertEquals(200f, applet.m_Viewer.getResizePercentage(), 0.5f);
		assertEquals("200%", ((java.awt.Choice)applet.m_ToolBar.m_ToolBarVector.stream().filter(o -> o instanceof java.awt.Choice).findFirst().get()).getSelectedItem());
		click("zoomOut");
		assertEquals(100f, applet.m_Viewer.getResizePercentage(), 0.5f);

		// a drawn image stamp shows the image at ImageStampURL, again when saved and reopened
		click("imageStamp");
		mouse(MouseEvent.MOUSE_PRESSED, 150, 150);
		mouse(MouseEvent.MOUSE_DRAGGED, 250, 200);
		mouse(MouseEvent.MOUSE_RELEASED, 250, 200);
		click("saveAnnotations");
		// Two checks: the stamp as drawn, then after showPage reloads it from the saved file. The
		// stamp drawn over 150..250 by 150..200 prints at 300..500 by 300..400, and (400, 350) is
		// its centre.
		for (int i = 0; i < 2; i++, applet.showPage(2))
			assertEquals(Color.green.getRGB(), ((BufferedImage)applet.getImage(true, true, new Dimension(800, 600))).getRGB(400, 350));
	}

	@Test
	void documentGridOpensTheClickedDocument() throws Exception {
		// The 1-bit scan is both a document of its own and pages 1 and 3 of the fax; page 2 is
		// 8-bit.
		byte[] scan = BmpPcxDcxGifTest.pcx(BmpPcxDcxGifTest.picture(1), 1);
		Files.write(dir.resolve("fax.dcx"), BmpPcxDcxGifTest.dcx(scan, BmpPcxDcxGifTest.pcx(BmpPcxDcxGifTest.picture(8), 8), scan));
		Files.write(dir.resolve("scan.pcx"), scan);
		documents = 4;
		open(3);
		// doc.tif, fax.dcx, other.bmp, scan.pcx: each document's picture, none skipped
		waitFor(() -> applet.m_ThumbNailViewer.getThumbNailVector().size() == 4);
		assertEquals(1, applet.getComponentCount()); // the grid alone
		// The listed order puts fax.dcx second, so the thumbnail number here counts from 1.
		applet.m_ThumbNailViewer.m_iThumbNailNo = 2;
		java.awt.EventQueue.invokeAndWait(() -> applet.m_ThumbNailViewer.changeMode());
		waitFor(() -> applet.m_BufferedImage != null);
		assertEquals(url + "?docname=fax.dcx", applet.ImageURL);
		assertEquals(1, applet.m_iCurrent_Applet_View_Mode);
		assertEquals(3, applet.PagesInDoc);
		// 37 is the picture width W of BmpPcxDcxGifTest, so the first fax page was decoded.
		assertEquals(37, applet.m_BufferedImage.ImageDimension.width);
		waitFor(() -> applet.m_ThumbNailViewer.m_SingleDocThumbNailsVector.size() == 3); // the page strip
	}

	@Test
	void pressOnSecondPageThumbnailOpensPageTwo() throws Exception {
		open(1);
		waitFor(() -> applet.m_ToolBar != null && "/ 2".equals(applet.m_ToolBar.getLabelText()));
		waitFor(() -> applet.m_ThumbNailViewer.m_SingleDocThumbNailsVector.size() == 2);
		// The strip's drawing surface is the first child that is a Canvas and also takes mouse
		// presses.
		Component canvas = java.util.Arrays.stream(applet.m_ThumbNailViewer.getComponents())
				.filter(c -> c instanceof java.awt.Canvas && c instanceof java.awt.event.MouseListener).findFirst().get();
		java.awt.Image thumb = (java.awt.Image)applet.m_ThumbNailViewer.m_SingleDocThumbNailsVector.elementAt(1);
		int w = canvas.getWidth(), h = thumb.getHeight(null);
		// as paint draws row 1: y = (w-5) + 2*5, the image centred in the (w-10) square
		int top = (w - 5) + 10 + Math.max(0, (applet.m_iSingleDoc_ThumbNail_Height - h) / 2) + ((w - 10) - applet.m_iSingleDoc_ThumbNail_Height) / 2;
		MouseEvent e = new MouseEvent(canvas, MouseEvent.MOUSE_PRESSED, 0, MouseEvent.BUTTON1_DOWN_MASK, w / 2, top + 2, 1, false, MouseEvent.BUTTON1);
		java.awt.EventQueue.invokeAndWait(() -> ((java.awt.event.MouseListener)canvas).mousePressed(e));
		waitFor(() -> applet.CurrentVisiblePage == 2); // the press fell 5 pixels above the hit row
	}
}
