package com.mividor.ipd.promix.comm;

import com.mividor.ipd.promix.utility.PromixProperties;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;

import org.apache.log4j.Logger;

public abstract class ClientCommunication {
	
	static Logger logger = Logger.getLogger(ClientCommunication.class);

	/**
	 * Socket read timeout in seconds, parsed from the properties at construction. A non-numeric
	 * value throws NumberFormatException.
	 */
	protected int defaultTimeout = Integer.valueOf(PromixProperties.getXportTimeout()).intValue();	// Default socket timeout
		
	// Open communication lines
	public abstract void open() throws IOException;

	// Close communication lines
	public abstract void close() throws IOException;

	public abstract InputStream getInputStream() throws IOException;

	public abstract OutputStream getOutputStream() throws IOException;

	// Get communication timeout in seconds
	public abstract int getTimeout();

	/**
	 * Takes effect only at the next open(), because the timeout is applied to the socket only
	 * there.
	 */
	public void setDefaultTimeout( int timeout ) {
		defaultTimeout = timeout;
	}


	// Class to handle socket communication
	
	public static class ClientCommunicationTcpip extends ClientCommunication {
		private InetAddress ipaddress = null;
		private int port;
		private Socket socket = null;

		public ClientCommunicationTcpip( InetAddress ipaddress, int port ) {
			this.ipaddress = ipaddress;
			this.port = port;
		}

		@Override
		public void open() throws IOException {
			try
			{
				socket = new Socket( ipaddress, port );
				if ( socket == null ) {
					throw new ConnectException( "Failed to create network communication socket" );
				}
				// setSoTimeout takes milliseconds, so 5 seconds becomes 5000. Zero means reads
				// block with no timeout.
				socket.setSoTimeout( defaultTimeout * 1000 );
			}
			catch (NullPointerException ex)
			{
				// Every failure is reported as ConnectException so callers handle one exception
				// type.
				throw new ConnectException( "Failed to create network communication socket" );
			}
			catch (UnknownHostException ex)
			{
				throw new ConnectException( "Failed to create network communication socket: Unknown Host" );
			}
			catch (IOException ex)
			{
				logger.info(ex);
				throw new ConnectException( "Failed to create network communication socket: IO Exception" );
			}
		}
		@Override
		public void close() throws IOException {
			// The socket is never created when open() failed
			if ( socket != null ) {
				socket.close();
			}
		}
		@Override
		public InputStream getInputStream() throws IOException {
			return socket.getInputStream();
		}
		@Override
		public OutputStream getOutputStream() throws IOException {
			/* This uses an intermediate buffer to enhance the speed of the transfer. */
			// Each call wraps a new buffer. Nothing reaches the socket until the caller flushes.
			return new BufferedOutputStream( socket.getOutputStream() );
		}
		@Override
		public int getTimeout() {			
			try {
				// Milliseconds back to seconds, truncated, so 1500 ms gives 1.
				return socket.getSoTimeout() / 1000;
			} catch (SocketException e) {
				return defaultTimeout;
			}
		}
	}
}
