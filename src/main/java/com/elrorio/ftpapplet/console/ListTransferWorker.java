/*
 * Runs a FileTransferTask for a list of items off the Swing event thread, using the session taken
 * from the owning TransferController.
 */
package com.elrorio.ftpapplet.console;

import com.elrorio.ftpapplet.FileTransferTask;

import java.util.List;

import javax.swing.SwingWorker;

class ListTransferWorker extends SwingWorker<Boolean, Void>
{
   final TransferController owner;
   final List items;
   final boolean recursive;
   
   ListTransferWorker(TransferController owner, List items, boolean recursive)
   {
      this.owner = owner;      
      this.items = items;
      this.recursive = recursive;
   }

   @Override
   public Boolean doInBackground()
   {
      FileTransferTask task = new FileTransferTask(TransferController.getSession(owner), items, recursive);
      task.run();
      
      // The result is true whenever run() returns normally.
      return true;
   }
}
