/*
 * Desktop frame that finds Ethernet adapters by running netsh and reading its output, lets the
 * user pick one from a menu, saves that adapter's current address settings and switches it to a
 * static client address taken from PromixProperties. The Connect button then starts
 * ConnectionWorker, which reads the target address and port, waits, and builds the
 * ClientCommunication, ClientProtocol, PromixCommands and PromixTasks chain inside the lower
 * panel. Static fields hold the network state shared by main, the listeners and the worker: the
 * adapter list, the chosen adapter and its saved settings. Closing the window writes the saved
 * settings back to the chosen adapter. main must fill the adapter list before the frame is
 * constructed, because the constructor builds and clicks menu items from it.
 */
package com.mividor.ipd.promix.ui;

import com.mividor.ipd.promix.comm.ClientCommunication;
import com.mividor.ipd.promix.comm.ClientProtocol;
import com.mividor.ipd.promix.controller.AbstractController;
import com.mividor.ipd.promix.controller.ControllerFactory;
import com.mividor.ipd.promix.utility.NetworkSettings;
import com.mividor.ipd.promix.utility.PromixNetworkInterface;
import com.mividor.ipd.promix.utility.PromixProperties;
import com.mividor.ipd.promix.utility.UserInterfaceUtilities;
import com.jgoodies.looks.HeaderStyle;
import com.jgoodies.looks.plastic.PlasticLookAndFeel;
import com.jgoodies.looks.plastic.theme.ExperienceBlue;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.security.AccessControlException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.concurrent.ExecutionException;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;

import org.apache.log4j.Logger;

public class PromixClient extends JFrame implements WindowListener {

	static Logger logger = Logger.getLogger(PromixClient.class);
	/**
	 * Action command of the About item; adapter items use their interface name as the command,
	 * which is how MenuBarActionListener tells the two kinds apart.
	 */
	private static final String ABOUT = "about";
	private AbstractController controller;
	private ResourceBundle messages;

	private ClientCommunication clientComm = null;
	private ClientProtocol clientProtocol = null;
	private PromixCommands commands = null;
	private PromixTasks tasks = null;

	static String language;
	static String country;
	private static PromixClient promixClient;
	private static String defaultLookAndFeel;
	
	/**
	 * Filled by GetLANConnections; item i of networkInterfaceMenu is built from element i, and
	 * both the constructor and MenuBarActionListener rely on that index match.
	 */
	private static List<PromixNetworkInterface> localAreaNetworks;
	
	/**
	 * Adapter chosen in the menu; null until the first selection.
	 */
	private static PromixNetworkInterface promixNetworkInterface = null;
	/**
	 * Settings read from the chosen adapter before it was switched to the static client address;
	 * the close listener and the next selection write them back, and null means there is nothing
	 * to restore.
	 */
	private static NetworkSettings localSystem = null;
	
	private static InetAddress ipAddress2KS;
	/**
	 * Target address and port for the TCP connection, filled by ConnectionWorker from
	 * PromixProperties.
	 */
	private static InetAddress ipAddressXport;
	private static int port;
	
	private JMenu fileMenu;
	private JMenuItem aboutMenuItem;
	private JMenu networkInterfaceMenu;
	
	private JButton connectToProMix2KSButton;
	private JLabel jLabelConnecting;
						
	/**
	 * Static so the inner classes and ConnectionWorker can reach them: the connect panel holds the
	 * button and status label, and the lower panel receives the components built by PromixTasks.
	 */
	private static JPanel jConnectPanel;
	private static JPanel jPromix2KSPanel;

