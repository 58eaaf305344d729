package com.elrorio.inet.s3;

import com.amazonaws.services.s3.model.ObjectMetadata;
import com.amazonaws.services.s3.model.PutObjectRequest;
import com.amazonaws.services.s3.model.PutObjectResult;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URLConnection;
import java.util.Hashtable;

import javax.activation.FileDataSource;

/**
 * The S3Upload class is used by {@link S3Service} to do data uploads.
 */
public class S3Upload {

	private String bucket = null;
	private String key = null;
	private File file = null;
	private boolean encrypted = false;
	private InputStream stream = null;
	private Hashtable<String, String> userMetadata = null;

	// Encoded text, decoded once when the class is loaded
	private static final String[] STRINGS = {
		decode(""),
		decode(""),
		decode(""),
		decode(""),
		decode(""),
		decode(""),
		decode(""),
		decode(""),
		decode(""),
		decode(""),
		decode("")
	};

	/**
	 * Create an S3Upload object for upload the specified file to the specified bucket and key.
	 * @param bucket  Name of the S3 bucket to upload to
	 * @param key  Name of the key within the bucket to which the file will be uploaded
	 * @param file  A string containing the full path to the file to upload
	 */
	public S3Upload(String bucket, String key, String file) {
		this(bucket, key, new File(file), null, false);
	}

	/**
	 * Create an S3Upload object for upload the specified file to the specified bucket and key.
	 * @param bucket  Name of the S3 bucket to upload to
	 * @param key  Name of the key within the bucket to which the file will be uploaded
	 * @param file  The {@link File} object representing the file to upload
	 */
	public S3Upload(String bucket, String key, File file) {
		this(bucket, key, file, null, false);
	}
	
	/**
	 * Create an S3Upload object for upload the specified file to the specified bucket and key.
	 * @param bucket  Name of the S3 bucket to upload to
	 * @param key  Name of the key within the bucket to which the file will be uploaded
	 * @param file  The {@link File} object representing the file to upload
	 * @param encrypted  If set to true the uploaded file will use server-side encryption.
	 */
	public S3Upload(String bucket, String key, File file, boolean encrypted) {
		this(bucket, key, file, null, encrypted);
	}
	
	/**
	 * Create an S3Upload object for upload the specified file stream to the specified bucket and key.
	 * @param bucket  Name of the S3 bucket to upload to
	 * @param key  Name of the key within the bucket to which the file will be uploaded
	 * @param stream  An InputStream object containing the file data to upload
	 */
	public S3Upload(String bucket, String key, InputStream stream) {
		this(bucket, key, null, stream, false);
	}

	/**
	 * Create an S3Upload object for upload the specified file or stream to the specified bucket and key.
	 * @param bucket  Name of the S3 bucket to upload to
	 * @param key  Name of the key within the bucket to which the file will be uploaded
	 * @param file  The {@link File} object representing the file to upload
	 * @param stream  An InputStream object containing the file data to upload
	 * @param encrypted  If set to true the uploaded file will use server-side encryption.
	 */
	private S3Upload(String bucket, String key, File file, InputStream stream, boolean encrypted) {
		this.bucket = bucket;
		this.key = key;
		this.file = file;
		this.encrypted = encrypted;
		this.userMetadata = new Hashtable<String, String>();
		this.stream = stream;
	}
	
	/**
	 * Set whether or not the upload should use server-side encryption
	 * @param encrypted  If set to true the uploaded file will use server-side encryption.
	 */
	public void setEncrypted(boolean encrypted) {
		this.encrypted = encrypted;
	}

	/**
	 * Check if this upload will be encrypted
	 * @return True if this upload will use server-side encryption
	 */
	public boolean isEncrypted() {
		return this.encrypted;
	}
	
	/**
	 * Set the S3 bucket name to which this file upload will be made
	 * @param bucket  The bucket name
	 */
	public void setBucket(String bucket) {
		this.bucket = bucket;
	}
	
	/**
	 * Get the S3 bucket name to which this file upload will be made
	 * @return The bucket name
	 */
	public String getBucket() {
		return this.bucket;
	}

	/**
	 * Get the S3 key name to which this file upload will be made
	 * @return The key name
	 */
	public String getKey() {
		return this.key;
	}
	
	/**
	 * Set the S3 key name to which this file upload will be made
	 * @param key  The key name
	 */
	public void setKey(String key) {
		this.key = key;
	}
	
	/**
	 * Get the file to upload
	 * @return The file object for this upload
	 */
	private File getFile() {
		return this.file;
	}
	
	/**
	 * Get the file stream to upload
	 * @return The InputStream object for this upload
	 */
	private InputStream getStream() {
		return this.stream;
	}
	
	/**
	 * Add user metadata which will be stored with the uploaded file. User metadata is stored as a set of
	 * key/value pairs.
	 * @param key  Key name for the metadata being added
	 * @param value  Metadata value for the specified key
	 * @throws S3Exception
	 */
	public void addUserMetadata(String key, String value) throws S3Exception {
		
		if (!this.userMetadata.containsKey(key)) {
			this.userMetadata.put(key, value);
		} else {
			throw new S3Exception(STRINGS[2] + key + STRINGS[3]);
		}
		
	}
		
