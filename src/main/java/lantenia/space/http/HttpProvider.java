package lantenia.space.http;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.acl.Acl;
import java.security.acl.AclEntry;
import java.security.acl.Permission;
import java.util.Properties;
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

/**
 * The HttpProvider implements the SpaceProvider interface and provides HTTP
 * based access to files. It implements a simple read-only access to URLs and
 * files; requests to write data, and the notion of users, groups and ACLs, are
 * refused with a SpaceException.
 *
 * <p>
 * Transfers are made to the http server with HttpURLConnection through the
 * session token. Transfers can be cancelled.
 */
public class HttpProvider implements SpaceProvider {

  private int callbackId;

  private boolean callbackRegistered;

  private long serverCaps;

  private SpaceProperty options[];

  /**
   * Holds the logged-in sessions in login order. findToken searches it and logout removes from it.
   */
  private Vector sessions;

  static final long VERSION = 0x00000100L;

  /**
   * This is static, so the http.agent property is set once per JVM, by the first HttpProvider that
   * succeeds.
   */
  static boolean agentNeeded = true;

  public final static boolean USING_HTTP_CLIENT = false;

  public final static boolean CAN_BROWSE = false;

  /**
   * Whether caching is enabled.
   */
  public final static boolean CACHING = true;

  /**
   * Creates a new HttpProvider.
   */
  public HttpProvider() {
    sessions = new Vector();
    // getServerCaps and getLocalCaps both report this same value.
    serverCaps = SPCAP_BASIC;
    callbackRegistered = false;
    /*
     * Set the HTTP user agent once, built from the provider version as
     * "major.minor".
     */
    try {
      if (agentNeeded) {
        // Worked example: VERSION 0x100 gives hex "100", so the agent is
        // "LanteNia-HttpProvider/1.00". The last two hex digits always form the minor part.
        String version = Long.toHexString(VERSION);
        while (true) {
          if (version.length() >= 3) {
            String agnt = "LanteNia-HttpProvider/" + version.substring(0, version.length() - 2) + "."
                + version.substring(version.length() - 2, version.length());
            // This is a JVM-wide system property, so it affects every HttpURLConnection in the
            // process. If an exception such as a SecurityException is swallowed below, agentNeeded
            // stays true and the next constructor tries again.
            System.getProperties().put("http.agent", agnt);
            agentNeeded = false;
            break;
          }
          // A shorter hex string is left-padded to three digits, so 0x5 would give "005" and
          // "0.05".
          version = "0" + version;
        }
      }
    } catch (Exception e) {
    }
  }

  /**
   * Change notification is not supported by this provider.
   *
   * @param file The file that would be watched.
   * @param sync The SpaceNotificationSync that would be notified.
   * @exception lantenia.space.SpaceException always
   */
  public boolean stopChangeNotification(SpaceFile file, SpaceNotificationSync sync) throws SpaceException {
    throw new SpaceException(SpaceException.SPERR_NotSupported);
  }

  /**
   * Change notification is not supported by this provider.
   *
   * @param file The file that would be watched.
   * @param sync The SpaceNotificationSync that would be notified.
   * @exception lantenia.space.SpaceException always
   */
  @Override
  public boolean startChangeNotification(SpaceFile file, SpaceNotificationSync sync) throws SpaceException {
    throw new SpaceException(SpaceException.SPERR_NotSupported);
  }

  /**
   *
   * This method stores the options of the space.
   *
   * @param newOptions An array of properties the Space should use.
   * @return true
   */
  @Override
  public boolean setOptions(SpaceProperty newOptions[]) {
    // The array is kept as given, not copied, so later changes by the caller show through
    // getOptions.
    options = newOptions;
    return true;
  }

  /**
   *
   * This method changes the current folder of the session.
   *
   * @param token
   *          The token for the logged in space.
   * @param folder
   *          The new current folder.
   * @return true
   */
  @Override
  public boolean setCurrentFolder(SpaceToken token, SpaceFile folder) throws SpaceException {
    // isValid throws SpaceException for a logged-out token, so its return value is not needed. The
    // casts fail with ClassCastException for a token or file from another provider.
    token.isValid();
    HttpSession session = ((HttpSession) token);
    HttpSpaceFile http = ((HttpSpaceFile) folder);
    session.setCurrentDir(http);
    return true;
  }

