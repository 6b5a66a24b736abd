package com.garlevel.niplj.analysis.barcode;

import java.awt.Image;

/**
 * <p> Description:
 * This class represents PDF417 Barcode Info.
 * </p>
 * Barcode structure.<br>
 * fAspectRatio	| float 	| Aspect ratio.<br>
 * fYHeight		| float 	| Y height<br>
 * iCodeRows	| int 		| Number of codes rows<br>
 * iCodeColumns	| int 		| Number of codes columns<br>
 * iErrorLevel	| int 		| Error Level<br>
 * iTextLength	| int 		| Number of text characters<br>
 * sBarcodeText	| String 	| Barcode text<br>
 * imPDF417Barcode| Image 	| PDF417 Barcode Image<br>
 */
public class Pdf417Info
{
	/**
	 * All fields stay at their defaults (0, null) until NGIMVTPD_GeneratePDF417 fills them.
	 */
	private float fAspectRatio;
	private float fYHeight;
	private int iCodeRows;
	private int iCodeColumns;
	private int iErrorLevel;
	/**
	 * Holds the byte count of the encoded text, which can differ from the length of sBarcodeText.
	 */
	private int iTextLength;
	/**
	 * Holds the text decoded as CP437 from the encoded bytes, after any cut to 1399 characters.
	 */
	private String sBarcodeText;
	private Image imPDF417Barcode;
		
	// Getter Methods

	/**
	 *<p>Description:
	 * Getting the aspect ratio of the barcode
	 *</p>
	 * @return float
	 */
	public float getfAspectRatio()
	{
		return fAspectRatio;
	}

	/**
	 *<p>Description:
	 * Function to get Y height of barcodes.
	 *</p>
	 * @return float
	 */
	public float getfYHeight()
	{
		return fYHeight;
	}

	/**
	 *<p>Description:
	 * Function to get code rows of barcode.
	 *</p>
	 * @return int
	 */
	public int getiCodeRows()
	{
		return iCodeRows;
	}

	/**
	 *<p>Description:
	 * Function to get columns in barcode of image.
	 *</p>
	 * @return int
	 */
	public int getiCodeColumns()
	{
		return iCodeColumns;
	}

	/**
	 *<p>Description:
	 * Function to get the error level.
	 *</p>
	 * @return int
	 */
	public int getiErrorLevel()
	{
		return iErrorLevel;
	}

	/**
	 *<p>Description:
	 * Function to getting the length of text available in barcode.
	 *</p>
	 * @return int
	 */
	public int getiTextLength()
	{
		return iTextLength;
	}

	/**
	 *<p>Description:
	 * To get the text of barcode.
	 *</p>
	 * @return String
	 */
	public String getsBarcodeText()
	{
		return sBarcodeText;
	}

	/**
	 *<p>Description:
	 * To get the PDF417 barcode image.
	 *</p>
	 * @return Image
	 */
	public Image getimPDF417Barcode()
	{
		return imPDF417Barcode;
	}

	// Setter methods
	/**
	 *<p>Description:
	 * To set the aspect ratio of the barcode image.
	 *</p>
	 * @param float
	 */
	protected void setfAspectRatio(float fAspectRatio)
	{
		// Setters are protected so only this package and subclasses fill the structure; other
		// callers only read it.
		this.fAspectRatio = fAspectRatio;
	}

	/**
	 *<p>Description:
	 * To set the Y height of barcode image.
	 *</p>
	 * @param float
	 */
	protected void setfYHeight(float fYHeight)
	{
		this.fYHeight = fYHeight;
	}

	/**
	 *<p>Description:
	 * To set the rows of the barcode.
	 *</p>
	 * @param int
	 */
	protected void setiCodeRows(int iCodeRows)
	{
		this.iCodeRows = iCodeRows;
	}

	/**
	 *<p>Description:
	 * To set the columns of the barcode.
	 *</p>
	 * @param int
	 */
	protected void setiCodeColumns(int iCodeColumns)
	{
		this.iCodeColumns = iCodeColumns;
	}

	/**
	 *<p>Description:
	 * To set the error level of the barcode.
	 *</p>
	 * @param int
	 */
	protected void setiErrorLevel(int iErrorLevel)
	{
		this.iErrorLevel = iErrorLevel;
	}

	/**
	 *<p>Description:
	 * To set text length of the barcode.
	 *</p>
	 * @param int
	 */
	protected void setiTextLength(int iTextLength)
	{
		this.iTextLength = iTextLength;
	}

	/**
	 *<p>Description:
	 * To set the barcode text string.
	 *</p>
	 * @param String
	 */
	protected void setsBarcodeText(String sBarcodeText)
	{
		this.sBarcodeText = sBarcodeText;
	}

	/**
	 *<p>Description:
	 * To set Pdf 417 barcode image.
	 *</p>
	 * @param Image
	 */
	protected void setimPDF417Barcode(Image imPDF417Barcode)
	{
		this.imPDF417Barcode = imPDF417Barcode;
	}
}
