/*
 * Random-access reader over a file: read overloads with or without an explicit long position, plus
 * seek, getFilePointer and length. Every method throws SpaceException.
 */
package lantenia.space;

public interface SpaceRandomAccessInputStream
{
  public abstract int read(long position, byte buffer[], int offset, int length) throws SpaceException;
  public abstract int read(long position, byte buffer[]) throws SpaceException;
  public abstract int read(long position) throws SpaceException;
  public abstract int read(byte buffer[], int offset, int length) throws SpaceException;
  public abstract int read(byte buffer[]) throws SpaceException;
  public abstract int read() throws SpaceException;
  public abstract long getFilePointer() throws SpaceException;
  public abstract void seek(long position) throws SpaceException;
  public abstract long length() throws SpaceException;
}
