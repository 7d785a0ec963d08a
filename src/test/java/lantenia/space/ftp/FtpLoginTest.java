package lantenia.space.ftp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.lang.management.ThreadMXBean;
import java.net.ServerSocket;

import org.apache.ftpserver.impl.DefaultFtpServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import lantenia.space.FtpTestServer;
import lantenia.space.SpaceException;
import lantenia.space.SpaceProperty;
import lantenia.space.SpaceProvider;
import lantenia.space.SpaceProviderFactory;
import lantenia.space.SpaceToken;

public class FtpLoginTest {
  @Rule public TemporaryFolder tmp = new TemporaryFolder();
  FtpTestServer ftp;
  SpaceProvider provider;
  SpaceToken token;

  @Before
  public void start() throws Exception {
    ftp = new FtpTestServer(tmp.getRoot(), "alice", "alice@files.example");
    provider = SpaceProviderFactory.getInstance("Ftp");
    token = provider.newToken();
  }

  @After
  public void stop() {
    ftp.stop();
  }

  static SpaceProperty[] props(int... keysAndValues) {
    // Pairs the ints as key and value, so props(A, 1, B, 2) gives two properties; an odd last
    // value is dropped by the integer division. Each int is boxed to an Integer, the key form
    // SpaceProperty holds.
    SpaceProperty[] props = new SpaceProperty[keysAndValues.length / 2];
    for (int i = 0; i < props.length; i++)
      props[i] = new SpaceProperty(keysAndValues[2 * i], keysAndValues[2 * i + 1]);
    return props;
  }

  void assertLoginFails(int code, String host, int port, String password, SpaceProperty[] props) {
    try {
      // Each attempt uses a new token, so none reuses the token of an earlier attempt.
      token = provider.newToken();
      provider.login(token, host, port, "alice", password, null, 0, props);
      fail();
    } catch (SpaceException e) {
      assertEquals(code, e.getExCode());
    }
  }

  @Test
  public void loginAndLogout() throws Exception {
    assertTrue(provider.login(token, "127.0.0.1", ftp.port, "alice", "secret", null, 0, null));
    assertSame(token, provider.findToken(token.getKey()));
    assertTrue(provider.isConnected(token));
    String key = token.getKey();
    assertEquals(new FtpSession(key).hashCode(), token.hashCode());
    assertFalse(provider.newToken().equals(token));
    provider.logout(token);
    assertNull(provider.findToken(key));
    assertTrue(ftp.commands.contains("QUIT"));
  }

  @Test
  public void loginErrors() throws Exception {
    assertLoginFails(SpaceException.SPERR_AuthenticationError, "127.0.0.1", ftp.port, "wrong", null);
    // each failed attempt closes its connection
    long end = System.currentTimeMillis() + 5000;
    while (connections() > 0 && System.currentTimeMillis() < end)
      Thread.sleep(50);
    assertEquals(0, connections());
    assertLoginFails(SpaceException.SPERR_InvalidParameter, "127.0.0.1", ftp.port, "secret",
        props(SpaceProvider.SPOPT_CONNECTIONRETRIES, -1));
    assertLoginFails(SpaceException.SPERR_InvalidParameter, "127.0.0.1", ftp.port, "secret",
        props(SpaceProvider.SPOPT_TRANSFERTIMEOUT, -1));
    int closed;
    // Binding port 0 and closing the socket leaves a port that was just free, so a connection
    // there is expected to be refused.
    try (ServerSocket s = new ServerSocket(0)) {
      closed = s.getLocalPort();
    }
    assertLoginFails(SpaceException.SPERR_ConnectError, "127.0.0.1", closed, "secret", null);
    FtpClient refused = new FtpClient(false);
    try {
      refused.connect("127.0.0.1", closed);
      fail();
    } catch (IOException e) {
      assertFalse(refused.isConnected());
    }
  }

