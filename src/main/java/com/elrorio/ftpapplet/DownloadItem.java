/*
 * Menu action whose execute method, reached through ActionCommand, asks the session to start a
 * download.
 */
package com.elrorio.ftpapplet;

import java.awt.event.ActionListener;

public class DownloadItem extends ActionBase implements ActionCommand
{
  public DownloadItem(ActionListener l, AppletSession session, String text)
  {
    super(l, session, text);
    this.session = session;
  }

  //  Interface implementation
  public void execute()
  {
    session.download();
  }
}
