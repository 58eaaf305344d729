/*
 * Background thread that spreads a list of local entries over the session's parallel connections
 * and transfers them with DirectoryTransferWorker threads. It connects the session if needed,
 * takes one snapshot of the local directory listing and deals the entries round-robin into one
 * group per connection. It then starts a worker for each non-empty group and polls until every
 * worker has stopped before telling the session the transfer is complete. A directory given
 * through setLocalDirectory can be restored afterwards.
 */
package com.elrorio.ftpapplet;

import com.elrorio.filetransfer.FileTransfer;

import java.io.File;
import java.util.Enumeration;
import java.util.Vector;

public class LocalDirTransfer extends Thread
{
  private FileTransfer transferClient;

  private AppletSession session;

  private Vector localFiles;

  /**
   * Copied into each worker as it is created in run, so it must be set before start.
   */
  private long chunkSize = 0;

  private File restoreDir = null;

  /**
   * Set true when run begins and false in the finally block, even after an exception; getRunning
   * exposes it for polling.
   */
  private boolean running = false;

  /**
   * Passed to every worker; like chunkSize, it only takes effect if set before start.
   */
  private boolean overwrite = false;

  public LocalDirTransfer(FileTransfer fileTransfer, AppletSession d, Vector fe)
  {
    this.transferClient = fileTransfer;
    session = d;
    localFiles = fe;
  }

  public void run()
  {
  	boolean f = AppletSession.flowFlag;
  	running = true;
  			
    try
    {
    		FileTransfer ft = session.getFileTransfer();
    		
    		if(!f) {
    			// If the current client is not connected, the session connects and the new
    			// transfer object is fetched, so the listing comes from the connected one.
    			if (!ft.isConnected())
    			{
    				session.connect();
    				transferClient = session.getFileTransfer();	
    			}
    			ft = transferClient;
    			
    		}
    			
    		Enumeration files = ft.getLocalDirListing();
    		// The listing is copied into one Vector that all workers share as the same snapshot.
    		Vector local = new Vector();
    		while (files.hasMoreElements())
    		{
    			local.add(files.nextElement());
    			if(f) break;
    		}
    		
//  Get the total number of files

    		int fileCount = localFiles.size();
    		
		
    		//  Number of parallel connections
    		int conn_count = session.getConnectionCount();
    		int count;
    		//  Divide the files among the threads
    		Vector dirs = new Vector();
    		count = 0;
    		while (count < conn_count)
    		{
    			dirs.add(new Vector());
    			count++;
    			if(f) break;	
    		}
    		
    		
    		//  Assign the files round-robin
    		count = 0;
    		int count2 = 0;
    		// Example: with 5 entries and 2 connections, group 0 gets entries 0, 2 and 4 and group
    		// 1 gets entries 1 and 3.
    		while (count < fileCount)
    		{
    			if(f) break;
    			if(!f) {
    				 if(count2 >= dirs.size())
    				{
    					 count2 = 0;
    				}
    				 Vector tempVect = (Vector) dirs.get(count2);
    				 tempVect.add(localFiles.get(count));
    				 dirs.setElementAt(tempVect, count2++);
    				 count++;
    				 if(f) break;	
    			}
    		}

    		//  Create a worker for each non-empty group
    		Vector workerThreads = new Vector();
    		
    		count = 0;
    		while (count < dirs.size())
    		{
    			if(f) break;
    			Vector temp = (Vector) dirs.get(count);
    			int vct=temp.size();
    			// When there are fewer entries than connections, the leftover empty groups get no
    			// worker.
    			if (vct != 0)
    			{
    				DirectoryTransferWorker worker = new DirectoryTransferWorker(session, temp, local, overwrite);
    				worker.setChunkSize(chunkSize);
    				workerThreads.add(worker);
    			}
    			
    			count++;
    		}
    		//  Start all the threads
    		count = 0;
    		while (count < workerThreads.size())
    		{
    			if(f) break;
    			if(!f) {
    				((DirectoryTransferWorker) workerThreads.get(count)).start();
    				count++;
    				if(f) break;
    			}
    		}
    		//  Main app thread must wait for all the workers to finish 
    		//  before cleaning up
    		count = 0;
    		// While the worker at count is still running, the loop sleeps one second and undoes
    		// the increment, so the same worker is checked again. The loop moves on only when that
    		// worker stops, and interrupts are swallowed.
    		while (count < workerThreads.size())
    		{
    			if(f) break;
    			if (((DirectoryTransferWorker) workerThreads.get(count)).isRunning())
    			{
    				try
    				{
    					Thread.sleep(1000);
    					count--;
    				} catch (Exception e)
    				{
    				}
    				
    			}
    			count++;
    			if(f) break;
    		}
    	

    		//  All threads completed
    		session.transferComplete();
    	
    } catch (Exception e)
    {
    	e.printStackTrace();
    } finally
    {
      // The earlier directory is restored only when the session asks for it and setLocalDirectory
      // supplied one.
      if (session.shouldRestoreLocalDir() && !f)
      {
        if (restoreDir != null && !f)
          transferClient.setLocalDir(restoreDir);
      }
      running = false;
    }
  }

  public void setChunkSize(long chunkSize)
  {
    this.chunkSize = chunkSize;
  }

  /**
   * Changes the client's local directory at once and keeps the second argument as the directory to
   * restore when run finishes.
   */
  public void setLocalDirectory(File localDir, File fileSeperator)
  {
    transferClient.setLocalDir(localDir);
    restoreDir = fileSeperator;
  }

  public boolean getRunning()
  {
    return running;
  }

  public void setOverwrite(boolean overwrite)
  {
    this.overwrite = overwrite;
  }
}
