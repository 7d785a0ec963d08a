/*
 * Checks that status events reach a native callback library. The test starts a second JVM running
 * main with target/native on the library path, collects its merged stdout and stderr, and looks
 * for one line per expected event. main registers the library with 7 for Ftp and 9 for Http, and
 * each expected line carries that number, an event number and a value.
 */
package lantenia.space;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** A child JVM plays the host with the status stand-in of stubs/, built into target/native. */
public class StatusCallbackTest {
  @Rule public TemporaryFolder tmp = new TemporaryFolder();

  /** The host's part: Ftp login, two idle seconds, logout; then an Http login. */
  public static void main(String[] args) throws Exception {
    SpaceProvider ftp = SpaceProviderFactory.getInstance("Ftp");
    ftp.registerCallbackDll("spacestatus", 7);
    SpaceToken token = ftp.newToken();
    ftp.login(token, "127.0.0.1", Integer.parseInt(args[0]), "alice", "secret", null, 0, null);
    Thread.sleep(2000);
    ftp.logout(token);
    SpaceProvider http = SpaceProviderFactory.getInstance("Http");
    http.registerCallbackDll("spacestatus", 9);
    http.login(http.newToken(), "127.0.0.1", 1, null, null, null, 0, null);
  }

  @Test
  public void hostReceivesStatusEvents() throws Exception {
    FtpTestServer server = new FtpTestServer(tmp.getRoot(), "alice");
    try {
      // Under Maven Surefire the test class path is kept in its own property; elsewhere the JVM's
      // class path is used.
      String classPath = System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"));
      Process child = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
          "-Djava.library.path=target/native", "-cp", classPath, StatusCallbackTest.class.getName(),
          String.valueOf(server.port)).redirectErrorStream(true).start();
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      try (InputStream in = child.getInputStream()) {
        for (int c; (c = in.read()) != -1;)
          out.write(c);
      }
      // The child's whole output is the failure message, so a failing child's log is shown; exit
      // code 0 is required.
      assertEquals(out.toString(), 0, child.waitFor());
      List<String> lines = Arrays.asList(out.toString().split("\n"));
      for (int event = 1; event <= 4; event++)
        assertTrue(out.toString(), lines.contains("status 7 " + event + " 127.0.0.1:" + server.port));
      // Event 7's value must start with 230, the FTP reply code for a completed login; event 5 for
      // Ftp and event 8 for Http carry null.
      assertTrue(out.toString(), lines.stream().anyMatch(l -> l.startsWith("status 7 7 230")));
      assertTrue(out.toString(), lines.contains("status 7 5 null"));
      assertTrue(out.toString(), lines.contains("status 9 8 null"));
    } finally {
      server.stop();
    }
  }
}
