/*
 * Builds the Swing control panel for a Promix device. The constructor asks for the firmware
 * version through PromixCommands, retrying up to retryCount times, then lays out one of three
 * screens: a grid of task buttons with a status bar, a bootloader screen with only a
 * firmware-install button, or an error label. Each button gets one of four listener classes that
 * ask for confirmation or a file, run a command, show progress in the shared statusLabel and show
 * failures in dialogs. Simple, receive and display tasks run inside the listener in a retry loop.
 * File sends pass a progress-monitored stream to a worker, disable the window, and enable it again
 * once the worker reports DONE.
 */
package com.mividor.ipd.promix.ui;

import com.mividor.ipd.promix.controller.AbstractController;
import com.mividor.ipd.promix.controller.ControllerFactory;
import com.mividor.ipd.promix.utility.PromixProperties;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.CharConversionException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.SyncFailedException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.ResourceBundle;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.ProgressMonitorInputStream;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.border.BevelBorder;
import javax.swing.border.EmptyBorder;

import org.apache.log4j.Logger;

@SuppressWarnings({ "serial", "unused" })
public class PromixTasks
{
	@SuppressWarnings("unused")
	static Logger logger = Logger.getLogger(PromixTasks.class);
	// Set once in the constructor; every task and the firmware query read their command objects
	// from it.
	private PromixCommands promixCommands = null;
	private Container pane = null;
	// Kept as a field so a successful firmware install can replace the version text later from
	// propertyChange.
	private JLabel jLabelVersionApplication = new JLabel();
	// Parsed while the fields are initialised, so it is set before the constructor calls
	// getFirmwareVersion; a non-numeric property makes Integer.valueOf throw. It is the total
	// number of attempts: with 3, the third failure makes retries reach 3 and the loop gives up. A
	// value of 0 or 1 still allows one attempt.
	private int retryCount = Integer.valueOf(PromixProperties.getXportRetries());
	private AbstractController controller;
	private ResourceBundle messages;
	// Shared by every task for status text, but it is only added to the window by
	// initPrimaryLayout.
	private JLabel statusLabel = new JLabel();
	private JPanel promixInterfaceErrorPanel = new JPanel();
		
	// The pane must use BorderLayout for the primary and error layouts, because both add children
	// with BorderLayout constraints.
	public PromixTasks(Container pane, PromixCommands commands)
	{
		promixCommands = commands;
		this.pane = pane;
		String version = null;
		
		try
		{
			// Returns null when the device answers with SyncFailedException, which selects the
			// bootloader screen below; it throws only after every retry has failed.
			version = getFirmwareVersion();
			logger.info("Promix 2KS Firmware Version: " + version);
		}
		catch (Exception ex)
		{
			promixInterfaceErrorPanel.setBorder(new EmptyBorder(10,10,10,10));
			promixInterfaceErrorPanel.setLayout(new BoxLayout(promixInterfaceErrorPanel,BoxLayout.Y_AXIS));
			pane.add(promixInterfaceErrorPanel,BorderLayout.NORTH);
			// The text is a literal because messages has not been loaded yet on this path.
			JLabel errorLabel = new JLabel("Error occurred requesting firmware version");
			errorLabel.setAlignmentX(Component.CENTER_ALIGNMENT);
			promixInterfaceErrorPanel.add(errorLabel);
			logger.info(ex);
			// Returning here leaves controller and messages null and builds no buttons, so the
			// error label is the only content.
			return;
		}
		
        // The bundle has to be loaded before either layout, because both read all their labels
        // from it.
        controller = ControllerFactory.getController("Default");
        messages = controller.getResourceBundleForComponent(PromixClient.class.getName());
        if (version != null)
        {
        	initPrimaryLayout(pane, version);
        }
        else
        {
        	initFirmwareLoadLayout(pane);
        }
	}

