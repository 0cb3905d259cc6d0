package com.mividor.ipd.promix.utility;

/**
 * One adapter, from a row of "netsh interface show interface":
 * <pre>
 * Admin State    State          Type             Interface Name
 * Enabled        Connected      Dedicated        Ethernet
 * </pre>
 * Windows XP prints no State column, so there the state is null.
 */
public class PromixNetworkInterface {

	private String adminState;
	private String state = null;
	private String interfaceName;
	private String idx = null;

	public PromixNetworkInterface( String line ) {
		// Columns stand apart by runs of three or more spaces; names may hold single spaces
		String[] columns = line.trim().split( "\\s{3,}" );
		adminState = columns[0];
		if ( columns.length > 3 ) {
			state = columns[1];
		}
		interfaceName = columns[columns.length - 1];
	}

	public String getAdminState() {
		return adminState;
	}

	public String getState() {
		return state;
	}

	public String getInterfaceName() {
		return interfaceName;
	}

	// Null until the Idx is found in "netsh interface ipv4 show interfaces"
	public String getIDX() {
		return idx;
	}

	// netsh right-aligns the Idx column, so the value may come with leading spaces
	public void setIDX( String idx ) {
		this.idx = idx.trim();
	}

	public String getOSType() {
		return System.getProperty( "os.name" );
	}
}
