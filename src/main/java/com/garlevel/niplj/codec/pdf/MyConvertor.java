/*
 * Builds fixed-length arrays lowest byte first: for example, intToByte(0x01020304) gives {0x04,
 * 0x03, 0x02, 0x01} and shortToByte((short) 0x0102) gives {0x02, 0x01}.
 */
package com.garlevel.niplj.codec.pdf;

// Converts int and short values into little-endian byte arrays.
class MyConvertor {
	
	public byte[] intToByte(int value){
			byte[] output = new byte[4];
			
			for(int i = 0; i < output.length; i++ )
			{
				int offset = (output.length - 1 - i) * 8;
				output[(output.length - 1 - i)] = (byte) (value >> offset);
			}
		
			return output;
	}
	
	public byte[] shortToByte(short value){
		byte[] output = new byte[2];
		
		for(int i = 0; i < output.length; i++ )
		{
			output[i] = (byte) (value >> 8*i);
		}
	
		return output;
	}
}
