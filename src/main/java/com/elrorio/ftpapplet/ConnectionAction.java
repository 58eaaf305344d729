/*
 * Command that either connects or disconnects an AppletSession; the choice is fixed at
 * construction by the reconnect argument.
 */
package com.elrorio.ftpapplet;

import java.awt.event.ActionListener;

public class ConnectionAction extends ActionBase implements ActionCommand {

   boolean reconnect = false;

   public ConnectionAction(ActionListener listener, AppletSession session, String name, boolean reconnect) {
      super(listener, session, name);
      this.reconnect = reconnect;
      this.session = session;
   }

   /**
    * With the flag false, reconnect false connects and returns, and reconnect true disconnects;
    * with the flag true, it disconnects.
    */
   public void execute() {
      boolean flag = AppletSession.flag;
      ConnectionAction action = this;
      if (!flag) {
         if (!action.reconnect) {
            this.session.connect();
            if (!flag) {
               return;
            }
         }

         action = this;
      }

      action.session.disconnect();
   }
}
