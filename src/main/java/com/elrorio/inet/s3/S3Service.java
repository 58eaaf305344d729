package com.elrorio.inet.s3;

import com.amazonaws.AmazonServiceException;
import com.amazonaws.ClientConfiguration;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.Bucket;
import com.amazonaws.services.s3.model.ObjectMetadata;
import com.amazonaws.services.s3.model.Region;
import com.amazonaws.services.s3.model.S3Object;
import com.amazonaws.services.s3.model.S3ObjectSummary;

import java.io.File;
import java.io.InputStream;
import java.util.List;

import javax.swing.event.EventListenerList;

/**
 * S3Service class wraps the AWS Java SDK's S3 client functionality.
 */
public class S3Service {

	private AmazonS3 client = null;
	private EventListenerList listeners = null;

	// Encoded text, decoded once when the class is loaded
	private static final String CLEAR_BUCKET_MESSAGE = decode("");

	/**
	 * Create an S3Service object with the specified credentials.
	 * @param accessKey  The AWS S3 account access key used for authentication
	 * @param secretKey  The AWS S3 secret key used for authentication
	 */
	public S3Service(String accessKey, String secretKey) {
		this(new BasicAWSCredentials(accessKey, secretKey));
		this.listeners = new EventListenerList();
	}

	/**
	 * Create an S3Service object which uses the specified credentials
	 * @param credentials  A BasicAWSCredentials object representing the authentication credentials to use for this S3Service.
	 */
	public S3Service(BasicAWSCredentials credentials) {
		this.client = new AmazonS3Client(credentials);
		this.listeners = new EventListenerList();
	}
	
	/**
	 * Create an S3Service object which uses the specified credentials and configuration info.
	 * @param credentials  A BasicAWSCredentials object representing the authentication credentials to use for this S3Service.
	 * @param configuration  Configuration information to use for this service
	 */
	public S3Service(BasicAWSCredentials credentials, ClientConfiguration configuration) {
		this.client = new AmazonS3Client(credentials, configuration);
		this.listeners = new EventListenerList();
	}
	
	/**
	 * Get the listener list of S3 listeners added to this S3Service
	 * @return The EventListenerList object containing the registered S3 listeners
	 */
	public EventListenerList getListeners() {
		return this.listeners;
	}
	
	/**
	 * Add a listener for upload progress, file listing events, etc.
	 * @param listener
	 */
	public void addListener( S3Listener listener ) {
		this.listeners.add(S3Listener.class, listener);
	}
	
	/**
	 * Remove a listener
	 * @param listener
	 */
	public void removeListener( S3Listener listener ) {
		this.listeners.remove(S3Listener.class, listener);
	}
	
	/**
	 * Get the underlying AmazonS3 client object used for communicating with the Amazon S3 cloud
	 * @return The AmazonS3 client object used by this S3Service
	 */
	public synchronized AmazonS3 getClient() {
		return this.client;
	}

	public synchronized void setClient(AmazonS3 client) {
		this.client = client;
	}

	/**
	 * Upload the specified local file to the specified bucket and key. The uploaded
	 * file will not be encrypted.
	 * 
	 * @param bucket  Name of S3 bucket to upload to
	 * @param key  The key name to associate with the uploaded file
	 * @param file  The local file to upload
	 * @throws S3Exception
	 */
	public synchronized void upload( 
		String bucket, 
		String key, 
		File file ) throws S3Exception {
		new S3Upload(bucket, key, file).upload(this);
	}
	
	/**
	 * Upload the specified local file to the specified bucket and key.
	 * 
	 * @param bucket  Name of S3 bucket to upload to
	 * @param key  The key name to associate with the uploaded file
	 * @param file  The local file to upload
	 * @param encrypted  If true, the uploaded file will use server-side encryption
	 * @throws S3Exception
	 */
	public synchronized void upload( 
		String bucket, 
		String key, 
		File file, 
		boolean encrypted ) throws S3Exception {
		new S3Upload(bucket, key, file, encrypted).upload(this);
	}

