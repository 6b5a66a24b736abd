package com.garlevel.niplj.codec.pdf;

/**
 * Plain settings holder with public fields; the fields carry no defaults beyond the Java zero,
 * false and null values.
 */
public class DigitalSignature
{
	public String strUserPassword;//To get the User Password of PDF
	public String strOwnerPassword;//To get the Owner Password of PDF
	public int iCodePage;//To get the Code Page
	public Digital_Signature_Details SignatureDetails; //Digital Signature Details
	public boolean IsVisible; //Tells whether signature is visible
	public int iPageNumber;//Specify on which page signature to be put
	public int iSignatureAreaX_Coordinate;//Specify start X_Coordinate of Signature Rectangle
	public int iSignatureAreaY_Coordinate;//Specify start Y_Coordinate of Signature Rectangle
	public int iSignatureWidth;//Signature Rectangle Width
	public int iSignatureHeigh;//Signature Rectangle Height
	public int iReserved;//Reserved Variable
	
	
}
