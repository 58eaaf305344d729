/*
 * Background thread that deletes the entries selected in a file table through the AppletSession's
 * transfer object. It connects first if needed, walks the selected row indexes in order, takes
 * each row's FileEntry2 from column 1, and deletes it as a directory (type 1) or as a file. It
 * uses the S3FileTransfer calls when the session is remote and in directory mode. On an error it
 * checks the connection, waits the retry delay and reconnects, and stops if that fails. Afterwards
 * it drops the current path from the session cache, refreshes or shows a message, and closes the
 * progress monitor.
 */
package com.elrorio.ftpapplet;

import com.elrorio.filetransfer.S3FileTransfer;
import com.elrorio.util.ui.progress.ProgressEvent;
import com.elrorio.util.ui.progress.ProgressListener;
import com.elrorio.util.ui.progress.monitor.ProgressMonitor;

import java.util.Hashtable;
import java.util.Vector;

public class DeleteWorker extends Thread implements ProgressListener {

   private AppletSession client;
   /**
    * Row indexes into tableModel captured at construction; they are read in array order and are
    * not re-checked against the model.
    */
   private int[] selectedRows;
   /**
    * Collects each entry whose delete call returned without throwing.
    */
   private Vector deletedItems;
   private FileTableModel2 tableModel;
   private ProgressMonitor progressMonitor = null;
   /**
    * Index 0 is a path compared against each selected entry, which is skipped when equal; indexes
    * 1 and 2 are resource keys for the message shown after the run.
    */
   private static final String[] strings;

   // decodes the XOR-masked string table
   static {
      String[] values = new String[3];
      char[] chars = "".toCharArray();
      int length = chars.length;

      // Same positional five-key XOR cycle, with this class's own keys.
      for(int i = 0; length > i; ++i) {
         char[] target = chars;
         int index = i;
         char current = chars[i];
         byte key;
         switch(i % 5) {
         case 0:
            key = 81;
            break;
         case 1:
            key = 53;
            break;
         case 2:
            key = 113;
            break;
         case 3:
            key = 98;
            break;
         default:
            key = 11;
         }

         target[index] = (char)(current ^ key);
      }

      values[0] = (new String(chars)).intern();
      length = chars.length;
      chars = "".toCharArray();
      length = chars.length;

      for(int i = 0; length > i; ++i) {
         char[] target = chars;
         int index = i;
         char current = chars[i];
         byte key;
         switch(i % 5) {
         case 0:
            key = 81;
            break;
         case 1:
            key = 53;
            break;
         case 2:
            key = 113;
            break;
         case 3:
            key = 98;
            break;
         default:
            key = 11;
         }

         target[index] = (char)(current ^ key);
      }

      values[1] = (new String(chars)).intern();
      length = chars.length;
      chars = "".toCharArray();
      length = chars.length;

      for(int i = 0; length > i; ++i) {
         char[] target = chars;
         int index = i;
         char current = chars[i];
         byte key;
         switch(i % 5) {
         case 0:
            key = 81;
            break;
         case 1:
            key = 53;
            break;
         case 2:
            key = 113;
            break;
         case 3:
            key = 98;
            break;
         default:
            key = 11;
         }

         target[index] = (char)(current ^ key);
      }

      values[2] = (new String(chars)).intern();
      strings = values;
   }

   public DeleteWorker(AppletSession client, FileTableModel2 tableModel, int[] selectedRows) {
      this.client = client;
      this.selectedRows = selectedRows;
      this.tableModel = tableModel;
      this.deletedItems = new Vector();
      // The monitor is set to indeterminate because no per-item progress is reported; run()
      // attaches this worker as its listener and closes the monitor at the end.
      this.progressMonitor = new ProgressMonitor(client.getParent());
      this.progressMonitor.setIndeterminate(true);
   }

