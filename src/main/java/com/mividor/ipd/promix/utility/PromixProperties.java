package com.mividor.ipd.promix.utility;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * The client's settings, read from promix.properties in the working directory, the file that
 * PropertiesFileEditor edits. Each getter reads the file again and returns the raw value, or null
 * when the file or the key is missing; callers parse it themselves.
 */
public class PromixProperties {

	static Logger logger = Logger.getLogger(PromixProperties.class);

	public static final String PROPERTIES_FILE = "promix.properties";

	private static String getProperty( String key ) {
		Properties props = new Properties();
		try {
			InputStream in = new FileInputStream( PROPERTIES_FILE );
			try {
				props.load( in );
			} finally {
				in.close();
			}
		} catch (IOException e) {
			logger.info(e);
		}
		return props.getProperty( key );
	}

	public static String getXportIPAddress() {
		return getProperty( "xport.hostname" );
	}

	public static String getXportPort() {
		return getProperty( "z.xport.port" );
	}

	public static String getXportBaudRate() {
		return getProperty( "z.xport.baudrate" );
	}

	public static String getXportBufferSize() {
		return getProperty( "z.xport.buffersize" );
	}

	// Socket read timeout in seconds
	public static String getXportTimeout() {
		return getProperty( "xport.timeout" );
	}

	public static String getXportRetries() {
		return getProperty( "xport.retries" );
	}

	public static String getClientIPAddress() {
		return getProperty( "client.ipaddress" );
	}

	public static String getLanguageSetting() {
		return getProperty( "z.clientLanguage.setting" );
	}
}
