package com.garlevel.ui.dialog;

/**
 * MessageDialog calls getMessage with a key and a fallback text for its titles and button labels.
 */
public interface DialogInterface{

	public	String	getMessage(String Operation,String DefaultMessage);
	public void openHyperlink(String URL);
	public void extractZoneModified(int x,int y,int width,int height,int rotation,boolean bCheckFlag,int iZoneNo);
}