	// Stacks the version label and the button grid in the north region, then adds a status bar in
	// the south region.
	private void initPrimaryLayout(Container pane, String version)
	{
        jLabelVersionApplication.setText(version);
        
        JPanel promixInterfacePanel = new JPanel();
		promixInterfacePanel.setBorder(new EmptyBorder(10,10,10,10));
		promixInterfacePanel.setLayout(new BoxLayout(promixInterfacePanel,BoxLayout.Y_AXIS));
		pane.add(promixInterfacePanel,BorderLayout.NORTH);
		
		promixInterfacePanel.add(Box.createVerticalStrut(10));		
		promixInterfacePanel.add(Box.createVerticalStrut(10));
		promixInterfacePanel.add(Box.createVerticalGlue());
		promixInterfacePanel.add(jLabelVersionApplication, null);

        
        // Zero rows means the grid grows as needed with two columns. Cells fill left to right, so
        // the order of adds in addButtons decides which column each control lands in.
        GridLayout gridLayout = new GridLayout(0, 2);
        gridLayout.setHgap(8);
        gridLayout.setVgap(6);
        
        JPanel jPanelPromixTask = new JPanel();
        jPanelPromixTask.setLayout(gridLayout);

		addButtons(jPanelPromixTask);
		promixInterfacePanel.add(jPanelPromixTask);
		
        // Setup the status bar
        JPanel statusPanel = new JPanel();
        statusPanel.setBorder(new BevelBorder(BevelBorder.LOWERED));
        pane.add(statusPanel, BorderLayout.SOUTH);
        // Only the 20-pixel height matters here, because BorderLayout stretches a south component
        // across the full width whatever width is requested.
        statusPanel.setPreferredSize(new Dimension(pane.getWidth(), 20));
        statusPanel.setLayout(new BoxLayout(statusPanel, BoxLayout.X_AXIS));
        statusLabel.setHorizontalAlignment(SwingConstants.LEFT);
        statusPanel.add(statusLabel);
	}
	
	// Replaces the pane's layout with a vertical box, so nothing here uses BorderLayout
	// constraints.
	private void initFirmwareLoadLayout(Container pane)
	{
		JLabel jLabelVersionBootLoader = new JLabel();
		String bootloader = messages.getString("PromixTasks.modeBootloader");
		jLabelVersionBootLoader.setText(bootloader);
		
		pane.setLayout(new BoxLayout(pane, BoxLayout.Y_AXIS));
		pane.add(Box.createVerticalStrut(10));
		pane.add(jLabelVersionBootLoader, null);
		pane.add(Box.createVerticalStrut(10));
		
		JButton installEasyKeySoftwareButton = new JButton(messages.getString("PromixTasks.buttonInstallFirmware"));
		// Uses InstallToBootloader rather than InstallEasyKeySoftware, so the version re-check in
		// propertyChange does not run after this install.
		installEasyKeySoftwareButton.addActionListener(new SendFileTask(messages.getString("PromixTasks.promptInstallFirmware"), promixCommands.InstallToBootloader, true));
		pane.add(installEasyKeySoftwareButton);
	}
	