  /**
   *
   * This method returns the SPACEs folder separator character.
   *
   * @return A character that your file system uses to separate folders.
   */
  @Override
  public char separatorChar() {
    return HttpSpaceFile.SEPARATOR_CHAR;
  }

  /**
   *
   * This method returns the SPACEs folder separator string "/".
   *
   * @return A string of text that your file system uses to separate folders.
   */
  @Override
  public String separator() {
    return "/";
  }

  /**
   *
   * Sending e-mail is not supported by this provider.
   *
   * @param token
   *          The token for the logged in space.
   * @param recipient
   * @param subject
   * @param message
   * @exception lantenia.space.SpaceException always
   */
  @Override
  public boolean sendEmailMessage(SpaceToken token, String recipient, String subject, String message) throws SpaceException {
    throw new SpaceException(SpaceException.SPERR_NotSupported);
  }

  /**
   *
   * This method loads the callback library, if one is named, and remembers the
   * id used for status notifications.
   *
   * @param dll The library to load, or null.
   * @param id The callback id.
   * @return true
   */
  @Override
  public boolean registerCallbackDll(String dll, int id) throws SpaceException {
    if (dll != null) {
      // If loading fails, the error propagates before the fields below are set, so no status
      // callbacks are made.
      System.loadLibrary(dll);
    }
    callbackRegistered = true;
    callbackId = id;
    return true;
  }

  /**
   *
   * This method returns the SPACEs path separator character.
   *
   * @return A character that your file system uses to separate paths.
   */
  @Override
  public char pathSeparatorChar() {
    return HttpSpaceFile.PATH_SEPARATOR_CHAR;
  }

  /**
   *
   * This method returns the SPACEs path separator string ";".
   *
   * @return A string of text that your file system uses to separate paths.
   */
  @Override
  public String pathSeparator() {
    return ";";
  }

  /**
   *
   * Users are not supported by this provider.
   *
   * @param token
   *          The token for the logged in space.
   * @param userName
   *          A String representing the user name
   * @exception lantenia.space.SpaceException always
   */
  @Override
  public SpaceUser newUser(SpaceToken token, String userName) throws SpaceException {
    throw new SpaceException(SpaceException.SPERR_NotSupported);
  }

  /**
   *
   * This method creates an object implementing the SpaceToken interface. This
   * token represents a session for the space.
   *
   * @return A SpaceToken object that is used to manage a login session with the
   *         space.
   * @exception lantenia.space.SpaceException
   * @see lantenia.space.SpaceToken
   */
  @Override
  public SpaceToken newToken() throws SpaceException {
    return new HttpSession();
  }

  /**
   *
   * Random access input streams are not supported by this provider.
   *
   * @param file
   *          The file to get a random access input stream for.
   * @param windowSize
   *          The size of the window for file operations.
   * @exception SpaceException always
   * @see lantenia.space.SpaceException
   */
  @Override
  public SpaceRandomAccessInputStream newRandomAccessInputStream(SpaceFile file, int windowSize) throws SpaceException {
    throw new SpaceException(SpaceException.SPERR_NotSupported);
  }

  /**
   *
   * This method generates an array of SpaceProperties with the size provided.
   *
   * @param size
   *          The size of the array to generate.
   * @return The SpaceProperty array.
   */
  @Override
  public SpaceProperty[] newPropertyArray(int size) {
    return new SpaceProperty[size];
  }

  /**
   *
   * Groups are not supported by this provider.
   *
   * @param token
   *          The token of the space to access
   * @param groupName
   *          The name of the group.
   * @exception SpaceException always
   * @see lantenia.space.SpaceException
   */
  @Override
  public SpaceGroup newGroup(SpaceToken token, String groupName) throws SpaceException {
    throw new SpaceException(SpaceException.SPERR_NotSupported);
  }

  /**
   *
   * Output streams are not supported by this read-only provider.
   *
   * @param file
   *          The file to create a new output stream on.
   * @param windowSize
   *          The size of the window to use for the output functions.
   * @exception SpaceException always
   * @see lantenia.space.SpaceException
   */
  @Override
  public OutputStream newFileOutputStream(SpaceFile file, int windowSize) throws SpaceException {
    throw new SpaceException(SpaceException.SPERR_AccessDenied);
  }

