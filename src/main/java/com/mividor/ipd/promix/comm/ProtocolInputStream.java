package com.mividor.ipd.promix.comm;

import static com.mividor.ipd.promix.comm.ClientProtocol.CR;
import static com.mividor.ipd.promix.comm.ClientProtocol.EOT;
import static com.mividor.ipd.promix.comm.ClientProtocol.ETX;
import static com.mividor.ipd.promix.comm.ClientProtocol.LF;
import static com.mividor.ipd.promix.comm.ClientProtocol.TAB;

import java.io.CharConversionException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Data reader that ends at EOT or ETX and rejects other control bytes. Every byte read, the
 * terminator included, goes into the checksum.
 */
public class ProtocolInputStream extends InputStream {

	private InputStream instream = null;
	private Checksum checksum = null;
	private boolean isEnd = false;

	/**
	 * Creates a ProtocolInputStream with a given InputStream and a Checksum value.
	 * This is produced by Client Machine when receiving data
	 * 
	 * @param in an InputStream from which to read bytes.
	 * @param checksum a Checksum object to for error-checking bytes sent over to the Client.
	 */
	public ProtocolInputStream( InputStream in, Checksum checksum ) {
		instream = in;
		this.checksum = checksum;
		checksum.reset(); // Ensure checksum is reset
		isEnd = false;
	}

	/**
	 * @see java.io.InputStream#read()
	 */
	public int read() throws IOException {
		// Already at end of stream.  Return code instead of waiting for something that'll never come.
		if (isEnd) return -1;

		int b = instream.read();

		// Compute checksum and check for end of stream.  b = EOT or ETX
		if ( b == EOT || b == ETX ) {
			// The terminator is counted because the sender also adds it to its checksum via
			// writeControl.
			checksum.update( b );
			isEnd = true;
			return -1;
		} else if ( b < 32 && b != CR && b != LF && b != TAB ) {
			throw new CharConversionException();
		}

		// Update checksum on bytes received
		checksum.update( b );
		return b;
	}

	/**
	 * Bypasses filtering and the end flag, but still updates the checksum, even with -1.
	 */
	public int readControl() throws IOException {
		int b = instream.read();
		checksum.update( b );
		return b;
	}

	private int readChecksum( byte[] buffer ) throws IOException {
		int b, length = buffer.length;
		for ( int i = 0; i < length; i++ ) {
			b = instream.read();
			// Accepts uppercase hex digits only. indexOf(-1) is -1, so a closed stream throws too.
			if ( "0123456789ABCDEF".indexOf(b) == -1 ) {
				throw new CharConversionException();
			}
			buffer[i] = (byte)b;
		}
		return length;
	}

	/**
	 * Resets the checksum and the end-of-stream flag.
	 */
	public void reset() {
		checksum.reset();
		isEnd = false;
	}

	/*
	 * Checks checksum to see if received data is corrupt.  Looks at the Checksum
	 * and the checksum returned at the end of the command.
	 */
	public boolean checkChecksum() throws IOException {
		String cksum = checksum.getHexValue();
		// Reads exactly as many digits as the local hex value has.
		byte[] ckvalue = new byte[cksum.length()];
		readChecksum( ckvalue );
		return cksum.equals( new String( ckvalue ) );
	}
}
