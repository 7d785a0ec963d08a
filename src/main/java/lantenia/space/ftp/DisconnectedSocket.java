package lantenia.space.ftp;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;

public class DisconnectedSocket extends Socket
{
	String host	= null;
	int	   port = 0;

	/**
	 * The host name is resolved only here, not in the constructor; on any failure the socket is
	 * closed before rethrowing.
	 */
	public void connect()
	throws IOException, SocketException
	{
		try {
			connect(new InetSocketAddress(InetAddress.getByName(host),
						 port));
		}
		catch(IOException e) {
			close();
			throw e;
		}
	}

	public DisconnectedSocket(String host, int port)
	  throws IOException, SocketException
	{
		this.host = host;
		this.port = port;
	}
}
