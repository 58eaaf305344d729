package com.elrorio.inet.s3;

import com.amazonaws.AmazonClientException;
import com.amazonaws.services.s3.model.ListObjectsRequest;
import com.amazonaws.services.s3.model.ObjectListing;
import com.amazonaws.services.s3.model.S3ObjectSummary;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the objects of a bucket whose keys start with a path, down to a number of folder
 * levels below it: depth 1 keeps the keys right under the path (a folder's own key "a/"
 * included), depth 2 those one folder deeper, and so on.
 */
public class ListObjects {

	private final String bucket;
	private final String filterPath;
	private final int depth;

	public ListObjects(String bucket, String filterPath, int depth) {
		this.bucket = bucket;
		// A null path means the whole bucket; an empty path sets no prefix.
		this.filterPath = filterPath == null ? "" : filterPath;
		this.depth = depth;
	}

	public List<S3ObjectSummary> execute(S3Service service) throws S3Exception {
		List<S3ObjectSummary> result = new ArrayList<S3ObjectSummary>();
		try {
			ListObjectsRequest request = new ListObjectsRequest().withBucketName(this.bucket);
			if (this.filterPath.length() > 0)
				request.setPrefix(this.filterPath);
			ObjectListing listing = service.getClient().listObjects(request);
			while (true) {
				for (S3ObjectSummary summary : listing.getObjectSummaries()) {
					// Levels count from the path: with path "a/", key "a/b/c.txt" leaves
					// "b/c.txt", which is 2 levels.
					if (levels(summary.getKey().substring(this.filterPath.length())) <= this.depth)
						result.add(summary);
				}
				// Truncated listings are followed batch by batch, so every key is filtered, not
				// only the first page.
				if (!listing.isTruncated())
					break;
				listing = service.getClient().listNextBatchOfObjects(listing);
			}
		} catch (AmazonClientException e) {
			throw new S3Exception(e.getMessage(), e);
		}
		return result;
	}

	/** @return how many names the path has, a trailing slash not counted */
	private static int levels(String path) {
		// A folder key "b/" counts as one level, like a file "b"; a key equal to the path leaves
		// "", which also counts 1.
		if (path.endsWith("/"))
			path = path.substring(0, path.length() - 1);
		int levels = 1;
		for (int i = path.indexOf('/'); i >= 0; i = path.indexOf('/', i + 1))
			levels++;
		return levels;
	}

}
