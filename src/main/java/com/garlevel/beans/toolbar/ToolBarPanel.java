/*
 * Draws a bevelled toolbar strip with black edges on the top and left and white edges on the
 * bottom and right, always 30 pixels tall whatever the panel's height.
 */
package com.garlevel.beans.toolbar;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Panel;
import java.awt.SystemColor;

public class ToolBarPanel extends Panel
{
 	public void paint(Graphics g)
 	{
 		setBackground (SystemColor.activeCaptionBorder);
 		
		g.setColor(Color.black);
		g.fillRect(2,0,getSize().width-4,2);
		g.fillRect(2,0,1,30);
		g.setColor(Color.white);
		g.fillRect(2,29,getSize().width-4,1);
		g.fillRect(getSize().width-2,0,1,30);
 	}

 	public void update(Graphics g)
	{
		paint(g);
	}
}
