package com.elrorio.inet.s3;

import com.amazonaws.AmazonClientException;
import com.amazonaws.services.s3.model.CreateBucketRequest;
import com.amazonaws.services.s3.model.Region;

/**
 * Places a bucket in a region with a canned ACL: a bucket's region is set once, when the
 * bucket is made.
 */
public class SetBucketRegion {

	private final String bucketName;
	private final String acl;
	private final Region region;

	public SetBucketRegion(String bucketName, String acl, Region region) {
		this.bucketName = bucketName;
		this.acl = acl;
		this.region = region;
	}

	public void execute(S3Service service) throws S3Exception {
		try {
			// cannedAcl throws S3Exception for an unknown name before any request goes out; this
			// call creates the bucket with region and ACL together.
			service.getClient().createBucket(new CreateBucketRequest(this.bucketName, this.region)
					.withCannedAcl(SetObjectAcl.cannedAcl(this.acl)));
		} catch (AmazonClientException e) {
			throw new S3Exception(e.getMessage(), e);
		}
	}

}
