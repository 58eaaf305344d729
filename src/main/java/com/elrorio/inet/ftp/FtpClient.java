/*
 * Runs an FTP session over two FtpConnection objects: session carries commands and replies, and
 * stream carries file data and listings. Commands go out through writeCommand and come back
 * through readResponse, which execute pairs; the full reply text is kept in the response field,
 * and most other methods parse it afterwards. Each transfer or listing calls openDataConnection,
 * which sets up the data link in passive or active mode and sends the command, then copies or
 * parses the data and, in a finally block, closes the data link and may read one more checked
 * reply. connect must come first because it builds the reader and writer that every command uses,
 * and login installs a listing parser and the binary type. The fields response, transferType, the
 * passive and port flags and currentDirectory are shared by all calls, and many public methods are
 * synchronized on the instance to serialize them.
 */
package com.elrorio.inet.ftp;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.activation.MimeType;
import javax.activation.MimetypesFileTypeMap;

/**
 * FTP client that drives the control connection and transfers data
 * over a separate data connection.
 */
public class FtpClient extends AbstractFtpClient {

  /**
   * Byte counts of the 4-byte and 16-byte forms that InetAddress.getAddress returns;
   * createPortParameters branches on these two lengths.
   */
  private static final int IPV4_ADDRESS_LENGTH = 4;
  private static final int IPV6_ADDRESS_LENGTH = 16;

  private static final String DEFAULT_PREFIX = "";
  private static final String DEFAULT_SUFFIX = "";
  private static final String DEFAULT_SEPARATOR = "";
  private static final String DEFAULT_MARKER = "";
  private static final String DEFAULT_DELIMITER = "";
  /**
   * Assigned once in the static initializer. It ends every command written, every reply line
   * buffered and every listing line returned as text, and copyText uses it as the remote-side line
   * separator.
   */
  private static final String LINE_END;
  /**
   * Used as the initial retry count and port bounds. In setMinPort, a maxPort equal to this value
   * means no upper bound has been set yet.
   */
  private static final int DEFAULT_VALUE = 0;
  /**
   * A single parser shared by all instances. listFiles always uses it, whatever parser the owner
   * has set.
   */
  private static final LineParser LIST_PARSER = new FtpListParser();
  /**
   * Creates name matchers for listFiles when a non-blank filter text is given.
   */
  private static final com.elrorio.util.matcher.MatcherFactory MATCHER_FACTORY = new com.elrorio.util.matcher.DefaultMatcherFactory();

  /**
   * True by default. openDataConnection sets it to false when entering passive mode fails, so
   * later transfers use active mode until setPassive(true) is called.
   */
  private boolean passive = true;

  /**
   * The last complete reply, with each line ending in LINE_END, including every line of a
   * multiline reply. readResponse empties it before it reads, so the field stays empty if that
   * read fails.
   */
  private String response = "";

  /**
   * 2 means data is copied unchanged and 1 means line ends are converted; after setTransferType(0)
   * it holds 0, which copy also handles as text. It starts at 2, and login resets it to 2 after
   * sending the command in strings[49].
   */
  private int transferType = 2;
  /**
   * Only stored and returned by its accessors here.
   */
  private int retryCount = DEFAULT_VALUE;
  /**
   * Together with maxPort, the port range handed to stream.listen for active-mode data
   * connections. A value of 0 is passed through unchanged.
   */
  private int minPort = DEFAULT_VALUE;
  private int maxPort = DEFAULT_VALUE;

  /**
   * Control connection; writeCommand refuses to send when it is closed.
   */
  private FtpConnection session;
  /**
   * Data connection. It is opened again for every transfer and closed in each transfer's finally
   * block.
   */
  private FtpConnection stream;

  /**
   * Created by initControlStreams over the control connection's streams, and set back to null by
   * closeControlConnection.
   */
  private BufferedReader reader;
  private BufferedWriter writer;

  /**
   * Set when connecting to the host reported in a passive reply fails and the control connection's
   * peer address works instead. While set, it replaces the computed passive host for the rest of
   * the session; connect clears it.
   */
  private String passiveHostOverride;
  /**
   * Refreshed after connect and after every directory change, and passed into events. It can stay
   * null or stale when the lookup during connect fails.
   */
  private String currentDirectory;

  /**
   * In passive mode, selects whether the data socket is connected before the transfer command is
   * sent (true) or after it (false).
   */
  private boolean connectBeforeCommand = true;
  /**
   * Set only through setPassiveAddress. When it has text, parsePassiveReply uses its parts instead
   * of the address in the reply.
   */
  private String passiveAddress = null;

  /**
   * Selects which passive command is sent and how the reply is parsed. enterPassiveMode may
   * recompute it, and sendExtendedPassive clears it if the extended command fails.
   */
  private boolean extendedPassive = false;
  /**
   * Selects the extended or the plain port command form. sendPortCommand may overwrite it when
   * autoConfigure is on.
   */
  private boolean extendedPort = false;
  /**
   * When true, download rethrows a failed size query. When false, the transfer goes on with a size
   * of -1.
   */
  private boolean errorOnSizeFailure = false;
  /**
   * Read at the end of connect to decide whether data-channel protection is negotiated.
   */
  private boolean protectDataChannel = false;

