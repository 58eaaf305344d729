/*
 * Worker thread that uploads each file in its list to S3 through its own S3FileTransfer, built
 * from another transfer's keys, bucket and prefix and wired to the owner's listeners. Directories
 * are recreated remotely. Regular files get a bucket and key from properties the owner loads, are
 * uploaded with the copy's encryption setting, can be checked against a local MD5 digest, and are
 * recorded with the owner when a suffix is set. Errors set failed and errorMessage, and isFinished
 * reports the finished flag that run sets on exit.
 */
package com.elrorio.filetransfer;

import com.amazonaws.services.s3.model.PutObjectResult;
import com.elrorio.crypto.FileDigest;
import com.elrorio.crypto.Md5Digest;
import com.elrorio.inet.s3.S3Upload;

import java.io.File;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

/**
 * <p/>
 * <p>Thread that uploads a list of files to S3.</p>
 *
 * <p/>
 */
class S3UploadThread extends Thread {

  private List<File> files = null;
  private S3FileTransfer transfer = null;
  private boolean finished = false;
  private boolean verifyChecksum = false;

  private String suffix = null;

  private boolean failed = false;
  private String errorMessage = null;
  private final S3FileTransfer owner;

  /**
   * The copy gets the owner's listeners, an emptied file list, the source transfer's bucket, the
   * given file and the source's prefix, and its upload listener is attached to the owner.
   */
  public S3UploadThread(S3FileTransfer owner, boolean verifyChecksum, S3FileTransfer transfer, String suffix, File files) {
    this.owner = owner;
    this.files = new Vector<File>();
    this.transfer = new S3FileTransfer(S3FileTransfer.accessKeyOf(transfer),
            S3FileTransfer.secretKeyOf(transfer));
    S3FileTransfer.configure(this.transfer, S3FileTransfer.listenersOf(owner));
    S3FileTransfer.filesOf(this.transfer).clear();
    S3FileTransfer.configure(this.transfer, S3FileTransfer.bucketOf(transfer));
    S3FileTransfer.configure(this.transfer, files);
    this.verifyChecksum = verifyChecksum;

    this.suffix = suffix;
    S3FileTransfer.configurePrefix(this.transfer, S3FileTransfer.prefixOf(transfer));
    S3FileTransfer.uploadListenerOf(this.transfer).attach(owner);
  }

  public List<File> getFiles() {
    return files;
  }

  public boolean isFailed() {
    return failed;
  }

  public String getErrorMessage() {
    return errorMessage;
  }

  public void run() {
    try {
      // Each key is the absolute path minus the local dir's parent: with local dir /home/u/data,
      // the file /home/u/data/a.txt gives /data/a.txt.
      String key;
      S3Upload upload;

      // Process files
      for (int i = 0; i < files.size(); i++) {
        // Create the key
        key = files.get(i).getAbsolutePath().substring(transfer.getLocalDir().getParent().length());

        File file = files.get(i);

        if (file.isDirectory()) {
          // Drops everything up to the first separator, so /data/sub becomes data/sub, which is
          // then created remotely with its parents.
          String temp = key.substring(key.indexOf(File.separatorChar) + 1).replace("", "");
          transfer.makeDirRecursive(temp);
        } else {
          // The owner maps the relative key to the bucket and object key read below.
          Properties properties = S3FileTransfer.loadProperties(owner, S3FileTransfer.bucketOf(owner), key, false);

          String bucket = properties.getProperty(BUCKET_PROPERTY);
          String objectKey = properties.getProperty(KEY_PROPERTY);
          // The suffix is appended to the object key, so an empty suffix uploads under the plain
          // key.
          upload = new S3Upload(
                  bucket,
                  objectKey + suffix,
                  file);
          upload.setEncrypted(transfer.isEncrypted());

          try {
            PutObjectResult result = upload.uploadForResult(S3FileTransfer.uploadListenerOf(transfer));
            if (verifyChecksum) {
              // The object's ETag is compared with the local file's MD5 digest string, and a
              // mismatch is thrown into the per-file catch below.
              boolean matches = result.getETag().equals(FileDigest.digestFileToString(file, Md5Digest.create()));
              if (!matches) {
                throw new FileTransferException(S3FileTransfer.formatMessage(owner,
                        new String[]{CHECKSUM_MESSAGE_START, file.getAbsolutePath(), CHECKSUM_MESSAGE_END}));
              }
            }
            // With a suffix, the owner records the suffixed key against the plain key in its
            // default bucket.
            if (suffix.length() > 0) {
              S3FileTransfer.uploadListenerOf(owner).recordUpload(owner.getDefaultBucket(), objectKey + suffix, objectKey);
            }
          } catch (Exception ex) {
            // A failed file is recorded and reported only to error listeners, with code 1, and the
            // loop goes on to the next file.
            failed = true;
            errorMessage = ex.getMessage();
            for (Object item : S3FileTransfer.listenersOf(owner)) {
              FileTransferListener listener = (FileTransferListener) item;
              if (listener instanceof FileTransferErrorListener) {
                ((FileTransferErrorListener) listener).onFileError(
                        new FileErrorEvent(this,
                                file.getName(),
                                new File(String.format(PATH_FORMAT, bucket, objectKey)).getParent().replace("", ""),
                                file.getAbsolutePath(),
                                1));
              }
            }
            ex.printStackTrace();
          }
        }
      }
    } catch (Exception ex) {
      // Reached for errors outside the per-file catch, such as key building or directory creation,
      // and these end the loop.
      failed = true;
      errorMessage = ex.getMessage();
      ex.printStackTrace();
    } finally {
      // Set in finally so isFinished turns true after success or failure.
      finished = true;
    }
  }

  /**
   * Returns if the thread has finished.
   *
   * @param thread instance of <code>S3UploadThread</code>
   * @return <code>true</code> if the thread has finished.
   */
  static boolean isFinished(S3UploadThread thread) {
    return thread.finished;
  }

  // Strings are stored XOR-masked and unmasked when the class loads
  private static String decode(String masked) {
    // Each char is XORed with a mask that cycles over five values by index, and the result is
    // interned.
    char[] chars = masked.toCharArray();
    for (int i = 0; i < chars.length; i++) {
      int mask;
      switch (i % 5) {
        case 0:
          mask = 71;
          break;
        case 1:
          mask = 94;
          break;
        case 2:
          mask = 60;
          break;
        case 3:
          mask = 99;
          break;
        default:
          mask = 23;
          break;
      }
      chars[i] = (char) (chars[i] ^ mask);
    }
    return new String(chars).intern();
  }

  private static final String BUCKET_PROPERTY = decode("");
  private static final String KEY_PROPERTY = decode("");
  private static final String CHECKSUM_MESSAGE_START = decode("");
  private static final String CHECKSUM_MESSAGE_END = decode("");
  private static final String PATH_FORMAT = decode("");

}
