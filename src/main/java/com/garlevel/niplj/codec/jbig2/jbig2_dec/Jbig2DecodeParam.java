package com.garlevel.niplj.codec.jbig2.jbig2_dec;

import com.garlevel.niplj.codec.DecodeParam;

/**
 * <p>
 * Description : Decode parameters for a JBIG2 encoded image.
 * </p>
 */

public class Jbig2DecodeParam extends DecodeParam {

	/**
	 * The value is handed unchanged to DecodeParam.
	 */
	public Jbig2DecodeParam(int jbiginv) {
		super(jbiginv);
	}

}
