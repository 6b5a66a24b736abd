/*
 * Plain holder for one segment's number, type, page, data and referral values, with every field
 * public and set directly; the constructor creates the RegionSegment and CoderData objects at
 * once, so those two fields start non-null.
 */
package com.garlevel.niplj.codec.jbig2;

/**
Essential parameters of a segment
*/
public class SegmentHeader
{
	public int        					Number ;
	public int        					Type;
	public int        					PageNum;
	public RegionSegment				RegSegment ;           //properties accordingly
	public CoderData    				pCoderData ;  //coder parameters
	public int        					DataLength ;
	public int        					bDeferredNonRetain;
	public int        					bRetainThis;
	public int        					bUnknownLength ;
	public int        					ReferredCount;
	public int        					aReferredNumbers;
	public int[]       					abReferredRetainFlags;			
	public byte[]						pData;
	public int        					segmentLocation;			
	
	public SegmentHeader()
	{
		RegSegment = new RegionSegment();
		pCoderData = new CoderData();
	}
}