	public static void main(String[] args) {

		language = "en";
		country = "US";
		
		String langSetting = PromixProperties.getLanguageSetting();
		logger.info("Client Lanugage Setting: " + langSetting);
		
		if (langSetting.equals("ENGLISH"))
		{
			language = "en"; 
			country = "US";
			
		}

		// Saved before switching, so setLookAndFeel can fall back to the system look for
		// default_look, empty, null or unknown commands.
		defaultLookAndFeel = UIManager.getSystemLookAndFeelClassName();
		setLookAndFeel("jgoodies_plastic3D", null);
		UIManager.put("ProgressBar.foreground", UserInterfaceUtilities.MIVIDOR_BLUE);
		
		localAreaNetworks = PromixClient.GetLANConnections();
		
		// The list is also empty when netsh could not be started, because GetLANConnections logs
		// that IOException and returns what it has.
		if(localAreaNetworks.isEmpty())
		{
			logger.info("No Local Area Network interfaces available");
			JOptionPane.showMessageDialog(null, "No Local Area Network Interfaces");
			// no frame exists yet, so there is nothing to close
			return;
		}
		
		// The constructor auto-selects an adapter, so its netsh calls run here on the main thread
		// before the frame is shown.
		promixClient = new PromixClient();
	
		SwingUtilities.invokeLater(new Runnable() {
			
			public void run() {
				
				createMainFrame();				
			}
		});
	}
	
	/**
	 * Relies on main having assigned promixClient before this is queued.
	 */
	public static void createMainFrame() {
		
		promixClient.setVisible(true);
		promixClient.repaint();
	}

	public PromixClient() {
		logger.info("PromixClient - version 1.0 Build 4");

	    // The controller supplies the resource bundle that setLocale reads.
	    controller = ControllerFactory.getController("Default");
 
	    setIconImage(new ImageIcon("images/Mividor_Logo_white.png").getImage());
		// InitGUI must come first, since setLocale sets text on the menus it creates.
		InitGUI();
		setLocale();
		
		/**
		 * start search on auto sense ethernet connection
		 */
		for(int i = 0; i < localAreaNetworks.size(); i++)
		{	
			// Picks the first entry whose getOSType is Windows XP or whose state is Connected;
			// doClick checks the item and fires MenuBarActionListener just as a user click would,
			// so the adapter is reconfigured during construction. The warning is logged once for
			// each entry skipped, and nothing is clicked if no entry matches.
			if(localAreaNetworks.get(i).getOSType().equals("Windows XP")) {
				networkInterfaceMenu.getItem(i).doClick();
				break;
			}
			else if(localAreaNetworks.get(i).getState().equals("Connected")) {
				networkInterfaceMenu.getItem(i).doClick();
				break;
			}
			else
				logger.warn("Didn't find a ethernet connection");
		}
		
	}

	private void setLocale() {
		// ResourceBundle.getString throws MissingResourceException for an absent key and nothing
		// here catches it, so each of these four keys must be present.
		messages = controller.getResourceBundleForComponent(this.getClass().getName());
		
		this.setTitle(messages.getString("title"));
		networkInterfaceMenu.setText(messages.getString("menu.networkInterface"));
		fileMenu.setText(messages.getString("menu.file"));
		aboutMenuItem.setText(messages.getString("menu.file.about"));
	}

