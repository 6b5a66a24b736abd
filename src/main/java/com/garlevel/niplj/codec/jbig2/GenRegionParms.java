/*
 * Carries the generic-region flags and signed adaptive-template offsets parsed from the segment,
 * together with the coder state.
 */
package com.garlevel.niplj.codec.jbig2;

public class GenRegionParms {

	public long MMR;
	public int GBTEMPLATE;
	public long TPDON, USESKIP;
	public int GBATX[] = new int[4]; // signed
	public int GBATY[] = new int[4]; // signed
	public CoderData pCoderData;
	public GenRegionParms() {
		pCoderData = new CoderData();
	}
};
