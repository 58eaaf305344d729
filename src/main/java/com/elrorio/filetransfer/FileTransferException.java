package com.elrorio.filetransfer;

/**
 * This exception is wraps an exception causing the error if the case of the
 * exception not being a <code>FileTransferException</code>.
 */
public class FileTransferException extends Exception {
	/**
	 * Wraps the given exception
	 *
	 * @param e exception
	 * @return wrapped file transfer exception
	 */
	public static FileTransferException wrap(Throwable e) {

		if (e instanceof FileTransferException) {
			return (FileTransferException) e;
		} else {
			return e.getMessage() != null
				? new FileTransferException(e.getMessage(), e)
				: new FileTransferException(e);
		}

	}

	/**
	 * Constructs a new instance of this class with no detail message.
	 */
	public FileTransferException() {
	}

	/**
	 * Constructs a new instance of this class with the specified detail message.
	 *
	 * @param s the detail message
	 */
	public FileTransferException(String s) {
		super(s);
	}

  /**
   * Constructs a new instance of this class with the specified detail message
   * and cause.
   *
   * @param message the detail message
   * @param cause   original cause
   */
  public FileTransferException(String message, Throwable cause) {
    super(message, cause);
  }

  /**
   * Constructs a new instance of this class which wraps the specified
   * exception.
   *
   * @param e the exception causing this exception to be thrown
   */
  public FileTransferException(Throwable e) {
		super(e);
	}

	/**
	 * @return The exception causing this exception to be thrown
	 */
	public Throwable getWrappedCause() {
		return getCause();
	}
}
