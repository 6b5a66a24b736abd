/*
 * Groups the MQ decoder state with two per-context probability buffers, all created together.
 */
package com.garlevel.niplj.codec.jbig2;

public class CoderData {
	public MQDec MQDec;
	public MQBuffer Generic;
	public MQBuffer Refine;
	
	public CoderData()
	{
		MQDec = new MQDec();
		Generic = new MQBuffer();
		Refine = new MQBuffer();
	}
}
