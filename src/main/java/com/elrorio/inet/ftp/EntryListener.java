/*
 * Callback interface for file events, listing status events and listing error events.
 */
package com.elrorio.inet.ftp;

import java.util.EventListener;

public interface EntryListener extends EventListener
{
  void onFileEvent(FileEvent event);
  void onStatusEvent(ListingEvent event);
  void onErrorEvent(ListingErrorEvent event);
}
