/*
 * Thread that can be stopped cooperatively: interrupt sets a cancelled flag, and subclasses call
 * checkCancelled at safe points so that the flag becomes a TransferException that unwinds their
 * work.
 */
package com.elrorio.transfer.worker;

import com.elrorio.inet.ftp.TransferException;

public class CancellableThread extends Thread {
	protected boolean cancelled = false;
	public static int pollInterval = 100;
	public static boolean skipChecks;
	private static final String MESSAGE = decode("");

	public CancellableThread(ThreadGroup threadGroup, String name) {
		super(threadGroup, name);
	}

	protected void checkCancelled() throws TransferException {
		if (cancelled) {
			throw new TransferException(MESSAGE);
		}
	}

	/**
	 * The flag is set before the thread is interrupted, so a thread woken from sleep or a blocking
	 * call sees the cancellation at its next check.
	 */
	public void interrupt() {
		cancelled = true;
		super.interrupt();
	}

	// strings are kept XOR-encoded
	private static String decode(String text) {
		char[] chars = text.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 124;
					break;
				case 1:
					key = 103;
					break;
				case 2:
					key = 80;
					break;
				case 3:
					key = 1;
					break;
				default:
					key = 22;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}
}
