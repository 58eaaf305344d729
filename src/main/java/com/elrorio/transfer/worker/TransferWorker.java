/*
 * Copies a share of a queued set of files over a single transfer connection, running as one thread
 * in a WorkerGroup. The constructor gets a transfer from the session, registers this worker as its
 * listener and copies the settings it needs from the context. run pulls FileEntry tasks from the
 * group until none are left. For each task it builds the remote and local paths, connects on
 * demand, picks ASCII or binary mode, then downloads (direction 1) or uploads (direction 0),
 * optionally copies the remote timestamp and fires a completion event. Failed attempts are retried
 * up to maxRetries, and the last failure goes to the group's uncaughtException. The listener
 * callbacks record the size and time that the completion event carries and forward progress.
 */
package com.elrorio.transfer.worker;

import com.elrorio.transfer.TransferContext;
import com.elrorio.inet.ftp.TransferException;
import com.elrorio.transfer.TransferSession;
import com.elrorio.transfer.event.ProgressEvent;
import com.elrorio.transfer.event.TransferCompletedEvent;
import com.elrorio.listing.FileEntry;
import com.elrorio.listing.PathUtil;
import com.elrorio.util.FileUtil;
import com.elrorio.filetransfer.FileTransfer;
import com.elrorio.filetransfer.FileTransferChangeDirEvent;
import com.elrorio.filetransfer.FileTransferCommandEvent;
import com.elrorio.filetransfer.FileTransferConnectedEvent;
import com.elrorio.filetransfer.FileTransferCreateDirEvent;
import com.elrorio.filetransfer.FileTransferDeleteDirEvent;
import com.elrorio.filetransfer.FileTransferDeleteFileEvent;
import com.elrorio.filetransfer.FileTransferDisconnectedEvent;
import com.elrorio.filetransfer.FileTransferDownloadEvent;
import com.elrorio.filetransfer.FileTransferException;
import com.elrorio.filetransfer.FileTransferListener;
import com.elrorio.filetransfer.FileTransferProgressEvent;
import com.elrorio.filetransfer.FileTransferRenameFileEvent;
import com.elrorio.filetransfer.FileTransferResponseEvent;
import com.elrorio.filetransfer.FileTransferUploadEvent;
import com.elrorio.filetransfer.SftpTransfer;
import com.elrorio.filetransfer.S3FileTransfer;
import com.elrorio.filetransfer.SslHandshakeEvent;
import com.elrorio.inet.tunnel.core.config.ConfigFlags;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public class TransferWorker extends CancellableThread implements FileTransferListener {
	TransferSession session = null;
	File localFile = null;
	/**
	 * Zero-based position of this worker in its group, used in its thread name, in log lines and
	 * in events.
	 */
	int index = -1;
	WorkerGroup group = null;
	FileTransfer transfer = null;
	/**
	 * Number of attempts allowed per file; the retry loop counts from 1, so a value of 0 or less
	 * skips every file without trying it.
	 */
	int maxRetries;
	private int direction;
	int transferMode = -1;
	String asciiPattern = null;
	int preserveTimestamp;
	TransferContext listener = null;
	/**
	 * Set by the upload and download callbacks during a transfer and read when the completion
	 * event is built, so each file's event reports the values from its own transfer.
	 */
	long fileSize = 0;
	long fileTime = 0;
	String remotePath = null;
	String localPath = null;
	private static final String[] STRINGS = {
			decode(""), decode(""), decode(""), decode(""), decode(""), decode("")
	};

	public TransferWorker(WorkerGroup group, int index, int direction, TransferContext listener,
						  TransferSession session, File localFile)
			throws FileTransferException {

		super(group, STRINGS[5] + (index + 1));
		this.group = group;
		this.index = index;
		this.direction = direction;
		this.session = session;
		this.localFile = localFile;

		// The transfer is created here and this worker is registered as its listener, so the
		// callbacks at the end of the class update this worker's fields.
		transfer = session.createTransfer();

		// set up event handlers
		transfer.setPassive(listener.isPassive());
		transfer.addFileTransferListener(this);

		transferMode = listener.getTransferMode();

		maxRetries = listener.getRetries();

		if (!skipChecks) {
			// Only a non-blank pattern is kept; a blank one leaves asciiPattern null, so
			// transferMode alone picks the mode.
			if (listener.getAsciiPattern() != null && listener.getAsciiPattern().trim().length() > 0) {
				asciiPattern = listener.getAsciiPattern();
			}

			preserveTimestamp = listener.getTimestampMode();
			this.listener = listener;
		}

		if (skipChecks) {
			ConfigFlags.counter++;
		}
	}

	public void run() {
		try {
			// Remote directories this worker has already created or confirmed, so later uploads
			// into them or their parents skip the existence check.
			Set directories = new HashSet();
			FileEntry file = null;

			if (transfer != null) {
				// The task queue is shared through the group, so several workers drain it at once;
				// a null task ends this worker's loop.
				while ((file = (FileEntry) group.nextTask()) != null) {
					// do not proceed if we're cancelled
					checkCancelled();

					String filename = file.getPath();
					// Both paths are the base joined to the entry's path and then normalized; for
					// example, remote dir "/pub" and path "/a/b.txt" give "/pub/a/b.txt".
					remotePath = PathUtil.normalizeSlashes(session.getRemoteDir() + filename);
					localPath = PathUtil.normalizeSlashes(localFile + filename);

					// For downloads, the resolved local path must stay under localFile; an entry
					// such as "/../x" that resolves outside it throws, the outer catch reports it,
					// and this worker stops.
					if (direction == 1 && localFile != null && !isWithin(localFile, new File(localPath))) {
						throw new TransferException("Invalid local path: " + filename);
					}

					int retries = 1;
					boolean done = false;

					// With maxRetries 3, attempts 1, 2 and 3 run; an interrupt from the group also
					// ends the loop.
					while (!done && retries <= maxRetries && !Thread.currentThread().isInterrupted()) {
						try {

							checkCancelled();

							// Connects lazily, including after a failed attempt has disconnected
							// below.
							if (!transfer.isConnected()) {
								transfer.connect();
							}

							// A match on the ASCII pattern wins over transferMode; otherwise 0
							// means auto, 1 means ASCII, and 2 or any other value means binary.
							if (asciiPattern != null && file.matches(asciiPattern)) {
								transfer.setAscii();
							} else {
								// Auto mode is cleared first so that it does not carry over from
								// the previous file.
								transfer.setAuto(false);

								switch (transferMode) {
									case 0:
										transfer.setAuto(true);
										break;
									case 1:
										transfer.setAscii();
										break;
									case 2:
										transfer.setBinary();
										break;
									default:
										transfer.setBinary();
								}
							}

							// do not proceed if we're cancelled
							checkCancelled();

							// Direction 1 is a download, remote to local.
							if (direction == 1) {
								File outputFile = null;
								try {
									outputFile = new File(localPath);
									// Missing local parent directories are created; if that
									// throws, the trace is printed and the download is still
									// tried, so any error comes from the download itself.
									FileUtil.createDirectories(outputFile.getParentFile());
								}catch (Exception e)
								{
									e.printStackTrace();
								}
								if (outputFile != null) {
									// The transfer takes the local directory and the bare file
									// name separately.
									transfer.setLocalDir(outputFile.getParentFile());
									transfer.download(outputFile.getName(), remotePath);
								}
							} else {
								// The remote target directory is the session's remote directory
								// joined to the entry's file name.
								String directory = PathUtil.normalizeSlashes(session.getRemoteDir() + "" + file.getFileName());
								// For SFTP the existence of the directory is checked on every
								// upload, and creating and entering it are logged.
								if (transfer instanceof SftpTransfer) {
									try {
										if (!((SftpTransfer) transfer).directoryExists(directory)) {
											listener.log(index + STRINGS[3] + directory);
											transfer.makeDirRecursive(directory);
										}
										listener.log(index + STRINGS[1] + PathUtil.normalizeSlashes(session.getRemoteDir() + "" + file.getFileName()));
										transfer.setDir(directory);
										File inputFile = new File(localPath);
										transfer.setLocalDir(inputFile.getParentFile());
										transfer.upload(inputFile.getName(), file.getParentPath());
									} catch (FileTransferException e) {
										e.printStackTrace();
										throw e;
									} finally {
										// The working directory is restored to the session's
										// remote directory even on failure, so the next file
										// starts from the same base.
										transfer.setDir(session.getRemoteDir());
									}
								} else {
									try {
										// For other protocols the directory set is consulted
										// first, and a directory is recorded only after it has
										// been confirmed or created.
										if (!isDirectoryHandled(directory, directories, transfer instanceof S3FileTransfer)) {
											if (!transfer.exists(directory)) {
												transfer.makeDirRecursive(directory);
											}
											directories.add(directory);
										}
										transfer.setDir(directory);
										File inputFile = new File(localPath);
										transfer.setLocalDir(inputFile.getParentFile());
										transfer.upload(inputFile.getName(), file.getParentPath());

									} catch (FileTransferException e) {
										e.printStackTrace();
										throw e;
									} finally {
										transfer.setDir(session.getRemoteDir());
									}
								}
							}

							// do not proceed if we're cancelled
							checkCancelled();

							// In timestamp mode 0 the remote file's timestamp is copied onto the
							// local file, in both directions, whenever the server returns one.
							if (preserveTimestamp == 0) {

								Date date = null;
								date = transfer.getFileTimestamp(remotePath);
								if (date != null) {
									FileUtil.setLastModified(new File(localPath), date.getTime());
								}
							}

							// if we got here, transfer succeeded
							done = true;

							// do not proceed if we're cancelled
							checkCancelled();

							// The first two event arguments are source then destination: remote to
							// absolute local for downloads, local to remote for uploads.
							if (direction == 1) {
								listener.fireTransferCompleted(new TransferCompletedEvent(remotePath, new File(localPath).getAbsolutePath(),
										direction, index, transfer.getMode(), fileSize, fileTime, transfer));
							}

							if (direction == 0) {
								listener.fireTransferCompleted(new TransferCompletedEvent(localPath, remotePath,
										direction, index, transfer.getMode(), fileSize, fileTime, transfer));
							}
						} catch (FileTransferException e) {
							// Some failures end the attempts on this file without a retry or a
							// report; which ones depends on the direction and the exception
							// message.
							if ((direction == 1 &&
									e.getMessage().trim().startsWith("")) ||
									(direction == 0 &&
											e.getMessage().toLowerCase().indexOf(STRINGS[0]) >= 0)) {
								done = true;

								// do not proceed if we're cancelled
								checkCancelled();
							} else {
								// do not proceed if we're cancelled
								checkCancelled();

								// On the last allowed attempt the failure goes to the group, which
								// interrupts its threads; that sets cancelled, and the next check
								// or the interrupted test ends this loop.
								if (retries >= maxRetries) {
									TransferException transferError =
											new TransferException(STRINGS[2] + retries + STRINGS[4] + filename, e);
									this.getThreadGroup().uncaughtException(this, transferError);
								} else {
									retries++;
								}

								try {
									// The connection is dropped after a failed attempt so the next
									// attempt reconnects; errors from disconnecting are ignored.
									transfer.disconnect();
								} catch (Exception ex) {
								}
							}
						}
					}
				}
			}
			// Marks this worker finished; WorkerGroup.waitForCompletion counts running workers by
			// this flag.
			cancelled = true;
		} catch (Throwable t) {
			t.printStackTrace();
			this.getThreadGroup().uncaughtException(this, t);
		} finally {
			// Runs on every exit: stops listening to the transfer and closes its connection.
			if (transfer != null) {
				transfer.removeFileTransferListener(this);
				try {
					transfer.disconnect();
				} catch (Exception exc) {
				}
			}
		}
	}

	protected void checkCancelled() throws TransferException {
		if (!skipChecks) {
			if (cancelled && transfer != null) {
			}
		}
		super.checkCancelled();
	}

	/**
	 * Canonical paths resolve ".." and symbolic links before they are compared.
	 */
	private static boolean isWithin(File base, File target) throws IOException {
		String basePath = base.getCanonicalPath();
		String targetPath = target.getCanonicalPath();
		// The trailing separator stops "/data/dl" from accepting "/data/dl2/x"; it also means the
		// base directory itself does not count as within.
		if (!basePath.endsWith(File.separator)) {
			basePath = basePath + File.separator;
		}
		return targetPath.startsWith(basePath);
	}

	/**
	 * A directory counts as handled if it was recorded exactly, or, when not S3, if a recorded
	 * directory lies below it; for example "/a" is handled once "/a/b" is recorded.
	 */
	private boolean isDirectoryHandled(String directory, Set<String> directories, boolean s3) {
		boolean result = directories.contains(directory);
		if (!skipChecks) {
			if (!result) {
				if (!s3) {
					// a directory already created below this one implies this one exists
					for (String d : directories) {
						if (d.startsWith(directory + "/")) {
							result = true;
							break;
						}
					}
				} else {
					result = false;
				}
			}
		}
		return result;
	}

	public void interrupt() {
		super.interrupt();

		try {
			checkCancelled();
		} catch (TransferException e) {
		}
	}

	// +++ FileTransferListener event handlers

	public void connected(FileTransferConnectedEvent ev) {
	}

	public void disconnected(FileTransferDisconnectedEvent ev) {
	}

	/**
	 * Keeps the size and time of the finished upload for the completion event that run fires next.
	 */
	public void upload(FileTransferUploadEvent ev) {
		fileSize = ev.getSize();
		fileTime = ev.getTime();
	}

	public void download(FileTransferDownloadEvent ev) {
		fileSize = ev.getSize();
		fileTime = ev.getTime();
	}

	/**
	 * Mode 1 is reported with the remote path as source; any other mode is reported with the local
	 * path as source.
	 */
	public void progress(FileTransferProgressEvent ev) {
		if (ev.getMode() == 1) {
			ProgressEvent progressEvent = new ProgressEvent(remotePath, localPath, ev.getBytes(), ev.getTotalBytes(), ev.getMode());
			listener.fireProgress(progressEvent);
		} else {
			ProgressEvent progressEvent = new ProgressEvent(localPath, remotePath, ev.getBytes(), ev.getTotalBytes(), ev.getMode());
			listener.fireProgress(progressEvent);
		}
	}

	public void commandSent(FileTransferCommandEvent ev) {
	}

	public void responseReceived(FileTransferResponseEvent ev) {
	}

	public void deleteDir(FileTransferDeleteDirEvent ev) {
	}

	public void deleteFile(FileTransferDeleteFileEvent ev) {
	}

	public void renameFile(FileTransferRenameFileEvent ev) {
	}

	public void createDir(FileTransferCreateDirEvent ev) {
	}

	public void changeDir(FileTransferChangeDirEvent ev) {
	}

	public void sslHandshakeCompleted(SslHandshakeEvent event) {

	}

	// strings are kept XOR-encoded
	private static String decode(String text) {
		char[] chars = text.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 17;
					break;
				case 1:
					key = 113;
					break;
				case 2:
					key = 95;
					break;
				case 3:
					key = 113;
					break;
				default:
					key = 87;
					break;
			}
			// Each character is XORed with a key picked by its position modulo 5, so applying the
			// same function again restores the input.
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}
}
