package com.elrorio.inet.s3;

/**
 * A failed S3 request, or a failed step of an {@link S3Upload}: the cause is the exception of
 * the AWS client where there is one.
 */
public class S3Exception extends Exception {

	/**
	 * Fixed at 1; the serialized form stays compatible only while this value is unchanged.
	 */
	private static final long serialVersionUID = 1L;

	public S3Exception(String message) {
		super(message);
	}

	public S3Exception(String message, Throwable cause) {
		super(message, cause);
	}

}