  /**
   * Raw entries from the server's command list. isCommandSupported tests them by prefix. The list
   * is empty before connect and when the query fails.
   */
  private Vector supportedCommands;
  /**
   * Table of 74 command and message texts built by the static initializer. Methods pick commands
   * and error messages from it by index.
   */
  private static final String[] strings;
  static {
    // Every entry, and LINE_END before them, is produced the same way: each character of a source
    // array is XORed with a key chosen by its position modulo 5 (56, 60, 113, 54, and 75 for
    // remainder 4), and the result is interned.
    String[] values = new String[74];
    char[] chars;
    int index, length, key;
    char c;
    chars = "".toCharArray();
    index = 0;
    length = "".toCharArray().length;
    // One pass per character. The key repeats every five positions, so position 7 (7 mod 5 = 2)
    // uses 113 and position 9 uses 75.
    for (; length > index; index++) {
      c = chars[index];
      switch (index % 5) {
        case 0:
          key = 56;
          break;
        case 1:
          key = 60;
          break;
        case 2:
          key = 113;
          break;
        case 3:
          key = 54;
          break;
        default:
          key = 75;
          break;
      }
      chars[index] = (char) (c ^ key);
    }
    // Interning lets equal texts share one instance.
    LINE_END = new String(chars).intern();

    chars = "".toCharArray();
    index = 0;
    length = "".toCharArray().length;
    for (; length > index; index++) {
      c = chars[index];
      switch (index % 5) {
        case 0:
          key = 56;
          break;
        case 1:
          key = 60;
          break;
        case 2:
          key = 113;
          break;
        case 3:
          key = 54;
          break;
        default:
          key = 75;
          break;
      }
      chars[index] = (char) (c ^ key);
    }
    values[0] = new String(chars).intern();

    chars = "".toCharArray();
    index = 0;
    length = "".toCharArray().length;
    for (; length > index; index++) {
      c = chars[index];
      switch (index % 5) {
        case 0:
          key = 56;
          break;
        case 1:
          key = 60;
          break;
        case 2:
          key = 113;
          break;
        case 3:
          key = 54;
          break;
        default:
          key = 75;
          break;
      }
      chars[index] = (char) (c ^ key);
    }
    values[1] = new String(chars).intern();

    chars = "".toCharArray();
    index = 0;
    length = "".toCharArray().length;
    for (; length > index; index++) {
      c = chars[index];
      switch (index % 5) {
        case 0:
          key = 56;
          break;
        case 1:
          key = 60;
          break;
        case 2:
          key = 113;
          break;
        case 3:
          key = 54;
          break;
        default:
          key = 75;
          break;
      }
      chars[index] = (char) (c ^ key);
    }
    values[2] = new String(chars).intern();

    chars = "".toCharArray();
    index = 0;
    length = "".toCharArray().length;
    for (; length > index; index++) {
      c = chars[index];
      switch (index % 5) {
        case 0:
          key = 56;
          break;
        case 1:
          key = 60;
          break;
        case 2:
          key = 113;
          break;
        case 3:
          key = 54;
          break;
        default:
          key = 75;
          break;
      }
      chars[index] = (char) (c ^ key);
    }
    values[3] = new String(chars).intern();

    chars = "".toCharArray();
    index = 0;
    length = "".toCharArray().length;
    for (; length > index; index++) {
      c = chars[index];
      switch (index % 5) {
        case 0:
          key = 56;
          break;
        case 1:
          key = 60;
          break;
        case 2:
          key = 113;
          break;
        case 3:
          key = 54;
          break;
        default:
          key = 75;
          break;
      }
      chars[index] = (char) (c ^ key);
    }
    values[4] = new String(chars).intern();

    chars = "".toCharArray();
    index = 0;
    length = "".toCharArray().length;
    for (; length > index; index++) {
      c = chars[index];
      switch (index % 5) {
        case 0:
          key = 56;
          break;
        case 1:
          key = 60;
          break;
        case 2:
          key = 113;
          break;
        case 3:
          key = 54;
          break;
        default:
          key = 75;
          break;
      }
      chars[index] = (char) (c ^ key);
    }
    values[5] = new String(chars).intern();

    chars = "".toCharArray();
    index = 0;
    length = "".toCharArray().length;
    for (; length > index; index++) {
      c = chars[index];
      switch (index % 5) {
        case 0:
          key = 56;
          break;
        case 1:
          key = 60;
          break;
        case 2:
          key = 113;
          break;
        case 3:
          key = 54;
          break;
        default:
          key = 75;
          break;
      }
      chars[index] = (char) (c ^ key);
    }
    values[6] = new String(chars).intern();

    chars = "".toCharArray();
    index = 0;
    length = "".toCharArray().length;
    for (; length > index; index++) {
      c = chars[index];
      switch (index % 5) {
        case 0:
          key = 56;
          break;
        case 1:
          key = 60;
          break;
        case 2:
          key = 113;
          break;
        case 3:
          key = 54;
          break;
        default:
          key = 75;
          break;
      }
      chars[index] = (char) (c ^ key);
    }
    values[7] = new String(chars).intern();

    chars = "".toCharArray();
    index = 0;
    length = "".toCharArray().length;
    for (; length > index; index++) {
      c = chars[index];
      switch (index % 5) {
        case 0:
          key = 56;
          break;
        case 1:
          key = 60;
          break;
        case 2:
          key = 113;
          break;
        case 3:
          key = 54;
          break;
        default:
          key = 75;
          break;
      }
      chars[index] = (char) (c ^ key);
    }
    values[8] = new String(chars).intern();

    chars = "".toCharArray();
    index = 0;
    length = "".toCharArray().length;
    for (; length > index; index++) {
      c = chars[index];
      switch (index % 5) {
        case 0:
          key = 56;
          break;
        case 1:
          key = 60;
          break;
        case 2:
          key = 113;
          break;
        case 3:
          key = 54;
          break;
        default:
          key = 75;
          break;
      }
      chars[index] = (char) (c ^ key);
    }
    values[9] = new String(chars).intern();

    chars = "".toCharArray();
    index = 0;
    length = "".toCharArray().length;
    for (; length > index; index++) {
      c = chars[index];
      switch (index % 5) {
        case 0:
          key = 56;
          break;
        case 1:
          key = 60;
          break;
        case 2:
          key = 113;
          break;
        case 3:
          key = 54;
          break;
        default:
          key = 75;
          break;
      }
      chars[index] = (char) (c ^ key);
    }
    values[10] = new String(chars).intern();

    chars = "".toCharArray();
    index = 0;
    length = "".toCharArray().length;
    for (; length > index; index++) {
      c = chars[index];
      switch (index % 5) {
        case 0:
          key = 56;
          break;
        case 1:
          key = 60;
          break;
        case 2:
          key = 113;
          break;
        case 3:
          key = 54;
          break;
        default:
          key = 75;
          break;
      }
      chars[index] = (char) (c ^ key);
    }
    values[11] = new String(chars).intern();

    chars = "".toCharArray();
    index = 0;
    length = "".toCharArray().length;
    for (; length > index; index++) {
      c = chars[index];
      switch (index % 5) {
        case 0:
          key = 56;
          break;
        case 1:
          key = 60;
          break;
        case 2:
          key = 113;
          break;
        case 3:
          key = 54;
          break;
        default:
          key = 75;
          break;
      }
      chars[index] = (char) (c ^ key);
    }
    values[12] = new String(chars).intern();

    chars = "".toCharArray();
    index = 0;
    length = "".toCharArray().length;
    for (; length > index; index++) {
      c = chars[index];
      switch (index % 5) {
        case 0:
          key = 56;
          break;
        case 1:
          key = 60;
          break;
        case 2:
          key = 113;
          break;
        case 3:
          key = 54;
          break;
        default:
          key = 75;
          break;
      }
      chars[index] = (char) (c ^ key);
    }
    values[13] = new String(chars).intern();

    chars = "".toCharArray();
    index = 0;
    length = "".toCharArray().length;
    for (; length > index; index++) {
      c = chars[index];
      switch (index % 5) {
        case 0:
          key = 56;
          break;
        case 1:
          key = 60;
          break;
        case 2:
          key = 113;
          break;
        case 3:
          key = 54;
          break;
        default:
          key = 75;
          break;
      }
      chars[index] = (char) (c ^ key);
    }
    values[14] = new String(chars).intern();

    chars = "".toCharArray();
    index = 0;
    length = "".toCharArray().length;
    for (; length > index; index++) {
      c = chars[index];
      switch (index % 5) {
        case 0:
          key = 56;
          break;
        case 1:
          key = 60;
          break;
        case 2:
          key = 113;
          break;
        case 3:
          key = 54;
          break;
        default:
          key = 75;
          break;
      }
      chars[index] = (char) (c ^ key);
    }
    values[15] = new String(chars).intern();

    chars = "".toCharArray();
    index = 0;
    length = "".toCharArray().length;
    for (; length > index; index++) {
      c = chars[index];
      switch (index % 5) {
        case 0:
          key = 56;
          break;
        case 1:
          key = 60;
          break;
        case 2:
          key = 113;
          break;
        case 3:
          key = 54;
          break;
        default:
          key = 75;
          break;
      }
      chars[index] = (char) (c ^ key);
    }
    values[16] = new String(chars).intern();

    chars = "".toCharArray();
    index = 0;
    length = "".toCharArray().length;
    for (; length > index; index++) {
      c = chars[index];
      switch (index % 5) {
        case 0:
          key = 56;
          break;
        case 1:
          key = 60;
          break;
        case 2:
          key = 113;
          break;
        case 3:
          key = 54;
          break;
        default:
          key = 75;
          break;
      }
      chars[index] = (char) (c ^ key);
    }
    values[17] = new String(chars).intern();

    chars = "".toCharArray();
    index = 0;
    length = "".toCharArray().length;
    for (; length > index; index++) {
      c = chars[index];
      switch (index % 5) {
        case 0:
          key = 56;
          break;
        case 1:
          key = 60;
          break;
        case 2:
          key = 113;
          break;
        case 3:
          key = 54;
          break;
        default:
          key = 75;
          break;
      }
      chars[index] = (char) (c ^ key);
    }
    values[18] = new String(chars).intern();

    chars = "".toCharArray();
    index = 0;
    length = "".toCharArray().length;
    for (; length > index; index++) {
      c = chars[index];
      switch (index % 5) {
        case 0:
          key = 56;
          break;
        case 1:
          key = 60;
          break;
        case 2:
          key = 113;
          break;
        case 3:
          key = 54;
          break;
        default:
          key = 75;
          break;
      }
      chars[index] = (char) (c ^ key);
    }
    values[19] = new String(chars).intern();

    chars = "".toCharArray();
    index = 0;
    length = "".toCharArray().length;
    for (; length > index; index++) {
      c = chars[index];
      switch (index % 5) {
        case 0:
          key = 56;
          break;
        case 1:
          key = 60;
          break;
        case 2:
          key = 113;
          break;
        case 3:
          key = 54;
          break;
        default:
          key = 75;
          break;
      }
      chars[index] = (char) (c ^ key);
    }
    values[20] = new String(chars).intern();

    chars = "".toCharArray();
    index = 0;
    length = "".toCharArray().length;
    for (; length > index; index++) {
      c = chars[index];
      switch (index % 5) {
        case 0:
          key = 56;
          break;
        case 1:
          key = 60;
          break;
        case 2:
          key = 113;
          break;
        case 3:
          key = 54;
          break;
        default:
          key = 75;
          break;
      }
      chars[index] = (char) (c ^ key);
    }
    values[21] = new String(chars).intern();

    chars = "".toCharArray();
    index = 0;
    length = "".toCharArray().length;
    for (; length > index; index++) {
      c = chars[index];
      switch (index % 5) {
        case 0:
          key = 56;
          break;
        case 1:
          key = 60;
          break;
        case 2:
          key = 113;
          break;
        case 3:
          key = 54;
          break;
        default:
          key = 75;
          break;
      }
      chars[index] = (char) (c ^ key);
    }
    values[22] = new String(chars).intern();

    chars = "".toCharArray();
    index = 0;
    length = "".toCharArray().length;
    for (; length > index; index++) {
      c = chars[index];
      switch (index % 5) {
        case 0:
          key = 56;
          break;
        case 1:
          key = 60;
          break;
        case 2:
          key = 113;
          break;
        case 3:
          key = 54;
          break;
        default:
          key = 75;
          break;
      }
      chars[index] = (char) (c ^ key);
    }
    values[23] = new String(chars).intern();

    chars = "".toCharArray();
    index = 0;
    length = "".toCharArray().length;
    for (; length > index; index++) {
      c = chars[index];
      switch (index % 5) {
        case 0:
          key = 56;
          break;
        case 1:
          key = 60;
          break;
        case 2:
          key = 113;
          break;
        case 3:
          key = 54;
          break;
        default:
          key = 75;
          break;
      }
      chars[index] = (char) (c ^ key);
    }
    values[24] = new String(chars).intern();

    chars = "".toCharArray();
    index = 0;
    length = "".toCharArray().length;
    for (; length > index; index++) {
      c = chars[index];
      switch (index % 5) {
        case 0:
          key = 56;
          break;
        case 1:
          key = 60;
          break;
        case 2:
          key = 113;
          break;
        case 3:
          key = 54;
          break;
        default:
          key = 75;
          break;
      }
      chars[index] = (char) (c ^ key);
    }
    values[25] = new String(chars).intern();

    chars = "".toCharArray();
    index = 0;
    length = "".toCharArray().length;
    for (; length > index; index++) {
      c = chars[index];
      switch (index % 5) {
        case 0:
          key = 56;
          break;
        case 1:
          key = 60;
          break;
        case 2:
          key = 113;
          break;
        case 3:
          key = 54;
          break;
        default:
          key = 75;
          break;
      }
      chars[index] = (char) (c ^ key);
    }
    values[26] = new String(chars).intern();

    chars = "".toCharArray();
    index = 0;
    length = "".toCharArray().length;
    for (; length > index; index++) {
      c = chars[index];
      switch (index % 5) {
        case 0:
          key = 56;
          break;
        case 1:
          key = 60;
          break;
        case 2:
          key = 113;
          break;
        case 3:
          key = 54;
          break;
        default:
          key = 75;
          break;
      }
      chars[index] = (char) (c ^ key);
    }
    values[27] = new String(chars).intern();

    chars = "".toCharArray();
    index = 0;
    length = "".toCharArray().length;
    for (; length > index; index++) {
      c = chars[index];
      switch (index % 5) {
        case 0:
          key = 56;
          break;
        case 1:
          key = 60;
          break;
        case 2:
          key = 113;
          break;
        case 3:
          key = 54;
          break;
        default:
          key = 75;
          break;
      }
      chars[index] = (char) (c ^ key);
    }
    values[28] = new String(chars).intern();

    chars = "".toCharArray();
    index = 0;
    length = "".toCharArray().length;
    for (; length > index; index++) {
      c = chars[index];
      switch (index % 5) {
        case 0:
          key = 56;
          break;
        case 1:
          key = 60;
          break;
        case 2:
          key = 113;
          break;
        case 3:
          key = 54;
          break;
        default:
          key = 75;
          break;
      }
      chars[index] = (char) (c ^ key);
    }
    values[29] = new String(chars).intern();

    chars = "".toCharArray();
    index = 0;
    length = "".toCharArray().length;
    for (; length > index; index++) {
      c = chars[index];
      switch (index % 5) {
        case 0:
          key = 56;
          break;
        case 1:
          key = 60;
          break;
        case 2:
          key = 113;
          break;
        case 3:
          key = 54;
          break;
        default:
          key = 75;
          break;
      }
      chars[index] = (char) (c ^ key);
    }
    values[30] = new String(chars).intern();

    chars = "".toCharArray();
    index = 0;
    length = "".toCharArray().length;
    for (; length > index; index++) {
      c = chars[index];
      switch (index % 5) {
        case 0:
          key = 56;
          break;
        case 1:
          key = 60;
          break;
        case 2:
          key = 113;
          break;
        case 3:
          key = 54;
          break;
        default:
          key = 75;
          break;
      }
      chars[index] = (char) (c ^ key);
    }
    values[31] = new String(chars).intern();

    chars = "".toCharArray();
    index = 0;
    length = "".toCharArray().length;
    for (; length > index; index++) {
      c = chars[index];
      switch (index % 5) {
        case 0:
          key = 56;
          break;
        case 1:
          key = 60;
          break;
        case 2:
          key = 113;
          break;
        case 3:
          key = 54;
          break;
        default:
          key = 75;
          break;
      }
      chars[index] = (char) (c ^ key);
    }
    values[32] = new String(chars).intern();

    chars = "".toCharArray();
    index = 0;
    length = "".toCharArray().length;
    for (; length > index; index++) {
      c = chars[index];
      switch (index % 5) {
        case 0:
          key = 56;
          break;
        case 1:
          key = 60;
          break;
        case 2:
          key = 113;
          break;
        case 3:
          key = 54;
          break;
        default:
          key = 75;
          break;
      }
      chars[index] = (char) (c ^ key);
    }
    values[33] = new String(chars).intern();

    chars = "".toCharArray();
    index = 0;
    length = "".toCharArray().length;
    for (; length > index; index++) {
      c = chars[index];
      switch (index % 5) {
        case 0:
          key = 56;
          break;
        case 1:
          key = 60;
          break;
        case 2:
          key = 113;
          break;
        case 3:
          key = 54;
          break;
        default:
          key = 75;
          break;
      }
      chars[index] = (char) (c ^ key);
    }
    values[34] = new String(chars).intern();

    chars = "".toCharArray();
    index = 0;
    length = "".toCharArray().length;
    for (; length > index; index++) {
      c = chars[index];
      switch (index % 5) {
        case 0:
          key = 56;
          break;
        case 1:
          key = 60;
          break;
        case 2:
          key = 113;
          break;
        case 3:
          key = 54;
          break;
        default:
          key = 75;
          break;
      }
      chars[index] = (char) (c ^ key);
    }
    values[35] = new String(chars).intern();

    chars = "".toCharArray();
    index = 0;
    length = "".toCharArray().length;
    for (; length > index; index++) {
      c = chars[index];
      switch (index % 5) {
        case 0:
          key = 56;
          break;
        case 1:
          key = 60;
          break;
        case 2:
          key = 113;
          break;
        case 3:
          key = 54;
          break;
        default:
          key = 75;
          break;
      }
      chars[index] = (char) (c ^ key);
    }
    values[36] = new String(chars).intern();

    chars = "".toCharArray();
    index = 0;
    length = "".toCharArray().length;
    for (; length > index; index++) {
      c = chars[index];
      switch (index % 5) {
        case 0:
          key = 56;
          break;
        case 1:
          key = 60;
          break;
        case 2:
          key = 113;
          break;
        case 3:
          key = 54;
          break;
        default:
          key = 75;
          break;
      }
      chars[index] = (char) (c ^ key);
    }
    values[37] = new String(chars).intern();

    chars = "".toCharArray();
    index = 0;
    length = "".toCharArray().length;
    for (; length > index; index++) {
      c = chars[index];
      switch (index % 5) {
        case 0:
          key = 56;
          break;
        case 1:
          key = 60;
          break;
        case 2:
          key = 113;
          break;
        case 3:
          key = 54;
          break;
        default:
          key = 75;
          break;
      }
      chars[index] = (char) (c ^ key);
    }
    values[38] = new String(chars).intern();

    chars = "".toCharArray();
    index = 0;
    length = "".toCharArray().length;
    for (; length > index; index++) {
      c = chars[index];
      switch (index % 5) {
        case 0:
          key = 56;
          break;
        case 1:
          key = 60;
          break;
        case 2:
          key = 113;
          break;
        case 3:
          key = 54;
          break;
        default:
          key = 75;
          break;
      }
      chars[index] = (char) (c ^ key);
    }
    values[39] = new String(chars).intern();

    chars = "".toCharArray();
    index = 0;
    length = "".toCharArray().length;
    for (; length > index; index++) {
      c = chars[index];
      switch (index % 5) {
        case 0:
          key = 56;
          break;
        case 1:
          key = 60;
          break;
        case 2:
          key = 113;
          break;
        case 3:
          key = 54;
          break;
        default:
          key = 75;
          break;
      }
      chars[index] = (char) (c ^ key);
    }
    values[40] = new String(chars).intern();

    chars = "".toCharArray();
    index = 0;
    length = "".toCharArray().length;
    for (; length > index; index++) {
      c = chars[index];
      switch (index % 5) {
        case 0:
          key = 56;
          break;
        case 1:
          key = 60;
          break;
        case 2:
          key = 113;
          break;
        case 3:
          key = 54;
          break;
        default:
          key = 75;
          break;
      }
      chars[index] = (char) (c ^ key);
    }
    values[41] = new String(chars).intern();

    chars = "".toCharArray();
    index = 0;
    length = "".toCharArray().length;
    for (; length > index; index++) {
      c = chars[index];
      switch (index % 5) {
        case 0:
          key = 56;
          break;
        case 1:
          key = 60;
          break;
        case 2:
          key = 113;
          break;
        case 3:
          key = 54;
          break;
        default:
          key = 75;
          break;
      }
      chars[index] = (char) (c ^ key);
    }
    values[42] = new String(chars).intern();

    chars = "".toCharArray();
    index = 0;
    length = "".toCharArray().length;
    for (; length > index; index++) {
      c = chars[index];
      switch (index % 5) {
        case 0:
          key = 56;
          break;
        case 1:
          key = 60;
          break;
        case 2:
          key = 113;
          break;
        case 3:
          key = 54;
          break;
        default:
          key = 75;
          break;
      }
      chars[index] = (char) (c ^ key);
    }
    values[43] = new String(chars).intern();

    chars = "".toCharArray();
    index = 0;
    length = "".toCharArray().length;
    for (; length > index; index++) {
      c = chars[index];
      switch (index % 5) {
        case 0:
          key = 56;
          break;
        case 1:
          key = 60;
          break;
        case 2:
          key = 113;
          break;
        case 3:
          key = 54;
          break;
        default:
          key = 75;
          break;
      }
      chars[index] = (char) (c ^ key);
    }
    values[44] = new String(chars).intern();

    chars = "".toCharArray();
    index = 0;
    length = "".toCharArray().length;
    for (; length > index; index++) {
      c = chars[index];
      switch (index % 5) {
        case 0:
          key = 56;
          break;
        case 1:
          key = 60;
          break;
        case 2:
          key = 113;
          break;
        case 3:
          key = 54;
          break;
        default:
          key = 75;
          break;
      }
      chars[index] = (char) (c ^ key);
    }
    values[45] = new String(chars).intern();

    chars = "".toCharArray();
    index = 0;
    length = "".toCharArray().length;
    for (; length > index; index++) {
      c = chars[index];
      switch (index % 5) {
        case 0:
          key = 56;
          break;
        case 1:
          key = 60;
          break;
        case 2:
          key = 113;
          break;
        case 3:
          key = 54;
          break;
        default:
          key = 75;
          break;
      }
      chars[index] = (char) (c ^ key);
    }
    values[46] = new String(chars).intern();

    chars = "".toCharArray();
    index = 0;
    length = "".toCharArray().length;
    for (; length > index; index++) {
      c = chars[index];
      switch (index % 5) {
        case 0:
          key = 56;
          break;
        case 1:
          key = 60;
          break;
        case 2:
          key = 113;
          break;
        case 3:
          key = 54;
          break;
        default:
          key = 75;
          break;
      }
      chars[index] = (char) (c ^ key);
    }
    values[47] = new String(chars).intern();

    chars = "".toCharArray();
    index = 0;
    length = "".toCharArray().length;
    for (; length > index; index++) {
      c = chars[index];
      switch (index % 5) {
        case 0:
          key = 56;
          break;
        case 1:
          key = 60;
          break;
        case 2:
          key = 113;
          break;
        case 3:
          key = 54;
          break;
        default:
          key = 75;
          break;
      }
      chars[index] = (char) (c ^ key);
    }
    values[48] = new String(chars).intern();

    chars = "".toCharArray();
    index = 0;
    length = "".toCharArray().length;
    for (; length > index; index++) {
      c = chars[index];
      switch (index % 5) {
        case 0:
          key = 56;
          break;
        case 1:
          key = 60;
          break;
        case 2:
          key = 113;
          break;
        case 3:
          key = 54;
          break;
        default:
          key = 75;
          break;
      }
      chars[index] = (char) (c ^ key);
    }
    values[49] = new String(chars).intern();

    chars = "".toCharArray();
    index = 0;
    length = "".toCharArray().length;
    for (; length > index; index++) {
      c = chars[index];
      switch (index % 5) {
        case 0:
          key = 56;
          break;
        case 1:
          key = 60;
          break;
        case 2:
          key = 113;
          break;
        case 3:
          key = 54;
          break;
        default:
          key = 75;
          break;
      }
      chars[index] = (char) (c ^ key);
    }
    values[50] = new String(chars).intern();

    chars = "".toCharArray();
    index = 0;
    length = "".toCharArray().length;
    for (; length > index; index++) {
      c = chars[index];
      switch (index % 5) {
        case 0:
          key = 56;
          break;
        case 1:
          key = 60;
          break;
        case 2:
          key = 113;
          break;
        case 3:
          key = 54;
          break;
        default:
          key = 75;
          break;
      }
      chars[index] = (char) (c ^ key);
    }
    values[51] = new String(chars).intern();

    chars = "".toCharArray();
    index = 0;
    length = "".toCharArray().length;
    for (; length > index; index++) {
      c = chars[index];
      switch (index % 5) {
        case 0:
          key = 56;
          break;
        case 1:
          key = 60;
          break;
        case 2:
          key = 113;
          break;
        case 3:
          key = 54;
          break;
        default:
          key = 75;
          break;
      }
      chars[index] = (char) (c ^ key);
    }
    values[52] = new String(chars).intern();

    chars = "".toCharArray();
    index = 0;
    length = "".toCharArray().length;
    for (; length > index; index++) {
      c = chars[index];
      switch (index % 5) {
        case 0:
          key = 56;
          break;
        case 1:
          key = 60;
          break;
        case 2:
          key = 113;
          break;
        case 3:
          key = 54;
          break;
        default:
          key = 75;
          break;
      }
      chars[index] = (char) (c ^ key);
    }
    values[53] = new String(chars).intern();

    chars = "".toCharArray();
    index = 0;
    length = "".toCharArray().length;
    for (; length > index; index++) {
      c = chars[index];
      switch (index % 5) {
        case 0:
          key = 56;
          break;
        case 1:
          key = 60;
          break;
        case 2:
          key = 113;
          break;
        case 3:
          key = 54;
          break;
        default:
          key = 75;
          break;
      }
      chars[index] = (char) (c ^ key);
    }
    values[54] = new String(chars).intern();

    chars = "".toCharArray();
    index = 0;
    length = "".toCharArray().length;
    for (; length > index; index++) {
      c = chars[index];
      switch (index % 5) {
        case 0:
          key = 56;
          break;
        case 1:
          key = 60;
          break;
        case 2:
          key = 113;
          break;
        case 3:
          key = 54;
          break;
        default:
          key = 75;
          break;
      }
      chars[index] = (char) (c ^ key);
    }
    values[55] = new String(chars).intern();

    chars = "".toCharArray();
    index = 0;
    length = "".toCharArray().length;
    for (; length > index; index++) {
      c = chars[index];
      switch (index % 5) {
        case 0:
          key = 56;
          break;
        case 1:
          key = 60;
          break;
        case 2:
          key = 113;
          break;
        case 3:
          key = 54;
          break;
        default:
          key = 75;
          break;
      }
      chars[index] = (char) (c ^ key);
    }
    values[56] = new String(chars).intern();

    chars = "".toCharArray();
    index = 0;
    length = "".toCharArray().length;
    for (; length > index; index++) {
      c = chars[index];
      switch (index % 5) {
        case 0:
          key = 56;
          break;
        case 1:
          key = 60;
          break;
        case 2:
          key = 113;
          break;
        case 3:
          key = 54;
          break;
        default:
          key = 75;
          break;
      }
      chars[index] = (char) (c ^ key);
    }
    values[57] = new String(chars).intern();

    chars = "".toCharArray();
    index = 0;
    length = "".toCharArray().length;
    for (; length > index; index++) {
      c = chars[index];
      switch (index % 5) {
        case 0:
          key = 56;
          break;
        case 1:
          key = 60;
          break;
        case 2:
          key = 113;
          break;
        case 3:
          key = 54;
          break;
        default:
          key = 75;
          break;
      }
      chars[index] = (char) (c ^ key);
    }
    values[58] = new String(chars).intern();

    chars = "".toCharArray();
    index = 0;
    length = "".toCharArray().length;
    for (; length > index; index++) {
      c = chars[index];
      switch (index % 5) {
        case 0:
          key = 56;
          break;
        case 1:
          key = 60;
          break;
        case 2:
          key = 113;
          break;
        case 3:
          key = 54;
          break;
        default:
          key = 75;
          break;
      }
      chars[index] = (char) (c ^ key);
    }
    values[59] = new String(chars).intern();

    chars = "".toCharArray();
    index = 0;
    length = "".toCharArray().length;
    for (; length > index; index++) {
      c = chars[index];
      switch (index % 5) {
        case 0:
          key = 56;
          break;
        case 1:
          key = 60;
          break;
        case 2:
          key = 113;
          break;
        case 3:
          key = 54;
          break;
        default:
          key = 75;
          break;
      }
      chars[index] = (char) (c ^ key);
    }
    values[60] = new String(chars).intern();

    chars = "".toCharArray();
    index = 0;
    length = "".toCharArray().length;
    for (; length > index; index++) {
      c = chars[index];
      switch (index % 5) {
        case 0:
          key = 56;
          break;
        case 1:
          key = 60;
          break;
        case 2:
          key = 113;
          break;
        case 3:
          key = 54;
          break;
        default:
          key = 75;
          break;
      }
      chars[index] = (char) (c ^ key);
    }
    values[61] = new String(chars).intern();

    chars = "".toCharArray();
    index = 0;
    length = "".toCharArray().length;
    for (; length > index; index++) {
      c = chars[index];
      switch (index % 5) {
        case 0:
          key = 56;
          break;
        case 1:
          key = 60;
          break;
        case 2:
          key = 113;
          break;
        case 3:
          key = 54;
          break;
        default:
          key = 75;
          break;
      }
      chars[index] = (char) (c ^ key);
    }
    values[62] = new String(chars).intern();

    chars = "".toCharArray();
    index = 0;
    length = "".toCharArray().length;
    for (; length > index; index++) {
      c = chars[index];
      switch (index % 5) {
        case 0:
          key = 56;
          break;
        case 1:
          key = 60;
          break;
        case 2:
          key = 113;
          break;
        case 3:
          key = 54;
          break;
        default:
          key = 75;
          break;
      }
      chars[index] = (char) (c ^ key);
    }
    values[63] = new String(chars).intern();

    chars = "".toCharArray();
    index = 0;
    length = "".toCharArray().length;
    for (; length > index; index++) {
      c = chars[index];
      switch (index % 5) {
        case 0:
          key = 56;
          break;
        case 1:
          key = 60;
          break;
        case 2:
          key = 113;
          break;
        case 3:
          key = 54;
          break;
        default:
          key = 75;
          break;
      }
      chars[index] = (char) (c ^ key);
    }
    values[64] = new String(chars).intern();

    chars = "".toCharArray();
    index = 0;
    length = "".toCharArray().length;
    for (; length > index; index++) {
      c = chars[index];
      switch (index % 5) {
        case 0:
          key = 56;
          break;
        case 1:
          key = 60;
          break;
        case 2:
          key = 113;
          break;
        case 3:
          key = 54;
          break;
        default:
          key = 75;
          break;
      }
      chars[index] = (char) (c ^ key);
    }
    values[65] = new String(chars).intern();

    chars = "".toCharArray();
    index = 0;
    length = "".toCharArray().length;
    for (; length > index; index++) {
      c = chars[index];
      switch (index % 5) {
        case 0:
          key = 56;
          break;
        case 1:
          key = 60;
          break;
        case 2:
          key = 113;
          break;
        case 3:
          key = 54;
          break;
        default:
          key = 75;
          break;
      }
      chars[index] = (char) (c ^ key);
    }
    values[66] = new String(chars).intern();

    chars = "".toCharArray();
    index = 0;
    length = "".toCharArray().length;
    for (; length > index; index++) {
      c = chars[index];
      switch (index % 5) {
        case 0:
          key = 56;
          break;
        case 1:
          key = 60;
          break;
        case 2:
          key = 113;
          break;
        case 3:
          key = 54;
          break;
        default:
          key = 75;
          break;
      }
      chars[index] = (char) (c ^ key);
    }
    values[67] = new String(chars).intern();

    chars = "".toCharArray();
    index = 0;
    length = "".toCharArray().length;
    for (; length > index; index++) {
      c = chars[index];
      switch (index % 5) {
        case 0:
          key = 56;
          break;
        case 1:
          key = 60;
          break;
        case 2:
          key = 113;
          break;
        case 3:
          key = 54;
          break;
        default:
          key = 75;
          break;
      }
      chars[index] = (char) (c ^ key);
    }
    values[68] = new String(chars).intern();

    chars = "".toCharArray();
    index = 0;
    length = "".toCharArray().length;
    for (; length > index; index++) {
      c = chars[index];
      switch (index % 5) {
        case 0:
          key = 56;
          break;
        case 1:
          key = 60;
          break;
        case 2:
          key = 113;
          break;
        case 3:
          key = 54;
          break;
        default:
          key = 75;
          break;
      }
      chars[index] = (char) (c ^ key);
    }
    values[69] = new String(chars).intern();

    chars = "".toCharArray();
    index = 0;
    length = "".toCharArray().length;
    for (; length > index; index++) {
      c = chars[index];
      switch (index % 5) {
        case 0:
          key = 56;
          break;
        case 1:
          key = 60;
          break;
        case 2:
          key = 113;
          break;
        case 3:
          key = 54;
          break;
        default:
          key = 75;
          break;
      }
      chars[index] = (char) (c ^ key);
    }
    values[70] = new String(chars).intern();

    chars = "".toCharArray();
    index = 0;
    length = "".toCharArray().length;
    for (; length > index; index++) {
      c = chars[index];
      switch (index % 5) {
        case 0:
          key = 56;
          break;
        case 1:
          key = 60;
          break;
        case 2:
          key = 113;
          break;
        case 3:
          key = 54;
          break;
        default:
          key = 75;
          break;
      }
      chars[index] = (char) (c ^ key);
    }
    values[71] = new String(chars).intern();

    chars = "".toCharArray();
    index = 0;
    length = "".toCharArray().length;
    for (; length > index; index++) {
      c = chars[index];
      switch (index % 5) {
        case 0:
          key = 56;
          break;
        case 1:
          key = 60;
          break;
        case 2:
          key = 113;
          break;
        case 3:
          key = 54;
          break;
        default:
          key = 75;
          break;
      }
      chars[index] = (char) (c ^ key);
    }
    values[72] = new String(chars).intern();

    chars = "".toCharArray();
    index = 0;
    length = "".toCharArray().length;
    for (; length > index; index++) {
      c = chars[index];
      switch (index % 5) {
        case 0:
          key = 56;
          break;
        case 1:
          key = 60;
          break;
        case 2:
          key = 113;
          break;
        case 3:
          key = 54;
          break;
        default:
          key = 75;
          break;
      }
      chars[index] = (char) (c ^ key);
    }
    values[73] = new String(chars).intern();

    // The table is published only after all 74 entries have been filled.
    strings = values;
  }