  /**
   *
   * This method creates a file name filter that uses "*" and "?" as wild cards.
   *
   * @param filterspec
   *          The filter pattern
   * @return Returns a space filenamefilter interface.
   */
  @Override
  public SpaceFilenameFilter newFilenameFilter(String filterspec) throws SpaceException {
    // A null or empty spec is rejected here with NullPointerException rather than SpaceException,
    // because WildcardFilter cannot compile an empty pattern.
    if ((filterspec == null) || (filterspec.length() == 0)) {
      throw new NullPointerException();
    }
    return new WildcardFilter(filterspec);
  }

  /**
   *
   * This method provides an InputStream for reading the file.
   *
   * @param file
   *          The file to create a new input stream for.
   * @param windowSize
   *          The size of the window to use for the input functions.
   * @param startPosition
   *          The position to start reading from.
   * @return A new input stream.
   * @exception lantenia.space.SpaceException
   */
  @Override
  public InputStream newFileInputStream(SpaceFile file, int windowSize, long startPosition) throws SpaceException {
    HttpSpaceFile httpSpaceFile = ((HttpSpaceFile) file);
    // windowSize is not used; only the start position is passed on to the file.
    return httpSpaceFile.newFileInputStream(startPosition);
  }

  /**
   *
   * This method creates a SpaceFile array with the size provided.
   *
   * @param size The size of the array.
   * @return A SpaceFile array of HttpSpaceFiles.
   * @see lantenia.space.SpaceFile
   */
  @Override
  public SpaceFile[] newFileArray(int size) {
    // The runtime element type is HttpSpaceFile, so storing any other SpaceFile in the returned
    // array throws ArrayStoreException.
    return new HttpSpaceFile[size];
  }

  /**
   *
   * Links are not supported by this provider.
   *
   * @param token
   * @param link
   * @exception lantenia.space.SpaceException always
   * @see lantenia.space.SpaceFile
   */
  @Override
  public SpaceFile newFileFromLink(SpaceToken token, String link) throws SpaceException {
    throw new SpaceException(SpaceException.SPERR_NotSupported);
  }

  /**
   *
   * This method creates a SpaceFile relative to a parent file.
   *
   * @param token The token representing the connection to the space.
   * @param parentFile
   *          The parent file onto which to append
   * @param name
   *          The name, relative to the parent.
   * @param type
   *          The file type.
   * @return A new SpaceFile representing the path given.
   * @exception lantenia.space.SpaceException
   * @see lantenia.space.SpaceFile
   */
  @Override
  public SpaceFile newFile(SpaceToken token, SpaceFile parentFile, String name, int type) throws SpaceException {
    // The parent must come from this provider, since its attributes are cast to
    // HttpFileAttributes. Its full path becomes the base for name.
    HttpFileAttributes ha = (HttpFileAttributes) parentFile.getAttributes();
    return newFile(token, ha.fullPath, name, type);
  }

