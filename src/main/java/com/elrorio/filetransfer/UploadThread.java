/*
 * Background thread that uploads a list of local file paths over its own WebDavFileTransfer. That
 * transfer is built from dest's host, credentials, port and timeout and is given source's
 * listeners. run connects, walks the list, reproduces each file's directory, taken relative to
 * owner's local directory, on the server, and uploads the file. Callers poll isRunning, isFailed
 * and getErrorMessage, and stop work with cancel or interruptTransfer.
 */
package com.elrorio.filetransfer;

import java.io.File;
import java.util.Enumeration;
import java.util.Vector;

import com.elrorio.util.PathUtil;
import com.elrorio.util.StringChecks;

class UploadThread extends Thread
{
	private WebDavFileTransfer source = null;
	private WebDavFileTransfer uploader = null;
	private String extension = null;
	private Vector files = null;
	private boolean running = true;
	private String remoteDir = null;
	private File localDir = null;
	private boolean cancelled = false;
	private boolean failed = false;
	private String errorMessage = null;
	final WebDavFileTransfer owner;

	public UploadThread(WebDavFileTransfer source, WebDavFileTransfer dest, String extension, 
											 Vector files, String remoteDir, File localDir)
	{
		this.owner = source;
		this.source = dest;
		uploader = new WebDavFileTransfer(dest.getHostname(), dest.getUsername(), dest.getPassword());
		uploader.setPort(dest.getPort());
		uploader.setTimeout(dest.getTimeout());
		this.extension = extension;
		this.files = files;
		this.remoteDir = remoteDir;
		this.localDir = localDir;
		WebDavFileTransfer.setListeners(uploader, WebDavFileTransfer.getListeners(source));
	}

	public boolean isRunning()
	{
		return running;
	}

	public void interruptTransfer()
	{
		try 
		{
			uploader.interrupt();
		}
		catch (Exception ex) {}
	}

	/**
	 * The flag is set before interrupting, so the loop breaks at its next check; interruptTransfer
	 * only aborts the current upload and the loop moves on to the next file.
	 */
	public void cancel()
	{
		try
		{
			cancelled = true;
			uploader.interrupt();
		}
		catch (Exception ex) {}
	}

	private String buildRemoteName(File file)
	{
		// Example: file a.txt with extension bak or .bak becomes a.txt.bak; otherwise the local
		// name is kept.
		if (StringChecks.isNotEmpty(extension))
		{
			if (extension.startsWith("."))
			{
				return file.getName() + extension;
			}
			else
			{
				return file.getName() + "." + extension;
			}
		}
		else
		{
			return file.getName();
		}
	}

	public boolean isFailed()
	{
		return failed;
	}

	public String getErrorMessage()
	{
		return errorMessage;
	}

	@Override
	public void run()
	{
		try
		{
			uploader.connect();
			uploader.setBinary();
			Enumeration entries = files.elements();
			while (entries.hasMoreElements())
			{
				if (cancelled)
				{
					break;
				}
				uploader.reset();
				File file = new File((String) entries.nextElement());
				if (file.isFile())
				{
					System.currentTimeMillis();
					// cleared when the upload itself fails without being interrupted
					boolean reportError = true;
					try
					{
						String remoteName = buildRemoteName(file);
						uploader.setDir(remoteDir);
						// A non-empty path relative to owner's local directory leads either to
						// makeRemoteDirsFor or to entering that directory, depending on what
						// addEntryIfNew returns.
						String relative = PathUtil.relativeDir(WebDavFileTransfer.getLocalDirOf(owner), file);
						if (StringChecks.isNotEmpty(relative))
						{
							if (WebDavFileTransfer.addEntryIfNew(uploader, new Vector(), relative))
							{
								WebDavFileTransfer.makeRemoteDirsFor(uploader, relative);
							}
							else
							{
								uploader.setDir(relative);
							}
						}
						try
						{
							uploader.upload(file, remoteName);
						}
						catch (FileTransferException fte)
						{
							if (! uploader.interrupted())
							{
								reportError = false;
							}
							throw fte;
						}
					}
					catch (FileTransferException fte)
					{
						// An interrupted upload is skipped without marking failure. Any other
						// failure sets failed and errorMessage, and the loop goes on. The error
						// event fires only while reportError is still true, that is for failures
						// before upload was called.
						if (uploader.interrupted())
						{
							continue;
						}
						if (reportError)
						{
							owner.fireErrorEvent(new FileErrorEvent(this, file.getName(), owner.getDir(), file.getPath(), 0));
						}
						failed = true;
						errorMessage = fte.getMessage();
						fte.printStackTrace();
					}
				}
			}
		}
		catch (Exception ex)
		{
			// Failures outside the per-file handling, such as from connect or setBinary, end the
			// whole batch.
			failed = true;
			errorMessage = ex.getMessage();
			ex.printStackTrace();
		}
		finally
		{
			try
			{
				uploader.disconnect();
			}
			catch (FileTransferException ex) {}
			running = false;
		}
	}
}
