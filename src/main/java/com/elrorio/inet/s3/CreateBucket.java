/*
 * Makes a bucket through the S3Service's client and returns a BucketLocation naming it and the
 * region as given; client failures become S3Exceptions with the same message.
 */
package com.elrorio.inet.s3;

import com.amazonaws.AmazonClientException;
import com.amazonaws.services.s3.model.CreateBucketRequest;
import com.amazonaws.services.s3.model.Region;

/**
 * Makes a bucket in a region ({@link Region#US_Standard} or null: the service's own).
 */
public class CreateBucket {

	private final String bucketName;
	private final Region region;

	public CreateBucket(String bucketName, Region region) {
		this.bucketName = bucketName;
		this.region = region;
	}

	public BucketLocation execute(S3Service service) throws S3Exception {
		try {
			// A null region sends a request without one, leaving the choice to the service; the
			// BucketLocation then holds null.
			if (this.region == null)
				service.getClient().createBucket(new CreateBucketRequest(this.bucketName));
			else
				service.getClient().createBucket(new CreateBucketRequest(this.bucketName, this.region));
			return new BucketLocation(this.bucketName, this.region);
		} catch (AmazonClientException e) {
			throw new S3Exception(e.getMessage(), e);
		}
	}

}