   /**
    * Runs on its own thread once start() is called, so the blocking network calls stay off the
    * thread that started it.
    */
   public void run() {
      boolean flag = AppletSession.flag;
      this.progressMonitor.addListener(this);
      boolean failed = false;
      this.client.reset();
      // If there is no connection, it makes one up-front connect attempt; a failure is ignored and
      // shows up later as a per-item delete error.
      int connected = this.client.getTransfer().isConnected() ? 1 : 0;
      if (!flag) {
         if (connected == 0) {
            try {
               this.client.tryConnect();
            } catch (Exception e) {
            }
         }

         // With the flag false, the value is zeroed before it seeds fileCount; with the flag true,
         // fileCount starts at 1 when a connection was already open.
         connected = 0;
      }

      int fileCount = connected;
      int dirCount = 0;
      int row = 0;
      boolean result;

      while(true) {
         scan: {
            // The loop ends once every selected row has been visited. row advances at the end of
            // each iteration, including after a caught error that did not stop the run.
            if (row < this.selectedRows.length) {
               int rowIndex = this.selectedRows[row];
               // Column 1 of the model must hold the FileEntry2 object itself, or this cast throws
               // outside the per-item try.
               FileEntry2 entry = (FileEntry2)this.tableModel.getValueAt(rowIndex, 1);
               String path = entry.getPath();
               int type = entry.getType();
               if (!flag) {
                  // A row whose path equals strings[0] is passed over without being deleted or
                  // counted.
                  result = path.equals(strings[0]);
                  if (flag) {
                     break;
                  }

                  item: {
                     if (!result) {
                        try {
                           int kind = type;
                           if (!flag) {
                              if (kind == 1) {
                                 // Directories: a session that is not remote uses the recursive
                                 // deleteDir (second argument true). A remote session in directory
                                 // mode uses S3FileTransfer.deleteDirectory, and any other remote
                                 // session falls back to deleteDir.
                                 boolean remote = this.client.isRemote();
                                 dirDelete: {
                                    AppletSession session;
                                    if (!flag) {
                                       if (!remote) {
                                          this.client.getTransfer().deleteDir(path, true);
                                          if (!flag) {
                                             break dirDelete;
                                          }
                                       }

                                       session = this.client;
                                       if (flag) {
                                          session.getTransfer().deleteDir(path, true);
                                          break dirDelete;
                                       }

                                       remote = session.isDirectoryMode();
                                    }

                                    if (remote) {
                                       ((S3FileTransfer)this.client.getTransfer()).deleteDirectory(path);
                                       if (flag) {
                                          session = this.client;
                                          session.getTransfer().deleteDir(path, true);
                                       }
                                    } else {
                                       session = this.client;
                                       session.getTransfer().deleteDir(path, true);
                                    }
                                 }

                                 this.deletedItems.addElement(entry);
                                 ++dirCount;
                                 if (!flag) {
                                    break item;
                                 }
                              }

                              // For a non-directory entry, kind is reused to hold whether the
                              // session is remote: 0 goes straight to deleteFile, and 1 goes on to
                              // the directory-mode check.
                              kind = this.client.isRemote() ? 1 : 0;
                           }

                           fileDelete: {
                              AppletSession session;
                              if (!flag) {
                                 if (kind == 0) {
                                    this.client.getTransfer().deleteFile(path);
                                    if (!flag) {
                                       break fileDelete;
                                    }
                                 }

                                 session = this.client;
                                 if (flag) {
                                    session.getTransfer().deleteFile(path);
                                    break fileDelete;
                                 }

                                 // Remote sessions in directory mode use the S3FileTransfer
                                 // deleteFile; all others use the transfer's own deleteFile.
                                 kind = session.isDirectoryMode() ? 1 : 0;
                              }

                              if (kind == 1) {
                                 ((S3FileTransfer)this.client.getTransfer()).deleteFile(path);
                                 if (flag) {
                                    session = this.client;
                                    session.getTransfer().deleteFile(path);
                                 }
                              } else {
                                 session = this.client;
                                 session.getTransfer().deleteFile(path);
                              }
                           }

                           // Reached only after a delete call returns, so the list and the
                           // counters include only items that raised no exception.
                           this.deletedItems.addElement(entry);
                           ++fileCount;
                        } catch (Exception e) {
                           // Any single error marks the whole run as failed, which later switches
                           // the ending from a refresh to the message.
                           failed = true;

                           try {
                              // If the connection is still open, the error is treated as specific
                              // to this item and the loop moves to the next row.
                              boolean reconnected = this.client.getTransfer().isConnected();
                              if (!flag) {
                                 if (reconnected) {
                                    break item;
                                 }

                                 // Waits the session's retry delay before one reconnect attempt.
                                 Thread.sleep(this.client.getRetryDelay());
                                 reconnected = this.client.tryConnect();
                              }

                              // stop deleting once the connection cannot be restored
                              if ((!reconnected || flag) && !flag) {
                                 break scan;
                              }
                           } catch (Exception retryError) {
                           }
                        }
                     }
                  }

                  ++row;
               }

               if (!flag) {
                  continue;
               }
            }
         }

         // The cache is keyed by the trimmed text of the path field; when the session keeps no
         // cache (null), this step is skipped.
         Hashtable cache = this.client.getCache();
         if (!flag && cache != null) {
            this.client.getCache().remove(this.client.getPathField().getText().trim());
         }

         result = failed;
         break;
      }

      // With the flag false, a run without errors refreshes the session and a run with any error
      // shows the strings[1]/strings[2] message instead. With the flag true, a clean run both
      // refreshes and shows the message.
      if (!result) {
         this.client.refresh();
         if (flag) {
            this.client.showMessage(this.client.getString(strings[1]), this.client.getString(strings[2]));
         }
      } else {
         this.client.showMessage(this.client.getString(strings[1]), this.client.getString(strings[2]));
      }

      // Runs after both a finished loop and a loop stopped by a failed reconnect.
      this.progressMonitor.close();
      this.client.refreshView();
   }

   /**
    * Required by ProgressListener; the empty body means monitor events have no effect here.
    */
   public void progressChanged(ProgressEvent event) {
   }
}
