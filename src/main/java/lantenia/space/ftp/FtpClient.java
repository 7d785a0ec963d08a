/*
 * Implements the client side of an FTP session. Text commands go out over a control connection and
 * numbered replies come back on it, while each transfer opens its own data connection in passive
 * or active mode. Every command passes through executeCommand, which writes one line and calls
 * readStatus and readReply; these refill replyLines and replyCode, which error messages, PWD and
 * SIZE parsing then read. The preliminaryReply flag marks a 1xx reply that started a transfer, and
 * the next command, abort or awaitFinalReply must consume the matching final reply first. login
 * requires a live connection from connect and then probes REST and SIZE support, and the first
 * listing request that asks for hidden files probes "NLST -a".
 */
package lantenia.space.ftp;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

import lantenia.space.SpaceException;
import lantenia.space.SpaceProvider;

/**
 *	This class is intended for those who want to implement the client
 *	side of the File Transfer Protocol (FTP).
 */
class FtpClient {

	/**
	 * Result codes returned by readStatus and executeCommand.
	 */
	static int		okStatus = 1;

	static int		pendingStatus = 2;

	static int		errorStatus = 3;

	static final int	defaultPort = 21;

	protected Socket controlSocket;

	/**
	 * Lines of the most recent reply only, cleared at the start of each readReply; getReplyText
	 * reads the first line and getFileSize the last.
	 */
	protected Vector replyLines = new Vector(1);

	/**
	 * Reads one reply and maps it by its hundreds digit. For example 150 / 100 = 1 sets
	 * preliminaryReply and returns okStatus, 2xx and 3xx return okStatus, and anything else
	 * returns errorStatus. A 530 while user is still null throws a not-logged-in exception
	 * instead.
	 */
	protected synchronized int readStatus() throws IOException {
		replyCode = readReply();
		preliminaryReply = false;
		switch (replyCode / 100) {
		case 1:
			// Falls through on purpose, so a 1xx reply also counts as success.
			preliminaryReply = true;
		case 2:
		case 3:
			return okStatus;
		case 5:
			if (replyCode == 530) {
				if (user == null) {
					throw new SpaceException(SpaceException.SPERR_NotLoggedIn,
							localize("Not logged in"));
				}

				return errorStatus;
			}

			return errorStatus;
		}

		return errorStatus;
	}

