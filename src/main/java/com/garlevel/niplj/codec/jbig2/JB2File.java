/*
 * Holds file-level decoding state: the segment header table, the page count and one coder state.
 * allocateSegmentHeaders sizes the table once, and later calls keep the first array.
 */
package com.garlevel.niplj.codec.jbig2;

public class JB2File {
	public long FileLength;
	public int numSegments;
	public SegmentHeader[] SegmentHeaders;
	public long numPages;
	public CoderData CoderData;
	
	public JB2File(int FileLength)
	{
		CoderData = new CoderData();
		this.FileLength = FileLength;
		this.numSegments = 0;
		this.SegmentHeaders = null;
		this.numPages = 0;
	}
	
	public void allocateSegmentHeaders(int numSegments)
	{
		if(SegmentHeaders == null)
		{
			SegmentHeaders = new SegmentHeader[numSegments];
		}
	}
	
}