  /**
   *
   * This method creates a SpaceFile from a parent path and a name. A name
   * starting with "/" is taken as an absolute path. Folders get a trailing "/",
   * unless the name is an HTML page.
   *
   * @param token
   *          The token representing the connection to the space.
   * @param path
   *          The parent path onto which to append
   * @param name
   *          The name, relative to the parent path.
   * @param type
   *          The file type, SPRES_FOLDER or SPRES_FILE.
   * @return A new SpaceFile representing the path given.
   * @exception lantenia.space.SpaceException
   * @see lantenia.space.SpaceFile
   */
  @Override
  public SpaceFile newFile(SpaceToken token, String path, String name, int type) throws SpaceException {
    HttpFileAttributes res = null;
    try {
      // A null name is treated as empty, which yields the parent path itself.
      if (name == null) {
        name = "";
      }
      token.isValid();
      String t = null;
      // A name starting with "/" is absolute and ignores path. Otherwise path must be non-null.
      if (name.startsWith("/")) {
        t = name;
      } else {
        t = path;
        // The join uses exactly one "/": "/docs" + "a.txt" and "/docs/" + "a.txt" both give
        // "/docs/a.txt". An empty name adds no separator.
        if (!t.endsWith("/") && !name.equals("")) {
          t += "/";
        }
        t = t + name;
      }
      boolean isHtml = HttpFileAttributes.isHtmlName(t);
      // Folder URLs end in "/", so "/docs/sub" becomes "/docs/sub/". A folder whose name ends in
      // .htm, .html or .asp is left without it.
      if ((type == SPRES_FOLDER) && (!isHtml) && (!t.endsWith("/"))) {
        t = t + "/";
      }
      // The path is encoded before it goes into the URL. Host and port come from the session set
      // up by login.
      URL url = new URL("http", ((HttpSession) token).getHostName(), ((HttpSession) token).getHostPort(),
          UrlScanner.encode(t));
      // The attributes are built from the original name and path, so the "/" added above appears
      // only in the URL, not in fullPath.
      HttpFileAttributes ha = new HttpFileAttributes(name, path, url);
      // The constructor infers the type from a trailing "/". SPRES_FILE and SPRES_FOLDER override
      // that guess, so "/docs/sub" as SPRES_FOLDER is still a folder. Any other type keeps the
      // inferred one.
      if ((type == SPRES_FILE) || (type == SPRES_FOLDER)) {
        ha.setType(type);
      }
      res = ha;
    } catch (MalformedURLException e) {
      throw new SpaceException(e);
    }
    return new HttpSpaceFile(((HttpSession) token), res);
  }

  /**
   * Creates a new SpaceFile with the specified path name, as a relative path to
   * the current folder.
   *
   * @param token        The session with the space.
   * @param fName        The path, relative to the current folder.
   * @param dirOrFile    The file type, SPRES_FOLDER or SPRES_FILE.
   * @return             A new SpaceFile object.
   *
   * @exception lantenia.space.SpaceException
   * @see lantenia.space.SpaceFile
   */
  @Override
  public SpaceFile newFile(SpaceToken token, String fName, int dirOrFile) throws SpaceException {
    HttpSession session = ((HttpSession) token);
    // Names are resolved against the session's current folder, which login sets to "/". Before
    // login, getCurrentDir returns null.
    String parent = session.getCurrentDir().getAbsolutePath();
    return newFile(token, parent, fName, dirOrFile);
  }

  /**
   *
   * Creating a file from a uid is not supported by this provider.
   *
   * @param token
   * @param uid
   * @exception lantenia.space.SpaceException always
   * @see lantenia.space.SpaceFile
   */
  @Override
  public SpaceFile newFile(SpaceToken token, long uid) throws SpaceException {
    throw new SpaceException(SpaceException.SPERR_NotSupported);
  }

  /**
   *
   * Acl entries are not supported by this provider.
   *
   * @param token
   * @exception lantenia.space.SpaceException always
   * @see lantenia.space.SpaceException
   * @see java.security.acl.AclEntry
   */
  @Override
  public AclEntry newAclEntry(SpaceToken token) throws SpaceException {

    throw new SpaceException(SpaceException.SPERR_NotSupported);
  }

  /**
   *
   * Acls are not supported by this provider.
   *
   * @param token
   * @exception lantenia.space.SpaceException always
   * @see lantenia.space.SpaceException
   * @see java.security.acl
   */
  @Override
  public Acl newAcl(SpaceToken token) throws SpaceException {
    throw new SpaceException(SpaceException.SPERR_NotSupported);
  }

  /**
   *
   * This method ignores transaction messages.
   *
   * @param token
   * @param message
   * @param detail
   */
  @Override
  public void logTransaction(SpaceToken token, String message, String detail) {
  }

  /**
   *
   * This method ends a session and invalidates its token.
   *
   * @param token The session to log out.
   * @exception lantenia.space.SpaceException
   */
  @Override
  public void logout(SpaceToken token) throws SpaceException {
    // A second logout throws here, since the first one invalidated the token.
    token.isValid();
    // Once removed, the token can no longer be returned by findToken. Vector.removeElement drops
    // only the first occurrence, so a token logged in twice is removed until none is left.
    while (sessions.removeElement(token)) {
    }
    ((HttpSession) token).makeInvalid();
  }

