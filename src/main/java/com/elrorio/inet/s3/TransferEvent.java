package com.elrorio.inet.s3;

import java.util.EventObject;

/**
 * A file of an S3 upload, as {@link S3Listener}s hear of it.
 */
public class TransferEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	private final String fileName;
	private final String keyPath;
	private final String filePath;

	/**
	 * @param source  The S3Service that does the upload
	 * @param fileName  The name of the local file (the key, for a stream)
	 * @param keyPath  The bucket and the folder that the key is stored in
	 * @param filePath  The local file's full path (the key, for a stream)
	 */
	public TransferEvent(Object source, String fileName, String keyPath, String filePath) {
		// The source is the S3Service; EventObject rejects a null source with
		// IllegalArgumentException.
		super(source);
		this.fileName = fileName;
		this.keyPath = keyPath;
		this.filePath = filePath;
	}

	public String getFileName() {
		return this.fileName;
	}

	public String getKeyPath() {
		return this.keyPath;
	}

	public String getFilePath() {
		return this.filePath;
	}

}
