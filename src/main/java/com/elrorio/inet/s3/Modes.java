package com.elrorio.inet.s3;

/**
 * Static operating mode settings for S3 classes
 */
public class Modes {
	
	/**
	 * Default operating mode flag
	 */
	public static final int MODE_DEFAULT = 0;
	
	/**
	 * Alternate operating mode flag
	 */
	public static final int MODE_ALTERNATE = 1;
		
	private Modes() {
	}
	
}