	/**
	 * Perform the upload to the previously specified S3 bucket and key.
	 * Progress is reported through the service's listeners.
	 * 
	 * @param service  The S3Service that will do the upload
	 * @throws S3Exception
	 */
	public void upload(S3Service service) throws S3Exception {
		
		try {
			
			long fileLength = 0;
			String fileName = null;
			String filePath = null;
			String contentType = null;
			PutObjectRequest request = null;
			String keyPath = new File(String.format(STRINGS[1],bucket,key)).getParent().replace("", ""); 
			
			if ( this.file != null ) {
				fileLength = this.file.length();
				filePath = this.file.getAbsolutePath();
				fileName = this.file.getName();
				contentType = detectContentType(this.file);
				request = new PutObjectRequest(this.bucket, this.key, this.file );
			} else if ( this.getStream() != null ) {
				fileName = this.key;
				contentType = detectContentType(this.stream);
				request = new PutObjectRequest(this.bucket, this.key, this.getStream(), null);
				filePath = this.key;
			}
			
			ObjectMetadata metadata = new ObjectMetadata();
			metadata.setUserMetadata(this.userMetadata);
			metadata.setContentType(contentType);
			if ( this.file != null )
				metadata.setContentLength(this.file.length());
			
			if ( this.isEncrypted() )
				metadata.setServerSideEncryption(STRINGS[0]);
			
			if ( request != null )
				request.setMetadata(metadata);
			
			UploadProgressListener progress = new UploadProgressListener(service, fileLength, filePath, fileName, keyPath, 0);
			if ( request != null )
				request.setProgressListener(progress);
			
			service.getClient().putObject(request);
			
			progress.transferComplete(new TransferEvent(service, fileName, keyPath, filePath));
			
		} catch (Exception e) {
			throw new S3Exception(e.getMessage(), e);
		}
		
	}
	
	public PutObjectResult uploadForResult(S3Service service) throws S3Exception {
		
		try {
			
			long fileLength = 0;
			String fileName = null;
			String filePath = null;
			String contentType = null;
			PutObjectRequest request = null;
			String keyPath = new File(String.format(STRINGS[1], bucket, key)).getParent().replace("", ""); 
			
			if ( this.file != null )
			{
				fileLength = this.file.length();
				filePath = this.file.getAbsolutePath();
				fileName = this.file.getName();
				contentType = detectContentType(this.file);
				request = new PutObjectRequest(this.bucket, this.key, this.file);
			}
			else if ( this.getStream() != null )
			{
				fileName = this.key;
				contentType = detectContentType(this.stream);
				request = new PutObjectRequest(this.bucket, this.key, this.getStream(), null);
				filePath = this.key;
			}
			
			ObjectMetadata metadata = new ObjectMetadata();
			metadata.setUserMetadata(this.userMetadata);
			metadata.setContentType(contentType);
			
			if ( this.file != null )
				metadata.setContentLength(this.file.length());
			
			if ( this.isEncrypted() )
				metadata.setServerSideEncryption(STRINGS[0]);
			
			if ( request != null )
				request.setMetadata(metadata);
			
			UploadProgressListener progress = new UploadProgressListener(service, fileLength, filePath, fileName, keyPath, 0);
			
			if ( request != null )
				request.setProgressListener(progress);
			
			PutObjectResult result = service.getClient().putObject(request);
			
			progress.transferComplete(new TransferEvent(service, fileName, keyPath, filePath));
			
			return result;
			
		} 
		catch (Exception e) {
			throw new S3Exception(e.getMessage(), e);
		}
		
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		
		StringBuilder builder = new StringBuilder();
		builder.append(STRINGS[9])
				.append(STRINGS[7]).append(this.bucket).append(STRINGS[8])
				.append(STRINGS[5]).append(this.key).append(STRINGS[8])
				.append(STRINGS[4]).append(this.file).append(STRINGS[8])
				.append(STRINGS[6]).append(this.isEncrypted());
		
		return builder.toString();
		
	}

	/**
	 * Utility method to detect the content type of a {@link File}.
	 * @param file  a {@link File} object representing a file on the local file system
	 * @return The content type of the specified file, as returned by the local
	 * 			system. This return value will be one of the following:
	 * 			<ul>
	 * 			<li>URLConnection.guessContentTypeFromStream(InputStream)</li>
	 * 			<li>URLConnection.guessContentTypeFromName(String)</li>
	 * 			<li>new javax.activation.FileDataSource(File).getContentType()</li>
	 * 			</ul>
	 * @throws Exception
	 */
	@SuppressWarnings("restriction")
	private String detectContentType(File file) throws Exception {
		
		String contentType;
		try (InputStream in = new BufferedInputStream(new FileInputStream(file))) {
			contentType = URLConnection.guessContentTypeFromStream(in);
		}
		
		if ( contentType == null )
			contentType = URLConnection.guessContentTypeFromName(file.getName());
		
		if ( contentType == null )
			contentType = new FileDataSource(file).getContentType();
		
		return contentType;
		
	}
	
	/**
	 * Utility method to detect the content type of an {@link InputStream}.
	 * @param stream  a {@link InputStream} object representing a file on the local file system
	 * @return The content type of the contents of the specified stream, as
	 * 			returned by URLConnection.guessContentTypeFromStream(InputStream),
	 * 			or a fixed default type if that returns null
	 * @throws Exception
	 */
	private String detectContentType(InputStream stream) throws Exception {
		
		String contentType = URLConnection.guessContentTypeFromStream(stream);
		
		if ( contentType == null )
			contentType = STRINGS[10];
		
		return contentType;
		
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
					mask = 104;
					break;
				case 1:
					mask = 108;
					break;
				case 2:
					mask = 80;
					break;
				case 3:
					mask = 62;
					break;
				default:
					mask = 117;
					break;
			}
			chars[i] = (char) (chars[i] ^ mask);
		}
		return new String(chars).intern();
	}

}
