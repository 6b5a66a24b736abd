/*
 * Holds four integer margins: top, left, right and bottom.
 */
package com.garlevel.niplj;

public class Margin {

	public int iTop;
	public int iLeft;
	public int iRight;
	public int iBottom;
}