  /**
   * @param session connection used for the FTP commands
   * @param stream connection used for the data transfers
   */
  public FtpClient(FtpConnection session, FtpConnection stream) {
    // The inherited port field gets 21 as the default control port; connect uses whatever value it
    // holds at that time.
    port = 21;
    this.session = session;
    this.stream = stream;
    // Starts empty so that isCommandSupported answers false, instead of failing, before the first
    // connect.
    supportedCommands = new Vector();
  }

  /**
   * Default constructor.
   */
  public FtpClient() {
    // openDataConnection, getLocalAddressBytes, getDataPort, createIpv4Parameters and
    // parseExtendedPassiveReply cast session or stream to SocketConnection, so passive and active
    // transfers need connections of that type.
    this(new SocketConnection(), new SocketConnection());
  }

  /**
   * Returns the last response message sent from the FTP server.
   * @return the last response from the FTP server.
   */
  public String getResponse() {
    return response;
  }

  /**
   * Connects to the server and logs in.
   */
  @Override
  public synchronized void connect() throws FtpException {
    // Same as connect(true): connects and then logs in.
    connect(true);
  }

  /**
   * Connects to the host and port, reads the welcome message and,
   * if <code>auth</code> is set, logs in.
   * @param auth if <code>true</code>, the client logs in after connecting
   */
  @Override
  public synchronized void connect(boolean auth) throws FtpException {
    // Cleared so that a passive-host fallback learned in an earlier session does not apply to the
    // new server.
    passiveHostOverride = null;
    // isConnected sends a noop over the existing link, and a live link is closed before the new
    // connection is opened.
    if (isConnected()) {
      disconnect();
    }
    log(strings[56] + host + strings[57] + port);
    // With a proxy configured, the proxy settings go to the connection along with the host and
    // port.
    if (proxyHost == null) {
      session.connect(host, port, timeout, receiveBufferSize, sendBufferSize);
    } else {
      session.connect(host, port, timeout, sendBufferSize, receiveBufferSize, proxyHost, proxyPort, proxyUsername, proxyPassword, proxyType);
    }
    fireEvent(new ConnectEvent(this, host));
    // The reader and writer must exist before the welcome reply can be read.
    initControlStreams();
    // Reads the server's welcome reply. An error code throws FtpException here, before any login
    // is tried.
    readCheckedResponse();
    // A second checked reply is read whenever the stored reply passes hasPendingReply's test.
    if (hasPendingReply()) {
      readCheckedResponse();
    }

    if (auth) {
      // With auth false, the caller must call login later. Until then no listing parser is
      // installed unless the owner already has one.
      login();
    }

    // Runs after login so that the command list reflects the authenticated session. A failure
    // leaves an empty list.
    loadSupportedCommands();

    try {
      // Any failure is ignored, so connect still succeeds and currentDirectory keeps its previous
      // value.
      currentDirectory = getCurrentDirectory();
    } catch (Exception ignored) {
    }

    // Protection is negotiated last, once commands can be sent. Otherwise it is switched off
    // explicitly so that a setting from an earlier session does not carry over to the data
    // connection.
    if (protectDataChannel) {
      configureDataProtection();
    } else {
      stream.setProtected(false);
    }
  }

