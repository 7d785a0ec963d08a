package lantenia.space.ftp;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.Vector;
import java.util.zip.Adler32;

import lantenia.space.SpaceException;
import lantenia.space.SpaceFile;
import lantenia.space.SpaceFileAttributes;
import lantenia.space.SpaceFilenameFilter;
import lantenia.space.SpaceProvider;
import lantenia.space.SpaceToken;

/**
 * SpaceFile over an FTP session. Types are the SpaceProvider.SPRES_* values, or 0 for unknown
 * (resolved by fetching attributes). Paths use '/' only and are compared as exact strings.
 */
class FtpFile implements SpaceFile {
    public static String separatorString = "/";

    public static char separatorChar = '/';

    /**
     * Bit values stored in dosAttrs; listings in the MM-dd-yy form set directoryFlag or
     * normalFlag.
     */
    static int readOnlyFlag = 0x1;

    static int hiddenFlag = 0x2;

    static int systemFlag = 0x4;

    static int directoryFlag = 0x10;

    static int archiveFlag = 0x20;

    static int deviceFlag = 0x40;

    static int normalFlag = 0x80;

    static int mask256Flag = 0x100;

    static int mask512Flag = 0x200;

    static int mask1024Flag = 0x400;

    static int mask2048Flag = 0x800;

    static int mask4096Flag = 0x1000;

    static int mask8192Flag = 0x2000;

    private FtpSession session;

    private SpaceFileAttributes attributes;

    private int type;

    private String path;

