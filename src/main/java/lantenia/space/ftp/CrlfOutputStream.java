package lantenia.space.ftp;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;

class CrlfOutputStream extends BufferedOutputStream {

  public void write(byte buffer[], int i, int j) throws IOException {
    if (binary) {
      super.write(buffer, i, j);
      return;
    }
    for (j--; j >= 0; j--)
      write(buffer[i++]);

  }

  public void write(int i) throws IOException {
    if (binary) {
      super.write(i);
      return;
    }
    if (pendingCr) {
      if (i != 10)
        super.write(0);
    } else if (i == 13)
      if (deferCr)
        pendingCr = true;
      else {
        super.write(13);
        i = 0;
      }
    super.write(i);
  }

  CrlfOutputStream(OutputStream outputstream, boolean binaryMode) {
    super(outputstream);
    deferCr = false;
    pendingCr = false;
    binary = false;
    binary = binaryMode;
  }

  boolean deferCr;
  boolean pendingCr;
  boolean binary;
}