	/**
	 * Opens the data connection for cmd and returns the socket, which is also kept in dataSocket
	 * so abort and closeDataConnection can close it. A positive restart first sends "REST
	 * restart". Passive mode connects to the port the server announces, while active mode listens
	 * locally, sends PORT and accepts once cmd has been sent. On any failed command the socket
	 * opened so far is closed and the reply text is thrown.
	 */
	protected Socket openDataConnection(String cmd, long restart)
			throws IOException {
		if (!isConnected()) {
			throw new SpaceException(SpaceException.SPERR_NotConnected,
					localize("Not connected to server"));
		}

		// Only the PORT command uses this; the control socket's local interface is the address the
		// server already reaches.
		byte[] localAddress = controlSocket.getLocalAddress().getAddress();
		if (passiveMode) {
			this.sendCommand("PASV");
			StringBuffer str = new StringBuffer();
			Enumeration e = replyLines.elements();
			while (e.hasMoreElements()) {
				str.append((String) e.nextElement());
			}

			String reply = str.toString();
			char[] replyChars = reply.toCharArray();
			int upto = 0;
			// Skips the three-digit code and its separator, then finds the first digit of the
			// h1,h2,h3,h4,p1,p2 tuple; in "227 Entering Passive Mode (192,168,0,5,19,137)" that is
			// the 1 of 192.
			for (int i = 4; i < replyChars.length; i++) {
				if ("0123456789".indexOf(replyChars[i]) >= 0) {
					upto = i;
					break;
				}
			}

			if (upto == 0) {
				throw new SpaceException(SpaceException.SPERR_CommandFailed,
						getErrorMessage("PASV"));
			}

			reply = reply.substring(upto);
			StringTokenizer st = new StringTokenizer(reply, ",) ");
			// The four host numbers are discarded; the connection goes to the control socket's
			// peer address instead.
			for (int i = 0; i < 4; i++) {
				st.nextToken();
			}
			String address = controlSocket.getInetAddress().getHostAddress();
			// Port is p1 * 256 + p2; with 19,137 that is 4864 + 137 = 5001.
			int port = (Integer.valueOf(st.nextToken()).intValue() << 8)
					+ Integer.valueOf(st.nextToken()).intValue();
			dataSocket = new DisconnectedSocket(address, port);
			if (timeout > 0) {
				dataSocket.setSoTimeout(timeout);
			}
			// Lets abort see that a data connection is being set up.
			dataConnecting = true;
			((DisconnectedSocket) dataSocket).connect();
			dataConnecting = false;
			// REST is sent after the data link exists and before cmd, so the transfer begins at
			// byte offset restart.
			if (restart > 0L && executeCommand("REST " + restart) != okStatus) {
				SpaceException e2 = new SpaceException(
						SpaceException.SPERR_CommandFailed, getErrorMessage("REST " + restart));
				dataSocket.close();
				throw e2;
			}

			// Only errorStatus fails here; a 1xx reply leaves preliminaryReply set until the
			// transfer's final reply is read.
			if (executeCommand(cmd) == errorStatus) {
				SpaceException e2 = new SpaceException(
						SpaceException.SPERR_CommandFailed, getErrorMessage(cmd));
				dataSocket.close();
				throw e2;
			}
		} else {
			// Port 0 picks a free ephemeral port; the backlog of 1 matches the single connection
			// expected.
			ServerSocket serverSocket = new ServerSocket(0, 1);
			if (timeout > 0) {
				serverSocket.setSoTimeout(timeout);
			}
			String address = "PORT ";
			// Each address byte is masked to 0..255 before printing, then the port is appended as
			// high and low bytes; port 5001 becomes ",19,137".
			for (int i = 0; i < localAddress.length; i++) {
				address = address + (localAddress[i] & 0xFF) + ",";
			}

			if (executeCommand(address + (serverSocket.getLocalPort() >>> 8 & 0xFF)
					+ "," + (serverSocket.getLocalPort() & 0xFF)) == errorStatus) {
				SpaceException e2 = new SpaceException(
						SpaceException.SPERR_CommandFailed, getErrorMessage("PORT"));
				serverSocket.close();
				throw e2;
			}

			if (restart > 0L && executeCommand("REST " + restart) != okStatus) {
				SpaceException e2 = new SpaceException(
						SpaceException.SPERR_CommandFailed, getErrorMessage("REST " + restart));
				serverSocket.close();
				throw e2;
			}

			if (executeCommand(cmd) == errorStatus) {
				SpaceException e2 = new SpaceException(
						SpaceException.SPERR_CommandFailed, getErrorMessage(cmd));
				serverSocket.close();
				throw e2;
			}

			// Publishing the listener lets closeDataConnection close it, which makes a blocked
			// accept fail during abort.
			dataServer = serverSocket;
			dataConnecting = true;
			try {
				dataSocket = serverSocket.accept();
			} finally {
				// Runs whether or not accept succeeds; the listener is no longer needed, but the
				// accepted socket stays open.
				dataConnecting = false;
				dataServer = null;
				serverSocket.close();
			}
		}

		return dataSocket;
	}

	protected Socket openDataSocket(String cmd) throws IOException {
		return openDataConnection(cmd, 0L);
	}

	private Socket dataSocket;

	/**
	 * Autoflushing stream; writeLine detects failures through checkError because PrintStream does
	 * not throw.
	 */
	PrintStream controlOut;

	InputStream controlIn;

	String user;

	String password;

	int timeout;

	/**
	 * True after a 1xx reply, while the final reply of that command is still due on the control
	 * connection.
	 */
	private boolean preliminaryReply = false;

	String serverMessage;

	String lastCommand;

	int replyCode;

	private boolean binaryType = false;

	/**
	 * Passed to every CrlfInputStream this client creates.
	 */
	private boolean collapseCrlf = true;

	private PrintWriter logWriter;

	boolean passiveMode = false;

	boolean restSupported = false;

	boolean sizeSupported = false;

	ServerSocket dataServer;

	boolean dataConnecting = false;

	/**
	 * Set once the "NLST -a" probe has run, so the probe happens only once per client.
	 */
	boolean listProbed = false;

	boolean hiddenFilesSupported = false;

	/**
	 * Drops bytes already readable without blocking, so stray reply text is not taken as the
	 * answer to the next command.
	 */
	protected synchronized void discardPendingInput() throws IOException {
		if (controlIn.available() > 0) {
			for (;;) {
				if (controlIn.available() <= 0) {
					return;
				}

				controlIn.read();
			}
		}
	}

