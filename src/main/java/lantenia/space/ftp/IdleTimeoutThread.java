package lantenia.space.ftp;

import lantenia.space.SpaceException;

/**
 * Thread for keeping idle FTP sessions alive: sends a NOOP when the
 * session has been idle longer than the idle timeout.
 */
class IdleTimeoutThread extends Thread {
	FtpSession	session;
	boolean		stopped;
	int idleTimeout = 30 * 1000;
	int	waitInterval;

	public void finalize() {
	}

	public synchronized void run() {
		try {
			do {
				wait(waitInterval);
				if( stopped )
					break;
				else if( session.waitWhileBusy(0) ) {
					if( (System.currentTimeMillis()-session.getLastActivity()) > idleTimeout ) {
						session.sendNoop();
					}
				}
			} while( true );
		}
		catch( InterruptedException e ) {
		}
		session = null;
	}

	/**
	 * run holds this thread's monitor except while in wait, so notify wakes it early.
	 */
	synchronized public void finish() {
		stopped = true;
		notify();
	}

	/**
	 * Constructor.
	 * @param ftps session to keep alive
	 * @throws SpaceException
	 */
	IdleTimeoutThread(FtpSession ftps) throws SpaceException {
		// 30000/2+10 = 15010 ms between checks, so an idle session gets a NOOP between 30 and
		// about 45 s after its last activity.
		waitInterval = (idleTimeout/2) + 10;

		this.stopped = false;
		this.session = ftps;
	}
}
