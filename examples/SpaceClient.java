/*
 * Acts as a small command-line host for the space providers. main picks a provider by the name in
 * args[0], registers the status library and opens a token. It logs in with host, port, user and
 * password from args[1] to args[4], then hands args[5] and the whole array to run. run maps each
 * command onto SpaceFile and stream calls, and copy moves bytes between a provider stream and a
 * local one. A SpaceException from login, run or logout ends the process with status 1.
 */
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;

import lantenia.space.SpaceException;
import lantenia.space.SpaceFile;
import lantenia.space.SpaceFileAttributes;
import lantenia.space.SpaceProvider;
import lantenia.space.SpaceProviderFactory;
import lantenia.space.SpaceToken;

/**
 * Does a host program's part: loads a provider by name, registers the status library, logs in,
 * runs one command and logs out. Run it against the built classes:
 * java -Djava.library.path=target/native -cp target/classes examples/SpaceClient.java
 *   Ftp|Http host port user password ls [folder] [pattern] | get file [offset]
 *   | put localFile remoteFile | mkdir folder | rm file | rmdir folder | mv from to
 */
public class SpaceClient {
  public static void main(String[] args) throws Exception {
    try {
      SpaceProvider provider = SpaceProviderFactory.getInstance(args[0]);
      provider.registerCallbackDll("spacestatus", 42);
      SpaceToken token = provider.newToken();
      // The three trailing arguments pass no extra string, flags 0 and no SpaceProperty options.
      provider.login(token, args[1], Integer.parseInt(args[2]), args[3], args[4], null, 0, null);
      run(provider, token, args[5], args);
      // Logout is reached only when run returns normally; any exception thrown by run skips it.
      provider.logout(token);
    } catch (SpaceException e) {
      // Only SpaceException is turned into exit status 1; other exceptions, such as the
      // IllegalArgumentException for an unknown command, propagate out of main.
      System.err.println(e);
      System.exit(1);
    }
  }

  static void run(SpaceProvider provider, SpaceToken token, String command, String[] args) throws Exception {
    switch (command) {
      case "ls":
        // Without a folder argument the listing uses the session's current folder; a named folder
        // is opened as a folder resource.
        SpaceFile folder = args.length > 6 ? provider.newFile(token, args[6], SpaceProvider.SPRES_FOLDER)
            : provider.getCurrentFolder(token);
        String pattern = args.length > 7 ? args[7] : "*";
        // Each output line is name, stored size and modify time, tab-separated; the time is read
        // as milliseconds since the epoch.
        for (SpaceFileAttributes a : folder.listFileAttributes(provider.newFilenameFilter(pattern), 0, 0))
          System.out.println(a.name + "\t" + a.storedSize + "\t" + new Date(a.lastModifyTime));
        break;
      case "get":
        // The optional args[7] is the byte offset to start from, so 6 skips the first six bytes;
        // the transfer flags are 0.
        InputStream in = provider.newFileInputStream(provider.newFile(token, args[6], SpaceProvider.SPRES_FILE), 0,
            args.length > 7 ? Long.parseLong(args[7]) : 0);
        copy(in, System.out);
        // The stream is closed through the provider together with the token, here and for put
        // below.
        provider.closeFileInputStream(token, in);
        break;
      case "put":
        // args[6] names the local source and args[7] the remote target.
        OutputStream out = provider.newFileOutputStream(provider.newFile(token, args[7], SpaceProvider.SPRES_FILE), 0);
        try (InputStream local = new FileInputStream(args[6])) {
          copy(local, out);
        }
        provider.closeFileOutputStream(token, out);
        break;
      case "mkdir":
        provider.newFile(token, args[6], SpaceProvider.SPRES_FOLDER).mkdir();
        break;
      case "rm":
        provider.newFile(token, args[6], SpaceProvider.SPRES_FILE).delete();
        break;
      case "rmdir":
        provider.newFile(token, args[6], SpaceProvider.SPRES_FOLDER).delete();
        break;
      case "mv":
        provider.newFile(token, args[6], 0).renameTo(provider.newFile(token, args[7], 0));
        break;
      default:
        throw new IllegalArgumentException("unknown command " + command);
    }
  }

  static void copy(InputStream in, OutputStream out) throws Exception {
    // Copies in 64 KiB chunks; the loop ends on the first read that returns 0 or -1.
    byte[] buffer = new byte[65536];
    for (int n; (n = in.read(buffer)) > 0;)
      out.write(buffer, 0, n);
    // Flushes but leaves both streams open, because closing a provider stream goes through the
    // provider.
    out.flush();
  }
}
