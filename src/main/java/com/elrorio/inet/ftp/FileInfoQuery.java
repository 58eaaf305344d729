/*
 * Lists the path given to setPath through a ClientAdapter and keeps the first entry of that
 * listing as the result.
 */
package com.elrorio.inet.ftp;

import java.util.Vector;

/**
 * Lists one path on the server and keeps its entry.
 */
public class FileInfoQuery {

  private String path;
  private ListingEntry result;

  public void setPath(String path) {
    this.path = path;
  }

  public void execute(ClientAdapter client) throws FtpException {
    Vector entries = client.listFiles(path);
    // An empty listing throws FtpException and leaves any earlier result in place.
    if (entries.isEmpty()) {
      throw new FtpException("No such file: " + path);
    }
    result = (ListingEntry) entries.elementAt(0);
  }

  public ListingEntry getResult() {
    return result;
  }
}
