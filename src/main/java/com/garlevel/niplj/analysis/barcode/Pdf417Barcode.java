package com.garlevel.niplj.analysis.barcode;

import com.itextpdf.text.pdf.BarcodePDF417;
import com.garlevel.niplj.NIPLJ;

import java.awt.Color;
import java.io.UnsupportedEncodingException;

/**
 * <p> Description:
 * Create PDF417 Barcode.
 * </p>
 */
public class Pdf417Barcode
{
	/**
	 * <p>Description:
	 * Create PDF417 barcode.
	 * </p>
	 * @param	sBarcodeText	| String | Text String to be added in PDF417 barcode.
	 * @param	objPdf417Info	| Pdf417Info 	| Output parameter, Add PDF417 barcode and information.
	 * @return	IPSuccess			(1)	On Success.
	 * 			ErrorNullParameter	(-7351) If barcode text is null.
	 * 			ErrorTextLength		(-7371) If barcode text is empty.
	 * 			ErrorInvalidMemory	(-7352) If Pdf417Info structure is null.
	 * 			ErrorInvalidText	(-7609) If the barcode text can't be decoded as CP437.
	 * 			ErrorFailCreatePDF417(-7724) On failing to create PDF417 Barcode.
	 */
	public int NGIMVTPD_GeneratePDF417(String sBarcodeText, Pdf417Info objPdf417Info)
	{
		try
		{	
			// Checks run in order null text, empty text, null info, so a call with both null
			// returns -7351.
			if(null == sBarcodeText)
				return -7351;
			if(0 == sBarcodeText.length())
				return -7371;
			if(null == objPdf417Info)
				return -7352;
			
			BarcodePDF417 objBarcodePDF417 = new BarcodePDF417();
			// Text longer than 1400 characters is cut to its first 1399; e.g. 2000 characters
			// become 1399, and 1400 characters are kept whole.
			if(sBarcodeText.length() > 1400)
				sBarcodeText = sBarcodeText.substring(0, 1399);
			objBarcodePDF417.setText(sBarcodeText);
			// The image is set before the metrics below; if image creation throws, the method
			// returns -7724 and the info object keeps this image only if it was already set.
			objPdf417Info.setimPDF417Barcode(objBarcodePDF417.createAwtImage(Color.black, Color.white));
			
			objPdf417Info.setfAspectRatio(objBarcodePDF417.getAspectRatio());
			objPdf417Info.setfYHeight(objBarcodePDF417.getYHeight());
			objPdf417Info.setiCodeRows(objBarcodePDF417.getCodeRows());
			objPdf417Info.setiCodeColumns(objBarcodePDF417.getCodeColumns());
			objPdf417Info.setiErrorLevel(objBarcodePDF417.getErrorLevel());
			// Length is taken from the byte array the barcode holds, not from the Java string, so
			// it counts bytes.
			objPdf417Info.setiTextLength(objBarcodePDF417.getText().length);
			
			String sText = null;
			try
			{
				// The stored text is read back from those bytes as CP437, so it can differ from
				// the input text.
				sText = new String(objBarcodePDF417.getText(),"CP437");
			}
			catch(UnsupportedEncodingException e)
			{
				NIPLJ.IPLog.ipLog.severe(NIPLJ.IPLog.returnExceptionAsString(e));
				e.printStackTrace();
				// Returning here leaves the image and metrics already set on the info object.
				return -7609;
			}
			objPdf417Info.setsBarcodeText(sText);
					
			return 1;
		}
		catch(Exception e)
		{
			// Any runtime failure, including one from the barcode library, is reported as -7724.
			NIPLJ.IPLog.ipLog.severe(NIPLJ.IPLog.returnExceptionAsString(e));
			e.printStackTrace();
			return -7724;	
		}
	}
}
