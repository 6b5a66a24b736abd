package com.garlevel.niplj.codec.pdf;

/**
 * Signing inputs; the password is held as a plain String in a public field.
 */
public class Digital_Signature_Details
{
	public String strDigitalCertificatePFXPath;//Path of PFX certificate
	public String strCertificatePassword;//CertificatePassword
	public int iSigningMode;
	public boolean IsDefaultSignature;
	public String strReason;//To get Reason for signing a PDF document
	public String strContact;//To get the Contact Details
	public String strLocation;//To get Location
	public float fOrientation;//To get Rotation Angle of Optional Signature
}
