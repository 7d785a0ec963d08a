/*
 * Exercises the Ftp provider's file operations against FtpTestServer serving a temporary folder.
 * Before each test the folder gets four small files and an empty docs folder, the server starts
 * and the provider is fetched. Each test then logs in through login with the transfer flags it
 * needs. Assertions check both the provider's results and the server side: the files on disk and
 * the lines in ftp.commands. read and write use ISO-8859-1, so each byte maps to one char and CR
 * and LF bytes survive unchanged.
 */
package lantenia.space.ftp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import lantenia.space.FtpTestServer;
import lantenia.space.SpaceException;
import lantenia.space.SpaceFile;
import lantenia.space.SpaceFileAttributes;
import lantenia.space.SpaceProvider;
import lantenia.space.SpaceProviderFactory;
import lantenia.space.SpaceToken;

public class FtpFilesTest {
  @Rule public TemporaryFolder tmp = new TemporaryFolder();
  /**
   * The start of a day in ms. a.txt gets a time 12 hours later, but listings are expected to
   * report only the day, so reads compare against this value.
   */
  static final long MARCH_5_2020 = 1583366400000L;
  File home;
  FtpTestServer ftp;
  SpaceProvider provider;
  SpaceToken token;

  @Before
  public void start() throws Exception {
    home = tmp.getRoot();
    write("a.txt", "hello world\n");
    write("report 1.txt", "abc");
    write("crlf.dat", "a\r\nb\r\n");
    write("image.png", "png");
    new File(home, "docs").mkdir();
    new File(home, "a.txt").setLastModified(MARCH_5_2020 + 12 * 3600 * 1000);
    ftp = new FtpTestServer(home, "alice");
    provider = SpaceProviderFactory.getInstance("Ftp");
  }

  void login(int flags) throws Exception {
    token = provider.newToken();
    assertTrue(provider.login(token, "127.0.0.1", ftp.port, "alice", "secret", null, flags, null));
  }

  @After
  public void stop() {
    ftp.stop();
  }

  void write(String name, String text) throws Exception {
    Files.write(new File(home, name).toPath(), text.getBytes("ISO-8859-1"));
  }

  /**
   * Drains the stream until -1 and requires closeFileInputStream to return true before the text is
   * returned.
   */
  String read(String path, int flags, long offset) throws Exception {
    InputStream in = provider.newFileInputStream(provider.newFile(token, path, 2), flags, offset);
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    for (int c; (c = in.read()) != -1;)
      out.write(c);
    assertTrue(provider.closeFileInputStream(token, in));
    return out.toString("ISO-8859-1");
  }

  @Test
  public void currentFolder() throws Exception {
    login(0);
    SpaceFile root = provider.getCurrentFolder(token);
    assertEquals("/", root.getPath());
    assertTrue(root.isDirectory());
    assertTrue(provider.setCurrentFolder(token, provider.newFile(token, "/docs", 1)));
    assertEquals("/docs", provider.getCurrentFolder(token).getPath());
    assertTrue(ftp.commands.contains("CWD /docs"));
  }

  @Test
  public void listing() throws Exception {
    login(0);
    SpaceFile root = provider.getCurrentFolder(token);
    // Of the five root entries only a.txt and report 1.txt match "*.txt"; with flags 0x20 the
    // hashValue is expected to be filled, and it is asserted nonzero below.
    SpaceFileAttributes[] attrs = root.listFileAttributes(provider.newFilenameFilter("*.txt"), 0, 0x20);
    // Sorted so that no order of the server's listing is relied on.
    Arrays.sort(attrs, (x, y) -> x.name.compareTo(y.name));
    assertEquals(2, attrs.length);
    assertEquals("a.txt", attrs[0].name);
    assertEquals("/a.txt", attrs[0].path);
    assertEquals(2, attrs[0].type);
    assertEquals(12, attrs[0].storedSize);
    assertEquals(MARCH_5_2020, attrs[0].lastModifyTime);
    assertTrue(attrs[0].hashValue != 0);
    assertEquals("report 1.txt", attrs[1].name);
    assertEquals(3, attrs[1].storedSize);

    // "d*" matches only docs, since crlf.dat starts with c.
    SpaceFile[] files = root.listFiles(provider.newFilenameFilter("d*"), 0);
    assertEquals(1, files.length);
    assertTrue(files[0].isDirectory());

    String[] names = root.list(provider.newFilenameFilter("*.txt"), 0);
    Arrays.sort(names);
    assertArrayEquals(new String[] {"a.txt", "report 1.txt"}, names);
    // The name list's final reply is read, so the session is free at once
    assertTrue(provider.newFile(token, "/a.txt", 2).exists());

    // a listed folder stays a folder whatever its last entry is
    write("docs/d.txt", "d");
    // d.txt was written to disk after login; the running server lists it, which gives docs one
    // entry.
    SpaceFile docs = provider.newFile(token, "/docs", 1);
    assertEquals(1, docs.listFiles(null, 0).length);
    assertTrue(docs.isDirectory());
    // English month names are read whatever the default locale
    Locale saved = Locale.getDefault();
    Locale.setDefault(Locale.GERMANY);
    try {
      assertEquals(2, root.listFileAttributes(provider.newFilenameFilter("*.txt"), 0, 0).length);
    } finally {
      // The locale is restored in finally so that a failure here does not leak it into other
      // tests.
      Locale.setDefault(saved);
    }
    // A '*' may span dots, so "*.txt" matches a.txt.txt.
    assertTrue(provider.newFilenameFilter("*.txt").accept(null, "a.txt.txt"));
  }