    /**
     * Parses one directory listing line into attributes. It returns null when the line has too few
     * tokens, a non-numeric size or an unparsable date, so callers skip header lines such as
     * "total 12". The entry path is built under parentDir, giving "/name" rather than "//name"
     * when the parent is "/".
     */
    private SpaceFileAttributes parseListingLine(String line, FtpFile parentDir,
            int requestedAttrFlags) throws SpaceException {
        SpaceFileAttributes curAttrs = null;

        StringTokenizer st = new StringTokenizer(line, " \t\r\n");
        try {
            curAttrs = new SpaceFileAttributes();

            String attrs = st.nextToken().trim();

            boolean isUnix = false;
            // The branch depends on the first character only. A non-digit (a permission string
            // such as "drwxr-xr-x") takes the first branch, and a digit (a date such as
            // "03-08-00") takes the second.
            try {
                Integer.valueOf(attrs.substring(0, 1));
            } catch (NumberFormatException nfe) {
                isUnix = true;
            }
            if (isUnix) {
                // set the attr flags for this type of host
                curAttrs.attrFlags = SpaceProvider.SPFILEATTR_LASTMODIFYTIME | SpaceProvider.SPFILEATTR_UNIXATTRS
                        | SpaceProvider.SPFILEATTR_STOREDFILESIZE;

                // find the column where the date starts
                if (session.sizeColumn == 0) {
                    StringTokenizer lineTokens = new StringTokenizer(line, " \t\r\n");
                    String tmp = lineTokens.nextToken().trim();
                    String[] toks = new String[20];
                    int pos = 0;
                    // A first token longer than 10 characters is split after the permission
                    // string, so "-rw-r--r--+" counts as two columns.
                    if (tmp.length() > 10) {
                        toks[pos++] = tmp.substring(0, 10);
                        toks[pos++] = tmp.substring(10);
                    } else {
                        toks[pos++] = tmp;
                    }
                    while (lineTokens.hasMoreTokens() && pos < toks.length) {
                        toks[pos++] = lineTokens.nextToken();
                    }
                    // now look for the stuff
                    int tokLen = pos - 1;
                    // Fewer than five tokens cannot hold size, date and name; the exception makes
                    // this line return null.
                    if (tokLen < 4) {
                        // not enough!!!
                        throw new NoSuchElementException();
                    }
                    // try two forms of the date...
                    SimpleDateFormat date1 = new SimpleDateFormat(
                            "MMM dd yyyy", Locale.US);
                    SimpleDateFormat date2 = new SimpleDateFormat(
                            "MMM dd HH:mm", Locale.US);
                    // Finds the first three consecutive tokens that parse as a date. For
                    // "-rw-r--r-- 1 u g 1234 Mar 05 2020 f.txt" the month is toks[5], so
                    // sizeColumn becomes 4, the index of the size column.
                    for (int x = 0; x < tokLen - 2; x++) {
                        try {
                            String m = toks[x].trim();
                            String d = toks[x + 1].trim();
                            String y = toks[x + 2].trim();
                            boolean use1 = y.indexOf(':') == -1;
                            SimpleDateFormat df2 = use1 ? date1
                                    : date2;
                            // Month names are parsed in English, as servers list them.
                            df2.parse(m + " " + d + " " + y);
                            session.sizeColumn = x - 1;
                            break;
                        } catch (ParseException pe) {
                            // keep trying
                        }
                    }
                }

                attrs = attrs.trim();
                char fchar = attrs.charAt(0);
                if (fchar == '-') {
                    curAttrs.type = SpaceProvider.SPRES_FILE;
                } else if (fchar == 'd') {
                    curAttrs.type = SpaceProvider.SPRES_FOLDER;
                } else if (fchar == 'l') {
                    curAttrs.type = SpaceProvider.SPRES_LINK;
                }
                // Only a file's own line sets its type; listings parse their entries on the folder.
                if (parentDir != this)
                    type = curAttrs.type;

                // get the unix attributes while we are at it
                int tokCount = 1;
                // Columns are skipped until st sits before the size token, and tokCount starts at
                // 2 when the first token held two columns. With sizeColumn 4 this skips "1", "u"
                // and "g".
                if (attrs.length() > 10) {
                    attrs = attrs.substring(0, 10);
                    tokCount++;
                }
                curAttrs.unixAttrs = attrs;
                while (tokCount++ < session.sizeColumn) {
                    st.nextToken();
                }

                String sz = st.nextToken().trim();
                curAttrs.storedSize = Long.parseLong(sz);
                String mon = st.nextToken().trim();
                String day = st.nextToken().trim();
                String timeOrYear = st.nextToken().trim();
                // isYear is true when the third field has no colon, meaning it holds a year.
                boolean isYear = timeOrYear.indexOf(':') == -1;
                SimpleDateFormat df = isYear ? new SimpleDateFormat("MMM dd yyyy", Locale.US)
                        : new SimpleDateFormat("MMM dd HH:mm", Locale.US);
                df.setTimeZone(TimeZone.getTimeZone("GMT"));
                Date date = df.parse(mon + " " + day + " " + timeOrYear);
                // Entries showing a time carry no year and parse into 1970, so the current year is
                // applied. A date that would then lie in the future moves back one year, for
                // example "Dec 31 23:59" read in January.
                if (!isYear) {
                    date.setYear(new Date().getYear());
                    if (date.after(new Date())) {
                        date.setYear(new Date().getYear() - 1);
                    } else {
                        date.setYear(new Date().getYear());
                    }
                }
                curAttrs.lastModifyTime = date.getTime();
                // Switching the delimiters to line ends keeps the rest of the line, spaces
                // included, as the name.
                curAttrs.name = st.nextToken("\r\n").trim();
                FtpDebug.debugOut("fn: <" + curAttrs.name + "> " + date.toGMTString());

                curAttrs.parent = parentDir.getAbsolutePath();
                curAttrs.path = (parentDir.getAbsolutePath().equals("/")) ? ("/" + curAttrs.name)
                        : (parentDir.getAbsolutePath() + "/" + curAttrs.name);
            } else {
                // "03-08-00 02:49PM xxxxxx"

                // set the attr flags for this type of host
                curAttrs.attrFlags = SpaceProvider.SPFILEATTR_LASTMODIFYTIME | SpaceProvider.SPFILEATTR_DOSATTRS
                        | SpaceProvider.SPFILEATTR_STOREDFILESIZE;

                String date = attrs.trim();
                String time = st.nextToken().trim();
                // The format matches, for example, "03-08-00 02:49PM". The two-digit year is
                // placed within 80 years before and 20 years after now. Both branches read times
                // as GMT.
                SimpleDateFormat df = new SimpleDateFormat("MM-dd-yy hh:mmaa", Locale.US);
                df.setTimeZone(TimeZone.getTimeZone("GMT"));
                Date date1 = df.parse(date + " " + time);
                curAttrs.lastModifyTime = date1.getTime();
                String sz = st.nextToken().trim();
                // Directories show "<DIR>" in the size column and get size 0.
                if (sz.equals("<DIR>")) {
                    curAttrs.dosAttrs = FtpFile.directoryFlag;
                    // set content size to 0
                    curAttrs.type = SpaceProvider.SPRES_FOLDER;
                    curAttrs.storedSize = 0;
                } else {
                    curAttrs.dosAttrs = FtpFile.normalFlag;
                    curAttrs.type = SpaceProvider.SPRES_FILE;
                    curAttrs.storedSize = Long.parseLong(sz);
                }
                if (parentDir != this)
                    type = curAttrs.type;
                String fn = st.nextToken("\r\n").trim();
                FtpDebug.debugOut("fn: <" + fn + "> " + date1.toGMTString());

                curAttrs.name = fn;
                curAttrs.parent = parentDir.getAbsolutePath();
                curAttrs.path = (parentDir.getAbsolutePath().equals("/")) ? ("/" + fn)
                        : (parentDir.getAbsolutePath() + "/" + fn);
            }

            // SPFILEATTR_HASHVALUE requests a change hash: Adler32 over the text of path, time and
            // size. For example, "/a" with time 0 and size 5 hashes the bytes of "/a05", so a change
            // to any of the three changes the value. Passing -1 requests every flag.
            if ((requestedAttrFlags & SpaceProvider.SPFILEATTR_HASHVALUE) > 0) {
                Adler32 adler32 = new Adler32();
                adler32.update((curAttrs.path + curAttrs.lastModifyTime + curAttrs.storedSize).getBytes());
                curAttrs.hashValue = adler32.getValue();
                curAttrs.attrFlags |= SpaceProvider.SPFILEATTR_HASHVALUE;
            }

        } catch (NoSuchElementException nse) {
            curAttrs = null;
        } catch (NumberFormatException nfe) {
            curAttrs = null;
            FtpDebug.debugOut("Invalid number format exception! " + line);
        } catch (ParseException de) {
            curAttrs = null;
        }

        return curAttrs;
    }