  /**
   * Loads the list of FTP commands available in the FTP server.
   */
  private void loadSupportedCommands() {
    // A server that rejects the query is treated as supporting no listed commands, which makes
    // every isCommandSupported check false.
    try {
      supportedCommands = getSupportedCommands();
    } catch (FtpException exception) {
      supportedCommands = new Vector();
    }
  }

  /**
   * Logs in, picks a listing parser from the server reply if none is set
   * and switches to the binary transfer type.
   * @exception FtpException if authentication fails
   */
  @Override
  public synchronized void login() throws FtpException {
    // Sends the user, password and account commands in that order; any rejected step throws before
    // the parser is chosen.
    performLogin();

    // A parser already set on the owner is kept. Only a missing one is chosen from the server's
    // answer.
    LineParser detector = owner.getLineParser();
    if (detector == null) {
      try {
        // The second whitespace token of the reply selects the parser. For a reply "215 ABC rest",
        // the token compared is "ABC", ignoring case.
        String reply = sendCommand(strings[45]);
        StringTokenizer st = new StringTokenizer(reply);
        // Skips the reply code. A reply with fewer than two tokens throws NoSuchElementException,
        // which the catch below turns into the default parser.
        st.nextToken();
        String token = st.nextToken();

        if (token.equalsIgnoreCase(strings[59])) {
          owner.setLineParser(new FtpListParser());
        } else if (token.equalsIgnoreCase(strings[62])) {
          owner.setLineParser(new DosListParser());
        } else if (token.equalsIgnoreCase(strings[61])) {
          owner.setLineParser(new ListingParser());
        } else if (token.equalsIgnoreCase(strings[60])) {
          owner.setLineParser(new MultiFormatListParser());
        } else {
          // Unrecognised tokens get the same default parser as a failed query.
          owner.setLineParser(new FtpListParser());
        }
      } catch (Exception ignored) {
        owner.setLineParser(new FtpListParser());
      }
    }
    // Sends the same command that setTransferType uses for type 2, then records 2 so that a later
    // setTransferType(2) sends nothing.
    execute(strings[49]);
    transferType = 2;
  }

  /**
   * Closes the data connection and the control connection.
   */
  @Override
  public synchronized void disconnect() {
    // The data link is closed first, then the control link.
    if (stream.isConnected()) {
      stream.close();
    }

    if (session.isConnected()) {
      // Sends the closing command and shuts the socket even if that command fails. The TextEntry
      // event is fired only when the control link was open.
      closeControlConnection();
      fireEvent(new TextEntry(this, host));
    }
  }

  /**
   * Checks whether the client is connected and the server still answers.
   * @return <code>true</code> if the control connection is open and alive
   */
  @Override
  public synchronized boolean isConnected() {
    // Besides checking the socket, this sends a noop. As a result it replaces response and fires
    // command and response events.
    boolean connected = session.isConnected();
    boolean isAlive = false;

    if (connected) {
      try {
        noop();
        isAlive = true;
      } catch (FtpException exception) {
        // A failed noop can still count as alive, depending on the prefix test on the exception
        // message.
        isAlive = exception.getMessage().startsWith("");
      }

      if (!isAlive) {
        // IdleEvent fires only when the socket is open but the server did not answer as alive.
        fireEvent(new IdleEvent(owner, host));
      }
    }
    return connected && isAlive;
  }

  /**
   * Sends the specified FTP command and returns the server response
   * without checking it for an error code.
   * @param cmd the FTP command string to send to the server
   * @return the response from the FTP server to the FTP command.
   */
  @Override
  public synchronized String sendCommandUnchecked(String cmd) throws FtpException {
    // Uses readResponse instead of readCheckedResponse, so an error code comes back as text rather
    // than an exception. A closed link or an I/O failure still throws.
    writeCommand(cmd);
    readResponse();
    if (hasPendingReply()) {
      readResponse();
    }
    // Holds only the last reply read; when a second reply was read, the first is no longer
    // available.
    return response;
  }

  /**
   * Sends the specified FTP command and returns the server response.
   * @param cmd the FTP command string to send to the server
   * @return the response from the FTP server to the FTP command.
   * @exception FtpException if the server answers with an error
   */
  @Override
  public String sendCommand(String cmd) throws FtpException {
    // execute throws on an error reply. After it, one more checked reply is read when the stored
    // reply passes hasPendingReply's test.
    execute(cmd);
    if (hasPendingReply()) {
      readCheckedResponse();
    }

    return response;
  }

  /**
   * Checks whether a command starts with the specified text in the
   * list of commands reported by the FTP server.
   * @param command the command to search for
   * @return <code>true</code> if command exists
   */
  @Override
  public boolean isCommandSupported(String command) {
    // Prefix match after trimming both sides and respecting case. For example, a query of "AB" is
    // true when the list holds "ABCD". Not synchronized, so it can race with loadSupportedCommands
    // replacing the list.
    String trimmed = command.trim();
    for (int i = 0; i < supportedCommands.size(); i++) {
      String supported = supportedCommands.get(i).toString().trim();
      if (supported.startsWith(trimmed)) {
        return true;
      }
    }
    return false;
  }

  @Override
  public synchronized OutputStream getOutputStream(String remoteFile, boolean append, long startPos) throws FtpException {
    // A null name fails here with the message in strings[7], before anything is sent.
    com.elrorio.util.Checks.checkNotNull(remoteFile, strings[7]);

    // With no offset, one store command is sent: strings[8] when appending, otherwise strings[5].
    // With an offset such as 1024, the data link is opened with strings[6] plus "1024", and the
    // store command follows over the already open link.
    if (startPos <= 0) {
      openDataConnection((append ? strings[8] : strings[5]) + remoteFile);
    } else {
      openDataConnection(strings[6] + startPos);
      execute(strings[5] + remoteFile);
    }
    // The caller writes the file through the returned stream, which wraps this client and the data
    // connection.
    return new SessionOutputStream(this, stream);
  }

  /**
   * Sends the specified <code>InputStream</code>
   * to the FTP server under a name chosen by the server.
   */
  @Override
  public synchronized String upload(InputStream inputStream, String fileName) throws FtpException {
    // Asks the server to choose the stored name (unique is true), with no append, no offset and a
    // reported size of 0, and returns the name found in the reply.
    return upload(inputStream, fileName, false, 0, 0, true);
  }

  /**
   * Returns the filepart of the filename.
   */
  private synchronized String getFileName(String s) {
    // Scans back from the last character to the position just after the last '/'. For "a/b/c.txt",
    // j stops at 4 and the result is "c.txt"; with no '/', the whole string is returned. s must
    // not be empty, or substring is called with -1.
    String result = "";
    int j = s.length() - 1;
    while (j > 0 && s.charAt(j - 1) != '/') {
      j--;
    }
    result = s.substring(j, s.length());
    return result;
  }

  /**
   * Picks the stored file name out of the server reply.
   */
  private synchronized String findUploadedName(String reply, String fileName) {
    // Returns the reply token taken as the stored file name, or an empty string when there is no
    // reply.
    String name = "";
    String result = fileName;
    if (result != null && reply != null) {
      // Reduces a path to its last segment so that it can be found inside the reply text.
      result = getFileName(fileName);
      StringTokenizer st = new StringTokenizer(reply);
      for (; st.hasMoreElements();) {
        String str = (String) st.nextElement();
        // The first whitespace-separated token containing the base name is taken as the stored
        // name.
        if (str.indexOf(result) != -1) {
          name = str;
          break;
        }
      }

      // When no token contains the base name, the loop below leaves the last token of the reply in
      // name.
      boolean equals = name.equals("");
      if (equals) {
        StringTokenizer st1 = new StringTokenizer(reply);
        for (; st1.hasMoreElements();) {
          name = (String) st1.nextElement();
        }
      }
    } else {
      result = fileName;
      // With no local name, the last token of the reply is used. With no reply either, name stays
      // empty.
      if (result == null) {
        if (reply != null) {
          for (StringTokenizer st = new StringTokenizer(reply); st.hasMoreElements(); ) {
            name = (String) st.nextElement();
          }
        }
      }
    }
    result = name;
    if (result.endsWith("")) {
      name = name.substring(0, name.length() - 1);
    }
    result = name;
    return result;
  }