  @Test
  public void downloadBinaryAsciiAndFromOffset() throws Exception {
    login(0);
    // Flags 0 fetch crlf.dat byte for byte, while SPTRAN_ASCII turns each CR LF into LF, shrinking
    // 6 bytes to 4.
    assertEquals("a\r\nb\r\n", read("/crlf.dat", 0, 0));
    assertEquals("a\nb\n", read("/crlf.dat", SpaceProvider.SPTRAN_ASCII, 0));
    // Flags 0 go back to the session's binary type
    assertEquals("a\r\nb\r\n", read("/crlf.dat", 0, 0));
    // Offset 6 skips "hello " and makes the client send REST 6 first.
    assertEquals("world\n", read("/a.txt", 0, 6));
    assertTrue(ftp.commands.contains("REST 6"));
    // Without SPTRAN_PASSIVE the client uses active mode and announces a loopback data port with
    // PORT.
    assertTrue(ftp.commands.stream().anyMatch(c -> c.startsWith("PORT 127,0,0,1,")));
  }

  @Test
  public void downloadPassive() throws Exception {
    login(SpaceProvider.SPTRAN_PASSIVE);
    assertEquals("hello world\n", read("/a.txt", 0, 0));
    // Passive mode comes from the login flags alone, since the read passes flags 0.
    assertTrue(ftp.commands.contains("PASV"));
  }

  @Test
  public void upload() throws Exception {
    login(0);
    OutputStream out = provider.newFileOutputStream(provider.newFile(token, "/up.bin", 2), 0);
    out.write("new\r\ncontent".getBytes());
    assertTrue(provider.closeFileOutputStream(token, out));
    // Flags 0 store the CR LF unchanged.
    assertEquals("new\r\ncontent", new String(Files.readAllBytes(new File(home, "up.bin").toPath())));
  }

  @Test
  public void mkdirRenameDelete() throws Exception {
    login(0);
    SpaceFile dir = provider.newFile(token, "/made", 1);
    assertTrue(dir.mkdir());
    assertTrue(new File(home, "made").isDirectory());
    try {
      // Creating an existing folder must throw SPERR_ResourceExists rather than return false.
      provider.newFile(token, "/made", 1).mkdir();
      fail();
    } catch (SpaceException e) {
      assertEquals(SpaceException.SPERR_ResourceExists, e.getExCode());
    }
    assertTrue(provider.newFile(token, "/a.txt", 2).renameTo(provider.newFile(token, "/b.txt", 2)));
    assertTrue(new File(home, "b.txt").isFile());
    assertTrue(provider.newFile(token, "/b.txt", 2).delete());
    assertFalse(new File(home, "b.txt").exists());
    assertTrue(dir.delete());
    assertFalse(new File(home, "made").exists());
  }

  @Test
  public void fileInfo() throws Exception {
    login(0);
    // Type 0 leaves the kind open, yet the provider must still report a.txt as a file.
    SpaceFile file = provider.newFile(token, "/a.txt", 0);
    assertTrue(file.exists());
    assertEquals(12, file.length());
    assertEquals(MARCH_5_2020, file.lastModified());
    assertTrue(file.isFile());
    assertFalse(file.isDirectory());
    assertEquals(12, file.getAttributes().storedSize);
    assertEquals(1, provider.newFile(token, "/docs", 1).getAttributes().type);
    assertEquals(3, provider.newFile(token, "/report 1.txt", 2).getAttributes().storedSize);
  }

  @Test
  public void cancelTransferKeepsTheSession() throws Exception {
    // 8 << 20 is 8,388,608 zero bytes, so the transfer is still running after 1000 bytes have been
    // read.
    byte[] big = new byte[8 << 20];
    Files.write(new File(home, "big.bin").toPath(), big);
    login(0);
    InputStream in = provider.newFileInputStream(provider.newFile(token, "/big.bin", 2), 0, 0);
    assertTrue(in.read(new byte[1000]) > 0);
    assertTrue(provider.cancelTransfer(token));
    provider.closeFileInputStream(token, in);
    // The six root entries are the five from setup plus big.bin; a working listing shows the
    // control connection survived the cancel.
    assertEquals(6, provider.getCurrentFolder(token).list(null, 0).length);
  }
}
