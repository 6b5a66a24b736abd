package com.garlevel.event;

import java.util.EventObject;

/**
 * A <code>MenuBarEvent</code> object is generated when a Menu Item is selected.
 */
public class MenuBarEvent  extends EventObject
{
	/**
	 * Both flags default to false and are always overwritten by the constructor.
	 */
	private boolean		m_Is_Enabled			= false;
	private boolean		m_Is_CheckBoxMenuItem	= false;
	private String		m_sMenuBarItemName;
	
	/**
	 * Creates a <code>MenuBarEvent</code> object.
	 * @param sMenuBarItemName : Specifies the name of that Menu which event has occured.
	 * @param IsCheckBoxMenuItem : Specifies that the MenuBar item selected is a checkboxmenuitem.
	 * @param bool : specifies the Enable/Disable condition.
	 */
	public MenuBarEvent(String sMenuBarItemName, boolean IsCheckBoxMenuItem, boolean bool)
	{
		// The item name is also used as the event source, so getSource() and getName() return the
		// same string.
		super(sMenuBarItemName);
		m_Is_CheckBoxMenuItem		= IsCheckBoxMenuItem;
		m_Is_Enabled				= bool;
		m_sMenuBarItemName			= sMenuBarItemName;
	}

	/**
	 * Returns the menu item's name that was  clicked
	 * @return The menu item's name that was  clicked
	 */
	public String  getName()
	{
		return m_sMenuBarItemName;
	}
	/**
	 * Returns the Enable/Disable States of the MenuItem.
	 * @return The Enable/Disable States of the MenuItem.
	 */

	public boolean getState()
	{
		// Reports the enable or disable value passed in, which is most useful when
		// isCheckBoxMenuItem() is true.
		return m_Is_Enabled;
	}
	/**
	 * Returns whether the MenuItem is JCheckBoxMenuItem or not.
	 * @return True if the MenuItem is JCheckBoxMenuItem otherwise false.
	 */

	public boolean isCheckBoxMenuItem()
	{
		return m_Is_CheckBoxMenuItem;
	}
}