  /**
   * Sends the specified <code>InputStream</code> data to the FTP server.
   * @param startPos offset at which the transfer starts
   * @param dataSize total size reported in progress events
   * @param unique if <code>true</code>, the server chooses the stored file name
   * @return the stored file name when <code>unique</code> is set, otherwise an empty string
   */
  @Override
  public synchronized String upload(InputStream inputStream, String fileName, boolean append, long startPos, long dataSize, boolean unique) throws FtpException {
    // Stays empty unless unique is set.
    String uploadedName = "";
    // Moves the local stream to startPos so that local and remote offsets match on a resumed
    // upload.
    seek(inputStream, startPos);
    // When autoDetectType is set, the type is chosen from the MIME type of currentFile before the
    // data link opens, because copy reads transferType.
    if (autoDetectType) detectTransferType();
    try {
      if (unique) {
        if (fileName != null) {
          // The unique-name command goes with the given name (strings[26]) or alone (strings[25]).
          openDataConnection(strings[26] + fileName);
        } else {
          openDataConnection(strings[25]);
        }
        // response now holds the server's reply to the store command, and the stored name is read
        // from it.
        uploadedName = findUploadedName(response, fileName);
      } else if (startPos <= 0) {
        openDataConnection((append ? strings[8] : strings[5]) + fileName);
      } else {
        openDataConnection(strings[6] + startPos);
        execute(strings[5] + fileName);
      }
      OutputStream outputStream = stream.getOutputStream();
      long startTime = System.currentTimeMillis();
      // Direction 0 marks an upload for copy and the progress events. The count starts at
      // startPos, so resuming at 1000 and sending 500 bytes returns 1500.
      long transferred = copy(inputStream, outputStream, 0, startPos, dataSize);
      long elapsed = System.currentTimeMillis() - startTime;

      // Without a local name, the event reports the server-chosen name instead.
      if (fileName == null) {
        fireEvent(new UploadEvent(owner, uploadedName, currentDirectory, transferMode, transferred, elapsed));
      } else {
        fireEvent(new UploadEvent(owner, fileName, currentDirectory, transferMode, transferred, elapsed));
      }
    } finally {
      // Runs on failure too. Closing the data link comes before reading the end-of-transfer reply
      // because that reply is read only after the close.
      stream.close();
      if (hasPendingReply()) {
        readCheckedResponse();
      }
    }
    return uploadedName;
  }

  /**
   * Gets the specified file as <code>InputStream</code> from the FTP server.
   * @param fileName name of the file to be transfered
   * @param startPos offset at which the transfer starts
   * @return <code>InputStream</code> that you can use to read contents of the file.
   */
  @Override
  public synchronized InputStream getInputStream(String fileName, long startPos) throws FtpException {
    // A null name fails before any command is sent.
    com.elrorio.util.Checks.checkNotNull(fileName, strings[7]);

    // strings[43] is the retrieve command. A positive offset is sent first, through strings[6],
    // when the data link opens, and the retrieve command follows.
    if (startPos <= 0) {
      openDataConnection(strings[43] + fileName);
    } else {
      openDataConnection(strings[6] + startPos);
      execute(strings[43] + fileName);
    }
    // The caller reads the file from the returned stream, which wraps this client and the data
    // connection.
    return new TransferInputStream(this, stream);
  }

  /**
   * Gets the specified file from FTP server and writes its contents to <code>OutputStream</code>.
   * @param fileName name of the file to be transfered
   * @param startPos start offset in the remote file
   */
  @Override
  public synchronized void download(OutputStream outputStream, String fileName, long startPos) throws FtpException {
    // Stays -1 when the size query fails and failures are tolerated. The value is only used for
    // progress reporting.
    long size = -1L;
    try {
      size = getFileSize(fileName);
    } catch (FtpException exception) {
      if (errorOnSizeFailure) {
        throw exception;
      }
    }
    // The type must be fixed before copy runs, since copy chooses the binary or text path from
    // transferType.
    if (autoDetectType) detectTransferType();

    try {
      if (startPos <= 0) {
        openDataConnection(strings[43] + fileName);
      } else {
        openDataConnection(strings[6] + startPos);
        execute(strings[43] + fileName);
      }
      InputStream inputStream = stream.getInputStream();
      long startTime = System.currentTimeMillis();
      // Direction 1 marks a download, which reverses the separator mapping in copyText.
      long transferred = copy(inputStream, outputStream, 1, startPos, size);
      long elapsed = System.currentTimeMillis() - startTime;
      fireEvent(new FileEntry(owner, fileName, currentDirectory, transferMode, transferred, elapsed));
    } finally {
      // Always closes the data link and then reads the end-of-transfer reply when hasPendingReply
      // holds, so the control channel is left ready for the next command.
      stream.close();
      if (hasPendingReply()) {
        readCheckedResponse();
      }
    }
  }

  /**
   * Gets the size of the specified file.
   * @param fileName name of the file
   */
  @Override
  public synchronized long getFileSize(String fileName) throws FtpException {
    // The second token of the reply is parsed as the size. For "213 4096" the result is 4096. A
    // non-numeric token becomes FtpException; a missing token throws NoSuchElementException.
    execute(strings[52] + fileName);
    StringTokenizer st = new StringTokenizer(response);
    st.nextToken();
    String sizeText = st.nextToken();
    try {
      return Long.parseLong(sizeText);
    } catch (NumberFormatException nfe) {
      throw new FtpException(strings[53] + sizeText);
    }
  }

  /**
   * Gets the modification time of the specified file.
   * @param fileName name of the file/directory
   */
  @Override
  public synchronized Date getFileTimestamp(String fileName) throws FtpException {
    // The second token of the reply is parsed with the date pattern in strings[14], in the
    // client's time zone from getTimeZone.
    execute(strings[23] + fileName);
    StringTokenizer st = new StringTokenizer(response);
    st.nextToken();
    String dateStr = st.nextToken();
    // A new formatter is made for each call.
    SimpleDateFormat dateFormatter = new SimpleDateFormat(strings[14]);
    dateFormatter.setTimeZone(getTimeZone());
    try {
      return dateFormatter.parse(dateStr);
    } catch (ParseException exception) {
      throw new FtpException(strings[22] + dateStr);
    }
  }

  /**
   * Changes the modification time of the specified file, using the client's time zone.
   * @param string name of the file/directory
   * @param d1 new date and time
   */
  @Override
  public synchronized void setFileTimestamp(String string, Date d1) throws FtpException {
    // Uses the same pattern and the client's time zone as getFileTimestamp, so a value read there
    // and written back keeps its instant.
    SimpleDateFormat dateFormatter = new SimpleDateFormat(strings[14]);
    dateFormatter.setTimeZone(getTimeZone());
    // The command sent is strings[15], then the formatted time, a space and the file name.
    String s = dateFormatter.format(d1);
    execute(strings[15] + s + " " + string);
  }

  /**
   * Changes the modification time of the specified file, using the default time zone.
   * @param string name of the file/directory
   * @param d1 new date and time
   */
  @Override
  public synchronized void setFileTimestampLocal(String string, Date d1) throws FtpException {
    // Leaves the formatter in the JVM's default time zone and uses the command in strings[18].
    SimpleDateFormat dateFormatter = new SimpleDateFormat(strings[14]);
    String s = dateFormatter.format(d1);
    execute(strings[18] + s + " " + string);
  }

  /**
   * Deletes the specified file from the FTP server.
   */
  @Override
  public synchronized void deleteFile(String file) throws FtpException {
    // execute throws on an error reply, so the event fires only after the server accepts the
    // delete.
    execute(strings[1] + file);
    fireEvent(new FileDeleteEvent(this, file, currentDirectory));
  }

  /**
   * Renames the FTP file specified by <code>oldName</code> to
   * <code>newName</code>.
   * @param oldName old file name in FTP server
   * @param newName new file name in FTP server
   */
  @Override
  public synchronized void renameFile(String oldName, String newName) throws FtpException {
    // Two steps: the old name goes with strings[32], then the new name with strings[33]. If the
    // first step is rejected, the second is never sent.
    execute(strings[32] + oldName);
    execute(strings[33] + newName);
    // Fired only after both steps succeed, with both names and the cached directory.
    fireEvent(new AuthChallenge(this, oldName, newName, currentDirectory));
  }

  /**
   * Returns the raw directory listing as text.
   * @param options name of the directory and/or server options
   */
  @Override
  public synchronized String getDirListingAsString(String options) throws FtpException {
    // null or empty options send the bare listing command; otherwise a space and the options are
    // added, so options "-l" gives strings[2] followed by " -l".
    String command = strings[2] + (options == null ? "" : (options.length() > 0 ? " " + options : ""));
    String fileData = null;
    StringBuffer buffer = new StringBuffer();

    try {
      openDataConnection(command);
      // createReader decodes the data stream. readLine then drops each incoming line end, and
      // LINE_END is appended instead.
      BufferedReader fileReader = new BufferedReader(createReader(stream.getInputStream()));
      while ((fileData = fileReader.readLine()) != null) {
        buffer.append(fileData).append(LINE_END);
      }
      return buffer.toString();
    } catch (IOException ioe) {
      // I/O failures while reading become FtpException carrying the original as cause.
      throw new FtpException(ioe.getMessage(), ioe);
    } finally {
      stream.close();
      if (hasPendingReply()) {
        readCheckedResponse();
      }
    }
  }

  /**
   * Returns the directory listing parsed by the current listing parser.
   */
  @Override
  public synchronized Vector getDirListing(String options) throws FtpException {
    String command = strings[2] + (options == null ? "" : (options.length() > 0 ? " " + options : ""));

    try {
      openDataConnection(command);
      BufferedReader fileReader = new BufferedReader(createReader(stream.getInputStream()));
      // Requires a parser on the owner. login installs one when none is set, but connect(false)
      // without login does not.
      LineParser listParser = owner.getLineParser();
      Vector files = new Vector();
      Enumeration enumeration = listParser.parse(fileReader);
      for (; enumeration.hasMoreElements(); ) {
        files.addElement(enumeration.nextElement());
      }
      // Listeners receive the same entries that are returned to the caller.
      fireListingEvent(files);
      return files;
    } catch (IOException ioe) {
      throw new FtpException(ioe.getMessage(), ioe);
    } finally {
      stream.close();
      if (hasPendingReply()) {
        readCheckedResponse();
      }
    }
  }

  /**
   * Returns a file entry with information on the specified file.
   * @param fileItem file to check
   * @return file entry set with file information
   */
  @Override
  public ListingEntry getFileInfo(String fileItem) throws FtpException {
    // The lookup runs through a FileInfoQuery driven via a ClientAdapter around this client. This
    // method is not synchronized itself.
    FileInfoQuery fileListExecutor = new FileInfoQuery();
    fileListExecutor.setPath(fileItem);
    fileListExecutor.execute(new ClientAdapter(this));

    return fileListExecutor.getResult();
  }

  /**
   * Returns the file listing of a directory whose names match the specified pattern.
   */
  @Override
  public Vector listFiles(String directory, String matcher) throws FtpException {
    Vector listing;
    // A null or blank pattern gives a matcher that accepts every name. A pattern the factory
    // cannot build fails here, before any command is sent.
    com.elrorio.util.matcher.NameMatcher filter = createMatcher(matcher);
    try {
      // The directory is appended to strings[44] directly, without the separating space that
      // getDirListing adds.
      openDataConnection(strings[44] + directory);
      BufferedReader fileReader = new BufferedReader(createReader(stream.getInputStream()));
      listing = new Vector();
      // Always uses the shared static parser, not the owner's parser.
      Enumeration files = LIST_PARSER.parse(fileReader);
      for (; files.hasMoreElements(); ) {
        ListingEntry info = (ListingEntry) files.nextElement();
        // Only entries whose names pass the matcher are kept and reported.
        if (filter.matches(info.getName())) {
          listing.addElement(info);
        }
      }
      fireListingEvent(listing);
    } catch (IOException ioe) {
      throw new FtpException(ioe.getMessage(), ioe);
    } finally {
      stream.close();
      if (hasPendingReply()) {
        readCheckedResponse();
      }
    }
    return listing;
  }

  @Override
  public Vector listFiles(String string) throws FtpException {
    // A null pattern returns every entry in the directory.
    return listFiles(string, null);
  }

  /**
   * Returns the list of commands reported by the FTP server.
   */
  @Override
  public Vector getSupportedCommands() throws FtpException {
    // A CommandListQuery gets the list through a ClientAdapter, and the result array is copied
    // into a new Vector.
    CommandListQuery fileListExecutor = new CommandListQuery();
    fileListExecutor.execute(new ClientAdapter(this));

    return new Vector(Arrays.asList(fileListExecutor.getCommands()));
  }

  /**
   * Returns the listing lines as plain strings.
   */
  @Override
  public synchronized Vector getNameListing(String options) throws FtpException {
    // Builds the command like getDirListing, but with strings[21].
    String command = strings[21] + (options == null ? "" : (options.length() > 0 ? " " + options : ""));
    String fileData = null;
    try {
      openDataConnection(command);
      BufferedReader fileReader = new BufferedReader(createReader(stream.getInputStream()));
      Vector files = new Vector();
      while ((fileData = fileReader.readLine()) != null) {
        // Each listing line is kept as a plain string, without parsing.
        files.addElement(fileData);
      }
      fireListingEvent(files);
      return files;
    } catch (IOException ioe) {
      throw new FtpException(ioe.getMessage(), ioe);
    } finally {
      stream.close();
      if (hasPendingReply()) {
        readCheckedResponse();
      }
    }
  }

  /**
   * Returns the current directory on the FTP server.
   * @return current directory name
   */
  @Override
  public synchronized String getCurrentDirectory() throws FtpException {
    execute(strings[35]);
    try {
      // ReplyParser extracts the directory from the stored reply. Any failure, including a
      // malformed reply, becomes FtpException with the message in strings[34].
      return ReplyParser.parse(response);
    } catch (Exception ise) {
      throw new FtpException(strings[34], ise);
    }
  }

  public String getCurrentDirectoryFromReply() throws FtpException {
    execute(strings[35]);
    try {
      // Takes the text between two delimiter positions in the reply instead of using ReplyParser.
      // Any index error becomes the same FtpException as in getCurrentDirectory.
      return (response.substring(response.indexOf("") + 1, response.lastIndexOf("")));
    } catch (Exception ise) {
      throw new FtpException(strings[34], ise);
    }
  }

