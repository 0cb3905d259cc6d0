package com.mividor.ipd.promix.comm;

/**
 * Running checksum over the bytes of one frame, as ProtocolInputStream and ProtocolOutputStream
 * keep it.
 */
public interface Checksum {

	// Start again from the initial value
	public void reset();

	// Add one byte; only the low 8 bits count
	public void update( int b );

	// The value as the hex digits that travel after the frame
	public String getHexValue();
}
