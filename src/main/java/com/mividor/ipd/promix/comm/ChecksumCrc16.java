package com.mividor.ipd.promix.comm;

/**
 * CRC-16 in its ARC form: reflected polynomial 0xA001, initial value 0. "123456789" gives BB3D.
 */
public class ChecksumCrc16 implements Checksum {

	private int crc = 0;

	public void reset() {
		crc = 0;
	}

	public void update( int b ) {
		crc ^= b & 0xFF;
		for ( int i = 0; i < 8; i++ ) {
			crc = ( crc & 1 ) != 0 ? ( crc >>> 1 ) ^ 0xA001 : crc >>> 1;
		}
	}

	/**
	 * Always four uppercase digits, because checkChecksum reads as many digits as this has.
	 */
	public String getHexValue() {
		return String.format( "%04X", crc );
	}
}