  /**
   * Changes the current directory on the FTP server.
   * @param dirName new directory name
   */
  @Override
  public synchronized void setCurrentDirectory(String dirName) throws FtpException {
    // The server is asked again after the change so that the cached value is the server's own form
    // of the path, not the argument as given.
    execute(strings[69] + dirName);
    currentDirectory = getCurrentDirectory();
    fireEvent(new DirectoryChangeEvent(this, currentDirectory));
  }

  @Override
  public synchronized void changeToParentDirectory() throws FtpException {
    // strings[0] is sent without an argument. The new directory is then read back from the server,
    // as in setCurrentDirectory.
    execute(strings[0]);
    currentDirectory = getCurrentDirectory();
    fireEvent(new DirectoryChangeEvent(this, currentDirectory));
  }

  /**
   * Sets whether a failed size query stops a download.
   */
  @Override
  public synchronized void setErrorOnSizeFailure(boolean on) {
    errorOnSizeFailure = on;
  }

  /**
   * Returns whether a failed size query stops a download.
   */
  @Override
  public synchronized boolean isErrorOnSizeFailure() {
    return errorOnSizeFailure;
  }

  /**
   * Creates the specified directory in the FTP server.
   * @param dirName name of the new directory to create
   */
  @Override
  public synchronized void makeDirectory(String dirName) throws FtpException {
    // The event reports the new name together with the directory it was created in.
    execute(strings[67] + dirName);
    fireEvent(new DirectoryCreateEvent(this, dirName, currentDirectory));
  }

  /**
   * Deletes the specified directory, optionally with its contents.
   * @param directoryStr directory to delete
   * @param recursive if <code>true</code>, the directory tree is removed
   */
  @Override
  public synchronized void deleteDirectory(String directoryStr, boolean recursive) throws FtpException {
    if (recursive) {
      // deleteDirectoryTree removes the tree. This branch fires no DirectoryDeleteEvent itself.
      deleteDirectoryTree(directoryStr);
    } else {
      // Without recursion, a single command is sent with strings[48], and the server decides
      // whether a non-empty directory can be removed.
      execute(strings[48] + directoryStr);
      fireEvent(new DirectoryDeleteEvent(this, directoryStr, currentDirectory));
    }
  }

  /**
   * Returns the text after the reply code of the server type reply.
   */
  @Override
  public synchronized String getServerType() throws FtpException {
    // Uses the same command as login's parser detection. It returns the text after the first
    // space, trimmed, so "215 ABC rest" gives "ABC rest". A reply without a space throws
    // StringIndexOutOfBoundsException.
    execute(strings[45]);
    return response.substring(response.indexOf(" ")).trim();
  }

  /**
   * Sends a command that only checks the server answers, and returns the response.
   */
  @Override
  public synchronized String noop() throws FtpException {
    // isConnected also calls this to check liveness. An error reply throws through execute.
    execute(strings[13]);
    return response;
  }

  /**
   * Return the current transfer type.
   */
  @Override
  public synchronized int getTransferType() {
    // Reports 0 whenever autoDetectType is on, whatever transferType holds.
    return (autoDetectType) ? 0 : transferType;
  }

  @Override
  public synchronized void setExtendedPassive(boolean use) {
    extendedPassive = use;
  }

  @Override
  public synchronized boolean isExtendedPassive() {
    return extendedPassive;
  }

  @Override
  public synchronized boolean isExtendedPort() {
    return extendedPort;
  }

  @Override
  public synchronized void setExtendedPort(boolean r) {
    extendedPort = r;
  }

  /**
   * Sets the file transfer type: 1 converts line ends, 2 copies the data unchanged.
   * @param type transfer type
   */
  @Override
  public synchronized void setTransferType(int type) throws FtpException {
    // A command is sent only when the type actually changes. 0 stores 0 without any command. Going
    // from 0 to 1 sends strings[50], because 0 differs from 1.
    switch (type) {
      case 1:
        if (transferType != 1) {
          execute(strings[50]);
        }
        break;
      case 2:
        if (transferType != 2) {
          execute(strings[49]);
        }
        break;
      case 0:
        break;
      default:
        // Values other than 0, 1 and 2 throw, and transferType is left unchanged.
        throw new FtpException(strings[51] + type);
    }

    transferType = type;
  }

  /**
   * Picks the transfer type from the MIME type of the current file.
   */
  private synchronized void detectTransferType() throws FtpException {
    // MimetypesFileTypeMap maps currentFile's name to a MIME type. Only its primary type is
    // compared, against strings[66].
    String fileType = new MimetypesFileTypeMap().getContentType(currentFile);
    try {
      boolean isText = new MimeType(fileType).getPrimaryType().equals(strings[66]);
      // Text files switch from 2 to 1. Worked case: with transferType 0 and a text file, neither
      // branch changes anything, so it stays 0.
      if (isText) {
        if (transferType == 2) {
          setTransferType(1);
        }
        return;
      }
      // Non-text files end on type 2, whether the stored type was 1 or 0.
      if (transferType == 2) {
        return;
      }
      setTransferType(2);
    } catch (Exception exception) {
      // Any failure, including a rejected type command, becomes FtpException with the message in
      // strings[65].
      throw new FtpException(strings[65], exception);
    }
  }

  /**
   * Returns <code>true</code> if data connections are opened in passive mode.
   */
  @Override
  public synchronized boolean isPassive() {
    return passive;
  }

  /**
   * Sets whether data connections are opened in passive mode.
   */
  @Override
  public synchronized void setPassive(boolean on) {
    // Calling it with true re-enables passive mode after openDataConnection has fallen back to
    // active mode.
    passive = on;
  }

  @Override
  public synchronized void setDataTimeout(int timeout) {
    // Forwarded straight to the data connection, so it applies to every later transfer.
    stream.setTimeout(timeout);
  }

  @Override
  public synchronized void setDataReadTimeout(int timeout) {
    stream.setReadTimeout(timeout);
  }

  /**
   * Sets the address used instead of the one in the passive mode reply.
   * @param virtualHost address to use
   */
  @Override
  public synchronized void setPassiveAddress(String virtualHost) throws FtpException {
    // The address must pass isDottedAddress; otherwise FtpException with strings[46] is thrown and
    // the previous value stays in place.
    if (isDottedAddress(virtualHost)) {
      passiveAddress = virtualHost;
    } else {
      throw new FtpException(strings[46]);
    }
  }

  /**
   * Returns the address used instead of the one in the passive mode reply.
   */
  @Override
  public synchronized String getPassiveAddress() {
    return passiveAddress;
  }

  @Override
  public synchronized void setProtectDataChannel(boolean f) {
    protectDataChannel = f;
  }

  @Override
  public synchronized boolean isProtectDataChannel() {
    return protectDataChannel;
  }

  @Override
  public synchronized int getResponseCode() {
    try {
      // Reads the first three characters as the code, so "230 ok" gives 230. A reply that is
      // shorter or not numeric gives -1.
      return Integer.parseInt(response.substring(0, 3));
    } catch (Exception ignored) {
      return -1;
    }
  }

  @Override
  public synchronized int getRetryCount() {
    return retryCount;
  }

  /**
   * Sets whether the data connection is opened before the command is sent.
   */
  @Override
  public synchronized void setConnectBeforeCommand(boolean on) {
    connectBeforeCommand = on;
  }

  @Override
  public synchronized boolean isConnectBeforeCommand() {
    return connectBeforeCommand;
  }

  @Override
  public synchronized void setRetryCount(int size) {
    retryCount = size;
  }

  /**
   * Returns the lowest port used for active mode data connections.
   */
  @Override
  public synchronized int getMinPort() {
    return minPort;
  }

  /**
   * Returns the highest port used for active mode data connections.
   */
  @Override
  public synchronized int getMaxPort() {
    return maxPort;
  }

  @Override
  public synchronized void setMinPort(int index) {
    // Going above maxPort is rejected only when maxPort has been set to something other than 0.
    // With both unset, the minimum can be set first without error.
    if (maxPort != DEFAULT_VALUE && index > maxPort) {
      throw new IllegalArgumentException(strings[42]);
    }
    minPort = index;
  }

  @Override
  public synchronized void setMaxPort(int index) {
    // Always compared with the current minPort. For example, minPort 5000 followed by
    // setMaxPort(4000) throws IllegalArgumentException.
    if (index < minPort) {
      throw new IllegalArgumentException(strings[24]);
    }
    maxPort = index;
  }

  /**
   * Sends the user name, then the password unless the server already
   * accepted the login, then the account if one is set.
   */
  private synchronized void performLogin() throws FtpException {
    // strings[38] carries the user name. An error reply throws here, before any password is sent.
    execute(strings[38] + username);
    int loginStatus = 0;
    try {
      loginStatus = getResponseCode();
    } catch (Exception ne) {
      throw new FtpException(strings[37] + response);
    }
    // Code 230 means the user command alone completed the login, so no password is sent. Otherwise
    // the password is sent only when one is set.
    if (loginStatus != 230) {
      if (password != null) {
        execute(strings[40] + password);
      }
    }

    // The account command is sent only when an account is set, after user and password.
    if (account != null) {
      execute(strings[39] + account);
    }
  }

  @Override
  public synchronized void sendArgumentCommand(String command, String argument) throws FtpException {
    // Builds a single command line from strings[54], the command, strings[55] and the argument,
    // sends it and checks the reply.
    execute(strings[54] + command + strings[55] + "" + argument + "");
  }

  private void closeControlConnection() {
    try {
      // Failures from the closing command are ignored so that the socket is still closed when the
      // server has already gone away.
      execute(strings[16]);
    } catch (Exception ignored) {
    }
    session.close();
    // Cleared together with the socket. connect calls initControlStreams again to create new ones.
    reader = null;
    writer = null;
  }

  public void writeCommand(String s) throws FtpException {
    // Fails with the message in strings[19] when the control socket is closed, so nothing is
    // written to a dead link.
    checkConnected();
    fireEvent(new CommandEvent(owner, s));
    try {
      // keep the password out of the log
      if (password != null && (strings[40] + password).equals(s)) {
        log(strings[40] + "********");
      } else {
        log(s);
      }
      // Each command ends with LINE_END and is flushed at once, so the server receives it before
      // the caller blocks waiting for the reply.
      writer.write(s + LINE_END);
      writer.flush();
    } catch (IOException ioe) {
      throw new FtpIOException(ioe.getMessage(), ioe);
    }
  }

  private void execute(String command) throws FtpException {
    // Reads exactly one checked reply per command. Callers that expect a second reply read it
    // themselves.
    writeCommand(command);
    readCheckedResponse();
  }

  private void configureDataProtection() throws FtpException {
    // Runs only if the server's command list has strings[9]. After an accepted reply, the data
    // connection gets the control host as its peer name and is marked protected.
    if (isCommandSupported(strings[9])) {
      writeCommand(strings[9]);
      readCheckedResponse();
      stream.setPeerName(host);
      stream.setProtected(true);
    } else {
      // Thrown from the end of connect, after login, so the caller sees a failed connect even
      // though the session is logged in.
      throw new FtpException("Data channel protection was asked for, but the server does not offer it");
    }
  }

  void readCheckedResponse() throws FtpException {
    // Package-private. An error reply throws FtpException whose message is the full reply text,
    // and response still holds that text afterwards.
    readResponse();
    if (isErrorResponse()) throw new FtpException(response);
  }

  @Override
  public void readResponse() throws FtpException {
    // Cleared first, so an I/O failure leaves an empty response rather than the previous reply.
    response = "";

    String line = null;
    StringBuffer bufferForMultipleLines = new StringBuffer();
    try {
      line = reader.readLine();
      // skip blank lines before the reply
      boolean needLine = (line != null) && (line.trim().equals(""));
      while (needLine) {
        line = reader.readLine();
        // After the first line, only lines that are exactly empty are skipped, so a line of spaces
        // ends the skipping.
        needLine = (line != null) && (line.equals(""));
      }
      // line is null when the server closed the stream. Nothing is buffered then, and response
      // ends up empty.
      log(line);

      if (line != null) {
        bufferForMultipleLines.append(line).append(LINE_END);
      }

      // A fourth character of '-' marks a multiline reply, and the remaining lines are read up to
      // its closing line.
      if (isMultilineStart(line)) {
        readMultilineResponse(bufferForMultipleLines);
      }
    } catch (IOException e1) {
      throw new FtpIOException(e1.getMessage(), e1);
    }

    response = bufferForMultipleLines.toString();
    // Listeners receive the complete reply, with every line of a multiline reply.
    fireEvent(new ResponseEvent(owner, response));
  }

  private void initControlStreams() throws FtpException {
    InputStream inputStream = null;
    OutputStream outputStream = null;
    try {
      inputStream = session.getInputStream();
      outputStream = session.getOutputStream();
      // Without a configured encoding, both streams use the platform default charset. An unknown
      // encoding name becomes FtpException.
      if (encoding == null) {
        reader = new BufferedReader(new InputStreamReader(inputStream));
        writer = new BufferedWriter(new OutputStreamWriter(outputStream));
      } else {
        reader = new BufferedReader(new InputStreamReader(inputStream, encoding));
        writer = new BufferedWriter(new OutputStreamWriter(outputStream, encoding));
      }
    } catch (UnsupportedEncodingException uee) {
      throw new FtpException(uee.getMessage(), uee);
    }
  }

