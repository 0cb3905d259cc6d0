package com.mividor.ipd.promix.utility;

/**
 * An adapter's address settings. The setters take whole lines of "netsh interface ip show
 * address" and keep their values; an adapter whose output lacks a DHCP line counts as dhcp.
 */
public class NetworkSettings {

	// The source= word of "netsh interface ip set address": dhcp or static
	private String dhcpSetting = "dhcp";
	private String ipAddress = null;
	private String subnetMask = null;
	private String defaultGateway = null;

	public NetworkSettings() {
	}

	public NetworkSettings( String dhcpSetting, String ipAddress, String subnetMask, String defaultGateway ) {
		this.dhcpSetting = dhcpSetting;
		this.ipAddress = ipAddress;
		this.subnetMask = subnetMask;
		this.defaultGateway = defaultGateway;
	}

	// "DHCP enabled:   Yes" gives dhcp, "No" static
	public void setDHCPSetting( String line ) {
		dhcpSetting = valueOf( line ).equalsIgnoreCase( "Yes" ) ? "dhcp" : "static";
	}

	public void setIPAddress( String line ) {
		ipAddress = valueOf( line );
	}

	// "Subnet Prefix:   192.0.2.0/24 (mask 255.255.255.0)" gives the mask in the brackets
	public void setSubnetMask( String line ) {
		subnetMask = line.substring( line.indexOf( "(mask " ) + 6, line.lastIndexOf( ')' ) ).trim();
	}

	public void setDefaultGateway( String line ) {
		defaultGateway = valueOf( line );
	}

	public String getDHCPSetting() {
		return dhcpSetting;
	}

	public String getIpAddress() {
		return ipAddress;
	}

	public String getSubnetMask() {
		return subnetMask;
	}

	public String getDefaultGateway() {
		return defaultGateway;
	}

	// The value after the colon of a netsh line
	private static String valueOf( String line ) {
		return line.substring( line.indexOf( ':' ) + 1 ).trim();
	}
}
