package com.elrorio.inet.ftp;

import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Asks the server for the commands it implements and keeps their names:
 * the words of the lines between the first and the last line of the
 * multi-line HELP reply.
 */
public class CommandListQuery {

  private String[] commands = new String[0];

  public void execute(ClientAdapter client) throws FtpException {
    String reply = client.sendCommand("HELP");
    String[] lines = reply.split("\r?\n");
    Vector names = new Vector();
    // Skips the first and last reply lines; a reply of two lines or fewer yields an empty array.
    for (int i = 1; i < lines.length - 1; i++) {
      StringTokenizer st = new StringTokenizer(lines[i], " \t,");
      while (st.hasMoreTokens()) {
        String word = st.nextToken();
        // Keeps words of three or four letters with an optional trailing '*', such as "RETR" or
        // "stor*", upper-cased; other words are dropped.
        if (word.matches("[A-Za-z]{3,4}\\*?")) {
          names.addElement(word.toUpperCase());
        }
      }
    }
    commands = (String[]) names.toArray(new String[names.size()]);
  }

  public String[] getCommands() {
    return commands;
  }
}
