/*
 * Describes one HTTP resource by its absolute path. The constructor joins a relative name onto a
 * parent path, splits the result into name and parent at the last separator, and guesses file or
 * folder from a trailing "/". It also flags HTML pages by their suffix. setType keeps dosAttrs in
 * step with later type changes. The update methods fill in size and times from another instance or
 * from a connection's response headers.
 */
package lantenia.space.http;

import java.net.HttpURLConnection;
import java.net.URL;

import lantenia.space.SpaceFileAttributes;
import lantenia.space.SpaceProvider;

/**
 * This class uses a full path to the file or directory to store properties
 */

public class HttpFileAttributes extends SpaceFileAttributes implements Cloneable {

  static int ATTR_NOT_INDEXED;

  static int ATTR_OFFLINE;

  static int ATTR_COMPRESSED;

  static int ATTR_REPARSE;

  static int ATTR_SPARSE;

  static int ATTR_TEMPORARY;

  static int ATTR_NORMAL;

  static int ATTR_DEVICE;

  static int ATTR_ARCHIVE;

  static int ATTR_DIRECTORY;

  static int ATTR_SYSTEM;

  static int ATTR_HIDDEN;

  /**
   * Each flag here and in the static block is a distinct power of two from 1 to 8192. This class
   * only ever stores ATTR_DIRECTORY or ATTR_NORMAL in dosAttrs.
   */
  static int ATTR_READONLY = 1;

  /**
   * Only the update methods set this to true; a freshly built instance stays false.
   */
  public boolean updated = false;

  public boolean isHtml;

  public String fullPath;

  public URL url;

  static {
    ATTR_HIDDEN = 2;
    ATTR_SYSTEM = 4;
    ATTR_DIRECTORY = 16;
    ATTR_ARCHIVE = 32;
    ATTR_DEVICE = 64;
    ATTR_NORMAL = 128;
    ATTR_TEMPORARY = 256;
    ATTR_SPARSE = 512;
    ATTR_REPARSE = 1024;
    ATTR_COMPRESSED = 2048;
    ATTR_OFFLINE = 4096;
    ATTR_NOT_INDEXED = 8192;
  }

  public void update(HttpFileAttributes t) {
    this.storedSize = t.storedSize;
    this.lastModifyTime = t.lastModifyTime;
    this.creationTime = t.creationTime;
    this.updated = true;
  }

  public void update(HttpURLConnection c) {
    // HttpURLConnection gives -1 for an unknown length and 0 for a missing Last-Modified or Date
    // header. creationTime is therefore the server's response time, not a true creation time.
    this.storedSize = c.getContentLength();
    this.lastModifyTime = c.getLastModified();
    this.creationTime = c.getDate();
    this.updated = true;
  }

  /**
   * Type values other than SPRES_FOLDER and SPRES_FILE change type but leave dosAttrs as it was.
   */
  public void setType(int t) {
    type = t;
    if (type == SpaceProvider.SPRES_FOLDER) {
      dosAttrs = ATTR_DIRECTORY;
    } else if (type == SpaceProvider.SPRES_FILE) {
      dosAttrs = ATTR_NORMAL;
    }
  }

  void touch() {
  }

  /**
   * The constructor and HttpProvider.newFile both tell HTML pages by these three suffixes.
   */
  static boolean isHtmlName(String fullPath) {
    String fullPathLower = fullPath.toLowerCase();
    return fullPathLower.endsWith(".htm") || fullPathLower.endsWith(".html") || fullPathLower.endsWith(".asp");
  }

  public HttpFileAttributes clone(String path) throws CloneNotSupportedException {
    // Only path is replaced; fullPath, name, parent and url keep the original's values.
    HttpFileAttributes a1 = (HttpFileAttributes) super.clone();
    a1.path = path;
    return a1;
  }

  public HttpFileAttributes(String filePath, String parentPath, URL url) {
    // An absolute filePath ignores parentPath. Otherwise, for example, "b.htm" under "/a" gives
    // "/a/b.htm", and an empty filePath under "/a" gives "/a" unchanged.
    if (filePath.startsWith("/")) {
      this.fullPath = filePath;
    } else {
      this.fullPath = parentPath;
      if (!fullPath.endsWith("/") && !filePath.equals("")) {
        this.fullPath += "/";
      }
      this.fullPath += filePath;
    }
    this.url = url;
    urlSpec = UrlScanner.decode(url.toExternalForm());
    attrFlags = SpaceProvider.SPFILEATTR_URLSPEC | SpaceProvider.SPFILEATTR_LASTMODIFYTIME
        | SpaceProvider.SPFILEATTR_DOSATTRS | SpaceProvider.SPFILEATTR_STOREDFILESIZE;
    // For "/a/b.htm", name is "b.htm" and parent is "/a/". For "/a/", name is "" and parent is
    // "/a/".
    name = fullPath.substring(fullPath.lastIndexOf(HttpSpaceFile.SEPARATOR_CHAR) + 1);
    parent = fullPath.substring(0, fullPath.lastIndexOf(HttpSpaceFile.SEPARATOR_CHAR) + 1);
    // path keeps filePath exactly as passed, which may be relative, unlike fullPath.
    path = filePath;
    isHtml = isHtmlName(fullPath);
    if (fullPath.endsWith("/")) {
      dosAttrs = ATTR_DIRECTORY;
      type = SpaceProvider.SPRES_FOLDER;
    } else {
      dosAttrs = ATTR_NORMAL;
      type = SpaceProvider.SPRES_FILE;
    }

    // A size of -1 and a time of 0 stand for unknown until update is called.
    storedSize = -1L;
    lastModifyTime = 0L;
  }

}
