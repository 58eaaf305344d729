/*
 * Fetches an object's metadata by bucket and key through the service's client, without its
 * content; an AmazonClientException is rethrown as an S3Exception with its message.
 */
package com.elrorio.inet.s3;

import com.amazonaws.AmazonClientException;
import com.amazonaws.services.s3.model.ObjectMetadata;

/**
 * Fetches an object's metadata (size, date, ETag) without its content.
 */
public class GetObjectMetadata {

	private final String bucket;
	private final String key;

	public GetObjectMetadata(String bucket, String key) {
		this.bucket = bucket;
		this.key = key;
	}

	public ObjectMetadata execute(S3Service service) throws S3Exception {
		try {
			return service.getClient().getObjectMetadata(this.bucket, this.key);
		} catch (AmazonClientException e) {
			throw new S3Exception(e.getMessage(), e);
		}
	}

}
