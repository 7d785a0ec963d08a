package lantenia.space.ftp;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

class CrlfInputStream extends BufferedInputStream {

  public int read(byte buffer[], int i, int j) throws IOException {
    if (binary)
      return super.read(buffer, i, j);
    int k = i;
    while (--j >= 0) {
      int l = read();
      if (l == -1)
        break;
      buffer[k++] = (byte)l;
    }

    return k <= i ? -1 : k - i;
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
      int i = super.read();
      if (i == 13) {
        i = super.read();
        if (i == 0)
          return 13;
        if (i == 13) {
          pendingCr = true;
          return 13;
        }
        if (i == 10) {
          if (collapseCrlf) {
            pendingLf = true;
            return 13;
          }
          return 10;
        }
      }
      return i;
    }
  }

  void setCollapseCrlf(boolean flag) {
    collapseCrlf = flag;
  }

  CrlfInputStream(FtpClient ftpclient, InputStream inputstream, boolean binaryMode,
    boolean collapse) {
    super(inputstream);
    collapseCrlf = false;
    pendingLf = false;
    pendingCr = false;
    binary = false;
    binary = binaryMode;
    collapseCrlf = collapse;
  }

  boolean collapseCrlf;
  boolean pendingLf;
  boolean pendingCr;
  boolean binary;
}