	private void InitGUI() {

		// Any exception while building the frame is printed, and construction continues.
		try {

			this.setSize(600, 700);
			this.setTitle("Mividor BWI");
			this.setFocusable(false);
			// Restores the chosen adapter's saved settings when the window is closing; Swing runs
			// this listener before EXIT_ON_CLOSE ends the program, which is why the error paths
			// elsewhere dispatch WINDOW_CLOSING.
			this.addWindowListener(new WindowAdapter()
			{
	            public void windowClosing(WindowEvent e)
	            {
					if(promixNetworkInterface != null && localSystem != null)
					{
						// netsh is addressed by IDX when GetLANConnections found one, otherwise by
						// interface name.
						if(promixNetworkInterface.getIDX() == null)
							setLANSettings(promixNetworkInterface.getInterfaceName(), localSystem);
						else
							setLANSettings(promixNetworkInterface.getIDX(), localSystem);
					}
	            }	
	        });
						
			this.setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
			this.setLayout(new BorderLayout());
			
			jConnectPanel = new JPanel();
			jConnectPanel.setPreferredSize(new Dimension(600, 50));
			jConnectPanel.setBorder(new EmptyBorder(10, 10, 10, 10));
			jConnectPanel.setLayout(new BoxLayout(jConnectPanel, BoxLayout.Y_AXIS));
			getContentPane().add(jConnectPanel, BorderLayout.CENTER);
			jConnectPanel.setVisible(true);
			
			promixConnectionActionListener connectActionListener = new promixConnectionActionListener();
			connectToProMix2KSButton = new JButton("Connect");
			connectToProMix2KSButton.addActionListener(connectActionListener);
			jConnectPanel.add(connectToProMix2KSButton);
			connectToProMix2KSButton.setAlignmentX(Component.CENTER_ALIGNMENT);
			// Stays disabled until MenuBarActionListener has switched an adapter to the static
			// client address.
			connectToProMix2KSButton.setEnabled(false);
			
			jLabelConnecting = new JLabel("Establishing Communication:");
			jConnectPanel.add(jLabelConnecting);
			// Shown only while a connection attempt is in progress.
			jLabelConnecting.setVisible(false);
			jLabelConnecting.setAlignmentX(Component.CENTER_ALIGNMENT);
			
			jPromix2KSPanel = new JPanel();
			jPromix2KSPanel.setPreferredSize(new Dimension(600, 525));
			getContentPane().add(jPromix2KSPanel, BorderLayout.SOUTH);
			jPromix2KSPanel.setVisible(true);
			jPromix2KSPanel.setLayout(new BorderLayout());

			JMenuBar menuBar = new JMenuBar();
			menuBar.setBackground(UserInterfaceUtilities.MIVIDOR_BLUE);
			menuBar.putClientProperty(
					"jgoodies.headerStyle",
					HeaderStyle.SINGLE);
			menuBar.setBorder(UserInterfaceUtilities.FIVE_PIXEL_BORDER);

			// Six columns and one row: file menu in column 0, network menu in column 1, column 4
			// takes the spare width so the logo in column 5 sits at the right edge.
			double size[][] = { { TableLayout.PREFERRED,
					TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.FILL, TableLayout.PREFERRED },
					{ TableLayout.FILL } };

			TableLayout menuLayout = new TableLayout(size);
			menuLayout.setHGap(5);
			menuLayout.setVGap(5);

			menuBar.setLayout(menuLayout);
			this.setJMenuBar(menuBar);
			
			fileMenu = new JMenu();
			menuBar.add(fileMenu, "0, 0, f, b");
			// Placeholder text; setLocale replaces it with the bundle string.
			fileMenu.setText("menu.file");
			fileMenu.setBackground(UserInterfaceUtilities.MIVIDOR_BLUE);
			fileMenu.setForeground(Color.WHITE);
			
			aboutMenuItem = new JMenuItem();
			fileMenu.add(aboutMenuItem);
			aboutMenuItem.setText("menu.file.about");
			aboutMenuItem.setActionCommand(ABOUT);
			
			MenuBarActionListener fileActionListener = new MenuBarActionListener();
			aboutMenuItem.addActionListener(fileActionListener);

			networkInterfaceMenu = new JMenu();
			menuBar.add(networkInterfaceMenu, "1, 0, f, b");
			networkInterfaceMenu.setText("menu.networkInterface");
			networkInterfaceMenu.setBackground(UserInterfaceUtilities.MIVIDOR_BLUE);
			networkInterfaceMenu.setForeground(Color.WHITE);
			
			MenuBarActionListener networkInterfaceListener = new MenuBarActionListener();
			ButtonGroup interfaceGroup = new ButtonGroup();
			JMenuItem menuItem;
			
			// One item per adapter in list order, so item index equals list index; the ButtonGroup
			// keeps a single item checked.
			for(PromixNetworkInterface networkInterface: localAreaNetworks) {
				
				menuItem = new JCheckBoxMenuItem(networkInterface.getInterfaceName());
				menuItem.setActionCommand(networkInterface.getInterfaceName());
				menuItem.addActionListener(networkInterfaceListener);
				interfaceGroup.add(menuItem);
				networkInterfaceMenu.add(menuItem);
			}
			
			JLabel menuFluffMividorLogo = new JLabel();
			menuFluffMividorLogo.setIcon(new ImageIcon("images/Mividor_Logo_white.png"));
			menuBar.add(menuFluffMividorLogo, "5, 0, f, c");
		
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Maps a short command to a JGoodies look-and-feel class name; for example main's
	 * jgoodies_plastic3D selects Plastic3DLookAndFeel, and anything unrecognised uses
	 * defaultLookAndFeel.
	 */
	private static void setLookAndFeel(String cmd, String theme) {

		String lookAndFeelName = "";

		if (cmd == null || cmd.equals("default_look") || cmd.length() == 0) {
			lookAndFeelName = defaultLookAndFeel;
		} else {
			if (cmd.equals("jgoodies_windows")) {
				lookAndFeelName = "com.jgoodies.looks.windows.WindowsLookAndFeel";
			} else if (cmd.equals("jgoodies_plastic")) {
				lookAndFeelName = "com.jgoodies.looks.plastic.PlasticLookAndFeel";
			} else if (cmd.equals("jgoodies_plastic3D")) {
				lookAndFeelName = "com.jgoodies.looks.plastic.Plastic3DLookAndFeel";
			} else if (cmd.equals("jgoodies_plasticXP")) {
				// The XP variant sets the ExperienceBlue theme on PlasticLookAndFeel before its
				// class is installed.
				PlasticLookAndFeel.setPlasticTheme(new ExperienceBlue());
				lookAndFeelName = "com.jgoodies.looks.plastic.PlasticXPLookAndFeel";
			} else
				// default look
				lookAndFeelName = defaultLookAndFeel;
		}

		try {

			// If installing fails, the error is printed and the current look stays in effect.
			UIManager.setLookAndFeel(lookAndFeelName);
		} catch (Exception err) {
			err.printStackTrace();
		}
	}

	/**
	 * Called from ConnectionWorker's background thread with the lower panel. Exceptions are caught
	 * and shown as a label in the pane instead of being rethrown, so ConnectionWorker.done sees a
	 * normal return.
	 */
	private void initPromix(Container pane, InetAddress ip, int port) {

		try {

			// Each object wraps the previous one, so this construction order is required; pack
			// then sizes the frame from the two panels' preferred sizes, on the event thread.
			clientComm = new ClientCommunication.ClientCommunicationTcpip(ip, port);
			clientProtocol = new ClientProtocol(clientComm);
			commands = new PromixCommands(clientProtocol);		
			tasks = new PromixTasks(pane, commands);
			
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					pack();
					repaint();
				}
			});

		} catch (AccessControlException ex) {
			// AccessControlException is a subclass of Exception, so this clause must precede the
			// general one.
			JLabel label = new JLabel("Access denied during initialization");
			pane.add(label);
			ex.printStackTrace();
		} catch (Exception ex) {
			JLabel label = new JLabel("Error occurred during initialization");
			pane.add(label);
			ex.printStackTrace();
		}

	}
	
	/**
	 * Keeps each line of netsh interface show interface that contains Local Area Connection or
	 * Ethernet, parsed by PromixNetworkInterface. Unless os.name is Windows XP, it then runs netsh
	 * interface ipv4 show interfaces once per kept adapter to find its IDX. A failed start or read
	 * is logged and the list is returned as far as it got.
	 */
	private static List<PromixNetworkInterface> GetLANConnections() {

	    List<PromixNetworkInterface> listOfLANs = new ArrayList<PromixNetworkInterface>();
	    
		List<String> command = new ArrayList<String>();
		command.add("netsh");
		command.add("interface");
		command.add("show");
		command.add("interface");
		
		logger.info("Get LAN Connections Command:" + command);
		
		ProcessBuilder pb = new ProcessBuilder(command);
		
		try {
		    
		    Process p = pb.start();
		    InputStream is = p.getInputStream();
		    InputStreamReader isr = new InputStreamReader(is);
		    BufferedReader br = new BufferedReader(isr);
		    String line;
		    
		    while ((line = br.readLine()) != null) {
		    	
		    	if(line.contains("Local Area Connection") || line.contains("Ethernet"))
		    		listOfLANs.add(new PromixNetworkInterface(line));
		    	
		    	// Every output line is logged, whether kept or not.
		    	logger.info(line);
		    }
		    
		} catch (IOException e) {
			logger.info(e);
		}
		
		Properties properties = System.getProperties();
		
		// On Windows XP no IDX is set here, so the getIDX() == null branches elsewhere address
		// netsh by interface name.
		if(!properties.getProperty("os.name").equals("Windows XP")) {
			for(PromixNetworkInterface networkInterface: listOfLANs) {
				
				List<String> getIDXCommand = new ArrayList<String>();
				getIDXCommand.add("netsh");
				getIDXCommand.add("interface");
				getIDXCommand.add("ipv4");
				getIDXCommand.add("show");
				getIDXCommand.add("interfaces");
				
				logger.info("Get LAN Connection IDX Command:" + getIDXCommand);
				
				ProcessBuilder pb2 = new ProcessBuilder(getIDXCommand);
				
				try {
					
					Process p = pb2.start();
					InputStream is = p.getInputStream();
					InputStreamReader isr = new InputStreamReader(is);
					BufferedReader br = new BufferedReader(isr);
					String line;
					
					while ((line = br.readLine()) != null) {
						
						// The name is the last column, at least two spaces after the State column, so
						// "Local Area Connection" does not match "Local Area Connection 2"
						if(line.trim().endsWith("  " + networkInterface.getInterfaceName())) {
							
							// Columns are separated by runs of three or more spaces, and the first
							// column is kept as the IDX; "a   b   c" splits into a, b and c. If
							// several lines end with the name, the last match wins.
							String[] idx = line.split("\\s{3,}");
							networkInterface.setIDX(idx[0]);
							logger.info("Network Interface: " + networkInterface.getInterfaceName());
						}
						
						logger.info(line);
					}
					
				} catch (IOException e) {
					logger.info(e);
				}
			}
		}
	  
		return listOfLANs;
	}
	
	/**
	 * Reads an adapter's current address settings with netsh interface ip show address; the
	 * argument is either the interface name or its IDX. Each recognised line is passed whole to
	 * the matching NetworkSettings setter, and a field with no matching line is not set here.
	 */
	private static NetworkSettings GetLANSettings(String networkInterfaceName) {

		NetworkSettings localPCSettings = new NetworkSettings();
	    
		List<String> command = new ArrayList<String>();
		command.add("netsh");
		command.add("interface");
		command.add("ip");
		command.add("show");
		command.add("address");
		command.add(networkInterfaceName);
		
		logger.info("Get LAN Command:" + command);
		
		ProcessBuilder pb = new ProcessBuilder(command);
		
		try {
		    
		    Process p = pb.start();
		    InputStream is = p.getInputStream();
		    InputStreamReader isr = new InputStreamReader(is);
		    BufferedReader br = new BufferedReader(isr);
		    String line;
		    
		    while ((line = br.readLine()) != null) {
		    	
		    	// In this else-if chain, a line that matches an earlier label is not tested
		    	// against the later ones.
		    	if (line.contains("DHCP enabled:"))
		    		localPCSettings.setDHCPSetting(line);
		    	else if (line.contains("IP Address:"))
		    		localPCSettings.setIPAddress(line);
		    	else if (line.contains("Subnet Prefix:"))
		    		localPCSettings.setSubnetMask(line);
		    	else if (line.contains("Default Gateway:"))
		    		localPCSettings.setDefaultGateway(line);
		    		
		    	logger.info(line);
		    }
		    
		} catch (IOException e) {
			logger.info(e);
		}
	  
		return localPCSettings;
	}
	
	/**
	 * Builds netsh interface ip set address name=<interface> source=<setting>, and only for a
	 * static setting adds addr, mask, gateway and a trailing 1.
	 */
	private static void setLANSettings(String interfaceName, NetworkSettings networkSettings)
	{
		List<String> command = new ArrayList<String>();
		command.add("netsh");
		command.add("interface");
		command.add("ip");
		command.add("set");
		command.add("address");
		command.add("name=" + interfaceName);
		command.add ("source=" + networkSettings.getDHCPSetting());
		// Any other source value sends only name and source.
		if (networkSettings.getDHCPSetting().equals("static")) {
			command.add ("addr=" + networkSettings.getIpAddress());
			command.add ("mask=" + networkSettings.getSubnetMask());
			command.add ("gateway=" + networkSettings.getDefaultGateway());
			command.add ("1");
		}
		
		logger.info("Set LAN Command:" + command);
		
		ProcessBuilder pb = new ProcessBuilder(command);
		
		try {
		    
		    Process p = pb.start();
		    InputStream is = p.getInputStream();
		    InputStreamReader isr = new InputStreamReader(is);
		    BufferedReader br = new BufferedReader(isr);
		    String line;
		    
		    // The loop ends when netsh closes its output, so this call blocks until netsh has
		    // finished writing.
		    while ((line = br.readLine()) != null) {
		    		
		    	logger.info(line);
		    }
		    
		} catch (IOException e) {
			logger.info(e);
		}
	  
	}

	public void windowActivated(WindowEvent e) {
		
	}

	/**
	 * Only this callback of the listener methods below does anything.
	 */
	public void windowClosed(WindowEvent e) {
		logger.info("Application Closed");
		
	}

	public void windowClosing(WindowEvent arg0) {
		
	}

	public void windowDeactivated(WindowEvent e) {
		
	}

	public void windowDeiconified(WindowEvent e) {
		
	}

	public void windowIconified(WindowEvent e) {
		
	}

	public void windowOpened(WindowEvent e) {
		
	}	
	
	/**
	 * Serves both the About item and every adapter item. Choosing an adapter restores the previous
	 * adapter's saved settings, records the new choice, closes the window if it is disabled or not
	 * connected, saves its current settings, then switches it to the static client address and
	 * enables Connect.
	 */
	private class MenuBarActionListener implements ActionListener {

		public void actionPerformed(ActionEvent e) {
			
			String cmd = e.getActionCommand();

			if (cmd.equals(ABOUT)) {
				JOptionPane.showMessageDialog(promixClient,
						"Promix Application Interface version: 1.0 Build 4",
						"Version", JOptionPane.INFORMATION_MESSAGE);
			}
			else {
				// The loop does not stop at the first match, so every entry with the chosen name
				// is processed in turn.
				for(int i = 0; i < localAreaNetworks.size(); i++)
				{	
					if(cmd.equals(localAreaNetworks.get(i).getInterfaceName())) {
						
						if(promixNetworkInterface != null && localSystem != null) {
							
							logger.info("Updating previous interface to original settings");
							if(promixNetworkInterface.getIDX() == null)
								setLANSettings(promixNetworkInterface.getInterfaceName(), localSystem);
							else
								setLANSettings(promixNetworkInterface.getIDX(), localSystem);
							// Those settings are the previous adapter's, so closing on a disabled or
							// disconnected one puts nothing on it
							localSystem = null;
						}
							
						logger.info("Drop List selected network interface: " + localAreaNetworks.get(i).getInterfaceName());
						promixNetworkInterface = localAreaNetworks.get(i);
						// The ButtonGroup unchecks the other adapter items.
						networkInterfaceMenu.getItem(i).setSelected(true);
						
						if(!promixNetworkInterface.getAdminState().equals("Enabled")) {
							JOptionPane.showMessageDialog(null, messages.getString("networkInterface.disabled"));
							promixClient.dispatchEvent(new WindowEvent(promixClient, WindowEvent.WINDOW_CLOSING));
						}
						else if(promixNetworkInterface.getState() != null && !promixNetworkInterface.getState().equals("Connected")) {
							JOptionPane.showMessageDialog(null, messages.getString("networkInterface.notConnected"));
							promixClient.dispatchEvent(new WindowEvent(promixClient, WindowEvent.WINDOW_CLOSING));
						}
						else {
							
							// The current settings must be read before the adapter is switched
							// below, or the values restored later would be the static client ones.
							if(promixNetworkInterface.getIDX() == null)
								localSystem = GetLANSettings(promixNetworkInterface.getInterfaceName());
							else
								localSystem = GetLANSettings(promixNetworkInterface.getIDX());
							
							logger.info("Using Network Interface: " + promixNetworkInterface.getInterfaceName());
						}							
						
						try {
							
							// InetAddress.toString has the form host/literal, so splitting on the
							// slash and taking element 1 yields the numeric address; an unnamed
							// address such as /a.b.c.d splits into an empty string and a.b.c.d.
							ipAddress2KS = InetAddress.getByName(PromixProperties.getClientIPAddress());
							logger.info("2KS Client IP Address: " + PromixProperties.getClientIPAddress());
							
							// Fixed mask and gateway are paired with the configured client
							// address.
							NetworkSettings promixClientSettings = new NetworkSettings("static", ipAddress2KS.toString().split("/")[1], "255.255.255.0", "192.168.178.1");
							
							if(promixNetworkInterface.getIDX() == null)
								setLANSettings(promixNetworkInterface.getInterfaceName(), promixClientSettings);
							else
								setLANSettings(promixNetworkInterface.getIDX(), promixClientSettings);
							
							connectToProMix2KSButton.setEnabled(true);
							
						} catch (UnknownHostException exception) {
							// An unresolvable client address closes the window, and Connect stays
							// disabled.
							logger.info("Invalid Promix Client IP address");
							promixClient.dispatchEvent(new WindowEvent(promixClient, WindowEvent.WINDOW_CLOSING));
						}								
					}
				}
			}
		}
	}
	
	/**
	 * Background part of Connect: resolves the target address and port, shows the address on the
	 * label through invokeLater because this is not the event thread, pauses five seconds, then
	 * builds the connection in the lower panel. Parameter errors dispatch WINDOW_CLOSING from this
	 * worker thread.
	 */
	private class ConnectionWorker extends SwingWorker<Void, Void> {
		
		@Override
		protected Void doInBackground() throws Exception {
				
			try {
				
				ipAddressXport = InetAddress.getByName(PromixProperties.getXportIPAddress());
				logger.info("Xport IP Address: " + PromixProperties.getXportIPAddress());
				
				// Integer.valueOf throws NumberFormatException for non-numeric text.
				port = Integer.valueOf(PromixProperties.getXportPort()).intValue();
				logger.info("Xport Port Number: " + PromixProperties.getXportPort());
				
				final String connecting = "Establishing Communication: " + ipAddressXport.toString().split("/")[1];
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						jLabelConnecting.setText(connecting);
					}
				});
				
				// Reusing NumberFormatException sends out-of-range values to the same handler as
				// unparsable text; for example 70000 parses but fails this check.
				if(port < 0 || port > 65535)
					throw new NumberFormatException();
				
			} catch (UnknownHostException uhe) {
				logger.info("Invalid Xport IP address");
				promixClient.dispatchEvent(new WindowEvent(promixClient, WindowEvent.WINDOW_CLOSING));
			} catch (NumberFormatException nfe) {
				logger.info("Invalid port number");
				promixClient.dispatchEvent(new WindowEvent(promixClient, WindowEvent.WINDOW_CLOSING));
			} catch (Exception e) {
				logger.info("Error in parameters");
				promixClient.dispatchEvent(new WindowEvent(promixClient, WindowEvent.WINDOW_CLOSING));
			}
			
			logger.info("Initiate Xport Connection");
			
			try {
				Thread.sleep(5000);
			} catch (InterruptedException ie) {
				logger.info(ie);
			}
			
	    	// initPromix runs on this background thread; only its pack and repaint are moved to
	    	// the event thread.
	    	promixClient.initPromix(jPromix2KSPanel, ipAddressXport, port);
			
			return null;
		}
		
		@Override
		protected void done() {
			logger.info("inDoInbackground State: " + this.getState().toString());
			
			// get rethrows a doInBackground failure as ExecutionException; in that case the label
			// stays shown and Connect stays disabled.
			try {
				this.get();	
				jLabelConnecting.setVisible(false);
				connectToProMix2KSButton.setEnabled(true);
			} catch (InterruptedException ex) {
				logger.info(ex);
			}
			catch (ExecutionException ex) {
				logger.info(ex);
			}
			
			super.done();
		}
	}	
	
	/**
	 * Clears the lower panel of earlier components, shows the status label and starts a new
	 * ConnectionWorker. The button is disabled so no second worker can start until done enables it
	 * again.
	 */
	private class promixConnectionActionListener implements ActionListener {

		public void actionPerformed(ActionEvent action) {
			
			jPromix2KSPanel.removeAll();
			repaint();
			jLabelConnecting.setText("Establishing Communication: ");
			jLabelConnecting.setVisible(true);
			
			new ConnectionWorker().execute();
			
			connectToProMix2KSButton.setEnabled(false);
		}

	}
}