	/**
	 * Collects one full reply into replyLines and returns its code, also stored in replyCode. CRLF
	 * is reduced to LF, and a lone CR followed by another character is kept. A line like "230-"
	 * opens a multi-line reply that ends at a line with the same code and no '-' after it; for
	 * "230-Welcome" then "230 OK", both lines are stored and 230 is returned.
	 */
	synchronized int readReply() throws IOException {
		StringBuffer str = new StringBuffer(32);
		int reply = -1;
		replyLines.setSize(0);
		int code;
		for (;;) {
			int c;
			try {
				for (;;) {
					c = controlIn.read();
					if (c == -1) {
						break;
					}

					if (c == 13) {
						c = controlIn.read();
						if (c != 10) {
							str.append('\r');
						}
					}

					str.append((char) c);
					if (c == 10) {
						break;
					}

				}
			} catch (IOException e) {
				// A read failure ends the session, so the flag is cleared and the control socket
				// closed before the exception is wrapped.
				preliminaryReply = false;
				disconnect();
				throw new SpaceException(e);
			}
			// End of stream means the server closed the control connection.
			if (c == -1) {
				preliminaryReply = false;
				disconnect();
				throw new SpaceException(SpaceException.SPERR_NotConnected,
						localize("Control connection closed"));
			}
			String resp = str.toString();
			if (logWriter != null) {
				logWriter.print(resp);
			}

			str.setLength(0);

			try {
				// A line not starting with digits yields code -1 but is still stored.
				code = Integer.parseInt(resp.substring(0, 3));
			} catch (NumberFormatException e) {
				code = -1;
			} catch (StringIndexOutOfBoundsException e) {
				// A line shorter than three characters is skipped and not stored.
				continue;
			}

			replyLines.addElement(resp);
			// Inside a multi-line reply, only a line carrying the opening code with no '-' at
			// index 3 ends it.
			if (reply != -1) {
				if (code != reply
						|| resp.length() >= 4 && resp.charAt(3) == '-')
					continue;
				break;
			}

			if (resp.length() >= 4 && resp.charAt(3) == '-') {
				reply = code;
				continue;
			}

			break;
		}

		return replyCode = code;
	}

	/**
	 * Rejects CR and LF because they would split one command into several lines. Before sending,
	 * it reads any final reply left by a 1xx transfer reply and drains stray input, so the status
	 * read belongs to this command.
	 */
	protected synchronized int executeCommand(String command)
			throws IOException {
		if (!isConnected()) {
			throw new SpaceException(SpaceException.SPERR_NotConnected,
					localize("Not connected to server"));
		}

		if (command.indexOf('\r') >= 0 || command.indexOf('\n') >= 0) {
			throw new SpaceException(SpaceException.SPERR_CommandFailed,
					localize("Invalid character in command"));
		}

		lastCommand = command;
		if (preliminaryReply) {
			readStatus();
		}
		preliminaryReply = false;
		discardPendingInput();

		int status;
		do {
			writeLine(command + "\r\n");
			status = readStatus();

		} while (status == pendingStatus);

		return status;
	}

	/**
	 * Any status other than okStatus throws, using the server's reply text as the message.
	 */
	protected void sendCommand(String command) throws IOException {
		if (executeCommand(command) != okStatus)
			throw new SpaceException(SpaceException.SPERR_CommandFailed,
					getErrorMessage(command));
	}

	synchronized boolean hasPreliminaryReply() {
		return preliminaryReply;
	}

	/**
	 * Reads replies until no preliminary reply remains and returns the last status; it returns
	 * okStatus at once when nothing is pending.
	 */
	synchronized int awaitFinalReply() throws IOException {
		int status = okStatus;
		while (preliminaryReply) {
			status = readStatus();
		}

		return status;
	}

	void writeLine(String str) throws IOException {
		controlOut.print(str);
		// checkError flushes the stream and reports any earlier write failure; the session is
		// dropped on failure.
		if (controlOut.checkError()) {
			disconnect();
			throw new SpaceException(SpaceException.SPERR_NetworkIOError,
					localize("write failure"));
		}
	}

	boolean hasControlSocket() {
		if (controlSocket == null) {
			return false;
		}

		return true;
	}

	FtpClient(boolean collapseCrlf) {
		this.collapseCrlf = collapseCrlf;
	}

