package java.net;

import java.io.IOException;

public class DisconnectedSocket extends Socket
{
	String host	= null;
	int	   port = 0;

	/**
	 * The host name is resolved only here, not in the constructor; on SocketException impl is
	 * closed before rethrowing.
	 */
	public void connect()
	throws IOException, SocketException
	{
		try {
			impl.connect(InetAddress.getByName(host),
						 port);
		}
		catch(SocketException e) {
			impl.close();
			throw e;
		}
	}

	public DisconnectedSocket(String host, int port)
	  throws IOException, SocketException
	{
		try {
            impl = new PlainSocketImpl();
            impl.create(true);
            this.host = host;
            this.port = port;
		}
		catch(SocketException e) {
			throw e;
		}
	}
}
