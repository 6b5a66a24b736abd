package com.garlevel.applet.AnnotationBase;

import com.garlevel.annotations.NG_Annotations;
import com.garlevel.beans.print.PrintDocument;
import com.garlevel.beans.print.PrintInterface;
import com.garlevel.beans.toolbar.ToolBarBean;
import com.garlevel.beans.viewer.AnnotationViewer;
import com.garlevel.event.AnnotationEvent;
import com.garlevel.event.AnnotationListener;
import com.garlevel.event.ErrorEvent;
import com.garlevel.event.ErrorListener;
import com.garlevel.event.UIEvent;
import com.garlevel.event.UIListener;
import com.garlevel.event.ViewerEvent;
import com.garlevel.event.ViewerListener;
import com.garlevel.niplj.NIPLJ;
import com.garlevel.niplj.codec.DecodeParam;
import com.garlevel.niplj.generic.NG_BufferedImage;
import com.garlevel.niplj.io.RandomInputStreamSource;
import com.garlevel.ui.dialog.DialogInterface;
import com.garlevel.ui.dialog.MessageDialog;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Point;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Vector;

/**
 * The base of the annotation viewer applets: the document and its annotation file, and
 * the page shown. The values come from the applet's parameters of the same names.
 * It holds the viewer and the toolbar, answers the toolbar's view and page events and the page
 * field, shows messages and prints.
 */
