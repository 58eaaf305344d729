/*
 * Returns the account's buckets as the client lists them, with any AmazonClientException rethrown
 * as an S3Exception.
 */
package com.elrorio.inet.s3;

import com.amazonaws.AmazonClientException;
import com.amazonaws.services.s3.model.Bucket;

import java.util.List;

/**
 * Lists the buckets of the account.
 */
public class ListBuckets {

	public List<Bucket> execute(S3Service service) throws S3Exception {
		try {
			return service.getClient().listBuckets();
		} catch (AmazonClientException e) {
			throw new S3Exception(e.getMessage(), e);
		}
	}

}
