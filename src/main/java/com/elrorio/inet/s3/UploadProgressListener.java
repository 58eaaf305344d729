package com.elrorio.inet.s3;

import com.amazonaws.services.s3.model.ProgressEvent;
import com.amazonaws.services.s3.model.ProgressListener;

/**
 * Follows the bytes of one upload request and tells the {@link S3Listener}s of the
 * {@link S3Service} that does it.
 */
public class UploadProgressListener implements ProgressListener {

	private final S3Service service;
	private final long fileLength;
	private final String filePath;
	private final String fileName;
	private final String keyPath;
	private long bytesTransferred;

	/**
	 * @param service  The S3Service whose listeners hear of the upload
	 * @param fileLength  The size of the file, or 0 for a stream
	 * @param filePath  The local file's full path
	 * @param fileName  The local file's name
	 * @param keyPath  The bucket and folder the file goes to
	 * @param bytesTransferred  The bytes already uploaded
	 */
	public UploadProgressListener(S3Service service, long fileLength, String filePath, String fileName,
			String keyPath, long bytesTransferred) {
		this.service = service;
		this.fileLength = fileLength;
		this.filePath = filePath;
		this.fileName = fileName;
		this.keyPath = keyPath;
		this.bytesTransferred = bytesTransferred;
	}

	@Override
	public void progressChanged(ProgressEvent progressEvent) {
		// Events that carry no bytes are skipped, so listeners hear only real progress and the
		// total never goes down.
		if (progressEvent.getBytesTransferred() <= 0)
			return;
		// Running total from the constructor's start value: a resumed upload reports e.g. 1000 +
		// 500 = 1500.
		this.bytesTransferred += progressEvent.getBytesTransferred();
		// A new event per call; fileLength stays 0 for a stream, so no percentage can be derived
		// then.
		TransferEvent event = new TransferEvent(this.service, this.fileName, this.keyPath, this.filePath);
		for (S3Listener listener : this.service.getListeners().getListeners(S3Listener.class)) {
			listener.transferProgress(event, this.bytesTransferred, this.fileLength);
		}
	}

	/**
	 * Tells the listeners that the file is stored.
	 * @param event  The file uploaded
	 */
	public void transferComplete(TransferEvent event) {
		// Not part of ProgressListener, so the client never calls this; it has to be called once
		// the file is stored.
		for (S3Listener listener : this.service.getListeners().getListeners(S3Listener.class)) {
			listener.transferComplete(event);
		}
	}

}
