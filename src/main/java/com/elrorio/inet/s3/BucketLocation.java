package com.elrorio.inet.s3;

import com.amazonaws.services.s3.model.Region;

/**
 * A bucket made by {@link CreateBucket}, and the region it was made in.
 */
public class BucketLocation {

	private final String name;
	private final Region region;

	public BucketLocation(String name, Region region) {
		this.name = name;
		this.region = region;
	}

	/**
	 * @return The bucket's name
	 */
	public String getName() {
		return this.name;
	}

	@Override
	public String toString() {
		// The region is null when the service picked it, and prints as "null".
		return this.name + " (" + this.region + ")";
	}

}