  /**
   * direction 0 means upload and 1 means download. Type 2 copies bytes unchanged; any other value,
   * including 0, goes through copyText.
   */
  private long copy(InputStream inputStream, OutputStream outputStream, int direction, long startPos, long dataSize) throws FtpException {
    BufferedInputStream bis = new BufferedInputStream(inputStream);
    BufferedOutputStream bos = new BufferedOutputStream(outputStream);
    try {
      if (transferType == 2) {
        return copyBinary(bis, bos, direction, startPos, dataSize);
      } else {
        return copyText(bis, bos, direction, startPos, dataSize);
      }
    } catch (IOException ioe) {
      throw new FtpException(ioe.getMessage(), ioe);
    }
  }

  private long copyBinary(BufferedInputStream bufferedInputStream, BufferedOutputStream bufferedOutputStream, int direction, long startPos, long dataSize) throws IOException {
    int count = 0;
    // Counting starts at startPos, so progress and the return value are positions in the whole
    // file, not the byte count of this call.
    long totalBytesRead = startPos;
    byte data[] = new byte[bufferSize];
    // A size of 0 gets one progress event up front with a chunk size of 0, before any data is
    // read.
    if (dataSize == 0) {
      fireEvent(new ProgressEvent(owner, currentFile, currentDirectory, transferMode, direction, totalBytesRead, count, dataSize));
    }
    while ((count = bufferedInputStream.read(data)) != -1) {
      // Checked after each read, so the chunk just read is neither written nor counted once
      // aborted is set.
      if (aborted) {
        return totalBytesRead;
      }
      bufferedOutputStream.write(data, 0, count);
      // Flushing after each chunk keeps the counter in line with the bytes actually written.
      bufferedOutputStream.flush();
      totalBytesRead += count;

      if (hasProgressListeners()) {
        fireEvent(new ProgressEvent(owner, currentFile, currentDirectory, transferMode, direction, totalBytesRead, count, dataSize));
      }
    }
    return totalBytesRead;
  }

  /**
   * Copies the data while replacing the line separator of one side with the
   * one of the other side and converting the characters between the local
   * and the remote charset.
   */
  private long copyText(BufferedInputStream bufferedInputStream, BufferedOutputStream bufferedOutputStream, int direction, long startPos, long dataSize) throws IOException,
    FtpException {
    // The local line separator comes from the system property named in strings[20].
    String javaLineSep = System.getProperties().getProperty(strings[20]);

    byte toFormat[] = null;
    byte toNewFormat[] = null;
    // Uploads map the local separator to LINE_END. Downloads map LINE_END back to the local
    // separator.
    if (direction == 0) {
      toFormat = javaLineSep.getBytes();
      toNewFormat = LINE_END.getBytes();
    } else {
      toFormat = LINE_END.getBytes();
      toNewFormat = javaLineSep.getBytes();
    }

    // Counts how many leading bytes of toFormat have matched so far. It is kept across reads, so a
    // separator split between two buffers is still found. With a two-byte separator P Q, the input
    // x P Q y gives x, the replacement, then y.
    int synchedChars = 0;
    long totalBytesRead = startPos;
    if (dataSize == 0) {
      fireEvent(new ProgressEvent(owner, currentFile, currentDirectory, transferMode, direction, startPos, 0L, dataSize));
    }
    // Output is passed on once the counter reaches this threshold, which starts one buffer past
    // startPos.
    long bytesToRead = startPos + bufferSize;
    byte abyte[] = new byte[bufferSize];
    ByteArrayOutputStream bytearrayout = new ByteArrayOutputStream();
    for (; ; ) {
      int bytesRead = bufferedInputStream.read(abyte);
      if (bytesRead == -1 || aborted) break;
      for (int k = 0; k < bytesRead; k++) {
        if (abyte[k] == toFormat[synchedChars]) {
          synchedChars++;
          if (synchedChars == toFormat.length) {
            // The counter grows by the replacement length, so it counts output bytes, not input
            // bytes.
            bytearrayout.write(toNewFormat);
            totalBytesRead += toNewFormat.length;
            synchedChars = 0;
          }
        } else {
          // After a partial match, the matched bytes are written as they were. In this branch the
          // current byte is written without charset conversion and is not tested as the start of a
          // new separator.
          if (synchedChars > 0) {
            bytearrayout.write(toFormat, 0, synchedChars);
            totalBytesRead += synchedChars;
            synchedChars = 0;
          } else if (direction == 0) {
            // Bytes outside a separator are converted one at a time through convertCharset, local
            // to remote on upload.
            abyte[k] = (byte) convertCharset(abyte[k], getLocalCharset(), getRemoteCharset());
          } else {
            abyte[k] = (byte) convertCharset(abyte[k], getRemoteCharset(), getLocalCharset());
          }
          bytearrayout.write(abyte[k]);
          totalBytesRead++;
        }
      }

      // Pending output is written and flushed whenever the counter reaches the threshold.
      if (totalBytesRead >= bytesToRead) {
        byte abyte1[] = bytearrayout.toByteArray();
        bufferedOutputStream.write(abyte1);
        bufferedOutputStream.flush();
        bytearrayout.reset();

        boolean flag2 = hasProgressListeners();
        // The threshold moves forward only when progress listeners exist. Without listeners, once
        // it has been passed, every later buffer is flushed.
        if (flag2) {
          fireEvent(new ProgressEvent(owner, currentFile, currentDirectory, transferMode, direction, totalBytesRead, abyte1.length, dataSize));
          bytesToRead = totalBytesRead + bufferSize;
        }
      }
    }

    // Whatever is left after the last read is written. A final progress event always fires, even
    // without listeners and for empty input.
    byte abyte1[] = bytearrayout.toByteArray();
    if (abyte1 != null && abyte1.length > 0) {
      bufferedOutputStream.write(abyte1);
      bytearrayout.reset();
    }
    bufferedOutputStream.flush();
    fireEvent(new ProgressEvent(owner, currentFile, currentDirectory, transferMode, direction, totalBytesRead, abyte1.length, dataSize));

    return totalBytesRead;
  }

  public InputStream getDataInputStream() throws FtpException {
    return stream.getInputStream();
  }

  /**
   * Opens the data connection in passive or active mode and sends the command.
   */
  public void openDataConnection(String command) throws FtpException {
    // On a failed passive setup, passive is set to false for good and the call repeats, which
    // takes the active branch. When that returns, the check below skips the passive steps.
    if (passive) {
      try {
        enterPassiveMode();
      } catch (FtpException fe) {
        passive = false;
        openDataConnection(command);
      }

      if (passive) {
        // response here holds the reply to the passive command that enterPassiveMode sent.
        String ipaddr[] = parsePassiveReply(response);
        // The peer address of the control socket. It serves as the default data host and as the
        // fallback host.
        String localIP = ((SocketConnection) session).getSocket().getInetAddress().getHostAddress();
        String passiveHost = getDataHost(ipaddr, localIP);

        // When the command comes first, its reply is read before the data socket connects.
        if (!connectBeforeCommand) {
          execute(command);
        }
        try {
          if (proxyHost == null) {
            // A remembered fallback address takes precedence over the host computed from the
            // reply.
            stream.connect(passiveHostOverride != null ? passiveHostOverride : passiveHost, getPassivePort(ipaddr), timeout, receiveBufferSize, sendBufferSize);
          } else {
            stream.connect(passiveHostOverride != null ? passiveHostOverride : passiveHost, getPassivePort(ipaddr), timeout, sendBufferSize, receiveBufferSize, proxyHost, proxyPort, proxyUsername, proxyPassword, proxyType);
          }
        } catch (Exception exception) {
          // retry with the control connection's address when the reported one fails
          if (!(localIP.equals(passiveHost))) {
            // The fallback is remembered for the rest of the session, so later transfers skip the
            // failed address.
            passiveHostOverride = localIP;
            log(strings[63] + passiveHost + strings[64] + localIP);
            if (stream.isConnected()) {
              stream.close();
            }
            // The fallback connects without the proxy. A failure here is not caught and propagates
            // as thrown.
            stream.connect(localIP, getPassivePort(ipaddr), timeout, receiveBufferSize, sendBufferSize);
          } else {
            // When the reported host already is the control peer, there is nothing to fall back
            // to.
            throw new FtpException(strings[63] + passiveHost, exception);
          }
        }
        if (connectBeforeCommand) {
          execute(command);
        }
      }
    } else {
      // Active mode order matters: listen first, because the port parameters read the listening
      // socket's port; then send the command; then accept the connection the server opens.
      stream.listen(minPort, maxPort, timeout);
      sendPortCommand();
      execute(command);
      stream.accept(timeout, receiveBufferSize);
    }
  }

  private void sendPortCommand() throws FtpException {
    // Parameters are built before the flag may change below, using its earlier value. The label is
    // the address text and the path is the command argument.
    ListEntry parameters = createPortParameters();
    // With extendedPort or autoConfigure set, the flag is recomputed. A numeric label takes the
    // entry's header flag; otherwise the extended form is used only when the server lists
    // strings[11] and the header flag is set.
    if (extendedPort || autoConfigure) {
      boolean port = isNumericAddress(parameters.getLabel());
      if (port) {
        log(strings[12] + parameters.getLabel());
        extendedPort = parameters.isHeader();
      } else {
        boolean transferModeByResp = isCommandSupported(strings[11]);
        extendedPort = (transferModeByResp ? parameters.isHeader() : false);
      }
    }

    if (extendedPort) {
      sendExtendedPort(parameters.getPath());
    } else {
      sendPort(parameters.getPath());
    }
  }

  private void sendExtendedPort(String param) throws FtpException {
    try {
      // strings[3] is the extended form of the port command, followed by the argument.
      execute(strings[3] + param);
    } catch (FtpException ie) {
      throw ie;
    }
  }

  private void sendPort(String param) throws FtpException {
    try {
      // strings[36] is the plain port command, followed by the argument.
      execute(strings[36] + param);
    } catch (FtpException ie) {
      throw ie;
    }
  }

  private ListEntry createPortParameters() throws FtpException {
    ListEntry portParameters = null;
    byte[] port = getLocalAddressBytes();
    int portlen = port.length;
    // A 16-byte address can only be sent in the extended form. Without it, FtpException with
    // strings[4] is thrown.
    if ((portlen == 16) && (!extendedPort)) {
      throw new FtpException(strings[4]);
    }
    if ((portlen == 16) && (extendedPort)) {
      return createIpv6Parameters(port);
    }
    if ((portlen == 4) && (extendedPort)) {
      return createExtendedIpv4Parameters(port);
    }
    // Any length other than 4 or 16 returns null.
    if (portlen == 4) {
      portParameters = createIpv4Parameters(port);
    }
    return portParameters;
  }

  /**
   * Returns the parameters for a 4-byte address in the plain port form.
   */
  private ListEntry createIpv4Parameters(byte[] port) {
    String address = "";
    int j;
    for (j = 0; j < port.length; j++) {
      // & 0xFF turns a signed byte into its unsigned value, so -64 becomes 192.
      address += (port[j] & 0xFF) + "";
    }

    int localport = ((SocketConnection) stream).getServerSocket().getLocalPort();
    // The listening port is split into high and low bytes. For 5001, hi is 19 and lo is 137, since
    // 19*256 + 137 = 5001.
    String hi = Integer.toString((localport >> 8) & 0x000000FF);
    String lo = Integer.toString(localport & 0x000000FF);

    ListEntry pp = new ListEntry(this, address, address + hi + "" + lo);
    return pp;
  }

  /**
   * Returns the parameters for a 4-byte address in the extended port form.
   */
  private ListEntry createExtendedIpv4Parameters(byte[] port) {
    String address = "";
    int j;
    for (j = 0; j < port.length; j++) {
      address += (port[j] & 0xFF) + "";
    }
    // Drops the trailing separator character that the loop leaves.
    address = address.substring(0, address.length() - 1);

    // strings[17] leads the argument, followed by the address and the full data port.
    String hostTemp = strings[17] + address + "" + getDataPort() + "";
    ListEntry pp = new ListEntry(this, address, hostTemp);
    return pp;
  }

  /**
   * Returns the parameters for a 16-byte address in the extended port form.
   */
  private ListEntry createIpv6Parameters(byte[] port) {
    String address = "";
    int j;
    for (j = 0; j < port.length; j++) {
      // Adding 0x100 and dropping the first digit gives two hex digits with a leading zero, so
      // 0x0A becomes "0a".
      String hex1 = Integer.toString((port[j] & 0xFF) + 0x100, 16).substring(1);
      String hex2 = Integer.toString((port[j + 1] & 0xFF) + 0x100, 16).substring(1);
      address += hex1 + hex2 + "";
      // j moves two bytes per pass, so 16 bytes give 8 groups of four hex digits.
      j++;
    }
    // Drops the trailing separator character that the loop leaves.
    String trimmed = address.substring(0, address.length() - 1);
    String hostTemp = strings[47] + trimmed + "" + getDataPort() + "";
    ListEntry pp = new ListEntry(this, trimmed, hostTemp);
    return pp;
  }

  /**
   * Returns the local port of the listening data connection.
   */
  private int getDataPort() {
    int localport = ((SocketConnection) stream).getServerSocket().getLocalPort();
    String normalhi = Integer.toString((localport >> 8) & 0x000000FF);
    String normallo = Integer.toString(localport & 0x000000FF);
    // Recombines the high and low bytes, which gives back the local port for any valid port
    // number. For example, 19*256 + 137 = 5001.
    return Integer.parseInt(normalhi) * 256 + Integer.parseInt(normallo);
  }