	// Every two adds make one grid row, and the blank labels are spacers that keep rows aligned.
	// For example, row four is display setup values beside blank1, and row five is blank2 beside
	// blank3. Inserting or removing a single component shifts every later cell into the other
	// column.
	private void addButtons(Container pane)	
	{
		JLabel setupLabel = new JLabel(messages.getString("PromixTasks.labelSetup"));
		setupLabel.setHorizontalAlignment(SwingConstants.CENTER);
		pane.add(setupLabel);
        JLabel reportsLabel = new JLabel(messages.getString("PromixTasks.labelReports"));
        reportsLabel.setHorizontalAlignment(SwingConstants.CENTER);
        pane.add(reportsLabel);
        
		JButton downloadSetupValuesButton = new JButton(messages.getString("PromixTasks.buttonDownloadSetupValues"));
		// DownloadSetupValues is also wired to the display button below; here its output goes to a
		// chosen file instead of a window.
		downloadSetupValuesButton.addActionListener(new ReceiveFileTask(messages.getString("PromixTasks.promptDownloadSetupValues"), promixCommands.DownloadSetupValues));
		pane.add(downloadSetupValuesButton);
		JButton displayMaterialsUsageButton = new JButton(messages.getString("PromixTasks.buttonDisplayMaterialUsage"));
		displayMaterialsUsageButton.addActionListener(new DisplayDataTask(messages.getString("PromixTasks.promptDisplayMaterialUsage"), promixCommands.DownloadMaterialUsage));
		pane.add(displayMaterialsUsageButton);
		JButton restoreSetupValuesButton = new JButton(messages.getString("PromixTasks.buttonRestoreSetupValues"));
		restoreSetupValuesButton.addActionListener(new SendFileTask(messages.getString("PromixTasks.promptRestoreSetupValues"), promixCommands.RestoreSetupValues));
		pane.add(restoreSetupValuesButton);
		JButton clearMaterialUsageButton = new JButton(messages.getString("PromixTasks.buttonClearMaterialUsage"));
		clearMaterialUsageButton.addActionListener(new SimpleTask(messages.getString("PromixTasks.promptClearMaterialUsage"), promixCommands.ClearMaterialUsage));
		pane.add(clearMaterialUsageButton);
		JButton displaySetupValuesButton = new JButton(messages.getString("PromixTasks.buttonDisplaySetupValues"));
		displaySetupValuesButton.addActionListener(new DisplayDataTask(messages.getString("PromixTasks.promptDisplaySetupValues"), promixCommands.DownloadSetupValues));
		pane.add(displaySetupValuesButton);
		JLabel blank1Label = new JLabel();
		pane.add(blank1Label);
		
		JLabel blank2Label = new JLabel();
		pane.add(blank2Label);
		JLabel blank3Label = new JLabel();
		pane.add(blank3Label);
		JButton downloadCustomLanguageButton = new JButton(messages.getString("PromixTasks.buttonDownloadLanguage"));
		downloadCustomLanguageButton.addActionListener(new ReceiveFileTask(messages.getString("PromixTasks.promptDownloadLanguage"), promixCommands.DownloadCustomLanguage));
		pane.add(downloadCustomLanguageButton);
		JButton downloadJobLogButton = new JButton(messages.getString("PromixTasks.buttonDownloadJobLog"));
		downloadJobLogButton.addActionListener(new ReceiveFileTask(messages.getString("PromixTasks.promptDownloadJobLog"), promixCommands.DownloadJobLog));
		pane.add(downloadJobLogButton);
		JButton restoreCustomLanguageButton = new JButton(messages.getString("PromixTasks.buttonRestoreLanguage"));
		restoreCustomLanguageButton.addActionListener(new SendFileTask(messages.getString("PromixTasks.promptRestoreLanguage"), promixCommands.RestoreCustomLanguage));
		pane.add(restoreCustomLanguageButton);
		JButton downloadErrorLogButton = new JButton(messages.getString("PromixTasks.buttonDownloadErrorLog"));
		downloadErrorLogButton.addActionListener(new ReceiveFileTask(messages.getString("PromixTasks.promptDownloadErrorLog"), promixCommands.DownloadErrorLog));
		pane.add(downloadErrorLogButton);
		
		JLabel blank4Label = new JLabel();
		pane.add(blank4Label);
		JLabel blank5Label = new JLabel();
		pane.add(blank5Label);
		JButton endCurrentJobButton = new JButton(messages.getString("PromixTasks.buttonEndCurrentJob"));
		endCurrentJobButton.addActionListener(new SimpleTask(messages.getString("PromixTasks.promptEndCurrentJob"), promixCommands.EndCurrentJob));
		pane.add(endCurrentJobButton);
		JButton displayJobLogButton = new JButton(messages.getString("PromixTasks.buttonDisplayJobLog"));
		displayJobLogButton.addActionListener(new DisplayDataTask(messages.getString("PromixTasks.promptDisplayJobLog"), promixCommands.DownloadJobLog));
		pane.add(displayJobLogButton);
		JLabel blank6Label = new JLabel();
		pane.add(blank6Label);
		JButton displayErrorLogButton = new JButton(messages.getString("PromixTasks.buttonDisplayErrorLog"));
		displayErrorLogButton.addActionListener(new DisplayDataTask(messages.getString("PromixTasks.promptDisplayErrorLog"), promixCommands.DownloadErrorLog));
		pane.add(displayErrorLogButton);
		
		JLabel softwareLabel = new JLabel(messages.getString("PromixTasks.labelSoftwareResets"));
		softwareLabel.setHorizontalAlignment(SwingConstants.CENTER);
		pane.add(softwareLabel);
		JLabel blank7Label = new JLabel();
		pane.add(blank7Label);
		JButton installEasyKeySoftwareButton = new JButton(messages.getString("PromixTasks.buttonInstallFirmware"));
		// Passing true turns on the S-record check. propertyChange compares its command with this
		// exact object to decide whether to re-read the firmware version.
		installEasyKeySoftwareButton.addActionListener(new SendFileTask(messages.getString("PromixTasks.promptInstallFirmware"), promixCommands.InstallEasyKeySoftware, true));
		pane.add(installEasyKeySoftwareButton);
		JLabel blank8Label = new JLabel();
		pane.add(blank8Label);
		JButton resetDefaultSettingsButton = new JButton(messages.getString("PromixTasks.buttonResetSettings"));
		resetDefaultSettingsButton.addActionListener(new SimpleTask(messages.getString("PromixTasks.promptResetSettings"), promixCommands.ResetDefaultSettings));
		pane.add(resetDefaultSettingsButton);
		JButton clearJobLogButton = new JButton(messages.getString("PromixTasks.buttonClearJobLog"));
		clearJobLogButton.addActionListener(new SimpleTask(messages.getString("PromixTasks.promptClearJobLog"), promixCommands.ClearJobLog));
		pane.add(clearJobLogButton);
		JButton resetPasswordButton = new JButton(messages.getString("PromixTasks.buttonResetPassword"));
		resetPasswordButton.addActionListener(new SimpleTask(messages.getString("PromixTasks.promptResetPassword"), promixCommands.ResetPassword));
		pane.add(resetPasswordButton);
		JButton clearErrorLogButton = new JButton(messages.getString("PromixTasks.buttonClearErrorLog"));
		clearErrorLogButton.addActionListener(new SimpleTask(messages.getString("PromixTasks.promptClearErrorLog"), promixCommands.ClearErrorLog));
		pane.add(clearErrorLogButton);
	}
	