	/**
	 * Upload the specified file to the specified bucket and key
	 * 
	 * @param bucket  Name of S3 bucket to upload to
	 * @param key  The key name to associate with the uploaded file
	 * @param file  A String containing the pathname to the file to upload
	 * @throws S3Exception
	 */
	public synchronized void upload( 
		String bucket, 
		String key, 
		String file ) throws S3Exception {
		new S3Upload(bucket, key, new File(file)).upload(this);
	}
		
	/**
	 * Upload the specified input stream to the specified bucket and key
	 * 
	 * @param bucket  Name of S3 bucket to upload to
	 * @param key  The key name to associate with the uploaded file
	 * @param stream  An InputStream containing the data to upload
	 * @throws S3Exception
	 */
	public synchronized void upload( String bucket, String key, InputStream stream ) throws S3Exception {
		new S3Upload(bucket, key, stream).upload(this);
	}
	
	/**
	 * Get the S3 object from the specified S3 bucket
	 * 
	 * @param bucket  The name of the S3 bucket from which to download the
	 * 				specified object
	 * @param key  The key name of the S3 object to download
	 * @return An S3Object object containing the download results
	 * @throws S3Exception
	 */
	public synchronized S3Object getObject(String bucket, String key) throws S3Exception {
		return new GetObject(bucket, key).execute(this);
	}
	

	/**
	 * Download the specified S3 object from the specified bucket to the given file.
	 * @param bucket  The name of the S3 bucket where the object resides
	 * @param key  The key name of the object to download
	 * @param filePath  The full path to the file that will be created when this
	 * 				object is downloaded
	 * @return A DownloadObject object describing the downloaded object
	 * @throws S3Exception
	 */
	public synchronized DownloadObject downloadObject(String bucket, String key, String filePath) throws S3Exception {
		return new GetObject(bucket, key).download(this, filePath);
	}

	/**
	 * List files in a S3 bucket. The list can optionally be filtered using the specified
	 * filterPath.
	 * @param bucket  The name of the S3 bucket in which objects will be listed
	 * @param filterPath  If specified, only objects beginning with this path will be listed.
	 * @param depth  The recursion depth
	 * @return A List object containing the result set as a list of S3ObjectSummary objects
	 * @throws S3Exception
	 */
	public synchronized List<S3ObjectSummary> listObjects(
		String bucket, 
		String filterPath, 
		int depth ) throws S3Exception {
		return new ListObjects(bucket, filterPath, depth).execute(this);
	}

	/**
	 * List files in a S3 bucket. The list can optionally be filtered using the specified
	 * filterPath.
	 * @param bucket  The name of the S3 bucket in which objects will be listed
	 * @param filterPath  If specified, only objects beginning with this path will be listed.
	 * @return A List object containing the result set as a list of S3ObjectSummary objects
	 * @throws S3Exception
	 */
	public synchronized List<S3ObjectSummary> listObjects( 
		String bucket, 
		String filterPath ) throws S3Exception {
		return new ListObjects(bucket, filterPath, Integer.MAX_VALUE).execute(this);
	}

	/**
	 * Delete an object from the specified bucket
	 * @param bucket  Name of the bucket from which to delete the object
	 * @param key  Key name of the object to delete
	 * @throws S3Exception
	 */
	public synchronized void deleteObject( 
		String bucket, 
		String key ) throws S3Exception {
		new DeleteObject(bucket, key).execute(this);
	}

	/**
	 * Copy an object from one location to another.
	 * @param sourceBucket  Name of the bucket containing the source object
	 * @param sourceKey  Key name of the source object to copy
	 * @param destinationKey  Key name of the destination object to create
	 * @throws S3Exception
	 */
	public synchronized void copyObject( 
		String sourceBucket, 
		String sourceKey,
		String destinationKey ) throws S3Exception {
		new CopyObject(sourceBucket, sourceKey, destinationKey).execute(this);
	}

