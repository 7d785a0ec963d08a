/*
 * Checks SpaceProviderFactory end to end. The Ftp provider logs in to an embedded server whose
 * home holds one five-byte file and must list it, and an unknown provider name must raise
 * SPERR_GeneralFailure.
 */
package lantenia.space;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SpaceProviderFactoryTest {
  @Rule public TemporaryFolder tmp = new TemporaryFolder();

  @Test
  public void ftpProviderLogsInAndListsTheHomeFolder() throws Exception {
    File home = tmp.newFolder("home");
    Files.write(new File(home, "hello.txt").toPath(), "hello".getBytes());
    FtpTestServer ftp = new FtpTestServer(home, "alice");
    try {
      SpaceProvider provider = SpaceProviderFactory.getInstance("Ftp");
      SpaceToken token = provider.newToken();
      assertTrue(provider.login(token, "127.0.0.1", ftp.port, "alice", "secret", null, 0, null));
      SpaceFile[] files = provider.getCurrentFolder(token).listFiles(null, 0);
      assertEquals(1, files.length);
      assertEquals("hello.txt", files[0].getName());
      // length() must report the 5 bytes of "hello" written before the server started.
      assertEquals(5, files[0].length());
      provider.logout(token);
    } finally {
      // The server is stopped even when an assertion fails.
      ftp.stop();
    }
  }

  @Test
  public void unknownProviderIsAGeneralFailure() {
    try {
      SpaceProviderFactory.getInstance("Gopher");
      // Reached only if getInstance returns instead of throwing.
      fail();
    } catch (SpaceException e) {
      assertEquals(SpaceException.SPERR_GeneralFailure, e.getExCode());
    }
  }
}
