/*
 * Copies one object to a new key in the same bucket: the source bucket is also passed as the
 * destination bucket, and any AmazonClientException from the client comes out as an S3Exception
 * carrying its message.
 */
package com.elrorio.inet.s3;

import com.amazonaws.AmazonClientException;

/**
 * Copies an object to another key of the same bucket.
 */
public class CopyObject {

	private final String sourceBucket;
	private final String sourceKey;
	private final String destinationKey;

	public CopyObject(String sourceBucket, String sourceKey, String destinationKey) {
		this.sourceBucket = sourceBucket;
		this.sourceKey = sourceKey;
		this.destinationKey = destinationKey;
	}

	public void execute(S3Service service) throws S3Exception {
		try {
			service.getClient().copyObject(this.sourceBucket, this.sourceKey, this.sourceBucket, this.destinationKey);
		} catch (AmazonClientException e) {
			throw new S3Exception(e.getMessage(), e);
		}
	}

}
