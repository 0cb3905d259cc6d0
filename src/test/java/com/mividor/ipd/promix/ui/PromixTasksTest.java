/*
 * Builds PromixTasks on a panel the way the client does and checks which screen it shows, judged
 * by the texts of its labels and buttons. Three cases are covered: a controller in normal mode,
 * one in bootloader mode and no listening controller. connect starts or closes a PromixController,
 * constructs PromixTasks against it, and walks the panel's component tree into the labels and
 * buttons lists. The assertions run right after the constructor returns, so PromixTasks must have
 * asked for the firmware version and filled the panel by then.
 */
package com.mividor.ipd.promix.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.mividor.ipd.promix.comm.ClientCommunication;
import com.mividor.ipd.promix.comm.ClientProtocol;
import com.mividor.ipd.promix.stubs.PromixController;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * PromixTasks built as PromixClient builds it, against the controller stand-in.
 */
public class PromixTasksTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private PromixController controller;
	/**
	 * The expected texts come from the same resource bundle the client uses, so the assertions
	 * follow its wording.
	 */
	private ResourceBundle messages = ResourceBundle.getBundle("com.mividor.ipd.promix.ui.PromixClient");

	@After
	public void stopController() throws IOException {
		controller.close();
	}

	/**
	 * JUnit makes a new instance for each test, so both lists start empty.
	 */
	private List<String> labels = new ArrayList<String>();
	private List<String> buttons = new ArrayList<String>();

	// Builds PromixTasks on a panel and collects the texts of its labels and buttons
	private void connect(boolean bootloader, boolean listening) throws IOException {
		controller = new PromixController(0, folder.getRoot(), bootloader);
		if (listening) {
			Thread thread = new Thread(controller);
			thread.setDaemon(true);
			thread.start();
		} else {
			// Closing before any connection leaves the port with no listener, so the firmware
			// request fails. The second close in stopController does nothing on an already closed
			// socket.
			controller.close();
		}
		JPanel pane = new JPanel(new BorderLayout());
		new PromixTasks(pane, new PromixCommands(new ClientProtocol(
				new ClientCommunication.ClientCommunicationTcpip(InetAddress.getLoopbackAddress(), controller.getPort()))));
		collect(pane);
	}

	private void collect(Container container) {
		for (Component c : container.getComponents()) {
			if (c instanceof JLabel) {
				labels.add(((JLabel) c).getText());
			} else if (c instanceof AbstractButton) {
				buttons.add(((AbstractButton) c).getText());
			}
			// The check runs for every component, labels and buttons included, so texts inside
			// nested panels are found at any depth.
			if (c instanceof Container) {
				collect((Container) c);
			}
		}
	}

	@Test
	public void connectShowsTheFirmwareVersionAboveTheTasks() throws IOException {
		connect(false, true);
		assertTrue(labels.toString(), labels.contains("ProMix 2KS stand-in firmware 1.00, bootloader 1.00"));
		// Every button counts, whatever its text, so adding a button to or removing one from the
		// normal screen changes this number.
		assertEquals(17, buttons.size());
	}

	@Test
	public void bootloaderModeOffersOnlyTheInstall() throws IOException {
		connect(true, true);
		assertTrue(labels.toString(), labels.contains(messages.getString("PromixTasks.modeBootloader")));
		assertEquals(Arrays.asList(messages.getString("PromixTasks.buttonInstallFirmware")), buttons);
	}

	@Test
	public void noControllerGivesTheErrorLabel() throws IOException {
		connect(false, false);
		// The error text is compared literally, not looked up in the bundle, and it must be the
		// only label.
		assertEquals(Arrays.asList("Error occurred requesting firmware version"), labels);
		assertTrue(buttons.isEmpty());
	}
}
