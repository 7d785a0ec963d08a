/*
 * Wraps an output stream so that, outside binary mode, every byte passes through write(int), where
 * a carriage return is followed by a NUL. With deferCr false, "a\rb" goes out as a, CR, NUL, b;
 * binary mode writes bytes unchanged.
 */
package lantenia.space.ftp;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;

class CrlfOutputStream extends BufferedOutputStream {

  public void write(byte buffer[], int offset, int length) throws IOException {
    if (binary) {
      super.write(buffer, offset, length);
      return;
    }
    for (length--; length >= 0; length--)
      write(buffer[offset++]);

  }

  public void write(int b) throws IOException {
    if (binary) {
      super.write(b);
      return;
    }
    // After a deferred CR, the next byte gets a NUL written before it unless that byte is LF.
    if (pendingCr) {
      if (b != 10)
        super.write(0);
    } else if (b == 13)
      if (deferCr)
        pendingCr = true;
      else {
        super.write(13);
        b = 0;
      }
    super.write(b);
  }

  CrlfOutputStream(OutputStream outputstream, boolean binaryMode) {
    super(outputstream);
    deferCr = false;
    pendingCr = false;
    binary = binaryMode;
  }

  boolean deferCr;
  boolean pendingCr;
  boolean binary;
}
