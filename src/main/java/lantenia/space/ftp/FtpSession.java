package lantenia.space.ftp;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.StringTokenizer;

import lantenia.space.SpaceException;
import lantenia.space.SpaceFileAttributes;
import lantenia.space.SpaceNative;
import lantenia.space.SpaceProperty;
import lantenia.space.SpaceProvider;
import lantenia.space.SpaceToken;
import lantenia.space.SpaceUser;

/**
 * <B>FtpSession</B> object holds the context of an FTP session: the
 * connection to the server, the working directory as known by the
 * server and the transfer flags (ascii or binary, active or passive).
 *
 * Transfer flags are the SpaceProvider.SPTRAN_* bits: binary, ascii,
 * active and passive.
 */
class FtpSession implements SpaceToken {

	private FtpClient		connection;			// Connection to server
	private String			host;				// Server's host name
	private String			proxyHost;			// Proxy host name
	private int				proxyPort = 80;		// Proxy TCP port
	private String			proxyUser;			// Proxy user name
	private String			proxyPassword;		// Proxy user password
	private int				proxyType = 0;		// non-0 to use proxy

	private boolean			connected = false;	// True if session connected
	private String			tokenKey;			// Token key

	private IdleTimeoutThread keepAliveThread;	// Keep idle connection alive
	private StatusThread	statusThread;		// Relays client status messages
	private volatile AbortWatcherThread abortWatcher;	// Closes the connection on abort
	/**
	 * The binary and ascii bits together; applyFlags masks with it to pick out the requested
	 * transfer type.
	 */
	private static int		typeMask = SpaceProvider.SPTRAN_BINARY | SpaceProvider.SPTRAN_ASCII;	// Transfer type bits (binary, ascii)
	/**
	 * The active and passive bits together; applyFlags masks with it to pick out the requested
	 * connection mode.
	 */
	private static int		modeMask = SpaceProvider.SPTRAN_ACTIVE | SpaceProvider.SPTRAN_PASSIVE;		// Connection mode bits (active, passive)
	private long			lastActivity;
	private boolean			sizeSupported;		// True when SIZE supported

	/**
	 * login ORs in one transfer type bit and one mode bit, taken from its logFlags.
	 */
	private int				requestedFlags;
	/**
	 * Ascii plus active at first. applyFlags treats these as the modes already in force, so a
	 * request that matches them sends no command.
	 */
	private int				appliedFlags = SpaceProvider.SPTRAN_ASCII | SpaceProvider.SPTRAN_ACTIVE;

	FtpFile					currentDirectory;	// Working directory as reported by the server
	private FtpFile			savedDirectory;		// Directory to restore after a listing

	private int				connectionRetries = 1;
	private int				transferTimeout;
	private volatile boolean	aborted = false;

	int						sizeColumn;

	/**
	 * reset
	 *
	 */
	void reset() {
		if( statusThread != null ) {
			statusThread.sendEos();
			statusThread = null;
		}
		if( keepAliveThread != null ) {
			keepAliveThread.finish();
			keepAliveThread = null;
		}
		connected = false;
		tokenKey = null;
		connection = null;
		savedDirectory = null;
		currentDirectory = null;
	}

	/**
	 * Is this a valid session ?
	 *
	 * @return boolean - true if session is valid
	 * @throws SpaceException
	 */
	public boolean isValid() throws SpaceException {
		// Never returns false. An unconnected session throws SPERR_NotInitialized instead.
		if( !connected )
			throw new SpaceException(SpaceException.SPERR_NotInitialized);

		return true;
	}

	/**
	 * Methods for checking whether this token is equal to another
	 * token.
	 *
	 * @param such - The token to test for equality
	 * @return boolean - true if this is the session represented
	 * by the specified token
	 */
	public boolean equals(Object such) {
		if( such instanceof FtpSession ) {
			// tokenKey is null until login succeeds or the key constructor sets it; a session
			// without a key equals no other.
			return tokenKey != null && tokenKey.equals(((FtpSession)such).tokenKey);
		}

		return false;
	}

