/*
 * Runs an FTP connect on a separate thread so the caller can give up after a timeout. The thread
 * marks itself ready and waits; connect() records the host and port, waits for that readiness,
 * wakes the thread, then waits up to the timeout. The thread connects through the client, keeps
 * any IOException in lastError, and notifies the waiter.
 */
package lantenia.space.ftp;

import java.io.IOException;

import lantenia.space.SpaceException;

class FtpConnectThread extends Thread {
    Throwable lastError;

    boolean didConnect;

    FtpClient client;

    String host;

    int port;

    boolean connectRequested = false;

    boolean threadReadyToWait = false;

    public void finalize() {
    }

    public void run() {
        try {
            awaitConnectStart();
            // connect() sets this before it notifies, so a wake-up without a request skips
            // connecting.
            if (connectRequested) {
                client.connect(host, port);
                didConnect = true;
            }
        } catch (IOException e) {
            lastError = e;
        }
        wakeWaiter();
    }

    synchronized void wakeWaiter() {
        // now give back thread harness
        notify();
    }

    synchronized void awaitConnectStart() {
        try {
            threadReadyToWait = true;
            notify();
            wait();
        } catch (InterruptedException ie) {
        }
    }

    public Throwable getLastException() {
        return lastError;
    }

    /**
     * Requires the thread to be started; a timeout returns the didConnect value seen at that
     * moment.
     */
    public synchronized boolean connect(String hostName, int portNum, long timeout) {
        connectRequested = true;
        host = hostName;
        port = portNum;
        try {
            // wait until the thread is ready, then let it connect within the timeout
            while (!threadReadyToWait) {
                wait();
            }
            // wait(timeout) releases this monitor, letting the thread reach wakeWaiter.
            notify();
            FtpDebug.debugOut("Waiting " + timeout + " millis for FtpConnThread to connect...");
            wait(timeout);
            FtpDebug.debugOut("Done waiting, didConnect = " + didConnect);
        } catch (InterruptedException ie) {
            Thread.currentThread().interrupt();
        }

        return didConnect;
    }

    FtpConnectThread(FtpClient connector) throws SpaceException {
        didConnect = false;
        threadReadyToWait = false;
        this.client = connector;
    }
}
