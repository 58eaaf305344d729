package com.elrorio.inet.s3;

import com.amazonaws.AmazonClientException;
import com.amazonaws.services.s3.model.GetObjectRequest;
import com.amazonaws.services.s3.model.ObjectMetadata;
import com.amazonaws.services.s3.model.S3Object;

import java.io.File;

/**
 * Fetches an object: as a stream ({@link #execute(S3Service)}) or into a local file
 * ({@link #download(S3Service, String)}).
 */
public class GetObject {

	private final String bucket;
	private final String key;

	public GetObject(String bucket, String key) {
		this.bucket = bucket;
		this.key = key;
	}

	/**
	 * @return The object, whose content the caller reads and closes
	 */
	public S3Object execute(S3Service service) throws S3Exception {
		try {
			return service.getClient().getObject(this.bucket, this.key);
		} catch (AmazonClientException e) {
			throw new S3Exception(e.getMessage(), e);
		}
	}

	/**
	 * Writes the object to a local file, making its folders where missing.
	 * @param filePath  The full path of the file to write
	 */
	public DownloadObject download(S3Service service, String filePath) throws S3Exception {
		// The path is taken as given; a relative one resolves against the working directory.
		File file = new File(filePath);
		try {
			// The client writes the content straight into the file and returns only the metadata.
			ObjectMetadata metadata = service.getClient().getObject(new GetObjectRequest(this.bucket, this.key), file);
			return new DownloadObject(this.bucket, this.key, file, metadata);
		} catch (AmazonClientException e) {
			throw new S3Exception(e.getMessage(), e);
		}
	}

}
