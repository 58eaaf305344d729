package com.elrorio.inet.s3;

import com.amazonaws.AmazonClientException;
import com.amazonaws.services.s3.model.CannedAccessControlList;

/**
 * Puts a canned ACL (its header value, "private", "public-read" ...) on a bucket.
 */
public class SetObjectAcl {

	private final String bucketName;
	private final String acl;

	public SetObjectAcl(String bucketName, String acl) {
		this.bucketName = bucketName;
		this.acl = acl;
	}

	public void execute(S3Service service) throws S3Exception {
		try {
			// The ACL goes on the bucket, not on any of its objects.
			service.getClient().setBucketAcl(this.bucketName, cannedAcl(this.acl));
		} catch (AmazonClientException e) {
			throw new S3Exception(e.getMessage(), e);
		}
	}

	/** @return the canned ACL whose header value or constant name is given */
	static CannedAccessControlList cannedAcl(String acl) throws S3Exception {
		for (CannedAccessControlList canned : CannedAccessControlList.values()) {
			// Matches the header value ("public-read") or the constant name ("PublicRead"),
			// case-sensitively; a null name matches nothing.
			if (canned.toString().equals(acl) || canned.name().equals(acl))
				return canned;
		}
		throw new S3Exception("Unknown ACL: " + acl);
	}

}
