/*
 * Two static JNI methods: a status call taking a handle, an event and a string, and a stream call
 * taking a file handle, a SpaceFile and an InputStream.
 */
package lantenia.space;

import java.io.InputStream;

public class SpaceNative
{
    public static native void
    providerStatus(int handle, int event, String dataBlob);

    public static native boolean
    incomingStream(int hFile, SpaceFile spFile_, InputStream generalizedStream);
}