	// Each attempt writes the device reply into a fresh buffer and returns it as text, decoded
	// with the platform default charset.
	public String getFirmwareVersion()  throws Exception
	{
		showStatus("Retrieving firmware version");
		logger.info("Retrieving firmware version");
		int retries = 0;
		ByteArrayOutputStream bos = null;
		while(true)
		{		
			try
			{
				bos = new ByteArrayOutputStream();
				// The call blocks, and any exception it throws, other than SyncFailedException,
				// counts as one failed attempt.
				promixCommands.DownloadSoftwareVersions.Process(bos);
				showStatus("Ready");
				return bos.toString();
			}
			catch(SyncFailedException ex)
			{
				logger.info(ex);
				return null;
			}
			catch (Exception ex)
			{
				retries++;
				logger.info("Get Firmware Request Retry Number: " + retries);
				// For example, with retryCount 3 the first two failures loop again and the third
				// one is rethrown to the caller.
				if(retries >= retryCount)
				{
					throw ex;
				}
			}
			finally
			{
				// Runs after every attempt, including right after the return value has been
				// computed. Closing a ByteArrayOutputStream has no effect on the string already
				// produced.
				if(bos != null)
				{
					logger.info("Closing firmware version output stream");
					bos.close();
				}
			}
		}
	}

	// Runs a command that needs no data after an OK/Cancel confirmation. Cancelling sets the
	// status back to Ready without sending anything.
	private class SimpleTask implements ActionListener
	{
		private String prompt;
		private PromixCommands.SimpleCommand command;
		
		public SimpleTask(String prompt, PromixCommands.SimpleCommand command)
		{
			this.prompt = prompt;
			this.command = command;
		}

		@Override
		public void actionPerformed(ActionEvent e)
		{
			showStatus("Executing " + command.toString());
			logger.info("Executing " + command.toString());
			if(!confirm(prompt))
			{
				 showStatus("Ready");
			     return;
			}
			
			// Each failure sets a retry status. After retryCount failures an error dialog is shown
			// and the loop stops.
			int retries = 0;
			boolean finished=false;
			
			do
			{
				try
				{
					command.Process();
					showStatus("Completed " + command.toString());
					logger.info("Executing " + command.toString());
					finished = true;
				}
				catch(Exception ex)
				{
					retries++;
					if(retries >= retryCount)
					{
						showException(ex, command.toString());
						finished = true;
					}
					else
					{
						showStatus("Retry " + retries + " " + command.toString());
					}
				}
			} while (!finished);
		}
	}

