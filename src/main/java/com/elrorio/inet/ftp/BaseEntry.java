package com.elrorio.inet.ftp;

import java.util.EventObject;

/**
 * Base class for events that are dispatched to an EntryVisitor.
 *
 */
public abstract class BaseEntry extends EventObject {
	/**
	 * Global flag consulted by event dispatch and listing parsing.
	 */
	public static boolean debugMode = false;
	public static boolean debug;
	public static boolean disabled;

	/**
	 * Construct a new BaseEntry object.
	 * 
	 */
	protected BaseEntry(Object source) {
		super(source);
	}

	/**
	 * Dispatches this event to the given visitor.
	 * 
	 * @param visitor the entry visitor instance
	 */
	public abstract void dispatch(EntryVisitor visitor);
}
