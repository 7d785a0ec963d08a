/*
 * Describes a file or folder handle as returned by SpaceProvider.newFile. It covers attribute
 * access, link creation and sending, copy, move, rename, directory creation, filtered listing,
 * deletion and java.io.File-like path queries. Almost every operation throws SpaceException; the
 * pure path accessors at the end do not.
 */
package lantenia.space;

public interface SpaceFile
{
    /**
     * Single-bit flags in bits 0-4, so any combination ORs into one int without overlap; PUT|GET,
     * for example, is 0x18.
     */
    public static final int 	SPACE_PUT_PENDING 		= (1 << 4);
    public static final int 	SPACE_GET_PENDING 		= (1 << 3);
    public static final int 	SPACE_DELETE_PENDING 	= (1 << 2);
    public static final int 	SPACE_RENAME_PENDING 	= (1 << 1);
    public static final int		SPACE_CREATE_PENDING	= (1 << 0);

    public boolean sendAnonymousLinkTo(String recipient, String clientName, String workGroupFolder) throws SpaceException;
    public boolean sendLinkTo(String recipient, String clientName, String workGroupFolder) throws SpaceException;

    public String createAnonymousLinkTo() throws SpaceException;
    public String createLinkTo() throws SpaceException;

    public boolean setAttributes(SpaceFileAttributes attribs) throws SpaceException;
    public SpaceFileAttributes getAttributes(int mask) throws SpaceException;
    public SpaceFileAttributes getAttributes() throws SpaceException;
    public boolean isLink() throws SpaceException;
    public boolean isPackage() throws SpaceException;

    public String toString();
    public int hashCode();
    public boolean equals(Object obj);

  /* -------------------------------------------------- */

    public boolean moveTo(SpaceFile dest) throws SpaceException;
    public boolean copyTo(SpaceFile dest) throws SpaceException;

    public boolean renameTo(SpaceFile dest) throws SpaceException;

    public boolean mkdirs() throws SpaceException;
    public boolean mkdir() throws SpaceException;

    /**
     * Lists children in three forms: attribute records, SpaceFile objects, or bare names. Each
     * takes the same filter and pendingMask, and the attribute form also takes an rid.
     */
    public SpaceFileAttributes[] listFileAttributes(SpaceFilenameFilter filter, int rid, int pendingMask) throws SpaceException;
    public SpaceFile[] listFiles(SpaceFilenameFilter filter, int pendingMask) throws SpaceException;
    public String[] list(SpaceFilenameFilter filter, int pendingMask) throws SpaceException;

  /* -------------------------------------------------- */

    public boolean delete() throws SpaceException;

  /* -------------------------------------------------- */

    public long length() throws SpaceException;
    public long lastModified() throws SpaceException;

    public boolean isFile() throws SpaceException;
    public boolean isDirectory() throws SpaceException;

  /* -------------------------------------------------- */

    public boolean exists() throws SpaceException;
    public boolean canWrite() throws SpaceException;
    public boolean canRead() throws SpaceException;

  /* -------------------------------------------------- */

    public String getCanonicalPath() throws SpaceException;
    /**
     * Unlike getCanonicalPath, these path accessors declare no checked exception.
     */
    public String getAbsolutePath();
    public boolean isAbsolute();

    public String getPath();
    public String getParent();
    public String getName();
}
