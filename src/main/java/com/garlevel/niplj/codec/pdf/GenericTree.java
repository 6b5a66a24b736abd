/*
 * Keeps values in a rooted tree of any branching and finds nodes by equals with a depth-first,
 * pre-order search that stops at the first match. addElement with a null parent installs a new
 * root, and any old root becomes its only child. With a non-null parent it attaches the value
 * under the first node equal to that parent. getChildren and contains reuse that search, removal
 * walks the tree the same way starting from the root's children, and size counts successful adds.
 * Duplicate values are allowed, but lookups reach only the first one found.
 */
package com.garlevel.niplj.codec.pdf;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

class GenericTree<N extends Serializable> implements Tree<N>
{

    private Node<N> root;
    private int size;

    @Override
    public N getRoot()
    {
        if (root == null)
        {
            return null;
        }
        return root.data;
    }

    @Override
    public boolean addElement(N parent, N data)
    {
        if (parent == null && root == null)
        {
            root = new Node<>(data);
            size++;
            return true;
        }
        else if (parent == null && root != null)
        {
            // The new node becomes the root and the old root its child
            Node<N> oldRoot = root;
            root = new Node<>(data);
            root.children.add(oldRoot);
            size++;
            return true;
        }

        // If parent is absent, including in an empty tree, this returns false and size is
        // unchanged; with duplicates the child goes under the earliest match in pre-order.
        Node<N> parentNode = findNodeDFS(root, parent);
        if (parentNode != null)
        {
            Node<N> dataNode = new Node<>(data);
            parentNode.children.add(dataNode);
            size++;
            return true;
        }

        return false;
    }

    private Node<N> findNodeDFS(Node<N> searchChild, N value)
    {
        if (searchChild == null)
        {
            return null;
        }

        // Checks this node before its children, so an equal ancestor is returned ahead of any
        // equal descendant.
        if (searchChild.data.equals(value))
        {
            return searchChild;
        }

        Node<N> foundNode = null;

        for (Node<N> child : searchChild.children)
        {
            foundNode = findNodeDFS(child, value);

            if (foundNode != null)
            {
                break;
            }
        }

        return foundNode;

    }

    @Override
    public boolean removeElement(N value)
    {
        if (value == null)
        {
            return false;
        }

        // The search starts at the root's children, so the root itself never matches and cannot be
        // removed this way.
        return removeElement(this.root, value);
    }

    // Only leaf nodes are removed; a matching node with children stops the search and nothing is removed
    private boolean removeElement(Node<N> searchChild, N value)
    {
        boolean nodeFound = false;

        Node<N> foundNode = null;
        for (Node<N> child : searchChild.children)
        {
            // For example, with children A (which has a child X) followed by a leaf A, removing A
            // stops at the first A, sees it has children and returns false without reaching the
            // leaf.
            if (child.data.equals(value))
            {
                if (child.children.isEmpty())
                {
                    foundNode = child;
                }
                break;
            }
            else
            {
                // A non-matching child is searched to its full depth before later siblings, so a
                // deep match there is removed first.
                nodeFound = removeElement(child, value);
                if (nodeFound)
                {
                    break;
                }
            }
        }

        if (foundNode != null)
        {
            searchChild.children.remove(foundNode);
            nodeFound = true;
        }

        return nodeFound;
    }

    @Override
    public int getDepth()
    {
        return getDepth(this.root);
    }

    /**
     * Counts nodes, not edges: a lone root gives 1, and a root with one child that itself has one
     * child gives 3.
     */
    private int getDepth(Node<N> searchChild)
    {
        int maxDepth = 0;
        int currentDepth;
        for (Node<N> child : searchChild.children)
        {
            currentDepth = getDepth(child);
            maxDepth = maxDepth > currentDepth ? maxDepth : currentDepth;
        }

        return maxDepth + 1;
    }

    @Override
    public List<N> getChildren(N parent)
    {
        List<N> children = new ArrayList<>();

        // A null parent yields an empty list rather than the root's children.
        if (parent != null)
        {
            Node<N> parentNode = findNodeDFS(this.root, parent);
            if (parentNode != null)
            {
                for (Node<N> child : parentNode.children)
                {
                    children.add(child.data);
                }
            }
        }
        return children;
    }

    @Override
    public boolean contains(N value)
    {
        return findNodeDFS(this.root, value) != null;
    }

    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder();
        // Node.toString recurses through children, so the text holds the whole tree.
        sb.append("[Root:").append(root.toString()).append(", Size:").append(size).append("]");
        return sb.toString();
    }

    private static class Node<E>
    {

        private E data;
        private List<Node<E>> children;

        Node(E data)
        {
            this.data = data;
            this.children = new ArrayList<>();
        }

        @Override
        public String toString()
        {
            StringBuilder sb = new StringBuilder();
            sb.append("[Data:").append(data.toString()).append(", Children:").append(children.toString()).append("]");
            return sb.toString();
        }
    }

}
