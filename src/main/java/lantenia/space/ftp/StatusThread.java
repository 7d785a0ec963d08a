package lantenia.space.ftp;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.PipedReader;
import java.io.PipedWriter;
import java.io.PrintWriter;

import lantenia.space.SpaceException;
import lantenia.space.SpaceNative;
import lantenia.space.SpaceProvider;

/**
 * Thread for relaying status messages from the FTP client.
 * The FtpClient writes status lines into a pipe; each line is
 * passed on to SpaceNative as a provider status.
 */
class StatusThread extends Thread {
	boolean stopped = false;
	int	providerId;

	/**
	 * login hands this writer to FtpClient as its log, so client lines and the EOS/EOC markers
	 * share one pipe.
	 */
	PrintWriter commandWriter;
	BufferedReader statusReader;
	PipedWriter pipeWriter;
	PipedReader pipeReader;

	public void finalize() {
		try {
			statusReader.close();
			commandWriter.close();
			pipeReader.close();
			pipeWriter.close();
		}
		catch( IOException e ) { }
	}

	public void run() {
		String	line;
		while( true ) {
			try {
				do {
					line = statusReader.readLine();
					// A null line or a set stopped flag ends the thread. EOC becomes
					// SPEVT_StatusCmdComplete and any other line SPEVT_StatusData.
					if( line!=null && !stopped ) {
						if( line.equals("EOS") ) {
							return;
						}
						else if( line.equals("EOC") ) {
							SpaceNative.providerStatus( providerId, SpaceProvider.SPEVT_StatusCmdComplete, null );
						}
						else {
							SpaceNative.providerStatus( providerId, SpaceProvider.SPEVT_StatusData, line );
						}
					}
					else
						return;
				} while( true );
			}
			catch( IOException e ) {
				// Read errors are ignored and reading resumes. The pipe fails at once for as long as
				// the thread that wrote last has ended, so each retry waits a second, as the pipe's own
				// reads do.
				try {
					sleep(1000);
				}
				catch( InterruptedException ie ) { }
			}
		}
	}

	void sendEos() {
		commandWriter.println("EOS");
		// Once stopped is set, the reader exits on the next line it reads, whether or not that
		// line is EOS.
		stopped = true;
	}

	void sendEoc() {
		commandWriter.println("EOC");
	}

	/**
	 * Constructor.
	 * @param providerId provider id used for status reports
	 * @throws SpaceException
	 */
	StatusThread(int providerId) throws SpaceException {
		this.providerId = providerId;

		try {
			pipeWriter = new PipedWriter();
			pipeReader = new PipedReader(pipeWriter);
			commandWriter = new PrintWriter(pipeWriter);
			statusReader = new BufferedReader(pipeReader);
		}
		catch( IOException e ) {
			throw(new SpaceException(e));
		}
	}
}
