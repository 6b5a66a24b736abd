package com.garlevel.niplj.codec.jbig2.jbig2_enc;

import com.garlevel.niplj.codec.EncodeParam;

/**
 * <p>
 * Description : Encode parameters for a JBIG2 image (file format 8).
 * </p>
 */

public class Jbig2EncodeParam extends EncodeParam {

	/**
	 * Jbig2Encoder writes m_iXDPI and m_iYDPI into the page information.
	 */
	public Jbig2EncodeParam() {
		super(8);
	}

}