  /**
   *
   * Logging in from a link is not supported by this provider.
   *
   * @param token
   * @param link
   * @param port
   * @param extraProps
   * @exception lantenia.space.SpaceException always
   */
  @Override
  public boolean loginFromLink(SpaceToken token, String link, int port, SpaceProperty extraProps[]) throws SpaceException {
    throw new SpaceException(SpaceException.SPERR_NotSupported);

  }

  /**
   *
   * This method is called to login to a space. It sets up the session for the
   * host and port and applies the proxy settings found in the extra properties.
   *
   * @param token
   * @param host
   * @param port
   * @param userName
   * @param password
   * @param account
   * @param loginFlags
   * @param extraProps
   * @return true
   * @exception lantenia.space.SpaceException
   */
  @Override
  public boolean login(SpaceToken token, String host, int port, String userName, String password, String account, int loginFlags,
      SpaceProperty extraProps[]) throws SpaceException {
    HttpSession session = ((HttpSession) token);
    // init resets the current folder and the browse tree to "/", so a repeated login on the same
    // token discards both.
    session.init(host, port);
    if (extraProps != null) {
      String proxyname = null;
      String nonproxyList = null;
      Integer proxyport = null;
      String proxyusername = null;
      String proxypassword = null;
      Integer transferTimeout = null;
      Integer connectionRetries = null;
      for (int i = 0; (i < extraProps.length); i++) {
        // Non-Integer keys and unknown Integer keys are ignored. Values must have the types cast
        // below, or a ClassCastException results.
        if (extraProps[i].getKey() instanceof Integer) {
          switch (((Integer) (extraProps[i].getKey())).intValue()) {
            case SPOPT_PROXYNAME:
              proxyname = ((String) (extraProps[i].getVal()));
              break;
            case SPOPT_PROXYPORT:
              proxyport = ((Integer) (extraProps[i].getVal()));
              // A negative port aborts the login after init has run but before the token is
              // recorded in sessions.
              if (proxyport.intValue() < 0) {
                throw new SpaceException(SpaceException.SPERR_InvalidParameter);
              }
              break;
            case SPOPT_NONPROXYHOSTS:
              nonproxyList = ((String) (extraProps[i].getVal()));
              break;
            case SPOPT_PROXYUSERNAME:
              proxyusername = ((String) (extraProps[i].getVal()));
              break;
            case SPOPT_PROXYPASSWORD:
              proxypassword = ((String) (extraProps[i].getVal()));
              break;
            case SPOPT_TRANSFERTIMEOUT:
              transferTimeout = ((Integer) (extraProps[i].getVal()));
              break;
            case SPOPT_CONNECTIONRETRIES:
              connectionRetries = ((Integer) (extraProps[i].getVal()));
              break;
          }
        }
      }
      // Proxy settings apply only when both host and port are given. A host alone, or a non-proxy
      // list alone, has no effect.
      if ((proxyname != null) && (proxyport != null)) {
        // The new Properties takes the current ones as defaults and replaces the system
        // properties, so the proxy applies to every HTTP connection in the JVM, not just this
        // session.
        Properties newProps = new Properties(System.getProperties());
        newProps.put("http.proxySet", "true");
        newProps.put("http.proxyHost", proxyname);
        newProps.put("http.proxyPort", proxyport.toString());
        if (nonproxyList != null) {
          newProps.put("http.nonProxyHosts", nonproxyList);
        }
        System.setProperties(newProps);
        // Credentials count only when a proxy is configured and both parts are present. For
        // example, "u" and "p" are joined as "u:p" and encoded, and HttpSession.connect sends the
        // result as "Proxy-Authorization: Basic dTpw".
        if ((proxyusername != null) && (proxypassword != null)) {
          String s = proxyusername + ":" + proxypassword;
          String encodedStr = Base64Codec.base64Encode(s);
          session.setEncodedProxyPassword(encodedStr);
        }
      }
    }
    // Tokens are appended without a duplicate check, so logging in twice with one token records it
    // twice.
    sessions.addElement(token);
    if (callbackRegistered) {
      // SPEVT_StatusCmdComplete is reported only after registerCallbackDll has been called.
      SpaceNative.providerStatus(callbackId, SPEVT_StatusCmdComplete, null);
    }
    return true;
  }

