/*
 * Session token for one HTTP host. init creates the root folder, which is both the current
 * directory and the root of a tree of browse nodes. newBrowseNode and findBrowseNode walk that
 * tree one path segment at a time; the first adds any missing nodes, the second only looks.
 * connect runs each request on a daemon ConnectThread and keeps the connection and thread in
 * fields. This lets cancelConnection, called from another thread, wake the waiter and disconnect.
 * makeInvalid makes every later isValid call throw.
 */
package lantenia.space.http;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import lantenia.space.SpaceException;
import lantenia.space.SpaceProvider;
import lantenia.space.SpaceToken;
import lantenia.space.SpaceUser;

/**
 * The HttpSession is the token for an HTTP space. It keeps the host, the
 * current folder, the tree of browse nodes, the proxy credentials and the
 * active connection so that it can be cancelled.
 */
public class HttpSession implements SpaceToken {

  /**
   * Both fields start at 1 in the constructor, which is what canRestartGet requires to return
   * true.
   */
  private int restartCount;

  private int resumeSupported;

  /**
   * Base64 of "user:password", set by HttpProvider.login. While it is null, no Proxy-Authorization
   * header is sent.
   */
  private String encodedProxyPassword;

  private HttpURLConnection connection;

  private ConnectThread connectThread;

  /**
   * Matched by HttpProvider.findToken. makeInvalid sets it to null so the session can no longer be
   * found by key.
   */
  private String key;

  private boolean valid = true;

  private int hostPort;

  private String hostName;

  private BrowseNode rootNode;

  private HttpSpaceFile currentDir;

  public String toString() {
    return hostName;
  }

  public void setEncodedProxyPassword(String password) {
    this.encodedProxyPassword = password;
  }

  public void setCurrentDir(HttpSpaceFile f) {
    currentDir = f;
  }

  /**
   * The loop searches for separators from index 1, so character 0 is skipped. For "/a/b/c.htm" the
   * segments are "a", "b" and then the leaf "c.htm". A missing "a" is added as a folder with URL
   * path "/a". An existing leaf is returned as is, and fileType is ignored for it.
   */
  public BrowseNode newBrowseNode(String fileName, URL url, int fileType) throws MalformedURLException {
    BrowseNode rc = null;

    if (fileName.equals("/")) {
      rc = rootNode;
    } else {
      int ind = 0;
      int nxtInd = 0;
      BrowseNode bn = rootNode;
      BrowseNode child = null;
      while (true) {
        if ((nxtInd = fileName.indexOf(HttpSpaceFile.SEPARATOR_CHAR, ind + 1)) == -1) {
          if ((rc = bn.getChild(fileName.substring(ind + 1))) == null) {
            HttpFileAttributes atts = new HttpFileAttributes(fileName, null, url);
            atts.setType(fileType);
            rc = bn.addChild(atts);
          }
          break;
        } else if ((child = bn.getChild(fileName.substring(ind + 1, nxtInd))) == null) {
          // Missing intermediate folders are added on the way
          URL url2 = new URL(url.getProtocol(), url.getHost(), url.getPort(),
              UrlScanner.encode(fileName.substring(0, nxtInd)));
          // The folder path has no trailing "/", so the constructor guesses a file; setType on the
          // next line corrects that to a folder.
          HttpFileAttributes atts = new HttpFileAttributes(UrlScanner.decode(url2.getFile()), null, url2);
          atts.setType(SpaceProvider.SPRES_FOLDER);
          child = bn.addChild(atts);
        }
        ind = nxtInd;
        bn = child;
      }
    }
    return rc;
  }

  public void makeInvalid() {
    valid = false;
    key = null;
  }

  public boolean isValid() throws SpaceException {
    if (!valid) {
      throw new SpaceException(SpaceException.SPERR_NotInitialized);
    }
    return valid;
  }

