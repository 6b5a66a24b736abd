package com.garlevel.niplj.codec.pdf;

public class MetaData
{
	/**
	 * Only 0 and 1 are described; nothing here enforces that range.
	 */
	public int iFlag;//The value of flag will tell how to pick the metadata from the file.
					// If this is 0 then the metadata is in the form of key-value pair; 
					// on the other hand, if it is 1, then the metadata is inside the given plain text file.
	public String Key;//The first key
	public String Value;//The first value
	public String TextFilePath;//The file path
}
