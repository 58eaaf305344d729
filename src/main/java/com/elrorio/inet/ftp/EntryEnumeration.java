/*
 * Wraps an Enumeration of entries in a BaseEntry along with a source object. When dispatched, it
 * hands itself to the visitor's onPause callback.
 */
package com.elrorio.inet.ftp;

import java.util.Enumeration;

public class EntryEnumeration extends BaseEntry
{
  private Enumeration entries;

  public EntryEnumeration(Object source, Enumeration entries)
  {
    super(source);
    this.entries = entries;
  }

  public Enumeration getEntries()
  {
    return entries;
  }

  @Override
  public void dispatch(EntryVisitor v)
  {
    if (v == null) return;
    v.onPause(this);
  }
}