  /**
   * Must run before the browse-node methods, since rootNode is null until then. Calling it again
   * replaces the current directory and discards the whole tree.
   */
  public void init(String name, int port) throws SpaceException {
    try {
      this.hostName = name;
      this.hostPort = port;
      URL r1 = new URL("http", hostName, hostPort, "/");
      HttpFileAttributes atts = new HttpFileAttributes("/", null, r1);
      atts.setType(SpaceProvider.SPRES_FOLDER);
      currentDir = new HttpSpaceFile(this, atts);
      rootNode = new BrowseNode(atts);
    } catch (MalformedURLException e) {
      throw new SpaceException(e);
    }
  }

  public BrowseNode getRootBrowseNode() {
    return rootNode;
  }

  public SpaceUser getUser() throws SpaceException {
    throw new SpaceException(SpaceException.SPERR_NotSupported);
  }

  public String getKey() {
    return key;
  }

  public int getHostPort() {
    return hostPort;
  }

  public String getHostName() {
    return hostName;
  }

  public String getEncodedProxyPassword() {
    return encodedProxyPassword;
  }

  public HttpSpaceFile getCurrentDir() {
    return currentDir;
  }

  /**
   * Walks the same segments as newBrowseNode but returns null as soon as a segment is missing, and
   * adds nothing.
   */
  public BrowseNode findBrowseNode(String fileName) {
    BrowseNode rc = null;
    if (fileName.equals("/")) {
      rc = rootNode;
    } else {
      int ind = 0;
      int nxtInd = 0;
      BrowseNode bn = rootNode;
      BrowseNode child = null;
      while (true) {
        if ((nxtInd = fileName.indexOf(HttpSpaceFile.SEPARATOR_CHAR, ind + 1)) == -1) {
          rc = bn.getChild(fileName.substring(ind + 1));
          break;
        } else if ((child = bn.getChild(fileName.substring(ind + 1, nxtInd))) == null) {
          break;
        }
        ind = nxtInd;
        bn = child;
      }
    }
    return rc;
  }

  /**
   * Connects through a daemon ConnectThread, so that the connection can be
   * cancelled, and returns the response stream.
   */
  public InputStream connect(HttpURLConnection u) throws Exception {
    InputStream rc = null;
    if (encodedProxyPassword != null) {
      u.setRequestProperty("Proxy-Authorization", "Basic " + encodedProxyPassword);
    }
    // Stored before the thread starts, so a cancel that arrives mid-connect can still disconnect
    // it.
    connection = u;
    connectThread = new ConnectThread();
    connectThread.setDaemon(true);
    connectThread.start();
    rc = connectThread.connect(u);
    // Cleared once the stream is returned, so a later cancel only disconnects the connection and
    // does not signal a finished thread.
    connectThread = null;
    // Header field 0 is the status line, for example "HTTP/1.1 200 OK".
    if (!(u.getHeaderField(0).toUpperCase().startsWith("HTTP"))) {
      throw new Exception("HttpSession: Wrong protocol in reponse");
    }
    return rc;
  }

  public boolean canRestartGet() {
    boolean rc = false;
    if ((resumeSupported >= 1) && (restartCount >= 1)) {
      rc = true;
    }
    return rc;
  }

  public void cancelConnection() {
    // Read once, since connect clears the field when it returns.
    ConnectThread thread = connectThread;
    if (thread != null) {
      // notify must be called while holding the thread's monitor, or Java throws
      // IllegalMonitorStateException. The cancel error is set before the waiter is woken.
      synchronized (thread) {
        thread.setException(new SpaceException(SpaceException.SPERR_Cancelled));
        thread.notify();
      }
    }
    if (connection != null) {
      connection.disconnect();
      connection = null;
    }
  }

  public HttpSession() {
    resumeSupported = 1;
    restartCount = 1;
    // The key is "tok" followed by the decimal hash code of this object.
    key = "tok" + hashCode();
  }

}