	// Sends a user-chosen file to the device. The file and stream fields are overwritten on every
	// click, so they only describe the most recent send.
	private class  SendFileTask implements ActionListener, PropertyChangeListener
	{
		private String prompt;
		private PromixCommands.DataSendCommand command;
		/**
		 * When true, the file is checked for S-record lines and the user has to confirm before it
		 * is sent.
		 */
		private boolean confirmSRecord = false;
		private File file;
		private ProgressMonitorInputStream progressMonitorInputStream;
		
		public SendFileTask(String prompt, PromixCommands.DataSendCommand command)
		{
			this.prompt = prompt;
			this.command = command;
		}
		
		public SendFileTask(String prompt, PromixCommands.DataSendCommand command, boolean confirmSRecord)
		{
			this.prompt = prompt;
			this.command = command;
			this.confirmSRecord = confirmSRecord;
		}

		@Override
		public void actionPerformed(ActionEvent e)
		{
			showStatus("Executing " + command.toString());
			logger.info("Executing " + command.toString());
			file = openFile(prompt);
			
			if (file == null)
			{
			     showStatus("Ready");
			     return;
            }
			
			// isSRecordFile returns false when the user cancels either of its dialogs, which
			// aborts the send here.
			if(confirmSRecord)
			{
				try
				{
					if (!isSRecordFile(file))
					{
						showStatus("Ready");
						return;
					}
					
					logger.info("S Record Confirmed");
					logger.info("Length of S Record: " + file.length());
				}
			    catch(IOException ex)
                {
			    	showException(ex, command.toString());
                }
			}
			
			try 
			{
				FileInputStream inputFileStream = new FileInputStream(file);  
				BufferedInputStream bufferedInputStream = new BufferedInputStream(inputFileStream);
				// Reads through this stream move a progress dialog parented on the pane. The
				// progress starts at zero before any bytes are read.
				progressMonitorInputStream = new ProgressMonitorInputStream(pane, "Sending", bufferedInputStream);
				progressMonitorInputStream.getProgressMonitor().setProgress(0);
				
				DataSendCommandSwingWorker worker = new DataSendCommandSwingWorker(progressMonitorInputStream);
				// Registering this listener lets propertyChange see the DONE state, which is where
				// the window is enabled again on the normal path.
				worker.addPropertyChangeListener(this);
				
				// The pane must sit inside a JFrame. Otherwise the cast throws and the send does
				// not start.
				JFrame mainWindow = (JFrame) SwingUtilities.getWindowAncestor(pane);
				mainWindow.setEnabled(false);
				
				// Anything thrown before the worker finishes is handled by the catch below rather
				// than by propertyChange.
				command.Process(worker);
				
			} 
			catch (Exception ex)
			{
				logger.info(ex);
				// The worker never ran, so its stream is closed and the window enabled here
				if (progressMonitorInputStream != null)
				{
					try
					{
						progressMonitorInputStream.close();
					}
					catch (IOException closeEx)
					{
						logger.info(closeEx);
					}
				}
				SwingUtilities.getWindowAncestor(pane).setEnabled(true);
				showException(ex, command.toString());
			}
		}
		
