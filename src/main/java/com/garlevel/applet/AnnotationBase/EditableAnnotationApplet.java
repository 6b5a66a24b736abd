package com.garlevel.applet.AnnotationBase;

import com.garlevel.beans.viewer.ThumbNailViewer;
import com.garlevel.event.AnnotationEvent;

import java.awt.Dimension;
import java.awt.EventQueue;
import java.io.DataOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The annotation viewer applet that edits and saves annotations, and shows the thumbnails
 * of one document or of several. Each field is read from the applet parameter of its name
 * without the type prefix (m_sSaveAnnotation from "SaveAnnotation").
 * The thumbnails stand left of the viewer (the pages of one document) or fill the applet
 * (several documents; a click opens one).
 */
public class EditableAnnotationApplet extends AnnotationBaseApplet
{
	/** URL that the annotations are saved to. */
	public String m_sSaveAnnotation = null;
	/** 1 the pages of one document, 2 several documents, 3 both. */
	public int m_iApplet_View_Mode = 1;
	/** The thumbnails shown now: 1 the pages of one document, 2 several documents. */
	public int m_iCurrent_Applet_View_Mode = 1;
	public int m_iSingleDoc_ThumbNail_No = 0;
	public int m_iSingleDoc_ThumbNail_View_Area = 130;
	public int m_iSingleDoc_ThumbNail_Width = 100;
	public int m_iSingleDoc_ThumbNail_Height = 120;
	/** RGB colours; -1 is the default colour. */
	public int m_iSingleDoc_ThumbNail_BK_Color = -1;
	public int m_iSingleDoc_ThumbNail_FG_Color = -1;
	public int m_iMultiDoc_No_Of_ThumbNails = 0;
	public int m_iMax_MultiDoc_ThumbNails_Per_Row = 4;
	public int m_iMultiDoc_ThumbNail_BackGround_Width = 130;
	public int m_iMultiDoc_ThumbNail_BackGround_Height = 150;
	public int m_iMultiDoc_ThumbNail_Width = 100;
	public int m_iMultiDoc_ThumbNail_Height = 120;
	public int m_iMultiDoc_ThumbNail_BG_Color = -1;
	public int m_iMultiDoc_ThumbNail_FG_Color = -1;
	/** The document types that the applet shows itself: 1 tif, 2 gif, 4 jpg, 8 bmp, 16 doc, 32 xls. */
	public int m_iMultiDoc_DisplayedByApplet = 15;
	public String m_sSingleDoc_ThumbNail_URL = null;
	public String m_sMultiDoc_ThumbNail_URL = null;
	public String m_sMultiDoc_ThumbNailInfo_URL = null;
	protected ThumbNailViewer m_ThumbNailViewer;

	public void init()
	{
		super.init();
		m_sSaveAnnotation = getParameter("SaveAnnotation");
		m_iApplet_View_Mode = getIntParameter("Applet_View_Mode", m_iApplet_View_Mode);
		// Modes 2 and 3 both start on the thumbnails of several documents. Only mode 1 starts on
		// one document.
		m_iCurrent_Applet_View_Mode = m_iApplet_View_Mode == 1 ? 1 : 2;
		m_iSingleDoc_ThumbNail_No = getIntParameter("SingleDoc_ThumbNail_No", m_iSingleDoc_ThumbNail_No);
		m_iSingleDoc_ThumbNail_View_Area = getIntParameter("SingleDoc_ThumbNail_View_Area", m_iSingleDoc_ThumbNail_View_Area);
		m_iSingleDoc_ThumbNail_Width = getIntParameter("SingleDoc_ThumbNail_Width", m_iSingleDoc_ThumbNail_Width);
		m_iSingleDoc_ThumbNail_Height = getIntParameter("SingleDoc_ThumbNail_Height", m_iSingleDoc_ThumbNail_Height);
		m_iSingleDoc_ThumbNail_BK_Color = getIntParameter("SingleDoc_ThumbNail_BK_Color", m_iSingleDoc_ThumbNail_BK_Color);
		m_iSingleDoc_ThumbNail_FG_Color = getIntParameter("SingleDoc_ThumbNail_FG_Color", m_iSingleDoc_ThumbNail_FG_Color);
		m_iMultiDoc_No_Of_ThumbNails = getIntParameter("MultiDoc_No_Of_ThumbNails", m_iMultiDoc_No_Of_ThumbNails);
		m_iMax_MultiDoc_ThumbNails_Per_Row = getIntParameter("Max_MultiDoc_ThumbNails_Per_Row", m_iMax_MultiDoc_ThumbNails_Per_Row);
		m_iMultiDoc_ThumbNail_BackGround_Width = getIntParameter("MultiDoc_ThumbNail_BackGround_Width", m_iMultiDoc_ThumbNail_BackGround_Width);
		m_iMultiDoc_ThumbNail_BackGround_Height = getIntParameter("MultiDoc_ThumbNail_BackGround_Height", m_iMultiDoc_ThumbNail_BackGround_Height);
		m_iMultiDoc_ThumbNail_Width = getIntParameter("MultiDoc_ThumbNail_Width", m_iMultiDoc_ThumbNail_Width);
		m_iMultiDoc_ThumbNail_Height = getIntParameter("MultiDoc_ThumbNail_Height", m_iMultiDoc_ThumbNail_Height);
		m_iMultiDoc_ThumbNail_BG_Color = getIntParameter("MultiDoc_ThumbNail_BG_Color", m_iMultiDoc_ThumbNail_BG_Color);
		m_iMultiDoc_ThumbNail_FG_Color = getIntParameter("MultiDoc_ThumbNail_FG_Color", m_iMultiDoc_ThumbNail_FG_Color);
		m_iMultiDoc_DisplayedByApplet = getIntParameter("MultiDoc_DisplayedByApplet", m_iMultiDoc_DisplayedByApplet);
		m_sSingleDoc_ThumbNail_URL = getParameter("SingleDoc_ThumbNail_URL");
		m_sMultiDoc_ThumbNail_URL = getParameter("MultiDoc_ThumbNail_URL");
		m_sMultiDoc_ThumbNailInfo_URL = getParameter("MultiDoc_ThumbNailInfo_URL");
	}

