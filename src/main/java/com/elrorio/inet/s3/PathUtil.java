package com.elrorio.inet.s3;

/**
 * Contains basic utility methods for removing S3 key prefixes from list file results to provide proper "relative" path info
 */
public class PathUtil {

	/**
	 * Strip the given prefix from a path, to make the path "relative" to the prefix.
	 * This is analogous to getting a relative path based on a user's absolute path on a local filesystem.
	 * @param path  The object's path within an S3 bucket to strip the prefix from
	 * @param prefix  The prefix (a folder, without a trailing slash) which will be removed from the start of the path
	 * @return The provided path with a leading slash, with the prefix removed
	 */
	public static String stripPrefix( String path, String prefix ) {
		String newPath = "/" + path;
		newPath = newPath.startsWith("/" + prefix + "/") ? newPath.substring(prefix.length() + 1) : newPath;
		return newPath;
	}
	
	private PathUtil() {}
	
}
