/*
 * Tests the Http provider, which only reads, against a Jetty ResourceHandler serving a temporary
 * folder with directory listings on. Setup writes a.txt, pic.txt, a docs folder and an index page
 * whose links include a duplicate, a mailto link, a fragment and a non-.txt page. Each test logs
 * in through login with no user or password. Other tests point a link at a second host, or route
 * all requests through a small forwarding proxy that demands credentials. read drains a stream and
 * requires closeFileInputStream to succeed. assertFails runs a call that must throw a
 * SpaceException with the given code.
 */
package lantenia.space.http;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Properties;
import java.util.concurrent.Callable;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.server.handler.ResourceHandler;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import lantenia.space.SpaceException;
import lantenia.space.SpaceFile;
import lantenia.space.SpaceFileAttributes;
import lantenia.space.SpaceProperty;
import lantenia.space.SpaceProvider;
import lantenia.space.SpaceProviderFactory;
import lantenia.space.SpaceToken;

public class HttpProviderTest {
  @Rule public TemporaryFolder tmp = new TemporaryFolder();
  static final long MARCH_5_2020 = 1583366400000L;
  Server jetty;
  int port;
  SpaceProvider provider;
  SpaceToken token;

  @Before
  public void start() throws Exception {
    File root = tmp.getRoot();
    write("index.html", "<html><body><a href=\"a.txt\">A</a> <a href=\"/docs/b.txt\">B</a>\n"
        + "<img src=\"pic.txt\"> <a href=\"a.txt\">again</a> <a href=\"mailto:x.txt\">mail</a>\n"
        + "<a href=\"#x.txt\">top</a> <a href=\"page.html\">page</a></body></html>\n");
    write("a.txt", "hello world\n");
    write("pic.txt", "pic");
    new File(root, "docs").mkdir();
    write("docs/b.txt", "bee");
    write("docs/c.dat", "c");
    // The server's Last-Modified is expected to come back unchanged as lastModifyTime, so a.txt
    // gets this exact value.
    new File(root, "a.txt").setLastModified(MARCH_5_2020);
    jetty = new Server(new InetSocketAddress("127.0.0.1", 0));
    ResourceHandler files = new ResourceHandler();
    files.setResourceBase(root.getAbsolutePath());
    files.setDirectoriesListed(true);
    jetty.setHandler(files);
    jetty.start();
    // Port 0 bound a free port; the real one is read from the connector after start.
    port = ((ServerConnector) jetty.getConnectors()[0]).getLocalPort();
    provider = SpaceProviderFactory.getInstance("Http");
    token = provider.newToken();
  }

  @After
  public void stop() throws Exception {
    jetty.stop();
  }

  void write(String name, String text) throws IOException {
    Files.write(new File(tmp.getRoot(), name).toPath(), text.getBytes());
  }

  void login(SpaceProperty[] props) throws Exception {
    assertTrue(provider.login(token, "127.0.0.1", port, null, null, null, 0, props));
  }

  String read(SpaceFile file, long offset) throws Exception {
    InputStream in = provider.newFileInputStream(file, 0, offset);
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    for (int c; (c = in.read()) != -1;)
      out.write(c);
    assertTrue(provider.closeFileInputStream(token, in));
    return out.toString();
  }

  static void assertFails(int code, Callable<?> call) throws Exception {
    try {
      call.call();
      fail();
    } catch (SpaceException e) {
      assertEquals(code, e.getExCode());
    }
  }

  @Test
  public void loginAndLogout() throws Exception {
    login(null);
    SpaceFile root = provider.getCurrentFolder(token);
    assertEquals("/", root.getAbsolutePath());
    assertTrue(root.isDirectory());
    assertTrue(provider.isConnected(token));
    assertSame(token, provider.findToken(token.getKey()));
    String key = token.getKey();
    provider.logout(token);
    assertNull(provider.findToken(key));
    assertFails(SpaceException.SPERR_NotInitialized, () -> provider.getCurrentFolder(token));
  }

