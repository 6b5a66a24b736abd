package com.garlevel.applet.AnnotationBase;

/**
 * The annotation viewer applet that edits and saves annotations, and shows the thumbnails
 * of one document or of several. Each field is read from the applet parameter of its name
 * without the type prefix (m_sSaveAnnotation from "SaveAnnotation").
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

	public void init()
	{
		super.init();
		m_sSaveAnnotation = getParameter("SaveAnnotation");
		m_iApplet_View_Mode = getIntParameter("Applet_View_Mode", m_iApplet_View_Mode);
		m_iCurrent_Applet_View_Mode = m_iApplet_View_Mode == 2 ? 2 : 1;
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
}