public class AnnotationBaseApplet extends Applet
		implements ViewerListener, AnnotationListener, ErrorListener, UIListener, ItemListener, PrintInterface, DialogInterface
{
	/** URL of the document shown. */
	public String ImageURL = null;
	/** URL of the document's annotation file. */
	public String IniURL = null;
	public int PagesInDoc = 1;
	/** The page shown, from 1. */
	public int CurrentVisiblePage = 1;

	protected AnnotationViewer m_Viewer;
	protected ToolBarBean m_ToolBar;
	protected NG_BufferedImage m_BufferedImage;
	protected byte[] m_Document;
	protected String m_sLoadedURL;
	/** The zoom of the view (ViewerEvent RESIZE_ flags), kept from page to page. */
	protected long m_lZoomFlag = ViewerEvent.RESIZE_FTP;
	protected int m_iContrast = 0;
	protected int m_iBrightness = 0;
	protected MessageDialog m_MessageDialog;
	protected PrintDocument m_PrintDocument;
	protected String m_sToolBarProperties;
	protected String m_sInternationalProperties;
	protected String m_sPrintZipURL;
	/** URL of the image that a drawn image stamp shows. */
	protected String m_sImageStampURL;
	protected String m_sUserID;
	/** Zoom steps of zoom in/out, as percentages and their ViewerEvent flags. */
	protected static final int[] ZOOM_STEPS = {25, 50, 75, 100, 200};
	protected static final long[] ZOOM_FLAGS = {ViewerEvent.RESIZE_25, ViewerEvent.RESIZE_50, ViewerEvent.RESIZE_75, ViewerEvent.RESIZE_100, ViewerEvent.RESIZE_200};

	public void init()
	{
		ImageURL = getParameter("ImageURL");
		IniURL = getParameter("IniURL");
		m_sToolBarProperties = getParameter("ToolBarProperties");
		m_sInternationalProperties = getParameter("InternationalProperties");
		m_sPrintZipURL = getParameter("PrintZipURL");
		m_sImageStampURL = getParameter("ImageStampURL");
		m_sUserID = getParameter("UserID");
		// Integer.decode also takes "0x10", "#10" and octal "010" (8).
		m_lZoomFlag = getIntParameter("ViewFlag", (int)m_lZoomFlag);
	}

	/** The parameter as a number, or the default where it is absent or no number. */
	protected int getIntParameter(String name, int defaultValue)
	{
		String value = getParameter(name);
		try
		{
			return value == null ? defaultValue : Integer.decode(value.trim()).intValue();
		}
		catch (NumberFormatException e)
		{
			return defaultValue;
		}
	}

	/** Creates the viewer and the toolbar once and wires them to the applet. */
	public void prepareComponents()
	{
		if (m_Viewer != null)
			return;
		// Runs once; when start comes again, it reuses the viewer and the toolbar.
		m_Viewer = new AnnotationViewer(false, m_lZoomFlag, new Point(0, 0));
		m_Viewer.setUserID(m_sUserID);
		m_Viewer.setImageStampURL(m_sImageStampURL);
		m_Viewer.addErrorListener(this);
		m_Viewer.addUIListener(this);
		m_Viewer.addComponentListener(new ComponentAdapter()
		{
			public void componentResized(ComponentEvent e)
			{
				// Resize events are ignored before a page is in the viewer or while it has no
				// width.
				if (m_Viewer.getTiledViewCanvas() != null && m_Viewer.getSize().width > 0)
					m_Viewer.canvasResized();
			}
		});
		m_ToolBar = new ToolBarBean(m_sToolBarProperties, "ToolBar.properties", new Vector(), m_sInternationalProperties);
		m_ToolBar.addAnnotationListener(this);
		m_ToolBar.addViewerListener(this);
		m_ToolBar.addItemListener(this);
		m_ToolBar.addKeyListener(new KeyAdapter()
		{
			public void keyPressed(KeyEvent e)
			{
				if (e.getKeyCode() == KeyEvent.VK_ENTER)
					pageFieldEntered();
			}
		});
		// annotations are shown: the toggle shows its "hide" state
		m_ToolBar.toggle("enableAnnotationDrawing");
	}

	public void addComponentsAndSetLayout()
	{
		removeAll();
		setLayout(new BorderLayout());
		add("North", m_ToolBar);
		add("Center", m_Viewer);
	}

	public void start()
	{
		prepareComponents();
		addComponentsAndSetLayout();
		validate();
		// Runs off the event thread, as the page is downloaded and decoded; showPage is
		// synchronized, so page loads run one at a time.
		new Thread()
		{
			public void run()
			{
				showPage(CurrentVisiblePage);
			}
		}.start();
	}

	/** The frame the applet sits in (dialogs and printing need one). */
	protected Frame getFrame()
	{
		Component c = this;
		while (c != null && !(c instanceof Frame))
			c = c.getParent();
		// null when no Frame encloses the applet.
		return (Frame)c;
	}

	protected MessageDialog getMessageDialog()
	{
		if (m_MessageDialog == null)
			m_MessageDialog = new MessageDialog(getFrame(), "Warning", true, this);
		return m_MessageDialog;
	}

	public void showMessage(String message)
	{
		getMessageDialog().setMessage(message);
	}

	/** Reads the whole answer of a URL. */
	protected static byte[] read(String url) throws Exception
	{
		InputStream in = new URL(url).openStream();
		// The whole document is held in memory.
		byte[] data = in.readAllBytes();
		in.close();
		return data;
	}

	/** The URL with pageno set to the page (one annotation file per page). */
	protected static String getPageURL(String url, int page)
	{
		int index = url.toLowerCase().indexOf("pageno=");
		if (index == -1)
			return url + (url.indexOf('?') == -1 ? "?" : "&") + "pageno=" + page;
		int end = url.indexOf('&', index);
		// 7 is the length of "pageno="; "a.ini?pageno=2&x=1" gives "a.ini?pageno=3&x=1".
		return url.substring(0, index + 7) + page + (end == -1 ? "" : url.substring(end));
	}

	/**
	 * Shows the page (from 1) of the document at ImageURL with its annotations, fetching the
	 * document when ImageURL has changed.
	 */
	public synchronized void showPage(int page)
	{
		try
		{
			openDocument();
			// Clamped after openDocument, which counts the pages: 0 gives 1, and 99 in a five-page
			// document gives 5.
			page = Math.max(1, Math.min(page, PagesInDoc));
			Image pageImage = decodeToImage(new RandomInputStreamSource(m_Document), new DecodeParam(page, 0));
			NG_BufferedImage image = new NG_BufferedImage();
			image.setErrorDialog(getMessageDialog(), "Warning", "Cannot show page " + page);
			image.FillInImage(pageImage, true);
			// Set only once the page has decoded; on failure the previous page stays current.
			CurrentVisiblePage = page;
			m_BufferedImage = image;
			m_Viewer.setAnnotations(loadAnnotations(page));
			m_Viewer.setImage(image, m_lZoomFlag, new Point(0, 0));
			m_ToolBar.setText(String.valueOf(page));
			m_ToolBar.setLabelText("/ " + PagesInDoc);
			showZoomChoice();
			m_ToolBar.validate();
		}
		catch (Exception e)
		{
			showMessage("Cannot open " + ImageURL + ": " + e);
		}
	}

	/** Fetches the document at ImageURL where it is not the one held, and counts its pages. */
	protected synchronized void openDocument() throws Exception
	{
		// ImageURL must be set; the document is fetched again only when the URL text changes.
		if (!ImageURL.equals(m_sLoadedURL))
		{
			m_Document = read(ImageURL);
			m_sLoadedURL = ImageURL;
			// At least one page, even when the count is 0.
			PagesInDoc = Math.max(1, NIPLJ.getPageCount(new RandomInputStreamSource(m_Document)));
		}
	}

	/** The annotations of the page from IniURL, or none where there is no file. */
	protected NG_Annotations loadAnnotations(int page)
	{
		NG_Annotations annotations = new NG_Annotations();
		if (IniURL == null)
			return annotations;
		try
		{
			BufferedReader in = new BufferedReader(new InputStreamReader(new URL(getPageURL(IniURL, page)).openStream(), "UTF-8"));
			// The header; parse would skip it anyway, as a section of unknown kind.
			in.readLine(); // the header
			annotations.iniFileParser(in);
			in.close();
			annotations.setAnnotationsVector();
		}
		catch (Exception e)
		{
		}
		// After a failure the flat vector is empty even where groups were parsed, as
		// setAnnotationsVector was not reached.
		return annotations;
	}

	public Image decodeToImage(RandomInputStreamSource source, DecodeParam decodeParam) throws Exception
	{
		return NIPLJ.decodeToImage(source, decodeParam);
	}

	public Image decodeToImage(URL url, DecodeParam decodeParam) throws Exception
	{
		return NIPLJ.decodeToImage(url, decodeParam);
	}

	protected void pageFieldEntered()
	{
		try
		{
			// Any number is accepted here, and showPage clamps it. Text that is not a number puts
			// the current page back.
			final int page = Integer.parseInt(m_ToolBar.getText().trim());
			new Thread()
			{
				public void run()
				{
					showPage(page);
				}
			}.start();
		}
		catch (NumberFormatException e)
		{
			m_ToolBar.setText(String.valueOf(CurrentVisiblePage));
		}
	}

	/** The toolbar's view, zoom and page buttons. */
	public void receiveViewer(ViewerEvent event)
	{
		long flags = event.viewFlags;
		int page = 0;
		if ((flags & ViewerEvent.FIRST_PAGE) != 0)
			page = 1;
		else if ((flags & ViewerEvent.LAST_PAGE) != 0)
			page = PagesInDoc;
		else if ((flags & ViewerEvent.NEXT_PAGE) != 0)
			page = Math.min(CurrentVisiblePage + 1, PagesInDoc);
		else if ((flags & ViewerEvent.PREVIOUS_PAGE) != 0)
			page = Math.max(CurrentVisiblePage - 1, 1);
		if (page != 0)
		{
			// Next on the last page or Previous on the first gives the current page and does
			// nothing.
			if (page != CurrentVisiblePage)
			{
				final int p = page;
				new Thread()
				{
					public void run()
					{
						showPage(p);
					}
				}.start();
			}
			return;
		}
		// Other events do nothing before a page is shown.
		if (m_BufferedImage == null)
			return;
		if ((flags & ViewerEvent.ZOOM_LENS) != 0)
			m_Viewer.setZoomLens(!m_Viewer.isZoomLensShowing());
		else if ((flags & (ViewerEvent.ZOOM_IN | ViewerEvent.ZOOM_OUT)) != 0)
		{
			float percent = m_Viewer.getResizePercentage();
			int i;
			if ((flags & ViewerEvent.ZOOM_IN) != 0)
				for (i = 0; i < ZOOM_STEPS.length - 1 && ZOOM_STEPS[i] <= percent + 0.5f; i++);
			else
				for (i = ZOOM_STEPS.length - 1; i > 0 && ZOOM_STEPS[i] >= percent - 0.5f; i--);
			zoom(ZOOM_FLAGS[i]);
		}
		else if ((flags & ViewerEvent.ROTATE_LEFT) != 0)
			m_Viewer.rotate(270);
		else if ((flags & ViewerEvent.ROTATE_RIGHT) != 0)
			m_Viewer.rotate(90);
		else if ((flags & ViewerEvent.HORIZONTAL_FLIP) != 0)
			m_Viewer.flip(true);
		else if ((flags & ViewerEvent.VERTICAL_FLIP) != 0)
			m_Viewer.flip(false);
		else if ((flags & ViewerEvent.NEGATE) != 0)
			m_Viewer.invert();
		else if ((flags & (ViewerEvent.INCR_BRIGHTNESS | ViewerEvent.DECR_BRIGHTNESS | ViewerEvent.INCR_CONTRAST | ViewerEvent.DECR_CONTRAST)) != 0)
		{
			if ((flags & ViewerEvent.INCR_BRIGHTNESS) != 0)
				m_iBrightness += 10;
			else if ((flags & ViewerEvent.DECR_BRIGHTNESS) != 0)
				m_iBrightness -= 10;
			else if ((flags & ViewerEvent.INCR_CONTRAST) != 0)
				m_iContrast += 10;
			else
				m_iContrast -= 10;
			m_Viewer.setChrome(m_iContrast, m_iBrightness);
		}
		else
			zoom(flags & 0xFFFF);
	}

	protected void zoom(long flag)
	{
		// Kept so that the next page opens at the same zoom.
		m_lZoomFlag = flag;
		m_Viewer.zoom(flag);
		showZoomChoice();
	}

	/** The zoom choice shows the zoom made by the buttons and the page's start too. */
	protected void showZoomChoice()
	{
		for (java.util.Enumeration e = m_ToolBar.matchingHash.keys(); e.hasMoreElements();)
		{
			Object text = e.nextElement();
			// matchingHash maps choice text to the flag as decimal text; with no match, the choice
			// keeps its selection.
			if (String.valueOf(m_lZoomFlag).equals(m_ToolBar.matchingHash.get(text)))
				m_ToolBar.selectChoiceItem(text.toString());
		}
	}

	/** The zoom choice: its value is the ViewerEvent flag of the zoom. */
	public void itemStateChanged(ItemEvent e)
	{
		// Items not in the hash have no value; the event is ignored before a page is shown.
		Object value = m_ToolBar.matchingHash.get(e.getItem());
		if (value != null && m_BufferedImage != null)
			zoom(Long.parseLong(value.toString()));
	}

	/** Print, and the toggles; drawing goes to the viewer. */
	public void receiveAnnotation(AnnotationEvent event)
	{
		switch (event.action)
		{
			case AnnotationEvent.ACTION_PRINT:
				print();
				return;
			case AnnotationEvent.ACTION_ENABLE_ANNOTATIONS:
			case AnnotationEvent.ACTION_DISABLE_ANNOTATIONS:
				// The toolbar toggle is flipped, then the event still goes to the viewer; only
				// print stops here.
				m_ToolBar.toggle("enableAnnotationDrawing");
				break;
			case AnnotationEvent.SHOW_USERNAME:
			case AnnotationEvent.HIDE_USERNAME:
				m_ToolBar.toggle("showUsernameWithAnnotation");
				break;
		}
		m_Viewer.receiveAnnotation(event);
	}

	protected void print()
	{
		if (m_BufferedImage == null)
			return;
		if (m_PrintDocument == null)
			m_PrintDocument = new PrintDocument(this, getFrame(), m_sPrintZipURL, "Print", "Document", PrintDocument.PRINT_ALL_OPTIONS);
		m_PrintDocument.printingWithAnnotation(m_Viewer.getAnnotations() != null && m_Viewer.getAnnotations().m_Annotations_Vector.size() > 0);
		m_PrintDocument.init(ImageURL, PagesInDoc > 1, false, CurrentVisiblePage, PagesInDoc);
	}

	/** A drawing tool is used up when its annotation is made: the toolbar's buttons come back. */
	public void receiveUI(UIEvent event)
	{
		// Any mouse release turns the toolbar buttons back on.
		if (event.mouseAction == UIEvent.MOUSE_RELEASED)
			m_ToolBar.enableOrDisableToolBar(true);
	}

	/** Errors of the viewer; mouse presses and finished paints also come this way and are no errors. */
	public void receiveError(ErrorEvent event)
	{
		String message = event.getErrorMessage();
		// Only serious errors reach the status bar; the rest are dropped.
		if (event.getSeverity() == ErrorEvent.SEVERITY_SERIOUS)
			showStatus(message);
	}

	// PrintInterface

	public void printComplete(boolean isPrinted)
	{
		showStatus(isPrinted ? "Printed" : "Not printed");
	}

	public Object getNG_Annotations()
	{
		return m_Viewer.getAnnotations();
	}

	public NG_BufferedImage getNG_BufferedImage()
	{
		return m_BufferedImage;
	}

	public void getXYDPI(int[] xyDPI)
	{
		xyDPI[0] = m_BufferedImage.XDPI;
		xyDPI[1] = m_BufferedImage.YDPI;
	}

	/** The current page fitted into the page dimension, with its annotations when asked. */
	public Image getImage(boolean withAnnotations, boolean forPrinting, Dimension pageDimension)
	{
		int w = m_BufferedImage.ImageDimension.width, h = m_BufferedImage.ImageDimension.height;
		// The smaller factor fits both sides and keeps the aspect: 1000x2000 into 600x800 gives
		// 0.4, so 400x800.
		double scale = Math.min(pageDimension.width / (double)w, pageDimension.height / (double)h);
		int sw = (int)(w * scale), sh = (int)(h * scale);
		BufferedImage page = new BufferedImage(sw, sh, BufferedImage.TYPE_INT_RGB);
		Graphics g = page.getGraphics();
		try
		{
			// a decoded page is produced once: the page is decoded afresh
			Image image = decodeToImage(new RandomInputStreamSource(m_Document), new DecodeParam(CurrentVisiblePage, 128));
			MediaTracker tracker = new MediaTracker(this);
			tracker.addImage(image, 0);
			// Blocks until the decoded image has loaded, so the whole page is drawn; an
			// interruption returns null.
			tracker.waitForAll();
			// Drawn at full size first, then scaled into the page.
			BufferedImage full = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
			full.getGraphics().drawImage(image, 0, 0, null);
			g.drawImage(full, 0, 0, sw, sh, null);
		}
		catch (Exception e)
		{
			return null;
		}
		NG_Annotations annotations = m_Viewer.getAnnotations();
		if (withAnnotations && annotations != null)
		{
			// Relative to 96 DPI: 300 DPI at scale 0.5 gives 1.5625.
			float drawScale = (float)(scale * m_BufferedImage.XDPI / 96.0);
			// Recomputes each annotation's view rectangle at the print scale; the annotations keep
			// these values until they are set again.
			annotations.setAnnotationsAttributes(scale, scale, sw, sh, drawScale, w, h);
			annotations.drawAnnotations(g, scale, scale, sw, sh, drawScale);
		}
		g.dispose();
		return page;
	}

	// DialogInterface

	public String getMessage(String operation, String defaultMessage)
	{
		return defaultMessage;
	}

	public void openHyperlink(String url)
	{
		try
		{
			getAppletContext().showDocument(new URL(url), "_blank");
		}
		catch (Exception e)
		{
		}
	}

	public void extractZoneModified(int x, int y, int width, int height, int rotation, boolean bCheckFlag, int iZoneNo)
	{
	}
}