	/**
	 * Follows equals: sessions with one key hash alike.
	 */
	public int hashCode() {
		return tokenKey == null ? 0 : tokenKey.hashCode();
	}

	/**
	* Get the time of last activity on this session.
	*
	* @return long the internal time of last activity.
	*/
	long getLastActivity() {
		return lastActivity;
	}

	private void touch() {
		lastActivity = System.currentTimeMillis();
	}

	void sendEndOfCommand() {
		if( statusThread != null )
			statusThread.sendEoc();
	}

	/**
	 * Returns true at once when no preliminary reply is pending. Otherwise it waits up to timeout
	 * ms for finishTransfer's notifyAll. A timeout of 0 waits without limit, per Object.wait.
	 */
	synchronized boolean waitWhileBusy(int timeout) {
		// Protected by syncronized method, it's safe to access this directly
		if( !connection.hasPreliminaryReply() )
			return true;
		try {
			wait(timeout);
		}
		catch( InterruptedException e ) { }

		return !connection.hasPreliminaryReply();
	}

	/**
	 * Gives a running transfer five seconds to complete. Callers throw SPERR_TooBusy when it has
	 * not.
	 */
	synchronized boolean waitForReady() {
		return waitWhileBusy(5000);
	}

	boolean applyCurrentFlags() {
		return applyFlags( requestedFlags );
	}

	/**
	 * Sends a mode or type command only for a bit not already in appliedFlags, then records it so a
	 * repeated request costs no round trip. Setting one bit of a pair clears its partner. I/O
	 * errors make it return false and are not thrown. Example: flags SPTRAN_BINARY with
	 * requestedFlags SPTRAN_PASSIVE gives tmpFlags SPTRAN_BINARY | SPTRAN_PASSIVE, binary plus the
	 * session's passive mode.
	 */
	boolean applyFlags(int flags) {
		boolean done = false;
		// Setting based on requested flags
		int tmpFlags = 0;

		// A request without a mode bit keeps the mode stored in requestedFlags.
		if( (flags&modeMask) > 0 )
			tmpFlags |= (flags&modeMask);
		else
			tmpFlags |= (requestedFlags&modeMask);
		if( (flags&typeMask) > 0 )
			tmpFlags |= (flags&typeMask);
		else
			tmpFlags |= (requestedFlags&typeMask);

		try {
			// Active is tested before passive, so when both bits are present active wins. Binary
			// wins over ascii in the same way below.
			if( (tmpFlags&SpaceProvider.SPTRAN_ACTIVE) > 0 && (appliedFlags&SpaceProvider.SPTRAN_ACTIVE) == 0 ) {
				connection.setActiveMode();
				appliedFlags |= SpaceProvider.SPTRAN_ACTIVE;
				appliedFlags &= ~SpaceProvider.SPTRAN_PASSIVE;
			}
			else if( (tmpFlags&SpaceProvider.SPTRAN_PASSIVE) > 0 && (appliedFlags&SpaceProvider.SPTRAN_PASSIVE) == 0 ) {
				connection.setPassiveMode();
				appliedFlags |= SpaceProvider.SPTRAN_PASSIVE;
				appliedFlags &= ~SpaceProvider.SPTRAN_ACTIVE;
			}
			if( (tmpFlags&SpaceProvider.SPTRAN_BINARY) > 0 && (appliedFlags&SpaceProvider.SPTRAN_BINARY) == 0 ) {
				connection.setBinaryMode();
				appliedFlags |= SpaceProvider.SPTRAN_BINARY;
				appliedFlags &= ~SpaceProvider.SPTRAN_ASCII;
			}
			else if( (tmpFlags&SpaceProvider.SPTRAN_ASCII) > 0 && (appliedFlags&SpaceProvider.SPTRAN_ASCII) == 0 ) {
				connection.setAsciiMode();
				appliedFlags |= SpaceProvider.SPTRAN_ASCII;
				appliedFlags &= ~SpaceProvider.SPTRAN_BINARY;
			}
			done = true;
		}
		catch( IOException ioe ) {
		}

		return done;
	}

