package com.elrorio.filetransfer;

import com.elrorio.util.PathUtils;

import java.io.File;
import java.util.Enumeration;
import java.util.Vector;

/**
 * <p>
 * <p>WebDAV Download Thread.</p>
 * <p/>
 * <p>This class is the implementation of a specialized thread to download a list
 * of files.
 * <p/>
 * <p/>
 *
 */
class WebDavDownloadThread extends Thread {

	private WebDavFileTransfer client;
	private Vector paths;
	private boolean running = true;
	private String remoteDir;
	private File localDir;

  private boolean cancelled;

	/**
	 * Failure flag.
	 */
	private boolean failed = false;

	private String errorMessage = null;
  private final WebDavFileTransfer owner;

  /**
	 * Creates a new download thread.
	 *
	 * @param owner     file transfer that owns this thread
	 * @param transfer  file transfer whose connection settings are copied
	 * @param paths     files to download
	 * @param remoteDir remote directory
	 * @param localDir  local directory
	 */
	public WebDavDownloadThread(WebDavFileTransfer owner, WebDavFileTransfer transfer,
                              Vector paths, String remoteDir, File localDir) {
    this.owner = owner;
    this.paths = paths;
		this.client = new WebDavFileTransfer(transfer.getHostname(), transfer.getUsername(),
			transfer.getPassword());
		client.setPort(transfer.getPort());
		client.setTimeout(transfer.getTimeout());

		this.remoteDir = remoteDir;
		this.localDir = localDir;
		WebDavFileTransfer.setListeners(client, WebDavFileTransfer.getListeners(owner));
	}

	/**
	 * Returns if the thread is still running.
	 *
	 * @return <code>true</code> if the thread if still running.
	 */
	public boolean isRunning() {
		return running;
	}

	/**
	 * Interrupts the transfer.
	 */
	public void interruptTransfer() {
		try {
			client.interrupt();
		} catch (Exception e) {
		}
	}

  /**
   * Cancels the thread.
   *
   */
  public void cancel() {
    try {
      cancelled = true;
      client.interrupt();
    } catch (Exception e) {
    }
  }

	/**
	 * Returns if the thread has failed.
	 *
	 * @return <code>true</code> if the thread has failed.
	 */
	public boolean isFailed () {
		return failed;
	}

	/**
	 * Returns error message if the thread fails.
	 *
	 * @return error message.
	 */
	public String getErrorMessage () {
		return errorMessage;
	}

  /**
   * Runs the thread.
   */
  public void run() {

    try {
      // Connect to the file transfer server
      client.connect();
      running = true;

      // Set binary type
      client.setBinary();

      // Iterate on files to download
      String path;
      Enumeration enumeration = paths.elements();
      while (enumeration.hasMoreElements() && !cancelled) {
        System.currentTimeMillis();
        path = (String) enumeration.nextElement();
        File file = new File(path);
        Exception exception = null;
        boolean error = true;
        try {
          // Set transfer directories
          client.reset();
          client.setDir(remoteDir);
          client.setLocalDir(localDir);

          // Set subdirectories if any
          String directory = PathUtils.relativePath(
            new File(remoteDir),
            file);

          if (directory != null && !directory.equals("")) {
            client.setDir(directory);
            client.setLocalDir(client.makeLocalDir(directory));
          }

          // Transfer file
          try {
            client.download(file.getName());
          }
          catch (FileTransferException fte) {
            error = client.interrupted();
            throw fte;
          }
        }
        catch (FileTransferException fte) {
          // An interrupted transfer is skipped without being reported
          if (client.interrupted()) {
            continue;
          }
          if (error) {
            // Notify listeners
            owner.fireErrorEvent(
              new FileErrorEvent(this,
                file.getName(),
                owner.getDir(),
                file.getPath(),
                0));
          }
          failed = true;
          errorMessage = fte.getMessage();
          fte.printStackTrace();
        }
      }
    } catch (Exception exception) {
      failed = true;
      errorMessage = exception.getMessage();
      exception.printStackTrace();
    } finally {
      // Disconnect from the file transfer server
      try {
        client.disconnect();
      } catch (FileTransferException e) {
      }
      running = false;
    }
  }
}
