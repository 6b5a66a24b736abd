/*
 * Decode parameters for JBIG2, which only pass the format code to DecodeParam.
 */
package com.garlevel.niplj.codec.jbig2;

import com.garlevel.niplj.codec.DecodeParam;

public class Jbig2DecodeParam extends DecodeParam {

    public Jbig2DecodeParam(int format) {
    	super(format);
    }

}
