/*
 * Implements the SpaceProvider contract for FTP by delegating to FtpSession and FtpFile. Each
 * SpaceToken handed to it is cast to FtpSession, so tokens must come from newToken. Sessions that
 * log in successfully are kept in the sessions vector until logout, and findToken searches that
 * vector. When registerCallbackDll has run, login and logout report status through SpaceNative
 * using the stored handle. Many optional operations, such as ACLs, change notification and random
 * access, throw SPERR_NotSupported.
 */
package lantenia.space.ftp;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.acl.Acl;
import java.security.acl.AclEntry;
import java.security.acl.Permission;
import java.util.Hashtable;
import java.util.Vector;

import lantenia.space.SpaceException;
import lantenia.space.SpaceFile;
import lantenia.space.SpaceFilenameFilter;
import lantenia.space.SpaceGroup;
import lantenia.space.SpaceNative;
import lantenia.space.SpaceNotificationSync;
import lantenia.space.SpaceProperty;
import lantenia.space.SpaceProvider;
import lantenia.space.SpaceRandomAccessInputStream;
import lantenia.space.SpaceToken;
import lantenia.space.SpaceUser;

public class FtpProvider implements SpaceProvider {

  /**
   * caps is a bit mask of capability flags, and the same value is reported by both getServerCaps
   * and getLocalCaps.
   */
  public FtpProvider() {
    caps = SPCAP_BASIC_AUTH | SPCAP_PROXY_USERATSITE | SPCAP_BASIC;
    sessions = new Vector();
  }

  public boolean sendEmailMessage(SpaceToken atoken, String to, String subject, String message) throws SpaceException {
    throw new SpaceException(SpaceException.SPERR_NotSupported);
  }

  /**
   * Has an empty body, so events are dropped without error; logTransaction below does the same.
   */
  public void logEvent(SpaceToken token, String source, String message) throws SpaceException {
  }

  public void logTransaction(SpaceToken atoken, String from, String message)
  throws SpaceException {
  }

  public boolean stopChangeNotification(SpaceFile tofile, SpaceNotificationSync sync)
  throws SpaceException {
    throw new SpaceException(SpaceException.SPERR_NotSupported);
  }

  public boolean startChangeNotification(SpaceFile afile, SpaceNotificationSync sync)
  throws SpaceException {
    throw new SpaceException(SpaceException.SPERR_NotSupported);
  }

  /**
   * Null and empty patterns are both rejected with a wrapped NullPointerException; any other
   * pattern is accepted unchecked by GlobFilter.
   */
  public SpaceFilenameFilter newFilenameFilter(String pattern) throws SpaceException {
    if (pattern == null || pattern.length() == 0)
      throw new SpaceException(new NullPointerException());
    else
      return new GlobFilter(pattern);
  }

  /**
   * Every slot in the returned array is null until the caller fills it.
   */
  public SpaceProperty[] newPropertyArray(int count) throws SpaceException {
    return new SpaceProperty[count];
  }

  /**
   * The runtime type is FtpFile[], so storing any other SpaceFile implementation in it throws
   * ArrayStoreException.
   */
  public SpaceFile[] newFileArray(int size) throws SpaceException {
    return new FtpFile[size];
  }

  /**
   * An IOException from the try block is held until finishTransfer has run, so the session's
   * transfer is finished even when closing fails. Only then is it rethrown as SpaceException. A
   * normal return is always true.
   */
  public boolean closeFileOutputStream(SpaceToken atoken, OutputStream stream)
  throws SpaceException {
    SpaceException exc = null;
    boolean flag = false;
    try {
      atoken.isValid();
      ((FtpSession)atoken).closeOutput(stream);
      flag = true;
    } catch (IOException ioe) {
      exc = new SpaceException(ioe);
    }
    ((FtpSession)atoken).finishTransfer();
    if (exc != null) {
      throw exc;
    } else {
      return flag;
    }
  }

  /**
   * The cast requires afile to be an FtpFile, for example one from newFile.
   */
  public OutputStream newFileOutputStream(SpaceFile afile, int mode)
  throws SpaceException {
    return ((FtpFile)afile).newFileOutputStream(mode);
  }

  public boolean closeRandomAccessInputStream(SpaceToken token,
      SpaceRandomAccessInputStream ain) throws SpaceException {
    throw new SpaceException(SpaceException.SPERR_NotSupported);
  }

  public SpaceRandomAccessInputStream newRandomAccessInputStream(
    SpaceFile afile, int mode) throws SpaceException {
    throw new SpaceException(SpaceException.SPERR_NotSupported);
  }

  /**
   * Follows the same order as closeFileOutputStream: finishTransfer runs before any held
   * IOException is rethrown.
   */
  public boolean closeFileInputStream(SpaceToken atoken, InputStream stream)
  throws SpaceException {
    SpaceException exc = null;
    boolean flag = false;
    try {
      atoken.isValid();
      ((FtpSession)atoken).closeInput(stream);
      flag = true;
    } catch (IOException ioe) {
      exc = new SpaceException(ioe);
    }
    ((FtpSession)atoken).finishTransfer();
    if (exc != null) {
      throw exc;
    } else {
      return flag;
    }
  }

