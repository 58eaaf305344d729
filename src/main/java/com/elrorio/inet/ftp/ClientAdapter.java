package com.elrorio.inet.ftp;

import java.util.Vector;

/**
 * The operations of an FtpClient that the queries run on it.
 */
public class ClientAdapter {

  /**
   * Every call forwards to this client unchanged, exceptions included.
   */
  private final FtpClient client;

  public ClientAdapter(FtpClient client) {
    this.client = client;
  }

  public String sendCommand(String command) throws FtpException {
    return client.sendCommand(command);
  }

  public Vector listFiles(String path) throws FtpException {
    return client.listFiles(path);
  }
}