	/**
	 * In active mode during data setup, the control read timeout drops to 5000 ms so the reply
	 * read cannot block long, and it is restored afterwards. Under the lock, if a transfer is
	 * connecting, running or awaiting its final reply, ABOR is sent only when a 1xx was pending.
	 * The data sockets are closed and one reply is read. preliminaryReply is then set again, so
	 * the next command or awaitFinalReply consumes the remaining reply.
	 */
	void abort() throws IOException {
		boolean restore = false;
		if (!passiveMode && dataConnecting) {
			controlSocket.setSoTimeout(5000);
			restore = true;
		}

		synchronized (this) {
			if (dataConnecting || preliminaryReply || dataSocket != null) {
				boolean preliminary = preliminaryReply;

				// Telnet IP and Synch sequence before ABOR
				if (preliminary)
					writeLine("\377\364\377\362ABOR\r\n");
				closeDataConnection();
				if (preliminary) {
					readStatus();

					preliminaryReply = true;
				}
			}
		}

		if (restore)
			controlSocket.setSoTimeout(timeout);
	}

	/**
	 * Stores the credentials and authenticates directly or, for the user-at-site proxy, as
	 * user@host; the other listed proxy types throw. It then gathers the banner text and probes
	 * REST and SIZE support.
	 */
	void login(String host, String user, String passwd, int proxyType,
			String proxyHost, int proxyPort, String proxyUser, String proxyPasswd)
			throws IOException {
		if (!isConnected()) {
			throw new SpaceException(SpaceException.SPERR_NotConnected,
					localize("Not connected to host"));
		}

		this.user = user;
		password = passwd;

		if (proxyType == 0) {
			authenticate(user, passwd);
		} else {

			switch (proxyType) {
			case (int) SpaceProvider.SPCAP_PROXY_USERATSITE:
				authenticate(user + "@" + host, passwd);
				break;
			case (int) SpaceProvider.SPCAP_PROXY_GENERAL:
			case (int) SpaceProvider.SPCAP_PROXY_SITE:
			case (int) SpaceProvider.SPCAP_PROXY_USERWITHLOGON:
			case (int) SpaceProvider.SPCAP_PROXY_OPEN:
				throw new SpaceException(SpaceException.SPERR_NotSupported,
						localize("Proxy type not implemented"));
			}
		}

		// replyLines still holds the reply to the last login command; the text after "NNN-" on
		// each leading continuation line is appended to serverMessage, stopping at the first final
		// line.
		for (int i = 0; i < replyLines.size(); i++) {
			String line = (String) replyLines.elementAt(i);
			if (line != null) {
				if (line.charAt(3) == '-') {
					String tmp = line.substring(4);
					if (serverMessage == null) {
						serverMessage = tmp;
					} else
						serverMessage = serverMessage + tmp;
				} else {
					break;
				}
			}
		}

		try {
			// Both REST commands must succeed; "REST 0" resets the offset so the next transfer
			// starts at zero. Any failure leaves restSupported false.
			sendCommand("REST 1");
			sendCommand("REST 0");
			restSupported = true;
		} catch (Throwable t) {
		}

		try {
			// Only replies FTP uses for unrecognized or unimplemented commands mark SIZE
			// unsupported; any other code, a not-found error included, counts as supported.
			executeCommand("SIZE test.file.dat");
		} catch (Throwable t) {
		}

		sizeSupported = true;
		if (replyCode == 202 || replyCode == 500 || replyCode == 502
				|| replyCode == 504) {
			sizeSupported = false;
		}
	}

	/**
	 * Sends USER, then PASS only when passwd is non-null; only errorStatus counts as failure, so
	 * intermediate replies pass.
	 */
	void authenticate(String user, String passwd) throws IOException {
		if (executeCommand("USER " + user) == errorStatus) {
			throw new SpaceException(SpaceException.SPERR_LoginFailure,
					getErrorMessage("USER " + user));
		}

		if (passwd == null) {
			return;
		}

		if (executeCommand("PASS " + passwd) == errorStatus) {
			throw new SpaceException(SpaceException.SPERR_AuthenticationError,
					getErrorMessage("PASS"));
		}
	}