  @Test
  public void silentServerTimesOutAndCanBeCancelled() throws Exception {
    // The socket is bound but never accepts, so the TCP connect completes through the backlog but
    // no greeting ever arrives.
    try (ServerSocket silent = new ServerSocket(0, 5, java.net.InetAddress.getByName("127.0.0.1"))) {
      // A 300 timeout with 0 retries makes the first wait end in SPERR_TimedOut.
      assertLoginFails(SpaceException.SPERR_TimedOut, "127.0.0.1", silent.getLocalPort(), "secret",
          props(SpaceProvider.SPOPT_TRANSFERTIMEOUT, 300, SpaceProvider.SPOPT_CONNECTIONRETRIES, 0));
      final SpaceToken cancelled = provider.newToken();
      // Cancels from another thread 500 ms into the second login and ignores any exception there;
      // the login itself must end with SPERR_Cancelled.
      new Thread() {
        public void run() {
          try {
            Thread.sleep(500);
            provider.cancelConnect(cancelled);
          } catch (Exception e) {
          }
        }
      }.start();
      try {
        provider.login(cancelled, "127.0.0.1", silent.getLocalPort(), "alice", "secret", null, 0, null);
        fail();
      } catch (SpaceException e) {
        assertEquals(SpaceException.SPERR_Cancelled, e.getExCode());
      }
    }
  }

  @Test
  public void siteProxyLogsInAsUserAtHost() throws Exception {
    SpaceProperty[] proxy = {
      new SpaceProperty(SpaceProvider.SPOPT_PROXYTYPE, 262144),
      new SpaceProperty(SpaceProvider.SPOPT_PROXYNAME, "127.0.0.1"),
      new SpaceProperty(SpaceProvider.SPOPT_PROXYPORT, ftp.port)
    };
    // With these proxy options the connection goes to the test server, where a wrong password must
    // still fail as an authentication error.
    assertLoginFails(SpaceException.SPERR_AuthenticationError, "files.example", 21, "wrong", proxy);
    token = provider.newToken();
    assertTrue(provider.login(token, "files.example", 21, "alice", "secret", null, 0, proxy));
    // The site proxy login joins user and host as user@host, which the test server knows as a
    // separate user.
    assertTrue(ftp.commands.contains("USER alice@files.example"));
    // The temporary root is empty, so the listing has zero entries.
    assertEquals(0, provider.getCurrentFolder(token).list(null, 0).length);
    provider.logout(token);
  }

  int connections() {
    // The cast reaches Apache FtpServer's statistics, which count the open connections.
    return ((DefaultFtpServer) ftp.server).getServerContext().getFtpStatistics().getCurrentConnectionNumber();
  }

  @Test
  public void abortSignalledBeforeTheWatcherWaitsStillDisconnects() throws Exception {
    FtpClient client = new FtpClient(false);
    client.connect("127.0.0.1", ftp.port);
    AbortWatcherThread watcher = new AbortWatcherThread(client);
    // The abort is signalled before start, so the watcher must still see it, disconnect the client
    // and end within 5 s.
    watcher.closeServerAbort();
    watcher.start();
    watcher.join(5000);
    assertFalse(watcher.isAlive());
    assertFalse(client.isConnected());
  }

  @Test
  public void statusThreadIdlesWhileItsLastWriterIsGone() throws Exception {
    StatusThread status = new StatusThread(1);
    status.start();
    // The writer prints once and ends, leaving the status thread's input without a live writer.
    Thread writer = new Thread(() -> status.commandWriter.print("x"));
    writer.start();
    writer.join();
    Thread.sleep(2500);
    ThreadMXBean threads = ManagementFactory.getThreadMXBean();
    long before = threads.getThreadCpuTime(status.getId());
    Thread.sleep(1000);
    long used = threads.getThreadCpuTime(status.getId()) - before;
    status.stopped = true;
    status.commandWriter.println();
    // Over 1 s the status thread must use under 200,000,000 ns (0.2 s) of CPU, so it is not
    // spinning.
    assertTrue(used < 200000000L);
  }

  @Test
  public void keepAliveSendsNoopWhenIdle() throws Exception {
    // With flag 0x100 the provider is expected to send NOOP on its own while idle, but none right
    // after login.
    assertTrue(provider.login(token, "127.0.0.1", ftp.port, "alice", "secret", null, 0x100, null));
    assertFalse(ftp.commands.contains("NOOP"));
    // Waits up to 50 s, polling every 500 ms, for the first NOOP.
    long end = System.currentTimeMillis() + 50000;
    while (!ftp.commands.contains("NOOP") && System.currentTimeMillis() < end)
      Thread.sleep(500);
    assertTrue(ftp.commands.contains("NOOP"));
    provider.logout(token);
  }
}
