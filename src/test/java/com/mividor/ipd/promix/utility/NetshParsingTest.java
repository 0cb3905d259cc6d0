/*
 * Feeds lines in the format netsh prints to PromixNetworkInterface and NetworkSettings, and checks
 * the values they keep. It also reads PromixClient's adapter list through reflection to check the
 * Idx each adapter gets. The row tests cover both column layouts of "netsh interface show
 * interface". The address tests cover the lines of "netsh interface ip show address" and the dhcp
 * default.
 */
package com.mividor.ipd.promix.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.mividor.ipd.promix.ui.PromixClient;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/**
 * PromixNetworkInterface and NetworkSettings on the lines that netsh prints.
 */
public class NetshParsingTest {

	@Test
	public void interfaceRowGivesItsColumns() {
		// Runs of three or more spaces split this row into four columns, so State is the second
		// column and the name keeps its single spaces.
		PromixNetworkInterface lan = new PromixNetworkInterface("Disabled       Disconnected   Dedicated        Local Area Connection 2");
		assertEquals("Disabled", lan.getAdminState());
		assertEquals("Disconnected", lan.getState());
		assertEquals("Local Area Connection 2", lan.getInterfaceName());
		// No Idx has been set, so it is still null.
		assertNull(lan.getIDX());
	}

	@Test
	public void windowsXpRowHasNoState() {
		// Without a State column the row splits into three columns, so state stays null and the
		// name is still the last column.
		PromixNetworkInterface lan = new PromixNetworkInterface("Enabled                       Dedicated        Local Area Connection");
		assertEquals("Enabled", lan.getAdminState());
		assertNull(lan.getState());
		assertEquals("Local Area Connection", lan.getInterfaceName());
	}

	@Test
	@SuppressWarnings("unchecked")
	public void eachAdapterGetsTheIdxOfItsOwnRow() throws Exception {
		// PromixClient's adapter list, as its start reads it from the netsh stand-in on PATH
		Method getLANConnections = PromixClient.class.getDeclaredMethod("GetLANConnections");
		getLANConnections.setAccessible(true);
		Map<String, String> idx = new HashMap<String, String>();
		for (PromixNetworkInterface lan : (List<PromixNetworkInterface>) getLANConnections.invoke(null)) {
			idx.put(lan.getInterfaceName(), lan.getIDX());
		}
		// Two adapters whose names differ only by a suffix must each get the Idx of their own row,
		// not the other's.
		assertEquals("12", idx.get("Local Area Connection"));
		assertEquals("13", idx.get("Local Area Connection 2"));
	}

	@Test
	public void addressLinesGiveTheirValues() {
		NetworkSettings settings = new NetworkSettings();
		settings.setDHCPSetting("    DHCP enabled:                         No");
		settings.setIPAddress("    IP Address:                           192.0.2.10");
		// The mask is cut from between "(mask " and the last closing bracket; the prefix before it
		// is ignored.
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
		// Before any line is set the value is dhcp, which is also what an adapter without a DHCP
		// line keeps.
		assertEquals("dhcp", settings.getDHCPSetting());
		settings.setDHCPSetting("    DHCP enabled:                         Yes");
		assertEquals("dhcp", settings.getDHCPSetting());
	}
}
