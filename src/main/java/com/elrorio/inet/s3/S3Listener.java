package com.elrorio.inet.s3;

import java.util.EventListener;

/**
 * Hears the uploads of an {@link S3Service} (see {@link S3Service#addListener(S3Listener)}).
 */
public interface S3Listener extends EventListener {

	/**
	 * Some bytes of a file went up.
	 * @param event  The file being uploaded
	 * @param bytes  The bytes uploaded so far
	 * @param totalBytes  The size of the file, or 0 for a stream
	 */
	void transferProgress(TransferEvent event, long bytes, long totalBytes);

	/**
	 * A file is stored.
	 * @param event  The file uploaded
	 */
	void transferComplete(TransferEvent event);

}