	synchronized void renameFile(String from, String to) throws IOException {
		if( !waitForReady() )
			throw( new SpaceException(SpaceException.SPERR_TooBusy) );
		// Stamping lastActivity stops IdleTimeoutThread from sending a NOOP right after real
		// traffic.
		lastActivity = System.currentTimeMillis();
		connection.rename(from, to);
	}

	synchronized void makeDirectory(String fileName) throws IOException {
		if( !waitForReady() )
			throw( new SpaceException(SpaceException.SPERR_TooBusy) );
		lastActivity = System.currentTimeMillis();
		connection.makeDirectory(fileName);
	}

	/**
	 * Returns -1 when the size cannot be found. Without SIZE, a name containing a space is looked
	 * up in its parent directory's listing by case-insensitive name, and any failure there leaves
	 * -1.
	 */
	synchronized long getFileSize(String fileName) throws IOException {
		long fileSize = -1L;
		if( !waitForReady() )
			throw( new SpaceException(SpaceException.SPERR_TooBusy) );
		lastActivity = System.currentTimeMillis();

		if( sizeSupported ) {
			fileSize = connection.getFileSize(fileName);
		}
		else {
			// Without SIZE support the size is taken from the file's attributes
			if( fileName.indexOf(' ') == -1 ) {
				SpaceFileAttributes fAttrs = (new FtpFile(this,fileName,SpaceProvider.SPRES_FILE)).getAttributes();
				if( fAttrs != null ) {
					fileSize = fAttrs.storedSize;
				}
			}
			else {
				try {
					String path = "";
					String nameOnly = fileName;

					// Example: "a b/c d.txt" splits into path "a b" and name "c d.txt". A name
					// without '/' lists path "".
					int lastSlash = fileName.lastIndexOf('/');
					if( lastSlash != -1 ) {
						path = fileName.substring(0,lastSlash);
						nameOnly = fileName.substring(lastSlash+1);
					}
					FtpFile tmp = new FtpFile(this, path, SpaceProvider.SPRES_FOLDER);
					SpaceFileAttributes[] list = tmp.listFileAttributes(null,SpaceProvider.SPRES_HIDDEN,-1);
					for( int i=0; fileSize==-1 && i<list.length; i++ ) {
						if( list[i].name.equalsIgnoreCase(nameOnly) ) {
							fileSize = list[i].storedSize;
							break;
						}
					}
				}
				catch( Exception e ) {
					// Size stays unknown
				}
			}
		}

		return fileSize;
	}

	synchronized void deleteFile(String fileName) throws IOException {
		if( !waitForReady() )
			throw( new SpaceException(SpaceException.SPERR_TooBusy) );
		lastActivity = System.currentTimeMillis();
		connection.deleteFile(fileName);
	}

	synchronized void removeDirectory(String dirName) throws IOException {
		if( !waitForReady() )
			throw( new SpaceException(SpaceException.SPERR_TooBusy) );
		lastActivity = System.currentTimeMillis();
		connection.removeDirectory(dirName);
	}

	/**
	 * Reports failure as false. lastActivity moves only after the NOOP succeeded.
	 */
	synchronized boolean sendNoop() {
		try {
			if( !this.isConnected() )
				return false;
			if( !waitForReady() )
				throw( new SpaceException(SpaceException.SPERR_TooBusy) );
			connection.noop();
			lastActivity = System.currentTimeMillis();
			return true;
		}
		catch( java.io.IOException e ) {
			return false;
		}
	}

	/**
	 * Change current directory and read the working directory
	 * back from the server. A null argument only re-reads the
	 * working directory.
	 */
	synchronized boolean changeDirectory(FtpFile newdir) throws SpaceException {
		if( !waitForReady() )
			throw( new SpaceException(SpaceException.SPERR_TooBusy) );
		boolean	ok = false;
		SpaceException	exc = null;
		try {
			if( newdir != null )
				connection.changeDirectory(newdir.getAbsolutePath());

			// Now copy the PWD and save it as the name of the current directory
			StringTokenizer tok = new StringTokenizer(connection.printWorkingDirectory(), "\"");
			tok.nextToken();
			String pwd = tok.nextToken();
			this.currentDirectory = new FtpFile(this,pwd,SpaceProvider.SPRES_FOLDER);
			ok = true;
		}
		catch( java.io.IOException e ) {
			exc = new SpaceException(e);
		}
		// EOC is sent only for a real directory change, not for a PWD-only refresh.
		if( newdir != null )
			sendEndOfCommand();
		lastActivity = System.currentTimeMillis();
		// The error is thrown only after the timestamp and EOC, so the status listener still sees
		// the command end.
		if( exc != null )	throw( exc );
		return ok;
	}

