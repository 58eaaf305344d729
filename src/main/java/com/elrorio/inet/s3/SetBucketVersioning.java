/*
 * Sets a bucket's versioning state through the service's client.
 */
package com.elrorio.inet.s3;

import com.amazonaws.AmazonClientException;
import com.amazonaws.services.s3.model.BucketVersioningConfiguration;
import com.amazonaws.services.s3.model.SetBucketVersioningConfigurationRequest;

/**
 * Turns a bucket's versioning on, or suspends it.
 */
public class SetBucketVersioning {

	private final String bucketName;
	private final boolean enabled;

	public SetBucketVersioning(String bucketName, boolean enabled) {
		this.bucketName = bucketName;
		this.enabled = enabled;
	}

	public void execute(S3Service service) throws S3Exception {
		try {
			// True sends ENABLED and false sends SUSPENDED: versioning that was on is paused, not
			// removed, so objects keep the versions they already have.
			service.getClient().setBucketVersioningConfiguration(new SetBucketVersioningConfigurationRequest(
					this.bucketName, new BucketVersioningConfiguration(this.enabled
							? BucketVersioningConfiguration.ENABLED : BucketVersioningConfiguration.SUSPENDED)));
		} catch (AmazonClientException e) {
			// Any AmazonClientException, service errors included, becomes an S3Exception with the
			// same message.
			throw new S3Exception(e.getMessage(), e);
		}
	}

}