  public boolean canRestartInputStream(SpaceFile afile)
  throws SpaceException {
    return ((FtpFile)afile).canRestartInputStream();
  }

  public InputStream newFileInputStream(SpaceFile afile, int mode,
    long startOffset)
  throws SpaceException {
    return ((FtpFile)afile).newFileInputStream(mode, startOffset);
  }

  public SpaceFile newFileFromLink(SpaceToken token, String link)
  throws SpaceException {
    throw new SpaceException(SpaceException.SPERR_NotSupported);
  }

  public SpaceFile newFile(SpaceToken atoken, long fileid)
  throws SpaceException {
    throw new SpaceException(SpaceException.SPERR_NotSupported);
  }

  /**
   * A name starting with "/" is treated as a full path and parent is ignored. For example, "/pub"
   * gives FtpFile(atoken, "/pub", mode), while "pub" is resolved against parent. A null name
   * throws NullPointerException at startsWith.
   */
  public SpaceFile newFile(SpaceToken atoken, SpaceFile parent, String name, int mode)
  throws SpaceException {
    FtpFile ftpfile = null;
    atoken.isValid();
    if (name.startsWith("/"))
      ftpfile = new FtpFile(atoken, name, mode);
    else
      ftpfile = new FtpFile(atoken, (FtpFile)parent, name, mode);
    return ftpfile;
  }

  /**
   * Uses the same rule as the overload above, with the parent given as a path string.
   */
  public SpaceFile newFile(SpaceToken atoken, String parent, String child, int mode)
  throws SpaceException {
    FtpFile ftpfile = null;
    atoken.isValid();
    if (child.startsWith("/"))
      ftpfile = new FtpFile(atoken, child, mode);
    else
      ftpfile = new FtpFile(atoken, parent, child, mode);
    return ftpfile;
  }

  public SpaceFile newFile(SpaceToken atoken, String path, int mode)
  throws SpaceException {
    FtpFile ftpfile = null;
    atoken.isValid();
    ftpfile = new FtpFile(atoken, path, mode);
    return ftpfile;
  }

  public boolean setCurrentFolder(SpaceToken atoken, SpaceFile newfolder)
  throws SpaceException {
    atoken.isValid();
    // The result is whatever the session's changeDirectory reports for the target folder.
    return ((FtpSession)atoken).changeDirectory((FtpFile)newfolder);
  }

  public SpaceFile getCurrentFolder(SpaceToken atoken)
  throws SpaceException {
    atoken.isValid();
    // Returns the session's currentDirectory field itself; no server round trip is made here.
    return ((FtpSession)atoken).currentDirectory;
  }

  /**
   * Asks the session's isRestSupported and wraps any IOException from the check in SpaceException.
   */
  public boolean canRestartGet(SpaceToken atoken)
  throws SpaceException {
    try {
      atoken.isValid();
      return ((FtpSession)atoken).isRestSupported();
    } catch (IOException ioe) {
      throw new SpaceException(ioe);
    }
  }

  /**
   * Returns false for every token, so uploads are never reported as resumable.
   */
  public boolean canRestartPut(SpaceToken spacetoken) {
    return false;
  }

  /**
   * pathSeparator and separator both return FtpFile.separatorString, and their char versions
   * return FtpFile.separatorChar.
   */
  public String pathSeparator() {
    return FtpFile.separatorString;
  }

  public char pathSeparatorChar() {
    return FtpFile.separatorChar;
  }

  public String separator() {
    return FtpFile.separatorString;
  }

  public char separatorChar() {
    return FtpFile.separatorChar;
  }

  /**
   * Every permission getter in this class returns null.
   */
  public Permission getAttributesPermission() {
    return null;
  }

  public Permission getRenamePermission() {
    return null;
  }

  public Permission getDeletePermission() {
    return null;
  }

  public Permission getExecutePermission() {
    return null;
  }

  public Permission getWritePermission() {
    return null;
  }

  public Permission getReadPermission() {
    return null;
  }

  public Permission getFullPermission() {
    return null;
  }

  public AclEntry newAclEntry(SpaceToken token)
  throws SpaceException {
    throw new SpaceException(SpaceException.SPERR_NotSupported);
  }

  public Acl newAcl(SpaceToken token) throws SpaceException {
    throw new SpaceException(SpaceException.SPERR_NotSupported);
  }

  public SpaceGroup newGroup(SpaceToken token, String name)
  throws SpaceException {
    throw new SpaceException(SpaceException.SPERR_NotSupported);
  }

  public SpaceUser newUser(SpaceToken token, String name)
  throws SpaceException {
    throw new SpaceException(SpaceException.SPERR_NotSupported);
  }

  /**
   * An IOException is swallowed and reported as false, so callers cannot tell a failed check from
   * a disconnected session.
   */
  public boolean isConnected(SpaceToken atoken) {
    boolean flag = false;
    try {
      atoken.isValid();
      flag = ((FtpSession)atoken).isConnected();
    } catch (IOException ioe) {
    }
    return flag;
  }

