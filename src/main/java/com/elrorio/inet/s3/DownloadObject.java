package com.elrorio.inet.s3;

import com.amazonaws.services.s3.model.ObjectMetadata;

import java.io.File;

/**
 * An object downloaded to a local file by {@link GetObject#download(S3Service, String)}.
 */
public class DownloadObject {

	private final String bucket;
	private final String key;
	private final File file;
	private final ObjectMetadata metadata;

	public DownloadObject(String bucket, String key, File file, ObjectMetadata metadata) {
		this.bucket = bucket;
		this.key = key;
		this.file = file;
		this.metadata = metadata;
	}

	/**
	 * @return The local file the object was written to
	 */
	public File getFile() {
		return this.file;
	}

	/**
	 * @return The size of the object, as the server gave it
	 */
	public long getSize() {
		// Without metadata the size falls back to the local file's length, which is 0 if the file
		// does not exist.
		return this.metadata == null ? this.file.length() : this.metadata.getContentLength();
	}

	@Override
	public String toString() {
		return this.bucket + "/" + this.key + " -> " + this.file;
	}

}
