/*
 * Deletes one object by bucket and key through the service's client, turning any
 * AmazonClientException into an S3Exception with the same message.
 */
package com.elrorio.inet.s3;

import com.amazonaws.AmazonClientException;

/**
 * Deletes one object of a bucket.
 */
public class DeleteObject {

	private final String bucket;
	private final String key;

	public DeleteObject(String bucket, String key) {
		this.bucket = bucket;
		this.key = key;
	}

	public void execute(S3Service service) throws S3Exception {
		try {
			service.getClient().deleteObject(this.bucket, this.key);
		} catch (AmazonClientException e) {
			throw new S3Exception(e.getMessage(), e);
		}
	}

}