  /**
   * Unlike the other session calls, this one skips atoken.isValid() before aborting the login.
   */
  public boolean cancelConnect(SpaceToken atoken) throws SpaceException {
    return ((FtpSession)atoken).abortLogin();
  }

  /**
   * sendEndOfCommand runs after the abort attempt whether or not it failed, and any held
   * IOException is rethrown only afterwards.
   */
  public boolean cancelTransfer(SpaceToken atoken) throws SpaceException {
    boolean flag = false;
    SpaceException exc = null;
    try {
      atoken.isValid();
      ((FtpSession)atoken).abortTransfer();
      flag = true;
    } catch (IOException ioe) {
      exc = new SpaceException(ioe);
    }
    ((FtpSession)atoken).sendEndOfCommand();
    if (exc != null) {
      throw exc;
    } else {
      return flag;
    }
  }

  /**
   * The steps run in order: quit, end of command, disconnect notice, removal from sessions, then
   * reset. An IOException at any step skips every later one, so a session whose quit fails stays
   * in sessions.
   */
  public void logout(SpaceToken atoken) throws SpaceException {
    try {
      atoken.isValid();
      ((FtpSession)atoken).quit();
      ((FtpSession)atoken).sendEndOfCommand();
      if (callbackRegistered)
        SpaceNative.providerStatus(providerHandle, SPEVT_Disconnected, null);
      sessions.removeElement(atoken);
      ((FtpSession)atoken).reset();
    } catch (IOException ioe) {
      throw new SpaceException(ioe);
    }
  }

  /**
   * Builds a probe FtpSession from value and relies on Vector.indexOf, which uses equals, to find
   * a matching logged-in session. Returns null when none matches.
   */
  public SpaceToken findToken(String value) throws SpaceException {
    FtpSession ftpsession = null;
    if (value == null) {
      throw new SpaceException(new NullPointerException());
    } else {
      int i = sessions.indexOf(new FtpSession(value));
      if (i != -1)
        ftpsession = (FtpSession)sessions.elementAt(i);
      return ftpsession;
    }
  }

  public boolean loginFromLink(SpaceToken atoken, String link, int timeout,
      SpaceProperty[] props) throws SpaceException {
    throw new SpaceException(SpaceException.SPERR_NotSupported);
  }

  public boolean login(SpaceToken atoken, String address, int port,
  String username, String password, String advanced, int loginFlags,
  SpaceProperty properties[])
  throws SpaceException {
    if (atoken == null)
      throw new SpaceException(new NullPointerException());
    // The callback flag and handle are passed on so the session itself can report status during
    // login.
    boolean flag = ((FtpSession)atoken).login(address, port, username,
                                               password, advanced, loginFlags,
                                              properties, callbackRegistered,
                                              providerHandle);
    // Only successful logins are tracked, so findToken and logout see only those sessions.
    if (flag)
      sessions.addElement(atoken);
    return flag;
  }

  public String genAuthChallenge(int whichChallenge, String realmInfo)
  throws SpaceException {
    return null;
  }

  /**
   * The same realm string is returned for every param value.
   */
  public String getAuthRealm(int param) {
    return "LanteNia Space";
  }

  public SpaceToken newToken() {
    return new FtpSession();
  }

  /**
   * A null name skips loading a library but still marks callbacks as registered with the given
   * handle. Any Throwable, including an UnsatisfiedLinkError from loadLibrary, is wrapped in
   * SpaceException. A normal return is always true.
   */
  public boolean registerCallbackDll(String name, int handle)
  throws SpaceException {
    boolean flag = false;
    try {
      if (name != null)
        System.loadLibrary(name);
      callbackRegistered = true;
      providerHandle = handle;
      flag = true;
    } catch (Throwable throwable) {
      throw new SpaceException(throwable);
    }
    return flag;
  }

  public long getSupportedFileAttrs() {
    return SPFILEATTR_LASTMODIFYTIME | SPFILEATTR_HASHVALUE | SPFILEATTR_DOSATTRS
        | SPFILEATTR_UNIXATTRS | SPFILEATTR_STOREDFILESIZE;
  }

  public long getServerCaps() {
    return caps;
  }

  public long getLocalCaps() {
    return caps;
  }

  public boolean setOptions(SpaceProperty options[]) {
    // The caller's array reference is stored, so later changes to its elements are seen by
    // getOptions.
    this.options = options;
    return true;
  }

  public SpaceProperty[] getOptions() {
    return options;
  }

  public long getVersion() {
    return version;
  }

  public String getName()
  {
    return "File Transfer Protocol (FTP) Provider";
  }

  static long version = 149L;
  /**
   * Set by registerCallbackDll and passed to SpaceNative.providerStatus on login and logout.
   */
  private int providerHandle;
  private boolean callbackRegistered;
  private SpaceProperty options[];
  private long caps;
  private Hashtable tokenTable = new Hashtable();
  private FtpFile rootFolder;
  private String lastHost;
  /**
   * Holds the FtpSession tokens that are currently logged in. Entries are added by login and
   * removed by logout.
   */
  private Vector sessions;


}