  @Test
  public void listingPagesAndFolders() throws Exception {
    login(null);
    // Opening index.html with type 1 treats the page as a folder whose entries are its links.
    SpaceFileAttributes[] links = provider.newFile(token, "/index.html", 1)
        .listFileAttributes(provider.newFilenameFilter("*.txt"), 0, 0);
    // Of the seven links "*.txt" leaves three. The repeated a.txt counts once, the mailto: and #
    // links are dropped and page.html fails the pattern. The rest stay in order of first
    // appearance, the img src included.
    assertEquals(3, links.length);
    assertEquals("/a.txt", links[0].path);
    // Size and time are asked of the server for each link: 12 bytes for a.txt and 3 for
    // docs/b.txt.
    assertEquals(12, links[0].storedSize);
    assertEquals(MARCH_5_2020, links[0].lastModifyTime);
    assertEquals("/docs/b.txt", links[1].path);
    assertEquals(3, links[1].storedSize);
    assertEquals("/pic.txt", links[2].path);

    // A real folder is listed from Jetty's directory page.
    SpaceFile docs = provider.newFile(token, "/docs", 1);
    SpaceFile[] files = docs.listFiles(provider.newFilenameFilter("*.txt"), 0);
    assertEquals(1, files.length);
    assertEquals("/docs/b.txt", files[0].getPath());
    // "*.*" matches both files, which come back here in name order without any sorting.
    assertArrayEquals(new String[] {"b.txt", "c.dat"}, docs.list(provider.newFilenameFilter("*.*"), 0));
    assertTrue(provider.newFilenameFilter("*.txt").accept(null, "a.txt.txt"));
    // '*' may match nothing while '?' takes one char, so "*?.txt" matches a.txt.
    assertTrue(provider.newFilenameFilter("*?.txt").accept(null, "a.txt"));
    // A missing page cannot be listed and maps to SPERR_ResourceNotFound.
    assertFails(SpaceException.SPERR_ResourceNotFound, () -> provider.newFile(token, "/none.html", 1)
        .listFileAttributes(provider.newFilenameFilter("*"), 0, 0));
  }