	/**
	 * Any existing session is ended with QUIT first. The timeout is applied before connect(), and
	 * a failing welcome reply disconnects before throwing.
	 */
	void connect(String host, int port) throws IOException {
		if (controlSocket != null) {
			quit();
		}

		DisconnectedSocket s = new DisconnectedSocket(host, port);
		controlSocket = s;
		if (timeout > 0) {
			controlSocket.setSoTimeout(timeout);
		}

		try {
			s.connect();
		} catch (IOException e) {
			// A refused connect leaves no control socket behind.
			disconnect();
			throw e;
		}
		controlOut = new PrintStream(new BufferedOutputStream(controlSocket
				.getOutputStream()), true);

		controlIn = new BufferedInputStream(controlSocket.getInputStream());

		if (readStatus() == errorStatus) {
			SpaceException e2 = new SpaceException(SpaceException.SPERR_CommandFailed,
					getErrorMessage("Welcome message"));
			disconnect();
			throw e2;
		}
	}

	void connect(String host) throws IOException {
		connect(host, defaultPort);
	}

	Vector getReplyLines() {
		return replyLines;
	}

	String getReplyText() {
		return (String) replyLines.elementAt(0);
	}

	/**
	 * Strips the "NNN " prefix: "550 No such file" gives "No such file".
	 */
	String getErrorMessage(String command) {
		String errorMsg = getReplyText();

		if (errorMsg != null) {
			return errorMsg.substring(4);
		}

		return "Unknown FTP error";
	}

	String localize(String msg) {
		return msg;
	}

	/**
	 * True while a control socket exists and its input stream still answers available() without an
	 * IOException.
	 */
	boolean isConnected() {
		try {
			return hasControlSocket() && controlIn.available() != -1;
		} catch (IOException e) {
		}
		return false;
	}

	/**
	 * The value is kept for sockets opened later; the current control socket is updated only for a
	 * positive timeout.
	 */
	void setTimeout(int timeout) throws IOException {
		if ((controlSocket != null) && (timeout > 0)) {
			controlSocket.setSoTimeout(timeout);
		}
		this.timeout = timeout;
	}

	void setLogWriter(PrintWriter writer) {
		logWriter = writer;
	}

	void setAsciiMode() throws IOException {
		sendCommand("TYPE A");

		binaryType = false;
	}

	void setBinaryMode() throws IOException {
		sendCommand("TYPE I");

		binaryType = true;
	}

	/**
	 * Closes the control connection without sending QUIT; quit below sends QUIT and ignores any
	 * failure before closing.
	 */
	void disconnect() throws IOException {
		if (hasControlSocket()) {
			controlSocket.close();

			controlSocket = null;
			controlIn = null;
			controlOut = null;
		}
	}

	void quit() throws IOException {
		if (hasControlSocket()) {
			try {
				synchronized (this) {
					executeCommand("QUIT");
				}
			} catch (Throwable t) {
			}
			controlSocket.close();

			controlSocket = null;
			controlIn = null;
			controlOut = null;

		}
	}

	void changeDirectory(String dir) throws IOException {
		sendCommand("CWD " + dir);
	}

	void closeDataConnection() throws IOException {
		if (dataServer != null) {
			dataServer.close();
			dataServer = null;
		}

		if (dataSocket != null) {
			dataSocket.close();
			dataSocket = null;
		}
	}

	CrlfInputStream retrieve(String path) throws IOException {
		return retrieveFile(path, 0L);
	}

	/**
	 * If RETR of the full path throws FileNotFoundException, each directory part is entered with
	 * CWD and RETR is retried with the last name. For example "a/b/c.txt" gives CWD a, CWD b, RETR
	 * c.txt. A failing CWD rethrows the original exception, and the working directory stays
	 * changed after a retry.
	 */
	CrlfInputStream retrieveFile(String path, long start) throws IOException {
		Socket dataSocket;
		try {
			dataSocket = openDataConnection("RETR " + path, start);
		} catch (FileNotFoundException e) {
			StringTokenizer st = new StringTokenizer(path, "/");
			String filename = null;
			while (st.hasMoreElements()) {
				filename = st.nextToken();
				if (!st.hasMoreElements()) {
					break;
				}
				try {
					changeDirectory(filename);
				} catch (SpaceException e2) {
					throw e;
				}
			}

			if (filename == null)
				throw e;
			dataSocket = openDataConnection("RETR " + filename, start);
		}

		return new CrlfInputStream(this, dataSocket.getInputStream(),
				binaryType, collapseCrlf);
	}

	CrlfOutputStream openUploadStream(String path) throws IOException {
		Socket socket = openDataSocket("STOR " + path);

		return new CrlfOutputStream(socket.getOutputStream(), binaryType);
	}