		@Override
		public void propertyChange(PropertyChangeEvent event)
		{
			// Reacts only to the worker's final state; progress and other property events are
			// ignored.
			if ("state".equals(event.getPropertyName()) && SwingWorker.StateValue.DONE.equals(event.getNewValue()))
			{
				try
				{
					// get() throws the send's failure, wrapped in an ExecutionException
					((SwingWorker<?, ?>) event.getSource()).get();
					showStatus("Completed " + command.toString());
					logger.info("Completed " + command.toString());
				}
				catch (Exception ex)
				{
					// Shows the underlying exception when there is one, so showException can match
					// its exact class, such as ConnectException.
					showException(ex.getCause() instanceof Exception ? (Exception) ex.getCause() : ex, command.toString());
				}
				
				// SwingWorker delivers state changes on the event dispatch thread, so the
				// five-second pause and the version query below hold up the UI until they finish.
				if(command.equals(promixCommands.InstallEasyKeySoftware))
				{
					String firmwareVersion = null;
					
					try
					{
						logger.info("Swing Worker done wait 5 seconds request firmware");
						Thread.sleep(5000);
						firmwareVersion = getFirmwareVersion();
						showStatus("Ready");
						// A null version, meaning SyncFailedException, leaves the old label text
						// in place; any other failure is only logged.
						if(firmwareVersion != null)
						{
							jLabelVersionApplication.setText(firmwareVersion);
							logger.info("New Firmware Version: " + firmwareVersion);
						}
					}
					catch(Exception ex)
					{
						logger.info(ex);
					}
					
				}
				
				// The window is enabled again only after the optional version check, so the user
				// cannot start another task during that check.
				JFrame mainWindow = (JFrame) SwingUtilities.getWindowAncestor(pane);
				mainWindow.setEnabled(true);
			}	
		}
	}
	
	// Downloads command output into a file chosen in a save dialog. Every retry writes to the same
	// file.
	private class ReceiveFileTask implements ActionListener
	{
		private String prompt;
		private PromixCommands.DataReceiveCommand command;
		
		public ReceiveFileTask(String prompt, PromixCommands.DataReceiveCommand command)
		{
			this.prompt = prompt;
			this.command = command;
		}
		
		@Override
		public void actionPerformed(ActionEvent e)
		{
			showStatus("Executing " + command.toString());
			logger.info("Executing " + command.toString());
			
			// A cancelled or failed dialog returns null, which ends the task with the status set
			// back to Ready.
			File file = saveFile(prompt);
			if(file == null)
			{
			     showStatus("Ready");
			     return;
            }

			int retries = 0;
			boolean finished = false;
			
			do
			{
				try
				{
					command.Process(file);
					showStatus("Completed " + command.toString());
					logger.info("Completed " + command.toString());
					finished = true;
				}
				catch(Exception ex)
				{
					retries++;
					if(retries >= retryCount)
					{
						showException(ex, command.toString());
						finished = true;
					}
					else
					{
						showStatus("Retry " + retries + " " + command.toString());
					}
				}
				
			}while(!finished);
		}
	}
	
	// Shows command output in a new DataDisplay window instead of writing it to a file. No
	// confirmation or file choice is asked for.
	private class DisplayDataTask implements ActionListener
	{
		private String prompt;
		private PromixCommands.DataReceiveCommand command;
		
		public DisplayDataTask(String prompt, PromixCommands.DataReceiveCommand command)
		{
			this.prompt = prompt;
			this.command = command;
		}
		
		@Override
		public void actionPerformed(ActionEvent e)
		{
			showStatus("Executing " + command.toString());
			logger.info("Executing " + command.toString());
			
			DataDisplay dd = new DataDisplay();
			// The title is the bundle prefix followed by the button's prompt text.
			dd.setTitle(messages.getString("PromixTasks.titleDisplay") + prompt);
			
			int retries = 0;
			boolean finished = false;
			
			do
			{
				try
				{
					command.Process(dd.getDataDisplayOutputStream());
					// The window becomes visible only after a successful attempt. If every attempt
					// fails it is never shown.
					dd.setVisible(true);
					showStatus("Completed " + command.toString());
					logger.info("Completed " + command.toString());
					finished = true;
				}
				catch(Exception ex)
				{
					// The display is cleared after each failed attempt, before the next retry or
					// the error dialog.
					dd.clear();
					retries++;
					if(retries >= retryCount)
					{
						showException(ex, command.toString());
						finished = true;
					}
					else
					{
						showStatus("Retry " + retries + " " + command.toString());
					}
				}
			}while(!finished);
		}
	}

	// Returns true only for OK. Cancel and closing the dialog both return false.
	private boolean confirm(String prompt)
	{
	     return JOptionPane.showConfirmDialog(pane, prompt,
	    		 messages.getString("PromixTasks.titleCommandConfirm"),
	             JOptionPane.OK_CANCEL_OPTION) == JOptionPane.OK_OPTION;   
	}
	
