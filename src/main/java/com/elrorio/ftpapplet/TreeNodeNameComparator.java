/*
 * Orders DefaultMutableTreeNode objects by the text of their user objects, ignoring case, as a raw
 * Comparator.
 */
package com.elrorio.ftpapplet;

import java.util.Comparator;

import javax.swing.tree.DefaultMutableTreeNode;

class TreeNodeNameComparator
	implements Comparator
{

	/**
	 * Exception text for non-node arguments, built once in the static initializer.
	 */
	private static final String message;

	/**
	 * Compares two tree nodes by the text of their user objects, ignoring case.
	 */
	public int compare(Object o1, Object o2)
	{
		boolean alternate = ControlFlags.alternate;
		boolean isNode = o1 instanceof DefaultMutableTreeNode;
		// Both arguments must be tree nodes, or compare throws IllegalArgumentException with
		// message.
		if (!alternate && isNode) {
			isNode = o2 instanceof DefaultMutableTreeNode;
		}
		if (isNode) {
			// User objects apple and Banana give a negative result, so apple sorts first. A null
			// user object fails here, because toString is called on it.
			return ((DefaultMutableTreeNode) o1).getUserObject().toString()
					.compareToIgnoreCase(
							((DefaultMutableTreeNode) o2).getUserObject()
									.toString());
		}
		throw new IllegalArgumentException(message);
	}

	static {
		char[] tmp = "".toCharArray();
		int j = tmp.length;
		for (int k = 0; j > k; k++) {
			int c2 = tmp[k];

			switch (k % 5) {
				case 0:
					c2 = c2 ^ 0x2C;
					break;
				case 1:
					c2 = c2 ^ 0x28;
					break;
				case 2:
					c2 = c2 ^ 0x5D;
					break;
				case 3:
					c2 = c2 ^ 0x32;
					break;
				default:
					c2 = c2 ^ 0x1E;
					break;
			}
			tmp[k] = (char) c2;
		}
		message = new String(tmp).intern();
	}

}
