package lantenia.space.ftp;

import java.io.IOException;

import lantenia.space.SpaceException;

/**
 * Thread that waits for a signal and disconnects the FTP client
 * when an abort was requested through closeServerAbort.
 */
class AbortWatcherThread extends Thread {
	boolean		abortRequested = false;
	boolean		signalled = false;
	FtpClient	connection;

	public void finalize() {
	}

	/**
	 * Waits for a single signal, which may come before the thread starts waiting. closeServerAbort
	 * makes the thread disconnect the client; finish lets it exit without disconnecting.
	 */
	public void run() {
		try {
			do {
				awaitSignal();
				if( abortRequested ) {
					connection.disconnect();
				}
				break;
			} while( true );
		}
		catch( IOException e ) {
		}
	}

	synchronized void awaitSignal() {
		try {
			while( !signalled )
				wait();
		}
		catch( InterruptedException e ) {
		}
	}

	synchronized public void finish() {
		abortRequested = false;
		signalled = true;
		notify();
	}

	synchronized public void closeServerAbort() {
		abortRequested = true;
		signalled = true;
		notify();
	}

	/**
	 * Constructor.
	 * @param client FTP client to disconnect on abort
	 * @throws SpaceException
	 */
	AbortWatcherThread(FtpClient client) throws SpaceException {
		connection = client;
	}
}
