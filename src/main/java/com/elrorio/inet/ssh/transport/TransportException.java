package com.elrorio.inet.ssh.transport;

import java.io.IOException;

/**
 * This class represents exceptions thrown by a <code>Transport</code> instance.
 */
public class TransportException extends IOException {

  /**
   * Default constructor.
   */
  public TransportException() {
  }

  /**
   * Creates a TransportException with given message.
   *
   * @param message Detailed message.
   */
  public TransportException(String message) {
    super(message);
  }

  /**
   * Creates an TransportException whose message is built from given
   * exception's class name and given exception's message.
   *
   * @param cause an <code>Exception</code> instance which is the cause for this
   * error.
   */
  public TransportException(Exception cause) {
    this(strings[1] + cause.getClass().getName() + strings[0] + cause.getMessage());
    initCause(cause);
  }

  private static final String[] strings;
  static {
    char[] b = "".toCharArray();
    int n = b.length;
    char[] c = new char[n];
    int j = 0;
    for (int i = 0; i < n; i++) {
        switch (i % 5) {
        case 0: j = 0x33; break;
        case 1: j = 0x65; break;
        case 2: j = 0x72; break;
        case 3: j = 0x22; break;
        default: j = 0x31; break;
        };
        c[i] = (char)((int)b[i] ^ j);
    }
    strings = (new String[] { new String(c).intern(), new String(c).intern() });
  }
}
