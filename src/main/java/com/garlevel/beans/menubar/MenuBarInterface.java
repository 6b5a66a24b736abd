package com.garlevel.beans.menubar;

/**
 * Menu bar operations keyed by menu and item names.
 */
public interface MenuBarInterface
{
/**
* addMenu Method used to add a Menu
*/
    void addMenu(String parentMenuName, String subMenuName );

/**
* removeMenu Method used to remove a menu from the Menu Bar
*/
void removeMenu( String itemToBeRemoved );

/**
* addMenuItem Method used to add a menu Item to a given Menu
* @param parentMenuName : Menu to which a menuItem to be added
* @param menuItemName : Menu Item to be added
*/
void addMenuItem( String parentMenuName, String menuItemName );

/**
* removeMenuItem Method used to remove a Menu Item from a Menu
* @param menuItemName : Menu Item removed
*/
void removeMenuItem( String menuItemName );

/**
* addCheckboxMenuItem Method used to add a check Box Menu Item to a menu
*/
void addCheckboxMenuItem( String parentMenuName, String subMenuName, String menuName );

/**
* removeCheckboxMenuItem Method used to remove  check Box Menu Item from  a menu
* @param checkboxMenuItemName : Menu Item to be removed
*/
void removeCheckboxMenuItem( String checkboxMenuItemName );

}