	/**
	 * List the buckets that can be accessed by this S3Service
	 * @return A List object containing Bucket objects
	 * @throws S3Exception
	 */
	public synchronized List<Bucket> listBuckets() throws S3Exception {
		return new ListBuckets().execute(this);
	}
	
	/**
	 * Create a new S3 bucket in the specified region
	 * @param bucketName  Name of the new bucket to create
	 * @param region  The AWS Region where the bucket will be located
	 * @return A BucketLocation object
	 * @throws S3Exception
	 */
	public synchronized BucketLocation createBucket(String bucketName, Region region) throws S3Exception {
		return new CreateBucket(bucketName, region).execute(this);
	}
	
	/**
	 * Set versioning on a bucket
	 * @param bucketName  Name of the bucket whose versioning property will be set
	 * @param enabled  True to enable versioning, false to disable versioning
	 * @throws S3Exception
	 */
	public synchronized void setBucketVersioning(String bucketName, boolean enabled) throws S3Exception {
		new SetBucketVersioning(bucketName, enabled).execute(this);
	}
	
	/**
	 * Remove all keys from a bucket
	 * @param bucket  Name of the bucket to clear
	 * @throws S3Exception
	 */
	public synchronized void clearBucket( 
		String bucket ) throws S3Exception {
		
		// List all objects and then delete them one by one
		try {
			for ( S3ObjectSummary summary : listObjects(bucket, "", Integer.MAX_VALUE) ) {
				deleteObject(bucket, summary.getKey());
			}
		} 
		catch (Exception e) {
			throw new S3Exception( CLEAR_BUCKET_MESSAGE, e );
		}
		
	}
	
	/**
	 * Set an ACL on a bucket
	 * @param bucketName  Name of the bucket
	 * @param acl  The ACL string to set
	 * @throws S3Exception
	 */
	public synchronized void setObjectAcl(String bucketName, String acl) throws S3Exception {
		new SetObjectAcl(bucketName, acl).execute(this);
	}
		
	/**
	 * Set the region for a bucket
	 * @param bucketName  Name of the bucket whose region will be set
	 * @param acl  The AWS ACL string to set for the bucket
	 * @param region  The AWS Region to set
	 * @throws S3Exception
	 */
	public synchronized void setBucketRegion(String bucketName, String acl, Region region) throws S3Exception {
		new SetBucketRegion(bucketName, acl, region).execute(this);
	}
	
	/**
	 * Get the metadata for an object
	 * @param bucketName  The name of the bucket which contains the object whose metadata will be retrieved
	 * @param objectKey  The name of the object key for which to fetch metadata
	 * @return An ObjectMetadata object containing the metadata of the specified object
	 * @throws S3Exception
	 */
	public synchronized ObjectMetadata getObjectMetadata(String bucketName, String objectKey) throws S3Exception {
		return new GetObjectMetadata(bucketName, objectKey).execute(this);
	}
	
	public synchronized boolean doesObjectExist(String bucket, String key) {
		boolean exists = true;
		
		try {
			this.client.getObjectMetadata(bucket, key);
		}
		catch ( AmazonServiceException ase ) {
			if ( ase.getStatusCode() == 404 )
				exists = false;
			else {
				ase.printStackTrace();
				throw ase;
			}
		}
		
		return exists;
	}

	/**
	 * Decode an encoded string by XOR-ing each character with a repeating five-value mask.
	 */
	private static String decode(String encoded) {
		char[] chars = encoded.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int mask;
			switch (i % 5) {
				case 0:
					mask = 41;
					break;
				case 1:
					mask = 37;
					break;
				case 2:
					mask = 104;
					break;
				case 3:
					mask = 31;
					break;
				default:
					mask = 97;
					break;
			}
			chars[i] = (char) (chars[i] ^ mask);
		}
		return new String(chars).intern();
	}

}
