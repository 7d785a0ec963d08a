/*
 * Runs the Ftp provider against MockFtpServer's FakeFtpServer to cover replies that differ from
 * the embedded Apache server. These are a DOS-style listing, a server whose NLST always fails, and
 * a PASV reply that names host 0.0.0.0. Each test builds a fake file system and may replace
 * command handlers before calling start. start binds a free port, adds the user alice and logs in;
 * the @After method stops the server.
 */
package lantenia.space.ftp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.util.Arrays;
import java.util.Date;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;
import org.mockftpserver.core.command.Command;
import org.mockftpserver.core.command.StaticReplyCommandHandler;
import org.mockftpserver.core.session.Session;
import org.mockftpserver.fake.FakeFtpServer;
import org.mockftpserver.fake.UserAccount;
import org.mockftpserver.fake.command.AbstractFakeCommandHandler;
import org.mockftpserver.fake.filesystem.DirectoryEntry;
import org.mockftpserver.fake.filesystem.FileEntry;
import org.mockftpserver.fake.filesystem.FileSystem;
import org.mockftpserver.fake.filesystem.UnixFakeFileSystem;
import org.mockftpserver.fake.filesystem.WindowsFakeFileSystem;

import lantenia.space.SpaceFileAttributes;
import lantenia.space.SpaceProvider;
import lantenia.space.SpaceProviderFactory;
import lantenia.space.SpaceToken;

/** Servers that list in the DOS form, or know neither SIZE nor "NLST -a". */
public class FtpFakeServerTest {
  FakeFtpServer fake = new FakeFtpServer();
  SpaceProvider provider;
  SpaceToken token;

  void start(FileSystem fs, String home) throws Exception {
    fake.setServerControlPort(0);
    fake.addUserAccount(new UserAccount("alice", "secret", home));
    fake.setFileSystem(fs);
    fake.start();
    provider = SpaceProviderFactory.getInstance("Ftp");
    token = provider.newToken();
    // Login is asserted here, so each test body begins with a live session on token.
    assertTrue(provider.login(token, "127.0.0.1", fake.getServerControlPort(), "alice", "secret", null, 0, null));
  }

  @After
  public void stop() {
    fake.stop();
  }

  @Test
  public void dosListing() throws Exception {
    FileSystem fs = new WindowsFakeFileSystem();
    Date date = new Date(1797523740000L);
    fs.add(new DirectoryEntry("c:\\data\\docs"));
    fs.add(new FileEntry("c:\\data\\report 1.txt", "abc"));
    fs.getEntry("c:\\data\\docs").setLastModified(date);
    start(fs, "c:\\data");
    SpaceFileAttributes[] attrs = provider.getCurrentFolder(token).listFileAttributes(null, 0, 0);
    Arrays.sort(attrs, (x, y) -> x.name.compareTo(y.name));
    assertEquals(2, attrs.length);
    assertEquals("docs", attrs[0].name);
    assertEquals(1, attrs[0].type);
    // The expected time adds the default zone's offset to the folder's time, so the provider is
    // expected to read the listed local wall-clock time as if it were UTC.
    assertEquals(date.getTime() + TimeZone.getDefault().getOffset(date.getTime()), attrs[0].lastModifyTime);
    assertEquals("report 1.txt", attrs[1].name);
    assertEquals(2, attrs[1].type);
    // 3 is the byte count of "abc".
    assertEquals(3, attrs[1].storedSize);
  }

  @Test
  public void withoutSizeOrHiddenListingTheListingGivesLengthAndDate() throws Exception {
    FileSystem fs = new UnixFakeFileSystem();
    fs.add(new FileEntry("/docs/a.txt", "hello world\n"));
    fs.add(new FileEntry("/docs/report 1.txt", "abc"));
    fs.getEntry("/docs/a.txt").setLastModified(new Date(1583409600000L));
    // The refused "NLST -a" probe means "no -a", not a failed listing
    fake.setCommandHandler("NLST", new StaticReplyCommandHandler(550, "No such file or directory"));
    start(fs, "/");
    // 12 is the byte count of "hello world\n", and 3 that of "abc".
    assertEquals(12, provider.newFile(token, "/docs/a.txt", 2).length());
    assertEquals(3, provider.newFile(token, "/docs/report 1.txt", 2).length());
    // The file's time was set 43,200,000 ms (12 hours) after the expected value, so only the day
    // part of the listed date is expected to survive.
    assertEquals(1583366400000L, provider.newFile(token, "/docs/a.txt", 2).lastModified());
  }

  @Test
  public void passiveReplyWithAZeroHost() throws Exception {
    FileSystem fs = new UnixFakeFileSystem();
    fs.add(new FileEntry("/a.txt", "hello"));
    fake.setCommandHandler("PASV", new AbstractFakeCommandHandler() {
      protected void handle(Command command, Session session) {
        int port = session.switchToPassiveMode();
        // The data port is sent as its high and low bytes; for example, 50000 becomes 195,80
        // because 195*256+80 = 50000.
        session.sendReply(227, "Entering Passive Mode (0,0,0,0," + (port >> 8) + "," + (port & 255) + ")");
      }
    });
    start(fs, "/");
    InputStream in = provider.newFileInputStream(provider.newFile(token, "/a.txt", 2), SpaceProvider.SPTRAN_PASSIVE, 0);
    // Reading 'h', the first byte of "hello", shows the data connection opened despite the zero
    // host.
    assertEquals('h', in.read());
    provider.closeFileInputStream(token, in);
  }
}