	public void prepareComponents()
	{
		super.prepareComponents();
		// The thumbnail viewer is made only once, although start can call this method again. It is
		// made only when there are thumbnails to show: several documents, or a thumbnail count for
		// one document.
		if (m_ThumbNailViewer == null && (m_iCurrent_Applet_View_Mode == 2 || m_iSingleDoc_ThumbNail_No > 0))
		{
			m_ThumbNailViewer = new ThumbNailViewer(m_iApplet_View_Mode, this);
			// Only the width matters here. BorderLayout gives a West component its preferred width
			// and stretches its height, so the height of 0 is ignored.
			m_ThumbNailViewer.setPreferredSize(new Dimension(m_iSingleDoc_ThumbNail_View_Area, 0));
		}
	}

	public void addComponentsAndSetLayout()
	{
		// With several documents the thumbnails replace every other component and fill the applet.
		if (m_iCurrent_Applet_View_Mode == 2)
		{
			removeAll();
			setLayout(new java.awt.BorderLayout());
			add("Center", m_ThumbNailViewer);
			return;
		}
		super.addComponentsAndSetLayout();
		// For one document, the thumbnails stand left of the viewer only when a thumbnail URL is
		// given.
		if (m_ThumbNailViewer != null && m_sSingleDoc_ThumbNail_URL != null)
			add("West", m_ThumbNailViewer);
	}

	/**
	 * Shows the thumbnails of several documents, or opens the document at ImageURL with the
	 * thumbnails of its pages.
	 */
	public void start()
	{
		// No document is opened here. The thumbnail viewer loads on its own thread.
		if (m_iCurrent_Applet_View_Mode == 2)
		{
			prepareComponents();
			addComponentsAndSetLayout();
			validate();
			new Thread(m_ThumbNailViewer).start();
			return;
		}
		// The document is opened off the event thread. The components are then built on the event
		// thread, and invokeAndWait makes showPage wait until they are laid out.
		new Thread()
		{
			public void run()
			{
				try
				{
					openDocument();
					// 0 means one thumbnail per page, so the count is known only after
					// openDocument. This is why prepareComponents must run after it: the count
					// decides whether the thumbnail viewer exists at all.
					if (m_iSingleDoc_ThumbNail_No == 0)
						m_iSingleDoc_ThumbNail_No = PagesInDoc;
					EventQueue.invokeAndWait(new Runnable()
					{
						public void run()
						{
							prepareComponents();
							addComponentsAndSetLayout();
							validate();
						}
					});
				}
				catch (Exception e)
				{
					// A failure to open or to lay out stops here, so no page is shown and no
					// thumbnails load.
					showMessage("Cannot open " + ImageURL + ": " + e);
					return;
				}
				showPage(CurrentVisiblePage);
				if (m_ThumbNailViewer != null && m_sSingleDoc_ThumbNail_URL != null)
					new Thread(m_ThumbNailViewer).start();
			}
		}.start();
	}

	public void receiveAnnotation(AnnotationEvent event)
	{
		if (event.action == AnnotationEvent.ACTION_SAVE_ANNOTATIONS)
			saveAnnotations();
		else
			super.receiveAnnotation(event);
	}

	/** Posts the annotations of the page shown to the save URL. */
	public boolean saveAnnotations()
	{
		try
		{
			// Only the page shown is saved. getPageURL forms its URL from the save URL and the
			// page number.
			HttpURLConnection connection = (HttpURLConnection)new URL(getPageURL(m_sSaveAnnotation, CurrentVisiblePage)).openConnection();
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			DataOutputStream out = new DataOutputStream(connection.getOutputStream());
			m_Viewer.getAnnotations().saveAnnotations(out);
			// Closing the stream ends the request body. The response code may only be read after
			// this.
			out.close();
			// Any status other than 200 is reported like an I/O error, and the method returns
			// false.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
				throw new java.io.IOException("HTTP " + connection.getResponseCode());
			showStatus("Annotations saved");
			return true;
		}
		catch (Exception e)
		{
			showMessage("Cannot save the annotations: " + e);
			return false;
		}
	}

	/**
	 * Hands a document that the applet does not show to the page's window.open, else to the
	 * browser. JSObject.getWindow comes with the browser's plug-in (the JDK's jdk.jsobject no
	 * longer has it), so it is looked up.
	 */
	public void callJavaScript(String url)
	{
		try
		{
			// The plug-in class is reached only by reflection, so the applet has no compile-time
			// link to it. Any Throwable, including a missing class or a failed call, falls back to
			// openHyperlink.
			Object window = Class.forName("netscape.javascript.JSObject").getMethod("getWindow", java.applet.Applet.class).invoke(null, this);
			window.getClass().getMethod("call", String.class, Object[].class).invoke(window, "open", new Object[] {url, "_blank"});
		}
		catch (Throwable t)
		{
			openHyperlink(url);
		}
	}
}
