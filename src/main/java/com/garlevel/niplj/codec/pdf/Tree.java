package com.garlevel.niplj.codec.pdf;

import java.io.Serializable;
import java.util.List;

/**
 * Tree interface
 *
 */
interface Tree<N extends Serializable>
{
	/**
	 * Returns the root node
	 *
	 * @return
	 */
	N getRoot();

	/**
	 * Adds the element as a children to parent node
	 *
	 * @param child
	 * @param parent
	 * @return true if added else false
	 */
	boolean addElement(N child, N parent);

	/**
	 * Removes element from the tree
	 *
	 * @param child
	 * @return true if removed else false
	 */
	boolean removeElement(N child);

	/**
	 * Check whether specifed element is available in the tree or not
	 *
	 * @param node
	 * @return true if present else false
	 */
	boolean contains(N node);

	/**
	 * Returns all children in the parent
	 * @param parent
	 * @return
	 */
	List<N> getChildren(N parent);

	/**
	 * 
	 * @return depth of the tree from root
	 */
	int getDepth();
	
 }
