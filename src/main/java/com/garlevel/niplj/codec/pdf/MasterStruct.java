package com.garlevel.niplj.codec.pdf;

public class MasterStruct {

	/**
	 * Values stored as given; no meaning of them is defined in this class.
	 */
	public int iPtrLinerized;//Pointer for Linearized information
	public int iPtrReflowable;//Pointer for Reflowable Information
	public int iPtrReserved;//Pointer for Reserved Information
	public DigitalSignature signedSignature; //Digital Signature Structure
	public PdfAInfo CompressionStructure; //Compression Structure
	public MetaData metadata;//MetaData Structure

	
}
