/*
 * Downloads the queued items of one DownloadTask over a single FileTransfer client, one at a time,
 * then disconnects. run drains the task's queue. stop and cancelIfCurrent are TransferListener
 * callbacks that act by interrupting the client. An interrupted download ends quietly, while other
 * failures mark the task as failed.
 */
package com.elrorio.ftpapplet;

import java.io.File;

import com.elrorio.filetransfer.FileTransfer;
import com.elrorio.filetransfer.FileErrorEvent;
import com.elrorio.ftpapplet.console.TransferEvent;
import com.elrorio.ftpapplet.console.TransferItem;
import com.elrorio.ftpapplet.console.TransferListener;

class DownloadWorker
	implements Runnable, TransferListener
{
	private FileTransfer client;
	/**
	 * Set by stop but checked only before taking the next item, so the item in progress is ended
	 * by the interrupt rather than by this flag.
	 */
	private boolean stopped;
	private TransferItem current;

	final DownloadTask task;

	private DownloadWorker(
		DownloadTask task,
		FileTransfer client)
	{
		this.task = task;
		stopped = false;
		current = null;
		this.client = client;
	}

	public void run()
	{
		boolean alternate = ControlFlags.alternate;

		// cleared when a failed download must not raise an error event
		boolean reportError = true;

		while (!stopped) {
			if (alternate)
				break;
			if ((current = (TransferItem) DownloadTask.getQueue(this.task).poll()) == null) {
				// queue drained
				break;
			}

			File file = new File(current.getLocalPath());
			// The remote directory is the parent of the remote path: /pub/docs/a.txt gives
			// /pub/docs, while a bare a.txt gives null, so the root is used.
			String parent = new File(current.getRemotePath()).getParent();

			try {
				if (alternate) {
					client.setDir("/");
				}
				else {
					client.reset();
					if ((parent == null) || parent.isEmpty()) {
						client.setDir("/");
					}
					else {
						// Backslashes become slashes so that a path built with Windows separators
						// still names a remote directory.
						client.setDir(parent.replace("\\", "/"));

						if (alternate) {
							client.setDir("/");
						}
					}
				}

				// The file is fetched by name into the local file's parent, so local path
				// /tmp/dl/a.txt writes a.txt in /tmp/dl.
				client.setLocalDir(file.getParentFile());

				try {
					client.download(file.getName());
				}
				catch (Exception e) {
					// A failure caused by an interrupt is swallowed and the loop moves on; any
					// other download failure is rethrown with reportError cleared.
					boolean interrupted = client.interrupted();
					if (alternate) {
						reportError = interrupted;
						throw e;
					}
					if (!interrupted) {
						reportError = false;
						throw e;
					}
				}
			}
			catch (Exception e) {
				// Failures while setting directories arrive with reportError true and raise an
				// error event. Download failures arrive with it false, so only hadError is set and
				// the flag is restored for the next item.
				if (!alternate) {
					if (!client.interrupted()) {
						task.hadError = true;

						if (reportError) {
							DownloadTask.getListener(this.task)
									.fireError(new FileErrorEvent(this, file.getName(), parent,
											current.getLocalPath(), 1));
						}
						else {
							reportError = true;
						}
					}

					e.printStackTrace();
				}
			}
			finally {
				// Runs for every item, whether it succeeded, failed or was interrupted.
				TransferLogger.logResult(DownloadTask.getSession(task), client.interrupted(),
						task.hadError);
			}
		}

		try {
			client.disconnect();
		}
		catch (Exception e) {}
	}

	public void stop(TransferEvent event)
	{
		try {
			stopped = true;
			client.interrupt();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void cancelIfCurrent(TransferEvent e)
	{
		TransferItem item = e.getItem();
		// Only a cancel for the item now in progress interrupts the client; cancels for items
		// still queued change nothing here.
		if (!ControlFlags.alternate && !item.equals(current))
			return;
		try {
			client.interrupt();
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	DownloadWorker(
		DownloadTask task,
		FileTransfer client,
		ErrorDialogTask unused)
	{
		this(task, client);
	}

}
