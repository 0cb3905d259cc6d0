package com.mividor.ipd.promix.comm;

import com.mividor.ipd.promix.utility.PromixProperties;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StreamCorruptedException;
import java.io.SyncFailedException;
import java.net.SocketTimeoutException;

import org.apache.log4j.Logger;

public class ClientProtocol {

	static Logger logger = Logger.getLogger(ClientProtocol.class);
	
	/**
	 * Control bytes are all below 32, so the data streams reject them. They go through
	 * writeControl/readControl only.
	 */
	public static final byte STX = 0x02; 	/* Start of Command */
	public static final byte ETX = 0x03; 	/* End of Command */
	public static final byte EOT = 0x04; 	/* Transaction End */
	public static final byte ACK = 0x06; 	/* Acknowledge */
	public static final byte NAK = 0x15; 	/* Failure */
	public static final byte CAN = 0x18; 	/* Failure w/retry */
	public static final byte DC2 = 0x12; 	/* Disconnect */

	/* Allowed in data, not used as control bytes. */
	public static final byte LF = 0x0A;  	/* Line Feed */
	public static final byte CR = 0x0D;  	/* Carriage Return */
	public static final byte TAB = 0x09; 	/* Tab */

	protected ClientCommunication comm = null;
	
	// XPort baud rate and DPM buffer size from config file
	private int xportBaudRate = Integer.valueOf(PromixProperties.getXportBaudRate()).intValue();
	private int xportBufferSize = Integer.valueOf(PromixProperties.getXportBufferSize()).intValue();

	public ClientProtocol( ClientCommunication comm ) {
		this.comm = comm;
	}

	public void setXPortBaudRate( int baudRate ) {
		xportBaudRate = baudRate;
	}

	public void setXPortBufferSize( int bufferSize ) {
		xportBufferSize = bufferSize;
	}

	// Send command over protocol
	public synchronized void simpleCommand( String command ) throws IOException {
		try
		{
			comm.open();
			doCommonCommand( command );
		}
		catch (IOException e)
		{
			logger.info(e);
			throw e;
		}
		finally
		{
			comm.close();
		}
	}

	/**
	 * Sends the command frame, then the data, EOT and checksum, and waits for ACK. Returns the
	 * data byte count, excluding control bytes and checksum.
	 */
	public synchronized int dataSendCommand( String command, InputStream in ) throws IOException {

		ProtocolOutputStream pouts = null;
		int bytesSent = 0;
		try {
			comm.open();
			doCommonCommand( command );

			pouts = new ProtocolOutputStream( comm.getOutputStream(), new ChecksumCrc16() );
			bytesSent = copy( in, pouts );
			pouts.writeControl( EOT );
			pouts.writeChecksum();
			pouts.flush();

			receiveAck( bytesSent );			
		}
		catch (IOException e)
		{
			logger.info(e);
			throw e;
		}
		finally
		{
			if ( pouts != null ) pouts.close();
			comm.close();
		}
		
		return bytesSent;
	}

	/**
	 * Sends ACK to start the transfer and copies data until EOT/ETX. Then it compares the trailing
	 * checksum and answers ACK, or NAK '1' on a mismatch.
	 */
	public synchronized int dataReceiveCommand( String command, OutputStream out ) throws IOException {
		ProtocolInputStream pins = null;
		ProtocolOutputStream pouts = null;
		int bytesReceived = 0;
		
		try {
			comm.open();
			doCommonCommand( command );

			pins = new ProtocolInputStream( comm.getInputStream(), new ChecksumCrc16() );
			pouts = new ProtocolOutputStream( comm.getOutputStream(), new ChecksumCrc16() );

			pouts.writeControl( ACK );
			pouts.flush();

			// Write the response to this data request to the stream provided
			bytesReceived = copy( pins, out );
			out.flush();

			if ( !pins.checkChecksum() ) {
				pouts.writeControl( NAK );
				pouts.writeControl( '1' ); // CRC Error
				pouts.flush();
				throw new StreamCorruptedException( "Received CRC didn't match" );
			}

			pouts.writeControl( ACK );						   			   
			pouts.flush();
		}
		catch (IOException e)
		{
			logger.info(e);
			throw e;
		}	
		finally
		{
			if ( pins != null )  pins.close();
			if ( pouts != null ) pouts.close();
			comm.close();
		}
		
		return bytesReceived;
	}

