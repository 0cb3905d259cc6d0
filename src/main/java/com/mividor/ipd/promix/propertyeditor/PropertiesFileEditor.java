package com.mividor.ipd.promix.propertyeditor;

import com.mividor.ipd.promix.controller.AbstractController;
import com.mividor.ipd.promix.utility.JPromixTable;
import com.mividor.ipd.promix.utility.NameValuePair;
import com.mividor.ipd.promix.utility.UserInterfaceUtilities;
import com.jgoodies.looks.HeaderStyle;
import com.jgoodies.looks.plastic.PlasticLookAndFeel;
import com.jgoodies.looks.plastic.theme.ExperienceBlue;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.Set;

import javax.swing.BoxLayout;
import javax.swing.DefaultListSelectionModel;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.WindowConstants;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;

import org.apache.log4j.Logger;

/**
 * This class provides a graphical user interface for reviewing and editing
 * properties that are stored in a properties file.  If there are unsaved
 * changes, the user will be asked to confirm whether changes should be saved
 * to the properties file before exiting.
 */

public class PropertiesFileEditor
extends JFrame
implements WindowListener {
   
   static Logger logger = Logger.getLogger(PropertiesFileEditor.class);
   static Locale currentLocale; 
   
   private static String language;
   private static String country;
   private static String defaultLookAndFeel;
   private static final String EXIT="exit";
   private static final String SAVE="save";
      
   private AbstractController controller = new AbstractController();
   private ResourceBundle messages = controller.getResourceBundleForComponent(getClass().getName());
   
   private JPanel jPanelDataPanel;
   private JTable jTableUserDefFields;
   private JScrollPane jScrollPaneForTables;
   private JScrollPane jScrollPaneHelp;   
   private PropertiesFileTableModel jTableModelUserDefFields;
   private PropertiesTableCellRenderer propertiesTableCellRenderer;
   private ListSelectionModel tablesListModel;  
  
   private JMenuBar menuBar;
   private JMenu fileMenu;
   private JMenuItem saveMenuItem;
   private JSeparator jSeparator2;
   private JMenuItem exitMenuItem;
   private JLabel menuFluffMividorLogo;
   private String systemSettingsFilenameLoaded;
   /**
    * This shared formatter uses the default locale for month names and the AM/PM marker.
    */
   private static SimpleDateFormat commentsDateFormat = new SimpleDateFormat("MMM dd, yyyy 'at' hh:mm:ss a"); 
   private JTextArea jTextAreaHelp;
   private JLabel jLabelHeaderMessage;
   
   private static final String LOAD_ALL_PROPERTIES = "Load all properties";
   private static final String LOAD_ONLY_PUBLIC_PROPERTIES = "Load only public properties";
   private static final String HIDE_PROPERTY_NAME_PREFIX = "z.";
   private static final String PROPS_LANG = "z.propertyEditorLanguage.setting";
   /**
    * This list is static and shared by all editors. loadPropertiesFile adds to it, so its contents
    * depend on which files have been loaded before.
    */
   private static ArrayList<String> hiddenList = new ArrayList<String>();
   static {
      // Properties that are never shown in the editor
      hiddenList.add("z.xport.port");
      hiddenList.add("z.xport.baudrate");
      hiddenList.add("z.xport.buffersize");
      hiddenList.add("z.clientLanguage.setting");
   }
   private static ArrayList<String> highlightedList = new ArrayList<String>();
   
   /**
   * Displays this JFrame, or sets a single property when given three arguments
   */
   public static void main(String[] args) {
     logger.info("PropertiesFileEditor args: ");
     for(int index=0; index < args.length; index++){
    	 logger.info("arg " + index + " = " + args[index]);
     }
     // Exactly three arguments run a one-shot update without a window. It returns before any look
     // and feel or frame is created.
     if (args.length == 3) {
    	 setProperty(args[0], args[1], args[2]);
    	 return;
     }
     language = "en";
     country = "US";
	  defaultLookAndFeel = UIManager.getSystemLookAndFeelClassName();
	  
	  // Exit code -1 means the file argument is missing. Exit code -2 means the editor could not
	  // read the file.
	  if (args.length < 1) {
		  logger.error("Usage:  java com.mividor.ipd.promix.ui.propertyeditor.PropertiesFileEditor system-prop-file-name");
		  System.exit(-1);
	  } 
	  
	  setLookAndFeel("jgoodies_plastic3D", null);
	  
	  PropertiesFileEditor inst = null;
	  
	  // Get an instance of the editor
	  try {
		  inst = new PropertiesFileEditor(args[0]);
	  } catch (IOException e) {
		  logger.error("Unable to launch PropertiesFileEditor due to file IO issues: " + e.getMessage());
		  e.printStackTrace();
		  System.exit(-2);
	  }

	  // The menus and help area were created holding bundle keys as placeholder text. This call
	  // replaces them with localized strings.
	  inst.setLocale();
	 
	  // Set the application icon
	  inst.setIconImage(new ImageIcon("images/Mividor_Logo_white.png").getImage());
	  
     inst.setVisible(true);
     inst.repaint();

   }

   /**************************************************************************
    * Constructor
    * @param systemSettingsFilename: name of properties file to load into
    *                                and display in the editor
    * @throws IOException
    *********************************************************************** **/
   public PropertiesFileEditor(String systemSettingsFilename) throws IOException {
	  
	  // Initialize the UI elements
      initGUI();
      
      // Load the properties to be given to the data model
      loadProperties(systemSettingsFilename);

      // Read the editor language setting
      Properties clientPropsAll = loadPropertiesFile(systemSettingsFilename, LOAD_ALL_PROPERTIES);
      // The file is read a second time with all properties because the public load strips this
      // "z." key. Both branches set en_US, so any value, or a missing key, ends up as English.
      if ("ENGLISH".equals(clientPropsAll.getProperty(PROPS_LANG))) {
         // English
         language = "en";
         country = "US";
      }
      else {
         // If we don't have a language code, we use the default language
         language = "en";
         country = "US";
      }
      
      controller.changeLocale(language, country);

      // Add the window listener so we know when the user is exiting
      this.addWindowListener(this);
      // Closing the window only calls windowClosing and then exitApplication. The frame is never
      // disposed automatically, so declining to exit keeps it open.
      this.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
   }

   public static void setProperty (String propertiesFile, String propertyName, String propertyValue) {
	   if (propertiesFile == null){
		   logger.error("Arg 1 is null; must be properties file name");
		   return;
	   }
	   if (propertyName == null){
		   logger.error("Arg 2 is null; must be property name");
		   return;
	   }
	   // A missing value, or the literal text "null" in any case, is replaced with this machine's
	   // host name. If the host name cannot be resolved, "localhost" is used.
	   if (propertyValue == null || ("null").equalsIgnoreCase(propertyValue)){
	       propertyValue = "localhost";
           try {
           	InetAddress localAddress = InetAddress.getLocalHost();
           	propertyValue = localAddress.getHostName();            	
           } catch (UnknownHostException e) {
               logger.error("Error getting hostname, using localhost");
           }	
	   }

	   try {
		   Properties props = loadPropertiesFile(propertiesFile, LOAD_ALL_PROPERTIES);
		   if (props != null) {
			   // Properties.setProperty returns the previous value, so null means the name was not
			   // in the file. In that case nothing is written, so this path can change existing
			   // properties but never add one.
			   Object obj = props.setProperty(propertyName, propertyValue);
			   if (obj == null) {
				   logger.info("Couldn't find property " + propertyName + " in file " + propertiesFile);
			   }
			   else {
				   logger.info("Property " + propertyName + " set to " + propertyValue + " in file " + propertiesFile + " (was " + obj + ")");
				   savePropertiesFile(props, propertiesFile);
			   }
		   }
	   }
	   catch(IOException ioe) {
	         logger.error("Could not modify properties file: " + propertiesFile
	        		 	+ ", IOException - " + ioe.getMessage());		   	
	   }
   }
   
	private void exitApplication() {
		// YES saves and exits, but a rejected or failed save leaves the window open. Any result
		// other than YES or NO returns the user to the editor.
		if (jTableModelUserDefFields.changesPending()) {
			// Ask the user to save before exiting
			int result = UserInterfaceUtilities.showYesNoConfirmBox(messages.getString("savedialog.text"), messages.getString("savedialog.title"));
			if (result == JOptionPane.YES_OPTION) {
				// Save properties and exit
				savePropertiesFileChanges();
				if (!jTableModelUserDefFields.changesPending()) {
					System.exit(0);
				}
			}
			else if (result == JOptionPane.NO_OPTION) {
				// Just close the application without saving
				System.exit(0);
			}
		}
		else {
			// No changes pending - just exit
			System.exit(0);
		}
	}
   
private Properties checkForErrors(Properties props) {
	// TODO: Check any property values that we know have a unique format
	if (props == null) {
		return null;
	}
	
	// Check host name field if we're working with the system properties file
	if (!isValidHostname(props, "xport.hostname")) {
		return null;
	}

	// Check port number if we're working with the system properties file.
	if (!isValidPortNumber(props, "z.xport.port")) {
		return null;
	}
	
	// No errors
	return props;
}

private boolean isValidHostname(Properties props, String propName) {
	// Validate IP Address or hostname format
	
	boolean valid = false;
	Object propValue = props.get(propName);
	
	if (propValue == null) {
		logger.info(propName + " not in Properties object, skipping error check.");
		return true;
	}
	
	String hostname = (String)propValue;
	logger.info("Checking " + propName + ": " + hostname);
	
	String errorDialogTitle = messages.getString("errorcheck.invalidhostname");
	
	if (hostname != null) {
		hostname = hostname.trim();
		// The trimmed name must be 1 to 63 characters long and must not start or end with '-'. It
		// must also start with a letter or digit; a leading '_' or '.' fails. For example,
		// "web-01" passes and "-web" fails.
		if ((hostname.length() > 0) &&
			(hostname.length() <= 63) &&
			(!hostname.startsWith("-")) &&
			// Alias must not start or end with a dash character (-)
			(!hostname.endsWith("-"))) {
			char firstChar = hostname.charAt(0);
			
			if (Character.isLetter(firstChar)) {
				valid = true;
			}
			else if (Character.isDigit(firstChar)) {
				// Check for a valid IP address format
				String testhost[] = hostname.split("[.]");
				
				if (testhost.length > 1) {
				   if (testhost.length == 4) { // Check 4 octets
				      valid = ValidateIPAddress(hostname);

				   } else {
					valid = false;  // fail if more or fewer than 4 octets
				   }
				} else {
					valid = true; // If none of the above, assume it is still ok.
				}
				
			}
			
		}
		
	}
	
	if (!valid) {
		String errorMessage = errorDialogTitle + ": " + hostname;

		UserInterfaceUtilities.showMessageBox(errorMessage, errorDialogTitle);
	}
	
	return valid;
	} //end of isValidHostname
   
   
   private boolean ValidateIPAddress(String hostname) { //hostname is actually ip address

	   // This will ensure each octet is within correct range of 0 - 255
	   // (A valid IPv4 address consists of four octets, with values between 0 and 255.

	   String ipaddress[] = hostname.split("[.]");
	   for(String s : ipaddress ){
		   int i;
		   try {
			   i = Integer.parseInt(s);
		   } catch (NumberFormatException nfe) {
			   return false;
		   }
		   if (i < 0 || i > 255)  // if any number is invalid, fail 
				  return false;
	   }
	   
	    return true;
   } //end of ValidateIPAddress
   
	private boolean isValidPortNumber(Properties props, String propName) {
		boolean valid = false;
		Object propValue = props.get(propName);
		if (propValue == null) {
			logger.info(propName + " not in Properties object, skipping error check.");
			return true;
		}

		String port = (String)propValue;
		logger.info("Checking port number: " + port);

		String errorDialogTitle = messages.getString("errorcheck.invalidportnumber");

		// A blank or empty port counts as invalid. A property that is absent entirely passes.
		if (port != null && port.trim().length() > 0) {
			
			try  
			{  
				int portNumber = new Integer(port);  
				// Accepted ports are 1025 to 65535, so 1024 itself is rejected. Parsing does not
				// trim, so " 8080" fails with NumberFormatException even though the blank check
				// above trims.
				if (portNumber > 1024 && portNumber <= 65535) {
					valid = true;
				}
			}  
			catch(NumberFormatException nfe)  
			{  
				valid = false;  
			}  
		}
		
		if (!valid) {
			String errorMessage = errorDialogTitle + ": " + port;
			UserInterfaceUtilities.showMessageBox(errorMessage, errorDialogTitle);
		}
		
		return valid;
	}

/**
    * Save properties
    */
   private void savePropertiesFileChanges() {
	   // Validation stops at the first bad value and shows a single dialog. A null result aborts
	   // the save and leaves the changes pending.
	   Properties propsToBeSaved = checkForErrors(jTableModelUserDefFields.getData());
	   if (propsToBeSaved == null) {
		   return;
	   }
	      
	   
	   try {
		   // Get the original properties to check each property name to make sure we're
		   // saving only previously recorded property names.
		   Properties originalSystemProperties = loadPropertiesFile(systemSettingsFilenameLoaded, LOAD_ALL_PROPERTIES);
		   // Put the values from the table into the original properties file
		   // so that any hidden values are not lost.
		   if (originalSystemProperties != null) {
			   Enumeration e = propsToBeSaved.propertyNames();
			   while (e.hasMoreElements()) {
				   String propertyName = (String)e.nextElement();
				   // Only names already in the file are copied back, so a name that exists only in
				   // the table is dropped. The original was loaded with all properties, so hidden
				   // "z." entries are written back unchanged.
				   if(originalSystemProperties.containsKey(propertyName)) {
					   originalSystemProperties.setProperty(propertyName, propsToBeSaved.getProperty(propertyName));
				   }
			   }
		   }
		   // If we were able to get all the original properties, set the props to save
		   // to include any default properties that are not currently displayed.
		   propsToBeSaved = originalSystemProperties;
		      
		   // Save properties
		   savePropertiesFile(originalSystemProperties, systemSettingsFilenameLoaded);
		  
		   // Update the gui to show changes have been saved
		   setEnabledSaveButton(false);
		   // The pending flag and the Save item are cleared only after the write succeeds. On
		   // IOException both stay set, so the user can retry and is still asked on exit.
		   jTableModelUserDefFields.setChangesPending(false);
	   }
	   catch(IOException ioe) {
		   ioe.printStackTrace();
		   UserInterfaceUtilities.showMessageBox(messages.getString("notsavedialog.text") + ": " + ioe.getMessage(), messages.getString("notsavedialog.title")); 
	   }
   }
   
   /**
    * @param props
    * @param fileName
 * @throws IOException
    */
   private static void savePropertiesFile(Properties props, String fileName) throws IOException {
      // Create the file in order to save the properties to it
      File propFile = new File(fileName);
      FileOutputStream outputStream = new FileOutputStream(propFile);
      try {
         // Save the property values to the file
         props.store(outputStream, "Saved " + commentsDateFormat.format(new Date()));
         
         outputStream.flush();
      } finally {
         outputStream.close();
      }
   }

   /**************************************************************************
    * This method loads the public properties of the given file and hands
    * them to the table model.
    * 
    * @param systemSettingsFilename - name of the properties file to read
    * @throws IOException
    **************************************************************************/
   private void loadProperties(String systemSettingsFilename) throws IOException {
      Properties systemProps = loadPropertiesFile(systemSettingsFilename, LOAD_ONLY_PUBLIC_PROPERTIES);
      // Create a properties object so we can create the table model
      Properties allProps = new Properties();
      // Now put all the system props into the props list
      Set systemSet = systemProps.keySet();
      Iterator iter = systemSet.iterator();
      Object key;
      
      // Add the system properties to the props list
      while (iter.hasNext()) {
         key = iter.next();
         // The values are copied into a fresh Properties, so the table model never holds the
         // object that the load returned.
         allProps.put(key, systemProps.get(key));
      }
      
      // Save the file name so we know which name to open when changes are saved
      systemSettingsFilenameLoaded = systemSettingsFilename;
      // Set the data for the table model
      jTableModelUserDefFields.setData(allProps);
   }

   private static Properties loadPropertiesFile(String fileName, String loadSetting) throws IOException {
	   FileInputStream fis = new FileInputStream(new File(fileName));
	   Properties props  = new Properties();
	   try {
	      props.load(fis);
	   } finally {
	      fis.close();
	   }
	   if (LOAD_ALL_PROPERTIES.equalsIgnoreCase(loadSetting)) {
	      return props;
	   }
	   else if (LOAD_ONLY_PUBLIC_PROPERTIES.equalsIgnoreCase(loadSetting)) {
		   Set propSet = props.keySet();
		   Iterator iter = propSet.iterator();
		   String propertyName;
		   
		   while (iter.hasNext()) {
		      propertyName = (String)iter.next();
		      if ((propertyName != null) && (propertyName.startsWith(HIDE_PROPERTY_NAME_PREFIX))) {
			         // Every "z." name is appended to the shared static hiddenList with no
			         // duplicate check, so the list grows with each public load and stays filled
			         // for the life of the process.
			         hiddenList.add(propertyName);
		      }
		   }
		   
		   // keySet() is a view of props, so removing names from it removes those entries from the
		   // returned Properties itself. Both the "z." names just collected and the fixed names
		   // put in hiddenList at class load are stripped.
		   propSet.removeAll(hiddenList);
		   return props;
	   }
	   else {
		   // Any load setting other than the two constants gives an empty Properties rather than
		   // an error.
		   return new Properties();
	   }
   }

/**
    * Set all locale dependent strings in the GUI
    */
   private void setLocale() {
      // Update the table header
      jTableModelUserDefFields.fireTableStructureChanged();
      // Update the frame title
      this.setTitle(messages.getString("title"));
      fileMenu.setText(messages.getString("menu.file"));
      saveMenuItem.setText(messages.getString("menu.file.save"));
      exitMenuItem.setText(messages.getString("menu.file.exit"));
      jTextAreaHelp.setText(messages.getString("footer.help"));
   }
   
   private void initGUI() {
      this.setPreferredSize(new Dimension(115, 10));
      BorderLayout thisLayout = new BorderLayout();
      this.setLayout(thisLayout);
      this.setPreferredSize(new Dimension(400, 200));
      MenuBarActionListener listener = new MenuBarActionListener();
      
      //========================================================================
      // Add the main menu
      //========================================================================
      menuBar = new JMenuBar();
      menuBar.setBackground(UserInterfaceUtilities.MIVIDOR_BLUE);
      menuBar.putClientProperty("jgoodies.headerStyle", HeaderStyle.SINGLE);
      // Column 3 takes up all spare width, which pushes the logo in column 4 to the right edge.
      TableLayout menuLayout = new TableLayout(new double[][] {{TableLayout.PREFERRED, TableLayout.PREFERRED,
            TableLayout.PREFERRED, TableLayout.FILL, TableLayout.PREFERRED}, {TableLayout.PREFERRED}});
      menuBar.setLayout(menuLayout);
      menuBar.setBorder(UserInterfaceUtilities.FIVE_PIXEL_BORDER);
      
      this.setJMenuBar(menuBar);

      fileMenu = new JMenu();
      // The constraint reads column, row, horizontal alignment, vertical alignment. Here f is full
      // width and b is bottom.
      menuBar.add(fileMenu, "0, 0, f, b");
      fileMenu.setText("menu.file");
      fileMenu.setBackground(UserInterfaceUtilities.MIVIDOR_BLUE);
      fileMenu.setForeground(Color.WHITE);

      saveMenuItem = new JMenuItem();
      fileMenu.add(saveMenuItem);
      saveMenuItem.setText("menu.file.save");
      saveMenuItem.setActionCommand(SAVE);
      saveMenuItem.addActionListener(listener);
      
      jSeparator2 = new JSeparator();
      fileMenu.add(jSeparator2);

      exitMenuItem = new JMenuItem();
      fileMenu.add(exitMenuItem);
      exitMenuItem.setText("menu.file.exit");
      exitMenuItem.setActionCommand(EXIT);
      exitMenuItem.addActionListener(listener);
      
      menuFluffMividorLogo = new JLabel();
      menuFluffMividorLogo.setIcon(new ImageIcon("images/Mividor_Logo_white.png"));
      menuBar.add(menuFluffMividorLogo, "4, 0, f, c");
      
      
      
      //========================================================================
      // Create the area for the help text
      //========================================================================

      jTextAreaHelp = new JTextArea("use forward slashes in all paths");
      jTextAreaHelp.setOpaque(true);
      jTextAreaHelp.setAlignmentY(Component.TOP_ALIGNMENT);
      jTextAreaHelp.setAlignmentX(Component.LEFT_ALIGNMENT);
      jTextAreaHelp.setWrapStyleWord(true);
      jTextAreaHelp.setLineWrap(true);
      jTextAreaHelp.setEditable(false);
      jTextAreaHelp.setFocusable(false);
      jTextAreaHelp.setColumns(50);
      jTextAreaHelp.setRows(3);
      jTextAreaHelp.setForeground(Color.BLACK);
      jTextAreaHelp.setFont(new Font("Tahoma", Font.PLAIN, 11));
      jScrollPaneHelp = new JScrollPane(); 
      jScrollPaneHelp.add(jTextAreaHelp);
      jScrollPaneHelp.setViewportView(jTextAreaHelp);
      add(jScrollPaneHelp, BorderLayout.SOUTH);
      
      
      //========================================================================
      // Create the label for the header message across the top of the frame
      //========================================================================
      
      JPanel headerPanel = new JPanel();
      headerPanel.setBorder(UserInterfaceUtilities.FIVE_PIXEL_BORDER);
      jLabelHeaderMessage = new JLabel();
      jLabelHeaderMessage.setForeground(UserInterfaceUtilities.MIVIDOR_BLUE);
      Font f = jLabelHeaderMessage.getFont();
      // XOR toggles bold, so a plain base font becomes bold and an already bold one becomes plain.
      jLabelHeaderMessage.setFont(f.deriveFont(f.getStyle() ^ Font.BOLD));
      headerPanel.add(jLabelHeaderMessage);
      jLabelHeaderMessage.setHorizontalAlignment(SwingConstants.CENTER);
      add(jLabelHeaderMessage, BorderLayout.NORTH);

      //========================================================================
      // Create the panel for the tables
      //========================================================================
      jPanelDataPanel = new JPanel();
      jPanelDataPanel.setBorder(UserInterfaceUtilities.FIVE_PIXEL_BORDER);
      add(jPanelDataPanel, BorderLayout.CENTER);
      BoxLayout jPanelDataPanelLayout = new BoxLayout(jPanelDataPanel,javax.swing.BoxLayout.Y_AXIS);
      jPanelDataPanel.setLayout(jPanelDataPanelLayout);
      jPanelDataPanel.setPreferredSize(new Dimension(400, 150));
      
      //========================================================================
      // Create the data model and cell renderer for the User Defined Fields Table
      //========================================================================
      propertiesTableCellRenderer = new PropertiesTableCellRenderer();
      // The list contents are copied into the renderer's map now. Names added to highlightedList
      // later are not highlighted.
      propertiesTableCellRenderer.setRowsByPropertyNameToColor(highlightedList, propertiesTableCellRenderer.HIGHLIGHT);
      jTableModelUserDefFields = new PropertiesFileTableModel();
      jTableUserDefFields = new JPromixTable(jTableModelUserDefFields);
      jTableUserDefFields.setDefaultRenderer(String.class, propertiesTableCellRenderer);
      jTableUserDefFields.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
      tablesListModel = new DefaultListSelectionModel();
      tablesListModel.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
      jTableUserDefFields.setSelectionModel(tablesListModel);
      jScrollPaneForTables = new JScrollPane(jTableUserDefFields);
      jPanelDataPanel.add(jScrollPaneForTables);
      jScrollPaneForTables.setPreferredSize(new Dimension(400, 63));

      //========================================================================
      // Add a MouseListener so we can update the help text area
      //========================================================================
      jTableUserDefFields.addMouseListener(new MouseAdapter()
      {
         // When the mouse is released, show the help for the clicked property.
    	 public void mouseReleased(MouseEvent e)
    	 {
           JTable source=(JTable)e.getSource();
      	 int row=source.rowAtPoint( e.getPoint() );
      	 // The clicked view row is used directly as the model index into propList. The name is
      	 // shown as the table shows it, and a missing name + ".help" entry gives no help text.
      	 String propName = jTableModelUserDefFields.getPropertyNameAt(row);
      	 // Set the label text to the property name and help string
 	   	 jTextAreaHelp.setText(jTableModelUserDefFields.getValueAt(row, 0) + " - " + (messages.containsKey(propName + ".help") ? messages.getString(propName + ".help") : ""));
 	   	 // Set the selection start and end to the beginning of the
 	   	 // string so that the first part of the string is displayed
 	   	 jTextAreaHelp.setSelectionStart(0);
 	   	 // Collapsing the selection to 0 moves the caret to the start, so the scroll pane shows
 	   	 // the beginning of the help text.
 	   	 jTextAreaHelp.setSelectionEnd(0);
     	}
      });
      // Set the column widths
      jTableUserDefFields.getColumnModel().getColumn(0).setPreferredWidth(275);
      jTableUserDefFields.getColumnModel().getColumn(1).setPreferredWidth(100);
      jTableUserDefFields.getColumnModel().getColumn(1).setPreferredWidth(100);

      // Set the size of the frame
      this.setSize(new Dimension(400, 300));
   }
   
   private void setEnabledSaveButton(boolean b) {
      this.saveMenuItem.setEnabled(b);
   }
   /* (non-Javadoc)
    * @see java.awt.event.WindowListener#windowDeactivated(java.awt.event.WindowEvent)
    */
   public void windowDeactivated(WindowEvent arg0) {}
   
   /* (non-Javadoc)
    * @see java.awt.event.WindowListener#windowActivated(java.awt.event.WindowEvent)
    */
   public void windowActivated(WindowEvent arg0) {}

   /* (non-Javadoc)
    * @see java.awt.event.WindowListener#windowClosed(java.awt.event.WindowEvent)
    */
   public void windowClosed(WindowEvent arg0) {}

   /* (non-Javadoc)
    * @see java.awt.event.WindowListener#windowClosing(java.awt.event.WindowEvent)
    */
   public void windowClosing(WindowEvent arg0) { exitApplication(); }

   /* (non-Javadoc)
    * @see java.awt.event.WindowListener#windowDeiconified(java.awt.event.WindowEvent)
    */
   public void windowDeiconified(WindowEvent arg0) {}

   /* (non-Javadoc)
    * @see java.awt.event.WindowListener#windowIconified(java.awt.event.WindowEvent)
    */
   public void windowIconified(WindowEvent arg0) {}
   
   /* (non-Javadoc)
    * @see java.awt.event.WindowListener#windowOpened(java.awt.event.WindowEvent)
    */
   public void windowOpened(WindowEvent arg0) {}

   /**************************************************************************
    * This method is a common routine for configuring look and feels. It will
    * accept a command string (typically the same as the menu item's action
    * command) which will be used as a lookup key to find the name of the
    * class associated with the desired look and feel.
    * 
    * @param cmd       a string representing the requested look and feel
    * @param theme     a string representing a color theme for systems that
    *                  support them (i.e. JgoodiesPlastic, etc.) [null ==
    *                  default theme]
    *************************************************************************/
   private static void setLookAndFeel(String cmd, String theme) {
      String lookAndFeelName = "";

      // A null, empty or unknown command falls back to defaultLookAndFeel. main sets that field
      // before calling here.
      if(cmd==null || cmd.equals("default_look") || cmd.length() == 0){
         lookAndFeelName = defaultLookAndFeel;
      } else if (cmd.equals("jgoodies_windows")) {
         lookAndFeelName = "com.jgoodies.looks.windows.WindowsLookAndFeel";
      } else if (cmd.equals("jgoodies_plastic")) {
         lookAndFeelName = "com.jgoodies.looks.plastic.PlasticLookAndFeel";
      } else if (cmd.equals("jgoodies_plastic3D")) {
         lookAndFeelName = "com.jgoodies.looks.plastic.Plastic3DLookAndFeel";
      } else if (cmd.equals("jgoodies_plasticXP")) {
         // first set a theme for a color selection for this one type
         PlasticLookAndFeel.setPlasticTheme(new ExperienceBlue());
         lookAndFeelName = "com.jgoodies.looks.plastic.PlasticXPLookAndFeel";
      } else {
            lookAndFeelName = defaultLookAndFeel;
      }
      try{
         // A failure is only printed, and the previously installed look and feel stays active.
         UIManager.setLookAndFeel(lookAndFeelName);
      } catch (Exception err){
         err.printStackTrace();
      }
   }
   
   //==========================================================================
   // Inner class to handle the menu bar events
   //==========================================================================
   
   private class MenuBarActionListener implements ActionListener {
      /* (non-Javadoc)
       * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
       */
	   
	public void actionPerformed(ActionEvent e) {
         String cmd = e.getActionCommand();
         
         if (cmd.equals("en_US")) {
         } else if (cmd.equals(PropertiesFileEditor.SAVE)) {
            savePropertiesFileChanges();            
         }
         else if (cmd.equals(PropertiesFileEditor.EXIT)) {
            exitApplication();
         }
      }
   }
   
   //==========================================================================
   // Inner class for the data table's data model
   //==========================================================================

   class PropertiesFileTableModel extends AbstractTableModel {
	   private Properties props;
	   private boolean changesPending = false;
	   private List<NameValuePair> propList;
	   public PropertiesFileTableModel() {}
	   
	   public void setChangesPending(boolean b) {
	      changesPending = b;
	   }
	   
	   public boolean changesPending() {
	      return changesPending;
	   }
	   
	   public Properties getData() {
	      Properties newProps = new Properties();
	      for (NameValuePair nvpair: propList) {
	         String name = nvpair.getName();
	         String value = nvpair.getValue();
	         // A null value is stored as "", because Properties, being a Hashtable, rejects null
	         // values.
	         newProps.setProperty(name, (value == null) ? "" : value);
	      }
	      return newProps;
	   }
	   
	   public void setData(Properties properties) {
	      props = properties;
	      propList = new ArrayList<NameValuePair>();
	      for(Map.Entry e: props.entrySet()) {
	         propList.add(new NameValuePair((String)e.getKey(), (String)e.getValue()));
	      }
	      sortOrder();
	      fireTableDataChanged();
	      // Loading new data always starts clean: nothing is pending and Save is disabled.
	      changesPending = false;
	      setEnabledSaveButton(changesPending);
	   }
	   
	   private void sortOrder() {
	      Collections.sort(propList, new Comparator<NameValuePair>() {
	         public int compare(NameValuePair arg0, NameValuePair arg1) {
	            // Rows are ordered by localized display name, not by file order, so editing the
	            // bundle changes the order. getPropertyNameAt and the renderer rely on this same
	            // propList order.
	            // A name with no bundle entry sorts by itself, as getValueAt shows it.
	            String name0 = messages.containsKey(arg0.getName()) ? messages.getString(arg0.getName()) : arg0.getName();
	            String name1 = messages.containsKey(arg1.getName()) ? messages.getString(arg1.getName()) : arg1.getName();
	            return name0.compareTo(name1);
	         }
	      });
	   }
	   
	   public Class<?> getColumnClass(int columnIndex) {
	      return String.class;
	   }
	   
	   public int getColumnCount() {
	      return 2;
	   }
	   
	   public String getColumnName(int columnIndex) {
	      switch (columnIndex) {
	         case 0:
	            return messages.getString("propertiestable.propname");
	         case 1:
	            return messages.getString("propertiestable.propvalue");
	      }
	      return null;
	   }
	   
	   public int getRowCount() {
	      // The table reports zero rows until setData has run.
	      if (propList == null) return 0;
	      return propList.size();
	   }
	   
	   public Object getValueAt(int rowIndex, int columnIndex) {
	      NameValuePair property = propList.get(rowIndex);
	      switch (columnIndex) {
	      case 0:
	    	 try{
	           return messages.getString(property.getName());
	    	 } catch (MissingResourceException mre) {
	    		 // A name with no bundle entry is shown raw, so unknown properties still appear in
	    		 // the table.
	    		 return property.getName();
	    	 }
	      case 1:
	         return property.getValue();    	  
	      }
	      return null;
	   }
	   
	   /**************************************************************************
	    * Gets the raw property name represented by the row passed in.
	    * 
	    * @param rowIndex
	    * @return String
	    *************************************************************************/
	   public String getPropertyNameAt(int rowIndex) {
		   NameValuePair property = propList.get(rowIndex);
		   return property.getName();
	   }
	   
	   
	   public boolean isCellEditable(int rowIndex, int columnIndex) {
	      // Only the value is editable
	      if (columnIndex == 0)
	         return false;
	      else
	         return true;
	   }
	   
	   public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
	      if (columnIndex == 1) {
	         // The pair is removed and a new one is inserted at the same index, so the row keeps
	         // its sorted position. Any edit marks changes pending, even retyping the same value.
	         NameValuePair property = propList.remove(rowIndex);
	         NameValuePair newProperty = new NameValuePair(property.getName(), (String)aValue);
	         propList.add(rowIndex, newProperty);
	         changesPending = true;
	         fireTableRowsUpdated(rowIndex, rowIndex);
	         setEnabledSaveButton(changesPending);
	      }
	   }
   }
   
   class PropertiesTableCellRenderer extends DefaultTableCellRenderer {
	   //TODO for now hardcode what is available
	   public final int HIGHLIGHT=1;
	   
	   // TODO code when this becomes more than just highlight
	   private HashMap<String,Integer> propertyNameAndColorMap = new HashMap<String, Integer>();
	   
	   public PropertiesTableCellRenderer() {
	      super();
	   }
	   
	   public void setRowByPropertyNameToColor(String propertyName, int colorSelection) {
		   if (propertyName != null) {
			   propertyNameAndColorMap.put(propertyName, new Integer(colorSelection));
		   }
	   }
	   
	   public void setRowsByPropertyNameToColor(List<String> propertyNameList, int colorSelection) {
		   if (propertyNameList != null && propertyNameList.size() >0) {
			   for (String name: propertyNameList) {
				   setRowByPropertyNameToColor(name, colorSelection);
			   }
		   }
	   }
	   
	   public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		   // The super call resets the font from the table on every call, so the bold toggle below
		   // always starts from the table font.
		   Component c = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

		   // Should put these default values somewhere where we can control it 
		   c.setBackground(Color.WHITE);
		   // One renderer component paints every cell. Colors are reset here each time so that a
		   // highlighted row's colors do not carry over to the next cell.
		   c.setForeground(Color.BLACK);

		   // if the row has a color code, then we need to change the color/font for that line 

		   HashMap <String,Integer> map = propertyNameAndColorMap;
		   if (map != null && map.size() > 0) {
			   String propertyName = jTableModelUserDefFields.getPropertyNameAt(row);
			   if (map.containsKey(propertyName)) {

				   // Only the HIGHLIGHT code changes the look. Any other code leaves the defaults
				   // set above.
				   switch (map.get(propertyName)) {
				   case HIGHLIGHT:
					   c.setForeground(UserInterfaceUtilities.MIVIDOR_BLUE);
					   c.setBackground(Color.WHITE);
					   Font f = c.getFont();
					   c.setFont(f.deriveFont(f.getStyle() ^ Font.BOLD));
					   // could get more fancy and italicize, strikethrough, etc
					   // we can also abstract this further if we end up with 
					   // too few/many rows with a code
					   break;
				   default:
					   break;
				   }
				   
			   }
		   }

		   return c;
	   }
   }   
}
