/*
 * Holds per-context Index and MPS byte arrays, each MQCONTEXTMAX entries long.
 */
package com.garlevel.niplj.codec.jbig2;

public class MQBuffer
{
	byte[] Index;
	byte[] MPS;
	public MQBuffer()
	{
		Index = new byte[Jbig2Decoder.MQCONTEXTMAX];
		MPS = new byte[Jbig2Decoder.MQCONTEXTMAX];
	}
}