  /**
   *
   * This method ignores space events.
   *
   * @param token
   * @param message
   * @param detail
   */
  @Override
  public void logEvent(SpaceToken token, String message, String detail) {
  }

  /**
   *
   * This method checks whether the session has a host.
   *
   * @param v The session to check.
   * @return Return <code>true</code> if the session has a host name, false if not.
   * @exception lantenia.space.SpaceException
   */
  @Override
  public boolean isConnected(SpaceToken v) throws SpaceException {
    v.isValid();
    HttpSession session = ((HttpSession) v);
    // Only the host name is checked; no network connection is opened or tested here.
    if (session.getHostName() == null) {
      return false;
    }
    return true;
  }

  /**
   *
   * This method returns the permission required for write access.
   *
   * @return null, no permission is used.
   */
  @Override
  public Permission getWritePermission() {
    return null;
  }

  /**
   *
   * This method returns the version of the provider.
   *
   * @return The version of the provider in a long value.
   */
  @Override
  public long getVersion() {
    return VERSION;
  }

  /**
   *
   * This method returns a bit field for all file attributes that the space will
   * be able to respond to.
   *
   * @return The supported attribute flags.
   * @see lantenia.space.SpaceFileAttributes
   */
  @Override
  public long getSupportedFileAttrs() {
    // This is the same bit field as the attrFlags set in HttpFileAttributes; keep the two in step.
    return SPFILEATTR_URLSPEC | SPFILEATTR_LASTMODIFYTIME | SPFILEATTR_DOSATTRS | SPFILEATTR_STOREDFILESIZE;
  }

  /**
   *
   * This method returns the bit field of server capabilities.
   *
   * @return The server capabilities bit map
   * @see lantenia.space.SpaceProvider
   */
  @Override
  public long getServerCaps() {
    return serverCaps;
  }

  /**
   *
   * This method returns the permission required for rename access.
   *
   * @return null, no permission is used.
   */
  @Override
  public Permission getRenamePermission() {
    return null;
  }

  /**
   *
   * This method returns the permission required for read access.
   *
   * @return null, no permission is used.
   */
  @Override
  public Permission getReadPermission() {
    return null;
  }

  /**
   *
   * This method returns the options set on the space.
   *
   * @return An array of properties the Space has set as options, or null.
   */
  @Override
  public SpaceProperty[] getOptions() {
    return options;
  }

  /**
   *
   * This method returns the long name of the protocol.
   *
   * @return The protocol name.
   */
  @Override
  public String getName() {
    return "Hypertext Transfer Protocol (HTTP) Provider";
  }

  /**
   *
   * This method returns the client capabilities.
   *
   * @return A 64 bit integer with client capabilities.
   */
  @Override
  public long getLocalCaps() {
    return serverCaps;
  }

  /**
   *
   * This method returns the permission required for full access.
   *
   * @return null, no permission is used.
   */
  @Override
  public Permission getFullPermission() {
    return null;
  }

  /**
   *
   * This method returns the permission required for execution access.
   *
   * @return null, no permission is used.
   */
  @Override
  public Permission getExecutePermission() {
    return null;
  }

  /**
   *
   * This method returns the permission required for delete access.
   *
   * @return null, no permission is used.
   */
  @Override
  public Permission getDeletePermission() {
    return null;
  }

  /**
   *
   * This method returns the current folder with respect to the space passed.
   *
   * @param token
   * @return The current SpaceFile folder
   * @exception lantenia.space.SpaceException
   */
  @Override
  public SpaceFile getCurrentFolder(SpaceToken token) throws SpaceException {
    token.isValid();
    HttpSession session = ((HttpSession) token);
    return session.getCurrentDir();
  }

  /**
   *
   * This method returns the authorization realm of the space.
   *
   * @param realmType
   *          Specifies whether to return origin server or proxy realm.
   * @return The realm name
   */
  @Override
  public String getAuthRealm(int realmType) {
    // realmType is ignored, so origin server and proxy realms share one name.
    return "LanteNia Space";
  }

  /**
   *
   * This method returns the permission required for attribute access.
   *
   * @return null, no permission is used.
   */
  @Override
  public Permission getAttributesPermission() {
    return null;
  }

