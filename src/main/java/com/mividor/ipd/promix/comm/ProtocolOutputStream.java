package com.mividor.ipd.promix.comm;

import static com.mividor.ipd.promix.comm.ClientProtocol.CR;
import static com.mividor.ipd.promix.comm.ClientProtocol.LF;
import static com.mividor.ipd.promix.comm.ClientProtocol.TAB;

import java.io.CharConversionException;
import java.io.IOException;
import java.io.OutputStream;

public class ProtocolOutputStream extends OutputStream {
	
	private OutputStream outstream = null;
	private Checksum checksum = null;

	/**
	 * Creates a ProtocolOutputStream with a given OutputStream and Checksum.
	 * This is produced by Client Machine to send its own data
	 * 
	 * @param out an OutputStream to which to write bytes.
	 * @param checksum a Checksum object to perform error checking on bytes sent from Client Machine.
	 */
	public ProtocolOutputStream( OutputStream out, Checksum checksum ) {
		outstream = out;
		this.checksum = checksum;
		checksum.reset();
	}

	/**
	 * @see java.io.OutputStream#write(int)
	 */
	public void write( int b ) throws IOException {
		// Maps signed byte values to 0..255, e.g. -1 to 255, so high bytes pass the control-byte
		// check.
		if ( -128 <= b && b < 0 ) {
			b += 256;
		}
		// Same rule as ProtocolInputStream: only CR, LF and TAB are allowed below 32.
		if ( b < 32 && b != CR && b != LF && b != TAB ) {
			throw new CharConversionException();
		}
		outstream.write(b);
		checksum.update(b);
	}

	public void writeControl( int b ) throws IOException {
		outstream.write( b );
		checksum.update( b );
	}

	public void write( String s ) throws IOException {
		// Uses the platform default charset. Each byte passes through write(int), so it is
		// filtered and checksummed.
		write( s.getBytes() );
	}

	public void writeChecksum() throws IOException {
		// The hex digits themselves are not added to the checksum, matching readChecksum on the
		// receiving side.
		outstream.write( checksum.getHexValue().getBytes() );
	}

	public void flush() throws IOException {
		outstream.flush();
	}
}