	/**
	 * Probes once per client. A reply of 300 or above to "NLST -a", a refusal included, means the
	 * -a option is not used. awaitFinalReply() then consumes the transfer's completion reply.
	 */
	void probeListing() throws IOException {
		if (!listProbed) {
			listProbed = true;
			try {
				// Only the reply code matters, so the data socket is closed at once.
				openDataSocket("NLST -a").close();
			} catch (SpaceException e) {
				// A failure whose reply is below 300 is a genuine error; a reply of 300 or above
				// is the refusal the probe reports.
				if (replyCode < 300)
					throw e;
			}
			if (replyCode >= 300) {
				hiddenFilesSupported = false;
			} else {
				hiddenFilesSupported = true;
			}

			awaitFinalReply();
		}
	}

	CrlfInputStream getDirectoryListing(boolean hidden) throws IOException {
		if (hidden) {
			probeListing();
		}

		// "-a" is added only when hidden files are requested and the probe found it accepted.
		Socket socket = openDataSocket("LIST"
				+ (hidden && hiddenFilesSupported ? " -a" : ""));

		return new CrlfInputStream(this, socket.getInputStream(), binaryType,
				collapseCrlf);
	}

	CrlfInputStream getDirectoryListing(String path, boolean hidden)
			throws IOException {
		if (path == null || path.length() == 0)
			return getDirectoryListing(hidden);
		if (hidden)
			probeListing();
		Socket socket = openDataSocket("LIST"
				+ (hidden && hiddenFilesSupported ? " -a" : "") + " " + path);

		return new CrlfInputStream(this, socket.getInputStream(), binaryType,
				collapseCrlf);
	}

	CrlfInputStream getNameList(boolean hidden) throws IOException {
		if (hidden)
			probeListing();
		Socket socket = openDataSocket("NLST"
				+ (hidden && hiddenFilesSupported ? " -a" : ""));

		// Name lists are always decoded as text, whatever type was set.
		return new CrlfInputStream(this, socket.getInputStream(), false,
				collapseCrlf);
	}

	CrlfInputStream getNameList(String path, boolean hidden)
			throws IOException {
		if (hidden)
			probeListing();
		Socket socket = openDataSocket("NLST"
				+ (hidden && hiddenFilesSupported ? " -a" : "") + " " + path);

		return new CrlfInputStream(this, socket.getInputStream(), false,
				collapseCrlf);
	}

	/**
	 * Returns the raw PWD reply with all its lines concatenated, code and quotes included.
	 */
	String printWorkingDirectory() throws IOException {
		sendCommand("PWD");

		StringBuffer str = new StringBuffer();

		Enumeration e = replyLines.elements();

		while (e.hasMoreElements()) {
			str.append((String) e.nextElement());
		}

		return str.toString();
	}

	void makeDirectory(String path) throws IOException {
		sendCommand("MKD " + path);
	}

	void removeDirectory(String path) throws IOException {
		sendCommand("RMD " + path);
	}

	void deleteFile(String path) throws IOException {
		sendCommand("DELE " + path);
	}

	void changeToParentDirectory() throws IOException {
		sendCommand("CDUP");
	}

	/**
	 * RNTO is sent only if RNFR got an okStatus reply, which includes a 3xx reply.
	 */
	void rename(String from, String to) throws IOException {
		sendCommand("RNFR " + from);
		sendCommand("RNTO " + to);
	}

	/**
	 * Takes effect at the next data connection.
	 */
	void setPassiveMode() throws IOException {
		passiveMode = true;
	}

	void setActiveMode() throws IOException {
		passiveMode = false;
	}

	boolean isRestSupported() {
		return restSupported;
	}

	boolean isSizeSupported() {
		return sizeSupported;
	}

	boolean isHiddenFilesSupported() {
		return hiddenFilesSupported;
	}

	/**
	 * Returns -1 when SIZE is unsupported; otherwise it parses the second token of the last reply
	 * line, so "213 1024" gives 1024.
	 */
	long getFileSize(String file) throws IOException {
		if (!sizeSupported) {
			return -1L;
		}
		sendCommand("SIZE " + file);
		StringTokenizer st = new StringTokenizer((String) replyLines
				.lastElement());
		st.nextToken();
		String size = st.nextToken();
		return Long.parseLong(size);
	}

	void noop() throws IOException {
		sendCommand("NOOP");
	}

}