  /**
   * Authorization challenges are not generated by this provider.
   *
   * @param realmType
   *          Specifies whether to use origin server or proxy realm.
   * @param challenge
   *          The challenge.
   * @return null
   */
  @Override
  public String genAuthChallenge(int realmType, String challenge) throws SpaceException {
    return null;
  }

  /**
   *
   * This method looks up the session with the given key.
   *
   * @param token_id
   *          a String corresponding to a session held by the provider.
   * @return The session that matches the token string, or null.
   * @exception lantenia.space.SpaceException
   */
  @Override
  public SpaceToken findToken(String token_id) throws SpaceException {

    // Null is rejected with NullPointerException. Otherwise the first session with an equal key is
    // returned. Logged-out tokens are never found, because logout removes them.
    if (token_id == null) {
      throw new NullPointerException();
    }
    for (int i = 0; i < sessions.size(); i++) {
      if (token_id.equals(((HttpSession) sessions.elementAt(i)).getKey())) {
        return (SpaceToken) sessions.elementAt(i);
      }
    }
    return null;

  }

  /**
   * Random access input streams are not supported by this provider.
   *
   * @param token
   * @param stream
   * @exception lantenia.space.SpaceException always
   */
  @Override
  public boolean closeRandomAccessInputStream(SpaceToken token, SpaceRandomAccessInputStream stream) throws SpaceException {
    throw new SpaceException(SpaceException.SPERR_NotSupported);
  }

  /**
   * Output streams are not supported by this provider.
   *
   * @param token
   *          An SpaceToken
   * @param stream
   *          An output stream.
   * @exception lantenia.space.SpaceException always
   */
  @Override
  public boolean closeFileOutputStream(SpaceToken token, OutputStream stream) throws SpaceException {
    throw new SpaceException(SpaceException.SPERR_InvalidParameter);
  }

  /**
   * This method closes the input stream.
   *
   * @param token
   *          An SpaceToken
   * @param stream
   *          The stream to close.
   * @return true if the stream was closed.
   * @exception lantenia.space.SpaceException
   */
  @Override
  public boolean closeFileInputStream(SpaceToken token, InputStream stream) throws SpaceException {
    boolean success = false;
    try {
      // An invalid token makes isValid throw SpaceException instead of returning false. An
      // IOException from close yields false.
      if (token.isValid()) {
        stream.close();
        success = true;
      }
    } catch (IOException e) {
    }
    return success;
  }

  /**
   * This method indicates that the space cannot restart a put.
   *
   * @param token
   *          This parameter represents the session used for uploading a file.
   * @return false
   */
  @Override
  public boolean canRestartPut(SpaceToken token) {
    return false;
  }

  /**
   * This method tests whether the input stream can be restarted to a certain file
   * position.
   *
   * @param file
   *          The file being read.
   * @return Return true if the input stream can be restarted.
   */
  @Override
  public boolean canRestartInputStream(SpaceFile file) throws SpaceException {
    HttpSpaceFile hf = ((HttpSpaceFile) file);
    return hf.canRestartInputStream();
  }

  /**
   * This method tests whether the session can restart a get.
   *
   * @param token
   *          The session.
   * @return Return true if this space can support a restarted get.
   */
  @Override
  public boolean canRestartGet(SpaceToken token) throws SpaceException {
    token.isValid();
    // Both counters start at 1 in the HttpSession constructor, and HttpSession has no setter for
    // them, so this is true for any valid session.
    return ((HttpSession) token).canRestartGet();
  }

  /**
   * This method cancels the transfer.
   *
   * @param token
   *          The session whose connection is cancelled.
   * @return true
   */
  @Override
  public boolean cancelTransfer(SpaceToken token) throws SpaceException {
    // There is no validity check here, so the pending connection of a logged-out session can still
    // be cancelled.
    HttpSession ses = (HttpSession) token;
    ses.cancelConnection();
    return true;
  }

  /**
   * This method cancels the connection. Nothing is done here.
   *
   * @param token
   *          This parameter represents the session used to cancel the connection.
   * @return true
   */
  @Override
  public boolean cancelConnect(SpaceToken token) {
    return true;
  }

}