	synchronized void closeOutput(OutputStream os) throws IOException {
		os.close();
	}
	synchronized void closeInput(InputStream is) throws IOException {
		is.close();
	}
	synchronized OutputStream openOutputStream(String name) throws IOException {
		if( !waitForReady() )
			throw( new SpaceException(SpaceException.SPERR_TooBusy) );
		lastActivity = System.currentTimeMillis();
		return connection.openUploadStream(name);
	}

	synchronized InputStream openInputStreamAt(String name, long position) throws IOException {
		if( !waitForReady() )
			throw( new SpaceException(SpaceException.SPERR_TooBusy) );
		lastActivity = System.currentTimeMillis();
		return connection.retrieveFile(name, position);
	}

	synchronized InputStream openNameListStream(String name, boolean hidden) throws IOException {
		if( !waitForReady() )
			throw( new SpaceException(SpaceException.SPERR_TooBusy) );
		lastActivity = System.currentTimeMillis();
		return connection.getNameList(name, hidden);
	}

	/**
	 * Start directory transfer.  A path containing a space is entered
	 * with changeDirectory and the current directory is listed instead;
	 * finishTransfer changes back to the saved directory.
	 */
	synchronized InputStream openDirectoryStream(String name, boolean hidden) throws IOException {
		if( !waitForReady() )
			throw( new SpaceException(SpaceException.SPERR_TooBusy) );

		if( name.indexOf(' ') != -1) {
			// savedDirectory must be taken before changeDirectory replaces currentDirectory. Its
			// being non-null tells finishTransfer to change back.
			savedDirectory = currentDirectory;
			changeDirectory( new FtpFile(this,name,SpaceProvider.SPRES_FOLDER) );
			name = null;
		}

		// The data transfer stays open. The caller must call finishTransfer, which also wakes
		// threads blocked in waitWhileBusy.
		CrlfInputStream retVal = connection.getDirectoryListing(name, hidden);

		lastActivity = System.currentTimeMillis();
		return retVal;
	}

	void abortTransfer() throws IOException {
		connection.abort();
	}

	void disconnect() throws IOException {
		connection.disconnect();
	}

	void quit() throws IOException {
		connection.quit();
	}

	synchronized void finishTransfer() throws SpaceException {
		SpaceException	exc = null;
		try {
			connection.awaitFinalReply();
			if( savedDirectory != null ) {
				changeDirectory(savedDirectory);
				savedDirectory = null;
			}
		}
		catch( IOException e ) {
			exc = new SpaceException(e);
		}
		lastActivity = System.currentTimeMillis();
		// Runs even when the final reply failed, so threads in waitWhileBusy do not sit out their
		// timeout.
		notifyAll();
		if( exc != null )
			throw( exc );
	}

	/**
	 * Has effect only while login holds an abort watcher. It stops the retry loop and has the
	 * watcher disconnect the current client. Returns false when no attempt is in progress.
	 */
	boolean abortLogin() {
		boolean result = false;
		// Read once, since login may clear the field meanwhile.
		AbortWatcherThread watcher = abortWatcher;
		if( watcher != null ) {
			aborted = true;
			watcher.closeServerAbort();
			result = true;
		}
		return result;
	}

