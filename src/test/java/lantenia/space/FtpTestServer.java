/*
 * Starts an embedded Apache FtpServer for tests and records every command line it receives. The
 * constructor binds a listener on loopback port 0 so the system picks a free port. It saves each
 * named user with write permission and installs a logging ftplet, then starts the server and only
 * after that reads the bound port back. Tests connect to port, check what a client sent in
 * commands, and call stop when done.
 */
package lantenia.space;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.DefaultFtplet;
import org.apache.ftpserver.ftplet.FtpRequest;
import org.apache.ftpserver.ftplet.FtpSession;
import org.apache.ftpserver.ftplet.FtpletResult;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;

/**
 * Apache FtpServer on a free loopback port; every user has the password "secret" and the home
 * folder. commands holds each command line the server received.
 */
public class FtpTestServer {
  public final FtpServer server;
  public final int port;
  /**
   * Synchronized because the ftplet adds lines from server threads while tests read the list from
   * their own thread.
   */
  public final List<String> commands = Collections.synchronizedList(new ArrayList<String>());

  public FtpTestServer(File home, String... users) throws Exception {
    FtpServerFactory factory = new FtpServerFactory();
    ListenerFactory listener = new ListenerFactory();
    listener.setServerAddress("127.0.0.1");
    listener.setPort(0);
    factory.addListener("default", listener.createListener());
    factory.setUserManager(new PropertiesUserManagerFactory().createUserManager());
    for (String name : users) {
      BaseUser user = new BaseUser();
      user.setName(name);
      user.setPassword("secret");
      user.setHomeDirectory(home.getAbsolutePath());
      user.setAuthorities(Collections.singletonList(new WritePermission()));
      factory.getUserManager().save(user);
    }
    factory.getFtplets().put("log", new DefaultFtplet() {
      public FtpletResult beforeCommand(FtpSession session, FtpRequest request) {
        commands.add(request.getRequestLine());
        return FtpletResult.DEFAULT;
      }
    });
    server = factory.createServer();
    server.start();
    // Read after start, because only the bound listener knows the real port that replaced 0.
    port = factory.getListener("default").getPort();
  }

  public void stop() {
    server.stop();
  }
}