	/** Send STX + DC2 + command + ETX + checksum, and check for ACK */
	private void doCommonCommand( String command ) throws IOException {
		ProtocolOutputStream pouts = null;
		ProtocolInputStream pins = null;

		try
		{
			pouts = new ProtocolOutputStream( comm.getOutputStream(), new ChecksumCrc16() );
			pins = new ProtocolInputStream( comm.getInputStream(), new ChecksumCrc16() );

			// Flush input stream
			while (pins.available() > 0) {
				pins.readControl();
			}
			pins.reset();

			// Write command
			pouts.writeControl( STX );
			pouts.writeControl( DC2 );
			pouts.write( command );
			pouts.writeControl( ETX );
			pouts.writeChecksum();
			pouts.flush();

			// Confirm there was an ACK in response
			receiveAck( 9 );			
		}
		catch (IOException e)
		{
			logger.info(e);
			throw e;
		}
		finally
		{
			// Close whichever streams were created
			if ( pins != null ) pins.close();
			if ( pouts != null ) pouts.close();
		}
	}

	private void receiveAck( int bytesSent ) throws IOException {
		ProtocolInputStream pins = null;
		int retries=0, retryCount=0, timeout=comm.getTimeout();

		/* Set the default timeout to 8 seconds. */
		final int extraTime = 8;

		// The current socket keeps the timeout read above. The 8 seconds applies from the next
		// open().
		comm.setDefaultTimeout(extraTime);

		if ( timeout > 0 ) {	
			// bytesToTransmit is either total bytes to transmit or max bytes in a block
			int bytesToTransmit = bytesSent > xportBufferSize ? xportBufferSize : bytesSent;
			// Baud/10 is bytes per second at 10 bits per byte. With 9600 baud and a 2 s timeout,
			// 960*2 = 1920, so 16384 bytes gives 16384/1920 = 8 retries.
			retries = bytesToTransmit/(xportBaudRate/10 * timeout);
		}
		
		try
		{
			pins = new ProtocolInputStream( comm.getInputStream(), new ChecksumCrc16() );

			byte response = -1;

			// Re-reads while nothing arrived, at most retries times. A read that times out counts as
			// nothing arrived, but the last one's timeout is thrown.
			do {
				try {
					response = (byte) pins.readControl();
				} catch ( SocketTimeoutException e ) {
					if ( retryCount >= retries ) throw e;
				}
			} while ( response == -1 && retryCount++ < retries );

			if ( response != ACK ) {
				if ( response == NAK ) {
					// A NAK is followed by one ASCII code byte, '1' to '3'.
					byte b = (byte)pins.read();
					switch( b )
					{
						case '1': throw new StreamCorruptedException( "CRC error" );
						case '2': throw new SyncFailedException( "Processor invalid command" );
						case '3': throw new SyncFailedException( "Bootloader invalid command" );
						default: throw new IOException( "Unknow error code returned: " + b);
					}
				}
				throw new StreamCorruptedException( "Didn't receive expected ACK/NAK: " + response );
			}
		}
		catch (IOException e)
		{
			logger.info(e);
			throw e;
		}
		finally
		{
			if ( pins != null ) pins.close();
		}
	}

	/**
	* @return the number of bytes copied
	*/
	public int copy(InputStream in, OutputStream out)
	throws IOException
	{
	    // Locks both streams so no other thread interleaves reads or writes during the copy.
	    synchronized (in)
	    {
	        synchronized (out)
	        {
	            int byteCount=0;
	            // Copies in 256-byte chunks until read returns -1, which ProtocolInputStream does
	            // at EOT or ETX.
	            byte buffer[] = new byte[256];
	            while (true)
	            {
	                int bytesRead = in.read(buffer);
	                if (bytesRead == -1) break;
	                byteCount += bytesRead;
	                out.write(buffer, 0, bytesRead);
	            }
	            return byteCount;
	        }
	    }
	}
}