	/**
	* Connects and logs in to the FTP server, directly or through a proxy.
	*
	* @param srvHost server host name.
	* @param srvPort server port.
	* @param usr user name.
	* @param password user password.
	* @param reserved not used.
	* @param logFlags transfer flags and keep-alive request (SPSESS_KEEP_ALIVE).
	* @param props a Property array specifying proxy, retry and timeout settings.
	* @param enableStatus true to report progress through SpaceNative.
	* @param provId provider id used for status reports.
	*
	* @return true if successful
	*
	* @throws SpaceException
	*/
	public boolean login(
								String srvHost,
								int srvPort,
								String usr,
								String password,
								String reserved,
								int logFlags,
								SpaceProperty[] props,
								boolean enableStatus,
								int provId
	) throws SpaceException {
		// This local shadows the field. The field is set only after an attempt succeeds.
		boolean connected = false;
		SpaceException e = null;
		aborted = false;

		try {
			if( props != null ) {
				// Non-Integer and unknown keys are ignored. A negative port, proxy type, retry
				// count or timeout throws SPERR_InvalidParameter.
				for( int i=0; i<props.length; i++ ) {
					if( props[i].getKey() instanceof Integer )
						switch( ((Integer)props[i].getKey()).intValue() ) {
							case SpaceProvider.SPOPT_PROXYNAME:
								proxyHost = (String)props[i].getVal();
								break;
							case SpaceProvider.SPOPT_PROXYPORT:
								proxyPort = ((Integer)props[i].getVal()).intValue();
								if( proxyPort < 0 ) throw( new SpaceException(SpaceException.SPERR_InvalidParameter) );
								break;
							case SpaceProvider.SPOPT_PROXYTYPE:
								proxyType = ((Integer)props[i].getVal()).intValue();
								if( proxyType < 0 ) throw( new SpaceException(SpaceException.SPERR_InvalidParameter) );
								break;
							case SpaceProvider.SPOPT_PROXYUSERNAME:
								proxyUser = (String)props[i].getVal();
								break;
							case SpaceProvider.SPOPT_PROXYPASSWORD:
								proxyPassword = (String)props[i].getVal();
								break;
							case SpaceProvider.SPOPT_CONNECTIONRETRIES:
								this.connectionRetries = ((Integer)props[i].getVal()).intValue();
								if( connectionRetries < 0 ) {
									throw( new SpaceException(SpaceException.SPERR_InvalidParameter) );
								}
								break;
							case SpaceProvider.SPOPT_TRANSFERTIMEOUT:
								this.transferTimeout = ((Integer)props[i].getVal()).intValue();
								if( transferTimeout < 0 ) throw( new SpaceException(SpaceException.SPERR_InvalidParameter) );
								break;
							default:
								break;
						}
				}
			}

			if( enableStatus ) {
				this.statusThread = new StatusThread(provId);
				statusThread.start();
			}

			// Makes connectionRetries+1 attempts: the default 1 gives two, 0 gives one.
			for( int c=0; c<=connectionRetries; c++ ) {
				if( aborted ) {
					e = new SpaceException(SpaceException.SPERR_Cancelled);
					break;
				}
				try {
					// Each attempt gets a fresh client and watcher, so an abort closes only the
					// current connection.
					connection = new FtpClient(false);
					FtpConnectThread ftpConnect = new FtpConnectThread(connection);
					ftpConnect.start();
					abortWatcher = new AbortWatcherThread(connection);
					abortWatcher.start();

					if( transferTimeout > 0 )
						connection.setTimeout(transferTimeout);

					if( statusThread!=null ) {
						connection.setLogWriter(statusThread.commandWriter);
					}

					// Connecting
					if( enableStatus )
						SpaceNative.providerStatus( provId, SpaceProvider.SPEVT_ResolvingName, srvHost+":"+srvPort );

					String destHost = null;
					int destPort = 0;
					// proxyType 0 connects straight to the server. Any other value connects to
					// proxyHost:proxyPort, and login passes the real host along.
					if( this.proxyType == 0 ) {
						destHost = srvHost;
						destPort = srvPort;
					}
					else {
						destHost = proxyHost;
						destPort = proxyPort;
					}
					// getLastException may be null, in which case SPERR_TimedOut is used. The watcher
					// is signalled to disconnect the half-opened client before the next attempt.
					if( !ftpConnect.connect(destHost, destPort, transferTimeout) ) {
						Throwable exc = ftpConnect.getLastException();
						if( exc == null )
							exc = new SpaceException(SpaceException.SPERR_TimedOut);
						abortWatcher.closeServerAbort();
						throw( new SpaceException(exc) );
					}

					// Connected; logging in
					if( enableStatus )
						SpaceNative.providerStatus( provId, SpaceProvider.SPEVT_NameResolved, srvHost+":"+srvPort );
					if( enableStatus )
						SpaceNative.providerStatus( provId, SpaceProvider.SPEVT_Connecting, srvHost+":"+srvPort );

					connection.login(srvHost, usr, password, proxyType, proxyHost, proxyPort, proxyUser, proxyPassword);
					// Logged in
					if( enableStatus )
						SpaceNative.providerStatus( provId, SpaceProvider.SPEVT_Connected, srvHost+":"+srvPort );

					if( aborted )
						throw new SpaceException(SpaceException.SPERR_Cancelled);
					connected = true;
					e = null;
					break;
				}
				catch( IOException ioe ) {
					e = new SpaceException(ioe);
					try {
						// Waits half a second before the next attempt.
						Thread.sleep(500);
					}
					catch( InterruptedException ie ) { }
					// The failed attempt's client is disconnected, so its socket does not stay open.
					if( abortWatcher != null ) {
						abortWatcher.closeServerAbort();
						abortWatcher = null;
					}
				}
			}
		}
		catch( IOException ioe ) {
			e = new SpaceException(ioe);
		}

		// The watcher is finished on every outcome so its thread does not outlive login.
		if( abortWatcher != null ) {
			abortWatcher.finish();
			abortWatcher = null;
		}
		if( statusThread!=null )
			statusThread.sendEoc();
		// On failure the status thread is ended with EOS. On success it keeps relaying later
		// commands.
		if( e != null ) {
			if( statusThread!=null )
				statusThread.sendEos();
			throw( e );
		}
		this.host = srvHost;
		this.connected = true;
		// Example: identity hash code 12345 gives key "tok12345".
		this.tokenKey = new StringBuffer("tok").append(System.identityHashCode(this)).toString();

		lastActivity = System.currentTimeMillis();

		// Ascii only when SPTRAN_ASCII is requested, binary otherwise. Passive only when
		// SPTRAN_PASSIVE is requested, active otherwise.
		if( (logFlags&SpaceProvider.SPTRAN_ASCII) > 0 )
			this.requestedFlags |= SpaceProvider.SPTRAN_ASCII;
		else
			this.requestedFlags |= SpaceProvider.SPTRAN_BINARY;
		if( (logFlags&SpaceProvider.SPTRAN_PASSIVE) > 0 )
			this.requestedFlags |= SpaceProvider.SPTRAN_PASSIVE;
		else
			this.requestedFlags |= SpaceProvider.SPTRAN_ACTIVE;

		// The result is ignored, so failing to set the modes does not fail the login.
		applyCurrentFlags();

		// A null argument only reads the starting directory into currentDirectory.
		changeDirectory(null);
		this.sizeSupported = connection.isSizeSupported();

		// SPSESS_KEEP_ALIVE in logFlags starts the keep-alive thread.
		if( (logFlags&SpaceProvider.SPSESS_KEEP_ALIVE) > 0 ) {
			keepAliveThread = new IdleTimeoutThread(this);
			keepAliveThread.start();
		}

		return connected;
	}

	boolean isConnected() throws IOException {
		if( connection==null )
			return false;
		else
			return connection.isConnected();
	}

	synchronized boolean isRestSupported() throws IOException {
		return connection.isRestSupported();
	}

	public SpaceUser getUser() throws SpaceException {
		// No user object is available for FTP sessions
		throw(	new SpaceException(SpaceException.SPERR_NotSupported));
	}
	public String getKey() {
		return tokenKey;
	}
	/**
	 * Carries only a key: connected is true but there is no connection.
	 */
	FtpSession(String key) {
		super();
		connected = true;
		tokenKey = key;
	}
	FtpSession() {
		super();
	}
}