	// One chooser is shared by the open and save dialogs, so the last directory used carries over
	// between tasks. The title is set again on every call.
	private final JFileChooser fileChooser = new JFileChooser();  
	
	// Returns the selected file only when the user approves it; a cancel or a dialog error gives
	// null.
	private File openFile(String prompt)
	{
		fileChooser.setDialogTitle(prompt);

       // In response to a button click:
		int returnVal = fileChooser.showOpenDialog(pane);
       
		if(returnVal == JFileChooser.APPROVE_OPTION)
		{
            return fileChooser.getSelectedFile();
		}
		
        return null;  
	}

	private File saveFile(String prompt)
	{
		fileChooser.setDialogTitle(prompt);

       // In response to a button click:
		int returnVal = fileChooser.showSaveDialog(pane);
       
		if(returnVal == JFileChooser.APPROVE_OPTION)
		{
            return fileChooser.getSelectedFile();
		}
		
        return null;  
	}
	
	// An empty file counts as an S record, because the loop never finds a line that fails the
	// test. A read error stops the scan and keeps the result reached so far.
	private boolean isSRecordFile(File file) throws IOException
	{
		// The file counts as an S record only if every line starts with "S"
		boolean isSRecord = true;
		BufferedReader br = null;

		try 
		{
			br = new BufferedReader(new FileReader(file));
			String line;
			while ((line = br.readLine()) != null) 
			{
				// For example, a file whose first line starts with "S" and whose second line
				// starts with "x" breaks out here as not an S record.
				if(!line.startsWith("S"))
			    {
					isSRecord = false;
					break;
			    }
			}
		} 
		catch (FileNotFoundException e)
		{
			 
			logger.info(e);
		} 
		catch (IOException e)
		{
			logger.info(e);
		} 
		finally
		{
			if (br != null)
			{
				br.close();
			}
		}

		// Either branch still needs the user's OK. An S-record file gets a warning dialog, and any
		// other file gets a separate confirmation that lets it be sent anyway.
		if(isSRecord)
		{
			String promptwarning = messages.getString("PromixTasks.promptFirmwareWarning");
			String titlewarning = messages.getString("PromixTasks.titleFirmwareWarning");
            return JOptionPane.showConfirmDialog(pane, promptwarning,titlewarning,
			         JOptionPane.OK_CANCEL_OPTION) == JOptionPane.OK_OPTION;   
		}
		
		String prompt = messages.getString("PromixTasks.promptFirmwareConfirm");
		String title = messages.getString("PromixTasks.titleFirmwareConfirm");
		return JOptionPane.showConfirmDialog(pane, prompt,title,
		         JOptionPane.OK_CANCEL_OPTION) == JOptionPane.OK_OPTION;   
	}
	
	
	// Matches exact classes only, so a subclass of any listed exception gets the generic message.
	// The stack trace is also printed to standard error.
	private void showException(Exception ex, String command)
	{
		if (ex.getClass()==ConnectException.class)
		{
	    	JOptionPane.showMessageDialog(pane, "A connection error occurred", "Error in " + command, JOptionPane.ERROR_MESSAGE);
		}
		else if (ex.getClass()==SocketTimeoutException.class)
		{
	    	JOptionPane.showMessageDialog(pane, "A timeout error occurred", "Error in " + command, JOptionPane.ERROR_MESSAGE);
		}
		else if (ex.getClass() == CharConversionException.class)
		{
			JOptionPane.showMessageDialog(pane, "An invalid character was encountered", "Error in " + command, JOptionPane.ERROR_MESSAGE);
		}
		else
		{
        	JOptionPane.showMessageDialog(pane, "An error occurred", "Error in " + command, JOptionPane.ERROR_MESSAGE);
		}

        showStatus("Error occurred in " + command);
		ex.printStackTrace();
	}

	// Only sets the label text. It has no visible effect on the bootloader or error layouts,
	// because those never add the label.
	private void showStatus(String msg)
	{
		statusLabel.setText(msg);
	}

}
