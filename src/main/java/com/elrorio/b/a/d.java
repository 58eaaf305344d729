package com.elrorio.b.a;

/**
 * An event of the transfer engine that the transfer list (console.TransferController) has a
 * handler for, {@code a(d)}, which does nothing; nothing in the code raises it, and what it
 * carried is not known.
 */
public class d {
}
