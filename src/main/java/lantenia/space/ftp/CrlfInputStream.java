/*
 * Wraps a data-connection stream and, unless binary is set, rewrites carriage-return sequences one
 * byte at a time; binary reads go straight to the buffered stream. In text mode a two-byte result
 * is handed out over two read() calls by remembering the second byte in pendingLf or pendingCr.
 * The array reads loop over read().
 */
package lantenia.space.ftp;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

class CrlfInputStream extends BufferedInputStream {

  public int read(byte buffer[], int offset, int length) throws IOException {
    if (binary)
      return super.read(buffer, offset, length);
    int pos = offset;
    // Text mode stores translated bytes until length are stored or the stream ends, and returns
    // the count stored.
    while (--length >= 0) {
      int c = read();
      if (c == -1)
        break;
      buffer[pos++] = (byte)c;
    }

    return pos <= offset ? -1 : pos - offset;
  }

  public int read(byte buffer[]) throws IOException {
    return read(buffer, 0, buffer.length);
  }

  public int read() throws IOException {
    if (binary) {
      return super.read();
    } else {
      if (pendingLf) {
        pendingLf = false;
        return 10;
      }
      if (pendingCr) {
        pendingCr = false;
        return 13;
      }
      int c = super.read();
      // Traces: CR LF gives LF alone when collapseCrlf is false, and CR then the pending LF when
      // true; CR NUL gives CR; CR CR gives CR now and CR on the next call.
      if (c == 13) {
        c = super.read();
        if (c == 0)
          return 13;
        if (c == 13) {
          pendingCr = true;
          return 13;
        }
        if (c == 10) {
          if (collapseCrlf) {
            pendingLf = true;
            return 13;
          }
          return 10;
        }
      }
      return c;
    }
  }

  void setCollapseCrlf(boolean flag) {
    collapseCrlf = flag;
  }

  CrlfInputStream(FtpClient ftpclient, InputStream inputstream, boolean binaryMode,
    boolean collapse) {
    super(inputstream);
    pendingLf = false;
    pendingCr = false;
    binary = binaryMode;
    collapseCrlf = collapse;
  }

  boolean collapseCrlf;
  boolean pendingLf;
  boolean pendingCr;
  boolean binary;
}