    /**
     * Fetches and caches attributes, returning false only when none were found. The stream is
     * closed and the transfer and command are finished even on error, before the stored exception
     * is thrown.
     */
    private boolean loadAttributes() throws SpaceException {
        if (attributes != null) {
            return true;
        }

        SpaceException se = null;
        InputStream is = null;
        try {
            String basePath = "";
            String name = path;
            // For example, "/docs/a.txt" gives basePath "/docs" and name "a.txt"; a path without
            // '/' keeps an empty basePath.
            int offset = path.lastIndexOf('/');
            if (offset != -1) {
                basePath = path.substring(0, offset);
                name = path.substring(offset + 1);
            }

            // Directories and names with spaces are looked up by listing the parent and matching
            // the name, since listing a directory returns its contents rather than its own entry.
            // SPERR_ResourceNotFound follows if no entry matches.
            if (type == SpaceProvider.SPRES_FOLDER || name.indexOf(' ') != -1) {
                SpaceFileAttributes rets[] = (new FtpFile(session, basePath,
                        SpaceProvider.SPRES_FOLDER)).listFileAttributes(
                        null, SpaceProvider.SPRES_HIDDEN, -1);
                for (int i = 0; i < rets.length; i++) {
                    if (rets[i].name.equals(getName())) {
                        attributes = rets[i];
                        break;
                    }
                }
                if (attributes == null) {
                    se = new SpaceException(SpaceException.SPERR_ResourceNotFound);
                }
            } else {
                try {
                    session.applyCurrentFlags();
                    is = session.openDirectoryStream(basePath + "/" + name, true);
                    BufferedReader br = new BufferedReader(new InputStreamReader(is));

                    // Only the first listing line is parsed; an empty listing gives
                    // SPERR_ResourceNotFound.
                    String line = br.readLine();
                    if (line == null) {
                        throw new SpaceException(SpaceException.SPERR_ResourceNotFound);
                    } else {
                        attributes = parseListingLine(line, new FtpFile(session,
                                basePath, SpaceProvider.SPRES_FILE), -1);
                    }
                } catch (IOException e) {
                    se = new SpaceException(e);
                }
            }
        } catch (IOException e) {
            se = new SpaceException(e);
        }

        // Close failures are ignored so the session steps below still run.
        try {
            if (is != null)
                is.close();
        } catch (Exception e) {
        }

        session.finishTransfer();
        session.sendEndOfCommand();

        if (se != null) {
            throw se;
        }

        if (attributes == null) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Not supported; always throws.
     */
    public String createAnonymousLinkTo() throws SpaceException {
        throw new SpaceException(SpaceException.SPERR_NotSupported);
    }

    /**
     * Not supported; always throws.
     */
    public String createLinkTo() throws SpaceException {
        throw new SpaceException(SpaceException.SPERR_NotSupported);
    }

    /**
     * Not supported; always throws.
     * 
     * @param partnerGuid the partners GUID.
     * @param partnerPassword the partners password.
     * @param tickStamp the tick stamp for this link.
     */
    public boolean sendAnonymousLinkTo(String partnerGuid, String partnerPassword, String tickStamp)
            throws SpaceException {
        throw new SpaceException(SpaceException.SPERR_NotSupported);
    }

    /**
     * Not supported; always throws.
     * 
     * @param partnerGuid the partners GUID.
     * @param partnerPassword the partners password.
     * @param tickStamp the tick stamp for this link.
     */
    public boolean sendLinkTo(String partnerGuid, String partnerPassword, String tickStamp)
            throws SpaceException {
        throw new SpaceException(SpaceException.SPERR_NotSupported);
    }

    /**
     * Not supported; always throws.
     * 
     * @param attributes the new attributes.
     */
    public boolean setAttributes(SpaceFileAttributes attributes) throws SpaceException {
        throw new SpaceException(SpaceException.SPERR_NotSupported);
    }

    /**
     * Gets the attributes for the current object.
     * 
     * @param attributeFlags ORd attribute flags.
     * @return the SpaceFileAttributes object.
     */
    public SpaceFileAttributes getAttributes(int attributeFlags) throws SpaceException {
        loadAttributes();
        return attributes;
    }

    /**
     * Gets the attributes for the current object.
     * 
     * @return the SpaceFileAttributes object.
     */
    public SpaceFileAttributes getAttributes() throws SpaceException {
        loadAttributes();
        return attributes;
    }

    /**
     * Lists the content of the current directory including attributes.
     * 
     * @param filter a SpaceFileNameFilter class or null.
     * @param attributeFlags ORd attribute flags.
     * @param contentFlags ORd content flags.
     * @return an array of SpaceFileAttributes objects or an empty array.
     */
    public SpaceFileAttributes[] listFileAttributes(SpaceFilenameFilter filter, int attributeFlags,
            int contentFlags) throws SpaceException {
        // SPRES_HIDDEN in attributeFlags is passed on to openDirectoryStream, while contentFlags go
        // to each line's parse, so SPFILEATTR_HASHVALUE there adds hashes. Unparsable lines are left
        // out, and the filter sees only the entry name, with a null directory.
        InputStream is = null;
        SpaceException se = null;
        SpaceFileAttributes[] result = null;
        try {
            session.applyCurrentFlags();
            is = session.openDirectoryStream(path, (attributeFlags & SpaceProvider.SPRES_HIDDEN) > 0);
            BufferedReader br = new BufferedReader(new InputStreamReader(is));
            Vector items = new Vector();
            String line = br.readLine();
            SpaceFileAttributes curAttrs;
            while (line != null) {
                if ((curAttrs = parseListingLine(line, this, contentFlags)) != null) {
                    FtpFile sub = new FtpFile(session, curAttrs);
                    if (filter == null || filter.accept(null, sub.getName())) {
                        items.addElement(sub.getAttributes());
                    }
                }
                line = br.readLine();
            }
            result = new SpaceFileAttributes[items.size()];
            items.copyInto(result);
        } catch (IOException e) {
            se = new SpaceException(e);
        }

        try {
            if (is != null)
                is.close();
        } catch (Exception e) {
        }

        session.finishTransfer();
        session.sendEndOfCommand();

        if (se != null) {
            throw se;
        }

        return result;
    }

    /**
     * Lists the content of the current directory including creation/modify date and times.
     * 
     * @param filter a SpaceFileNameFilter class.
     * @param contentFlags ORd content flags.
     * @return an array of SpaceFile objects or an empty array.
     */
    public SpaceFile[] listFiles(SpaceFilenameFilter filter, int contentFlags)
            throws SpaceException {
        InputStream is = null;
        SpaceException se = null;
        FtpFile[] result = null;
        try {
            session.applyCurrentFlags();
            is = session.openDirectoryStream(path, (contentFlags & SpaceProvider.SPRES_HIDDEN) > 0);
            BufferedReader br = new BufferedReader(new InputStreamReader(is));
            Vector items = new Vector();
            String line = br.readLine();
            SpaceFileAttributes curAttrs;
            while (line != null) {
                // Every flag is requested for each entry, so each returned file carries a hash.
                if ((curAttrs = parseListingLine(line, this, -1)) != null) {
                    FtpFile sub = new FtpFile(session, curAttrs);
                    if (filter == null || filter.accept(null, sub.getName())) {
                        items.addElement(sub);
                    }
                }
                line = br.readLine();
            }
            result = new FtpFile[items.size()];
            items.copyInto(result);
        } catch (IOException e) {
            se = new SpaceException(e);
        }

        try {
            if (is != null)
                is.close();
        } catch (Exception e) {
        }

        session.finishTransfer();
        session.sendEndOfCommand();

        if (se != null) {
            throw se;
        }

        return result;
    }

    /**
     * Lists the content of the current directory.
     * 
     * @param filter a SpaceFileNameFilter class.
     * @param contentFlags ORd content flags.
     * @return an array of files objects or an empty array.
     */
    public String[] list(SpaceFilenameFilter filter, int contentFlags) throws SpaceException {
        // Each raw line, unparsed, is passed to the filter and added to the result.
        SpaceException se = null;
        String[] result = null;
        InputStream is = null;
        try {
            session.applyCurrentFlags();
            is = session.openNameListStream(path,
                    (contentFlags & SpaceProvider.SPRES_HIDDEN) > 0);
            BufferedReader br = new BufferedReader(new InputStreamReader(is));
            Vector items = new Vector();
            String line = br.readLine();
            while (line != null) {
                if (filter == null || filter.accept(null, line)) {
                    items.addElement(line);
                }
                line = br.readLine();
            }
            result = new String[items.size()];
            items.copyInto(result);
        } catch (IOException e) {
            se = new SpaceException(e);
        }
        try {
            if (is != null)
                is.close();
        } catch (Exception e) {
        }
        session.finishTransfer();
        session.sendEndOfCommand();
        if (se != null) {
            throw se;
        }

        return result;
    }

    /**
     * Returns the file representation of the current object.
     * 
     * @return the high level string.
     */
    public String toString() {
        return path;
    }

    /**
     * Returns if the current file is a link.
     * 
     * @return the success of the examination.
     */
    public boolean isLink() throws SpaceException {
        // Type 0 triggers a remote attribute lookup; any other type is answered locally.
        switch (type) {
            case SpaceProvider.SPRES_LINK:
                return true;
            case 0:
                if (loadAttributes()) {
                    if (attributes.type == SpaceProvider.SPRES_LINK)
                        return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    /**
     * Returns if the current file is a package.
     * 
     * @return the success of the examination.
     */
    public boolean isPackage() throws SpaceException {
        switch (type) {
            case SpaceProvider.SPRES_PACKAGE:
                return true;
            case 0:
                if (loadAttributes()) {
                    if (attributes.type == SpaceProvider.SPRES_PACKAGE)
                        return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    /**
     * Returns the hash code for the current file.
     * 
     * @return the hash code.
     */
    public int hashCode() {
        // The hash depends on the path alone, matching equals, so "/a" and "/a/" differ.
        return path.hashCode() ^ 1234321;
    }

    /**
     * Returns the success of the equals.
     * 
     * @param comparand the object to compare agains.
     * @return the result of the comparison.
     */
    public boolean equals(Object comparand) {
        if (comparand instanceof FtpFile) {
            return getPath().equals(((FtpFile) comparand).getPath());
        }
        return false;
    }

    public boolean moveTo(SpaceFile newLocation) throws SpaceException {
        throw new SpaceException(SpaceException.SPERR_NotSupported);
    }

    public boolean copyTo(SpaceFile newLocation) throws SpaceException {
        throw new SpaceException(SpaceException.SPERR_NotSupported);
    }

    /**
     * Renames the current object to a new location.
     * 
     * @param f the new location
     * @return the success
     */
    public boolean renameTo(SpaceFile f) throws SpaceException {
        boolean result = false;
        SpaceException se = null;

        try {
            session.renameFile(getPath(), f.getPath());
            result = true;
        } catch (IOException e) {
            se = new SpaceException(e);
        }

        session.sendEndOfCommand();

        if (se != null) {
            throw se;
        }
        return result;
    }

    /**
     * Not supported.
     * 
     * @return always false.
     */
    public boolean mkdirs() {
        return false;
    }

    /**
     * Creates a directory.
     * 
     * @return the success of the operation.
     */
    public boolean mkdir() throws SpaceException {
        // Only unknown or directory objects can be created. An existing path gives
        // SPERR_ResourceExists, and a failed existence check counts as absent.
        if (!(type == 0 || type == SpaceProvider.SPRES_FOLDER))
            return false;

        boolean result = false;
        SpaceException se = null;
        try {
            boolean bExists = false;
            try {
                bExists = exists();
            } catch (IOException e) {
            }
            if (bExists) {
                se = new SpaceException(SpaceException.SPERR_ResourceExists);
            } else {
                session.makeDirectory(getPath());
                result = true;
            }
        } catch (IOException e) {
            se = new SpaceException(e);
        }

        session.sendEndOfCommand();

        if (se != null) {
            throw se;
        }

        return result;
    }

    /**
     * Deletes the file.
     * 
     * @return the success of the operation.
     */
    public boolean delete() throws SpaceException {
        boolean result = false;
        SpaceException se = null;
        try {
            // Only SPRES_FOLDER removes a directory; unknown types are deleted as files.
            if (type == SpaceProvider.SPRES_FOLDER) {
                session.removeDirectory(getPath());
            } else {
                session.deleteFile(getPath());
            }
            result = true;
        } catch (IOException e) {
            se = new SpaceException(e);
        }
        session.sendEndOfCommand();

        if (se != null) {
            throw se;
        }
        return result;
    }

    /**
     * Returns the length of the file.
     * 
     * @return the length of the file.
     */
    public long length() throws SpaceException {
        // A cached size is used without a remote call; otherwise the server's size is returned as
        // reported.
        if (attributes != null) {
            return attributes.storedSize;
        }
        long size = -1;
        try {
            size = session.getFileSize(path);
        } catch (IOException e) {
            throw new SpaceException(e);
        }
        session.sendEndOfCommand();
        return size;
    }

    /**
     * Returns the last modified time of the file.
     * 
     * @return the last modified time of the file.
     */
    public long lastModified() throws SpaceException {
        // Returns 0 when no listing entry matches.
        if (!loadAttributes()) {
            return 0;
        }
        return attributes.lastModifyTime;
    }

    /**
     * Returns the isFile state of the directory.
     * 
     * @return the isFile state of the directory.
     */
    public boolean isFile() throws SpaceException {
        switch (type) {
            case SpaceProvider.SPRES_FILE:
                return true;
            case 0:
                if (loadAttributes()) {
                    if (attributes.type == SpaceProvider.SPRES_FILE)
                        return true;
                }
                return false;
        }
        return false;
    }

    /**
     * Returns the isDir state of the directory.
     * 
     * @return the isDir state of the directory.
     */
    public boolean isDirectory() throws SpaceException {
        switch (type) {
            case SpaceProvider.SPRES_FOLDER:
                return true;
            case 0:
                if (loadAttributes()) {
                    if (attributes.type == SpaceProvider.SPRES_FOLDER)
                        return true;
                }
                return false;
        }
        return false;
    }

    // checks for a directory by changing into it and then back to the previous directory
    private boolean checkIsDirectory() throws SpaceException {
        SpaceException se = null;
        boolean result = false;
        FtpFile myOldCurrentDir = null;
        try {
            // The previous directory is restored even when the change fails, and before the error
            // is thrown. With no current directory, nothing is restored.
            myOldCurrentDir = session.currentDirectory;
            result = session.changeDirectory(new FtpFile(session, path,
                    SpaceProvider.SPRES_FOLDER));
        } catch (IOException ioe) {
            se = new SpaceException(ioe);
        }

        if (myOldCurrentDir != null) {
            session.changeDirectory(myOldCurrentDir);
            myOldCurrentDir = null;
        }

        if (se != null)
            throw se;
        FtpDebug.debugOut("myIsDir() -> " + result);
        return result;
    }

    /**
     * Returns the exists state of the file object.
     * 
     * @return the exists state of the file object.
     */
    public boolean exists() throws SpaceException {
        if (attributes != null) {
            return true;
        }
        boolean result = false;
        try {
            // Cached attributes mean the file exists without a remote call. Otherwise a file
            // counts as existing when the server reports a size of 0 or more.
            if (type == SpaceProvider.SPRES_FOLDER) {
                // do directory check
                result = checkIsDirectory();
            } else {
                // assume it is a file.
                result = session.getFileSize(path) >= 0;
            }
        } catch (IOException e) {
            throw new SpaceException(e);
        }
        session.sendEndOfCommand();
        return result;
    }

    /**
     * Returns whether the file can be written.
     * 
     * @return always true.
     */
    public boolean canWrite() throws SpaceException {
        return true;
    }

    /**
     * Returns whether the file can be read.
     * 
     * @return always true.
     */
    public boolean canRead() throws SpaceException {
        return true;
    }

    /**
     * Returns the canonical path.
     * 
     * @return the String containing the canonical path.
     */
    public String getCanonicalPath() {
        return getPath();
    }

    /**
     * Returns the absolute path.
     * 
     * @return the String containing the absolute path.
     */
    public String getAbsolutePath() {
        return getPath();
    }

    /**
     * Returns is the path provided is absolute.
     * 
     * @param path the path.
     * @return true if it is absolute.
     */
    public static boolean isAbsolute(String path) {
        return path.startsWith("/");
    }

    /**
     * Returns is the current path is absolute.
     * 
     * @return true if it is absolute.
     */
    public boolean isAbsolute() {
        return path.startsWith("/");
    }

    /**
     * Returns the full path for the current object.
     * 
     * @return a string containing the path.
     */
    public String getPath() {
        return path;
    }

    /**
     * The parent is not tracked.
     * 
     * @return always an empty string.
     */
    public String getParent() {
        return "";
    }

    /**
     * Returns the name of the current object.
     * 
     * @return the name of the current object.
     */
    public String getName() {
        // Returns the text after the last '/', or the whole path; a trailing '/' gives "".
        int off = path.lastIndexOf('/');
        return path.substring(off + 1);
    }

    /**
     * Creates an output stream for the current object.
     * 
     * @param flags ORd content flags.
     * @return the output stream for the current object.
     */
    public OutputStream newFileOutputStream(int flags) throws SpaceException {
        OutputStream os = null;
        SpaceException se = null;
        try {
            // sendEndOfCommand runs even when opening fails. The caller owns the returned stream.
            session.isValid();
            session.applyFlags(flags);
            os = session.openOutputStream(path);
        } catch (IOException e) {
            se = new SpaceException(e);
        }
        session.sendEndOfCommand();

        if (se != null) {
            throw se;
        }

        return os;
    }

    /**
     * Returns whether an input stream of the current file can be restarted.
     * 
     * @return true if the input stream can be restarted.
     */
    public boolean canRestartInputStream() throws SpaceException {
        try {
            session.isValid();
            return session.isRestSupported();
        } catch (IOException e) {
            throw new SpaceException(e);
        }
    }

    /**
     * Creates an input stream for the current object from the initialPos.
     * 
     * @param flags ORd content flags.
     * @param initialPos the position to start from
     * @return the input stream for the current object.
     */
    public InputStream newFileInputStream(int flags, long initialPos) throws SpaceException {
        InputStream is = null;
        SpaceException se = null;

        try {
            // initialPos is the byte offset reading starts from; the command is ended even when
            // opening fails.
            session.isValid();
            session.applyFlags(flags);
            is = session.openInputStreamAt(path, initialPos);
        } catch (IOException e) {
            se = new SpaceException(e);
        }

        session.sendEndOfCommand();

        if (se != null) {
            throw se;
        }

        return is;
    }

    /**
     * Creates a SpaceFile instance and connects the instance to the token for reading and writing.
     * 
     * @param token the opaque token.
     * @param parent the parent object.
     * @param name the relative name of the object.
     * @param typeFlag type of the spacefile GenericFile,DirectoryFile or LinkFile
     */
    FtpFile(SpaceToken token, FtpFile parent, String name, int typeFlag) throws SpaceException {
        token.isValid();
        session = (FtpSession) token;

        type = typeFlag;
        if (parent != null) {
            // A parent of "/" gives "/name" rather than "//name"; a null parent makes name the
            // whole path.
            if (parent.getPath().equals(separatorString)) {
                path = "/" + name;
            } else {
                path = parent.getPath() + "/" + name;
            }
        } else {
            path = name;
        }
    }

    /**
     * Creates a SpaceFile instance and connects the instance to the token for reading and writing.
     * 
     * @param token the opaque token.
     * @param parent the parent object path.
     * @param name the relative name of the object.
     * @param typeFlag type of the spacefile GenericFile,DirectoryFile or LinkFile
     */
    FtpFile(SpaceToken token, String parent, String name, int typeFlag) throws SpaceException {
        token.isValid();
        session = (FtpSession) token;

        type = typeFlag;
        if (parent != null) {
            if (parent.equals(separatorString)) {
                path = "/" + name;
            } else {
                path = parent + "/" + name;
            }
        } else {
            path = name;
        }
    }

    /**
     * Creates a SpaceFile instance and connects the instance to the token for reading and writing.
     * 
     * @param token the opaque token.
     * @param path the full path of the object.
     * @param typeFlag type of the spacefile GenericFile,DirectoryFile or LinkFile
     */
    FtpFile(SpaceToken token, String path, int typeFlag) throws SpaceException {
        token.isValid();
        session = (FtpSession) token;

        this.path = path;
        type = typeFlag;
    }

    /**
     * Creates a SpaceFile instance and connects the instance to the token for reading and writing.
     * 
     * @param token the opaque token.
     * @param attributes the file attributes.
     */
    FtpFile(SpaceToken token, SpaceFileAttributes attributes) throws SpaceException {
        token.isValid();
        session = (FtpSession) token;
        // Type and path come from the attributes, which are cached so later queries need no remote
        // call.
        this.attributes = attributes;
        type = this.attributes.type;
        path = attributes.path;
    }
}