  @Test
  public void linkToAnotherHostIsLookedUpThere() throws Exception {
    HttpServer other = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 5);
    // The other host answers every request with 200 and a Content-Length of 5, but sends no body.
    other.createContext("/", ex -> {
      ex.getResponseHeaders().set("Content-Length", "5");
      ex.sendResponseHeaders(200, -1);
      ex.close();
    });
    other.start();
    try {
      write("ext.html", "<html><body><a href=\"http://localhost:" + other.getAddress().getPort()
          + "/docs/b.txt\">B</a></body></html>\n");
      login(null);
      SpaceFile page = provider.newFile(token, "/ext.html", 1);
      SpaceFileAttributes[] links = page.listFileAttributes(provider.newFilenameFilter("*"), 0, 0);
      assertEquals(1, links.length);
      // Size 5 shows the link was looked up on the other host, since the same path on Jetty has 3
      // bytes, as checked below.
      assertEquals(5, links[0].storedSize);
      assertEquals(3, provider.newFile(token, "/docs/b.txt", 2).length());
    } finally {
      other.stop(0);
    }
  }

  @Test
  public void fileInfoAndNames() throws Exception {
    login(null);
    SpaceFile a = provider.newFile(token, "/a.txt", 2);
    assertEquals(12, a.length());
    assertEquals(MARCH_5_2020, a.lastModified());
    assertEquals(12, a.getAttributes().storedSize);
    SpaceFile docs = provider.newFile(token, "/docs", 1);
    // A relative name is split at the full path's last '/'
    for (SpaceFile b : Arrays.asList(provider.newFile(token, "/docs/b.txt", 2),
        provider.newFile(token, "/docs", "b.txt", 2), provider.newFile(token, docs, "b.txt", 2))) {
      assertEquals("b.txt", b.getName());
      // The parent keeps its trailing slash.
      assertEquals("/docs/", b.getParent());
      assertEquals("/docs/b.txt", b.getAbsolutePath());
      assertEquals(3, b.length());
    }
    // A relative name resolves against "/", the current folder after login.
    SpaceFile relative = provider.newFile(token, "a.txt", 2);
    assertEquals("a.txt", relative.getName());
    assertEquals("/", relative.getParent());
    assertEquals("/a.txt", relative.getAbsolutePath());
  }

  @Test
  public void download() throws Exception {
    login(null);
    SpaceFile a = provider.newFile(token, "/a.txt", 2);
    assertEquals("hello world\n", read(a, 0));
    // Offset 6 starts the body after "hello ".
    assertEquals("world\n", read(a, 6));
    assertTrue(provider.canRestartInputStream(a));
  }

  @Test
  public void readOnlyAndCancel() throws Exception {
    login(null);
    SpaceFile a = provider.newFile(token, "/a.txt", 2);
    assertFails(SpaceException.SPERR_AccessDenied, () -> provider.newFileOutputStream(a, 0));
    assertFails(SpaceException.SPERR_AccessDenied, () -> a.mkdir());
    assertFails(SpaceException.SPERR_AccessDenied, () -> a.delete());
    assertFails(SpaceException.SPERR_AccessDenied, () -> a.renameTo(provider.newFile(token, "/b.txt", 2)));

    // 8 << 20 is 8,388,608 bytes, which keeps the download running after the first 1000 bytes.
    Files.write(new File(tmp.getRoot(), "big.bin").toPath(), new byte[8 << 20]);
    InputStream in = provider.newFileInputStream(provider.newFile(token, "/big.bin", 2), 0, 0);
    assertTrue(in.read(new byte[1000]) > 0);
    assertTrue(provider.cancelTransfer(token));
    long total = 0;
    try {
      // After cancelTransfer the stream either ends early or throws, and an IOException is taken
      // as the end.
      for (int n; (n = in.read(new byte[65536])) > 0;)
        total += n;
    } catch (IOException closed) {
    }
    // Fewer than the 8,387,608 bytes still unread after the first 1000 shows the transfer stopped
    // before the end.
    assertTrue(total < (8 << 20) - 1000);
  }

  @Test
  public void proxyWithCredentials() throws Exception {
    HttpServer proxy = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 5);
    proxy.createContext("/", HttpProviderTest::forward);
    proxy.start();
    Properties saved = System.getProperties();
    try {
      // An empty non-proxy list keeps the loopback target from bypassing the proxy; user and
      // password must reach it as Proxy-Authorization.
      SpaceProperty[] props = {
        new SpaceProperty(SpaceProvider.SPOPT_PROXYNAME, "127.0.0.1"),
        new SpaceProperty(SpaceProvider.SPOPT_PROXYPORT, proxy.getAddress().getPort()),
        new SpaceProperty(SpaceProvider.SPOPT_NONPROXYHOSTS, ""),
        new SpaceProperty(SpaceProvider.SPOPT_PROXYUSERNAME, "u"),
        // The proxy takes only "Basic dTpw"
        new SpaceProperty(SpaceProvider.SPOPT_PROXYPASSWORD, "p")
      };
      login(props);
      assertEquals("world\n", read(provider.newFile(token, "/a.txt", 2), 6));
      assertEquals(3, provider.newFile(token, "/docs/b.txt", 2).length());
      // One request for the ranged read and one for the length, and both passed the credential
      // check.
      assertEquals(2, forwarded);
      assertFails(SpaceException.SPERR_InvalidParameter, () -> provider.login(provider.newToken(), "127.0.0.1",
          port, null, null, null, 0, new SpaceProperty[] {new SpaceProperty(SpaceProvider.SPOPT_PROXYPORT, -1)}));
    } finally {
      System.setProperties(saved);
      proxy.stop(0);
    }
  }

  /**
   * Counts the requests the proxy let through; it is static because forward is a static handler.
   */
  static int forwarded;

  /** A forwarding proxy that refuses requests without the credentials u:p. */
  static void forward(HttpExchange ex) throws IOException {
    // Without the exact header the proxy answers 407 and forwards nothing.
    if (!"Basic dTpw".equals(ex.getRequestHeaders().getFirst("Proxy-Authorization"))) {
      ex.sendResponseHeaders(407, -1);
      ex.close();
      return;
    }
    forwarded++;
    // A proxied request carries an absolute URI, so it can be opened directly; NO_PROXY keeps this
    // upstream call out of any JVM-wide proxy setting.
    HttpURLConnection up = (HttpURLConnection) ex.getRequestURI().toURL().openConnection(Proxy.NO_PROXY);
    up.setRequestMethod(ex.getRequestMethod());
    // Range is copied so that offset reads still get a partial body.
    if (ex.getRequestHeaders().containsKey("Range"))
      up.setRequestProperty("Range", ex.getRequestHeaders().getFirst("Range"));
    // Reading a header sends the upstream request; only these three headers are copied back.
    for (String h : new String[] {"Content-Length", "Last-Modified", "Content-Range"})
      if (up.getHeaderField(h) != null)
        ex.getResponseHeaders().set(h, up.getHeaderField(h));
    if (ex.getRequestMethod().equals("HEAD")) {
      // HEAD replies carry the upstream status and headers but, with length -1, no body.
      ex.sendResponseHeaders(up.getResponseCode(), -1);
    } else {
      // For other methods the upstream length is announced and the body copied byte by byte.
      ex.sendResponseHeaders(up.getResponseCode(), up.getContentLengthLong());
      try (InputStream in = up.getInputStream()) {
        for (int c; (c = in.read()) != -1;)
          ex.getResponseBody().write(c);
      }
    }
    ex.close();
  }
}
