package com.mividor.ipd.promix.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/**
 * PromixNetworkInterface and NetworkSettings on the lines that netsh prints.
 */
public class NetshParsingTest {

	@Test
	public void interfaceRowGivesItsColumns() {
		PromixNetworkInterface lan = new PromixNetworkInterface("Disabled       Disconnected   Dedicated        Local Area Connection 2");
		assertEquals("Disabled", lan.getAdminState());
		assertEquals("Disconnected", lan.getState());
		assertEquals("Local Area Connection 2", lan.getInterfaceName());
		assertNull(lan.getIDX());
	}

	@Test
	public void windowsXpRowHasNoState() {
		PromixNetworkInterface lan = new PromixNetworkInterface("Enabled                       Dedicated        Local Area Connection");
		assertEquals("Enabled", lan.getAdminState());
		assertNull(lan.getState());
		assertEquals("Local Area Connection", lan.getInterfaceName());
	}

	@Test
	public void addressLinesGiveTheirValues() {
		NetworkSettings settings = new NetworkSettings();
		settings.setDHCPSetting("    DHCP enabled:                         No");
		settings.setIPAddress("    IP Address:                           192.0.2.10");
		settings.setSubnetMask("    Subnet Prefix:                        192.0.2.0/24 (mask 255.255.255.0)");
		settings.setDefaultGateway("    Default Gateway:                      192.0.2.1");
		assertEquals("static", settings.getDHCPSetting());
		assertEquals("192.0.2.10", settings.getIpAddress());
		assertEquals("255.255.255.0", settings.getSubnetMask());
		assertEquals("192.0.2.1", settings.getDefaultGateway());
	}

	@Test
	public void dhcpYesOrNoLineGivesDhcp() {
		NetworkSettings settings = new NetworkSettings();
		assertEquals("dhcp", settings.getDHCPSetting());
		settings.setDHCPSetting("    DHCP enabled:                         Yes");
		assertEquals("dhcp", settings.getDHCPSetting());
	}
}