  /**
   * Returns the address advertised for active mode: the configured one if set,
   * otherwise the local address of the control connection.
   */
  private byte[] getLocalAddressBytes() throws FtpException {
    try {
      // A configured data address is resolved by name. Otherwise the local address of the control
      // socket is used. Any failure, such as an unknown host, becomes FtpException.
      if (getDataAddress() != null) {
        return InetAddress.getByName(getDataAddress()).getAddress();
      }
      return ((SocketConnection) session).getSocket().getLocalAddress().getAddress();
    } catch (Exception ex) {
      throw new FtpException(ex.getMessage(), ex);
    }
  }

  public void closeDataConnection() {
    stream.close();
  }

  /**
   * Returns the host for a passive data connection: the configured passive
   * address or the extended reply's host, otherwise the control connection's host.
   */
  private String getDataHost(String[] ipaddr, String controlAddress) {
    // With extendedPassive or a configured passive address, the host comes from the parsed parts.
    // Otherwise it is the control peer, or the configured host when a proxy is in use.
    if (extendedPassive || com.elrorio.util.TextUtil.hasText(passiveAddress)) {
      return getPassiveHost(ipaddr);
    }
    return proxyHost == null ? controlAddress : host;
  }

  /**
   * Returns the host to connect to for a passive data connection.
   */
  private String getPassiveHost(String[] ipaddr) {
    // With a numeric control host, only the first parsed part is used. Otherwise the first four
    // parts are joined with the separator literal.
    if (isNumericAddress(host)) return ipaddr[0];

    String ipToSend = ipaddr[0] + "" + ipaddr[1] + "" + ipaddr[2] + "" + ipaddr[3];
    return ipToSend;
  }

  /**
   * Checks whether <code>s</code> looks like a numeric address.
   */
  private boolean isNumericAddress(String s) {
    // Addresses with one of three prefixes can pass early when the remainder splits into four
    // tokens.
    if (s.startsWith(strings[73]) || s.startsWith(strings[71]) || s.startsWith(strings[70])) {
      String str = s.substring(s.indexOf("") - 3);
      if ((new StringTokenizer(str.substring(0, str.length()), "")).countTokens() == 4) return true;
    }

    String template = strings[73];
    // Counts matches of the pattern in strings[73]. More than one match rejects s.
    Pattern pattern = Pattern.compile(template);
    Matcher matcher = pattern.matcher(s);

    int counter = 0;
    while (matcher.find()) {
      counter++;
    }

    if (counter > 1) {
      return false;
    }

    StringTokenizer tokens = new StringTokenizer(s, "", false);
    Vector params = new Vector();
    while (tokens.hasMoreElements()) {
      String token = tokens.nextToken();
      params.add(token);
    }

    // With no match, s must split into exactly 8 tokens. Then every character of every token must
    // match the pattern in strings[72].
    if (counter == 0) {
      if (params.size() != 8) {
        return false;
      }
    }

    pattern = Pattern.compile(strings[72]);
    for (int i = 0; i < params.size(); i++) {
      String param = (String) params.get(i);
      for (int j = 0; j < param.length(); j++) {
        if (!pattern.matcher(Character.toString(param.charAt(j))).find()) {
          return false;
        }
      }
    }

    return true;
  }

  /**
   * Returns the data port from the parsed passive mode reply.
   */
  private int getPassivePort(String[] params) {
    // In the extended form, the last part is the port. Otherwise parts 4 and 5 are the high and
    // low bytes, so 19 and 137 give 5001.
    if (extendedPassive == true) return Integer.parseInt(params[params.length - 1]);
    int ops = (Integer.parseInt(params[4]) * 256) +
      Integer.parseInt(params[5]);
    return ops;
  }

  private String[] toArray(StringTokenizer tokens) {
    // The array is sized from countTokens before any token is taken, so it matches the number of
    // tokens exactly.
    String params[] = new String[tokens.countTokens()];
    int i = 0;
    while (tokens.hasMoreTokens()) {
      String token = tokens.nextToken();
      params[i++] = token;
    }
    return params;
  }

  private boolean isDottedAddress(String host) {
    boolean result = true;
    StringTokenizer tokens = new StringTokenizer(host.substring(0, host.length()), "");
    if (tokens.countTokens() == 4) {
      result = true;
    }
    return result;
  }

  /**
   * Returns the address and port parts of the passive mode reply.
   */
  private String[] parsePassiveReply(String reply) throws FtpException {
    // The extended form is checked first, then a configured passive address, then the plain reply.
    if (extendedPassive) return parseExtendedPassiveReply(reply);

    if (com.elrorio.util.TextUtil.hasText(passiveAddress)) return parseOverriddenPassiveReply(reply);

    int nL1 = reply.indexOf("");
    StringTokenizer st;
    if (nL1 == -1) {
      st = new StringTokenizer(getSecondToken(reply), "");
    } else {
      int nL2 = reply.indexOf("", nL1);
      String ip = reply.substring(nL1 + 1, nL2);
      st = new StringTokenizer(ip, "");
    }
    int countTokens = st.countTokens();
    // At least four address parts and two port parts are needed. Fewer throw FtpException with
    // strings[58].
    if (countTokens < 6) {
      throw new FtpException(strings[58]);
    }
    String[] otoken = new String[countTokens];
    for (int i = 0; i < otoken.length; i++) {
      otoken[i] = st.nextToken();
    }
    return otoken;
  }

  /**
   * Combines the configured passive address with the port parts of the reply.
   */
  private String[] parseOverriddenPassiveReply(String reply) throws FtpException {
    // Returns the configured address parts followed by the reply's last two parts, the port's high
    // and low bytes. Four address parts and a reply ending in 19 and 137 give six entries, and
    // port 5001.
    if (isDottedAddress(passiveAddress)) {
      StringTokenizer st = new StringTokenizer(passiveAddress.substring(0, passiveAddress.length()), "");
      int nL1 = reply.indexOf("");
      int nL2 = reply.indexOf("");
      String[] ps = toArray(new StringTokenizer(reply.substring(nL1 + 1, nL2), ""));
      int countTokens = st.countTokens();
      String[] otoken = new String[countTokens + 2];
      int i = 0;
      for (; i < countTokens; i++) {
        otoken[i] = st.nextToken();
      }
      otoken[i] = ps[ps.length - 2];
      otoken[i + 1] = ps[ps.length - 1];
      return otoken;
    }
    throw new FtpException(strings[46]);
  }

  /**
   * Combines the control connection's address with the port of the extended reply.
   */
  private String[] parseExtendedPassiveReply(String reply) throws FtpException {
    String localIP;
    String dataPort;
    int nL1 = 0, nL2 = 0;
    // The port is the first token of the text between the delimiters. A reply without either
    // delimiter form throws FtpException with strings[41].
    int index = reply.indexOf("");
    if (index != -1) {
      nL1 = reply.indexOf("");
      nL2 = reply.indexOf("");
    } else {
      index = reply.indexOf("");
      if (index == -1)
        throw new FtpException(strings[41]);
      nL1 = reply.indexOf("");
      nL2 = reply.length();
    }
    String ipstring = reply.substring(nL1 + 1, nL2);
    String str = ipstring.substring(0, ipstring.length());
    dataPort = new StringTokenizer(str, "").nextToken();
    // The address parts come from the control socket's peer, not from the reply, and the port is
    // appended last, where getPassivePort reads it.
    localIP = ((SocketConnection) session).getSocket().getInetAddress().getHostAddress();
    str = localIP.substring(0, localIP.length());
    StringTokenizer st = new StringTokenizer(str, "");
    int countTokens = st.countTokens();
    String[] otoken = new String[countTokens + 1];
    int i = 0;
    for (; i < countTokens; i++) {
      otoken[i] = st.nextToken();
    }
    otoken[i] = dataPort;
    return otoken;
  }

  private String getSecondToken(String reply) throws FtpException {
    String token = "";
    StringTokenizer st = new StringTokenizer(reply, " ");
    int n = st.countTokens();
    // The reply must split into exactly two space-separated tokens, and the second is returned.
    // Anything else throws FtpException with strings[10].
    if (n != 2) {
      throw new FtpException(strings[10]);
    }
    st.nextToken();
    token = st.nextToken();
    return token;
  }

  private void checkConnected() throws FtpException {
    boolean bStatus = session.isConnected();
    if (!bStatus) throw new FtpException(strings[19]);
  }

  private boolean isMultilineStart(String line) {
    if (line == null) return false;
    // A line needs a code plus a separator, so null or up to three characters is never a multiline
    // start. "220-Hi" is one; "220 Hi" is not.
    if (line.length() <= 3) return false;

    char seperator = line.charAt(3);
    return (seperator == '-');
  }

  private void readMultilineResponse(StringBuffer buffer) throws IOException {
    String tmp = buffer.toString();
    int j = 3;
    // The closing line starts with the same three-digit code followed by a space. For a first line
    // "220-", reading stops at the first line starting with "220 ".
    String codeStr = tmp.substring(0, j);
    codeStr = codeStr + " ";
    String tempLine = null;
    // Every line is logged and buffered. End of stream also ends the loop, and the partial reply
    // is kept.
    while ((tempLine = reader.readLine()) != null) {
      log(tempLine);
      buffer.append(tempLine).append(LINE_END);
      if (tempLine.startsWith(codeStr)) break;
    }
  }

  private boolean hasPendingReply() {
    // Tests the stored reply's prefix. Callers read one more checked reply when it holds.
    boolean matchHyphen = response.startsWith("");
    return matchHyphen;
  }

  private void enterPassiveMode() throws FtpException {
    // With extendedPassive or autoConfigure set, the mode is recomputed for each transfer;
    // otherwise the current flag decides.
    if (extendedPassive || autoConfigure) {
      boolean findInserver = isNumericAddress(host);
      boolean findInresp = isDottedAddress(host);
      if (!findInserver && !findInresp) {
        try {
          // resolve the host name in the background, waiting at most one second
          HostResolveThread hostResolver = new HostResolveThread(this, host);
          com.elrorio.util.Timeout timing = new com.elrorio.util.Timeout(1000L);
          hostResolver.start();
          while (!timing.isExpired()) {
            Thread.sleep(1L);
            if (HostResolveThread.isResolved(hostResolver)) {
              host = HostResolveThread.getAddress(hostResolver);
              log(strings[29] + (timing.getCurrentTime() -
                timing.getStartTime()) + strings[31] + host + "");
              break;
            }
          }
          // An unresolved host is logged with strings[30], plus strings[28] when the wait ran out.
          if (!HostResolveThread.isResolved(hostResolver)) {
            String message = strings[30];
            if (timing.isExpired()) {
              message = message + strings[28];
            }
            log(message);
          }
          // Resolution failures are ignored. The check is repeated on the host as it now stands.
          findInserver = isNumericAddress(host);
        } catch (Exception ignored) {
        }
      }
      // For a non-numeric host, the extended form is chosen only if the server lists strings[27].
      if (!findInserver) findInserver = isCommandSupported(strings[27]);
      extendedPassive = findInserver;
    }
    if (extendedPassive) sendExtendedPassive();
    else sendPassive();
  }

  private void sendExtendedPassive() throws FtpException {
    try {
      // Returns without sending when the flag is already false.
      if (!extendedPassive) return;
      execute(strings[27]);
    } catch (FtpException fe) {
      // A rejected extended command clears the flag and falls back to the plain command. Later
      // transfers then use the plain form unless autoConfigure recomputes the flag.
      extendedPassive = false;
      sendPassive();
    }
  }

  private void sendPassive() throws FtpException {
    execute(strings[68]);
  }

  private boolean isErrorResponse() {
    // Tests the reply against two prefixes. Matching either one makes readCheckedResponse throw.
    boolean replyContainsErrCode = response.startsWith("");
    if (!replyContainsErrCode) {
      replyContainsErrCode = response.startsWith("");
      if (!replyContainsErrCode) return false;
    }
    return true;
  }

  private int convertCharset(int data, String char1, String char2) throws IOException {
    // The byte is returned unchanged when either charset is null or empty, or when both name the
    // same charset ignoring case.
    if (char1 == null) return data;
    if (char2 == null) return data;
    if (char1.length() == 0) return data;
    if (char2.length() == 0) return data;
    if (char1.equalsIgnoreCase(char2)) return data;

    byte[] buf = new byte[1];
    buf[0] = (byte) data;
    // Decodes a single byte in the source charset and keeps only the first byte of its encoding in
    // the target charset. An unknown charset name throws UnsupportedEncodingException.
    return new String(buf, char1).getBytes(char2)[0];
  }

  private com.elrorio.util.matcher.NameMatcher createMatcher(String filter) throws FtpException {
    try {
      // Any failure building the matcher becomes FtpException carrying the original as cause.
      return com.elrorio.util.TextUtil.hasText(filter) ? MATCHER_FACTORY.create(filter) : new com.elrorio.util.matcher.AcceptAllMatcher();
    } catch (Exception exception) {
      throw new FtpException(exception.getMessage(), exception);
    }
  }

  private void fireListingEvent(Vector files) {
    // The event enumerates the same Vector that is returned to the caller, so listeners and caller
    // see the same entries.
    fireEvent(new EntryEnumeration(owner, files.elements()));
  }
}
