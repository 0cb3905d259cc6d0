package com.mividor.ipd.promix.ui;

import com.mividor.ipd.promix.comm.ClientProtocol;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.SyncFailedException;

/**
 * Encapsulates client commands for ProMix180.
 * To perform a command call Process() on any of the defined commands.
 * All commands must be defined during initialization.
 */
public class PromixCommands {
	
	/**
	 * Every command reads this outer field at call time, so all commands share one protocol.
	 */
	protected ClientProtocol protocol = null;
	
	/**
	 * Initialize Command structure with protocol layer
	 * @param protocol initialized client protocol
	 */
	public PromixCommands(ClientProtocol protocol) {
		this.protocol = protocol;
	}
	
	/**
	 * Base class for other commands, stores name and numeric code.
	 */
	protected class Command {
		
		private final String name;
		/**
		 * Kept as a string so two-digit codes such as "02" keep their leading zero.
		 */
		private final String code;
		
		protected Command(String name, String code) {
			this.name = name;
			this.code = code;
		}
		@Override
		public String toString() {
			return name;
		}
		
		public String getCode() {
			return code;
		}
	}
	
	/**
	 * Simple send command
	 */
	protected class SimpleCommand extends Command {
		
		protected SimpleCommand(String name, String code) {
			super(name, code);
		}
		
		/**
		 * Send packet with this command to ProMix180 and return.
		 * @throws IOException
		 */
		public void Process() throws IOException {
			protocol.simpleCommand(getCode());
		}
	}
	
	/**
	 * Simple send with data command.
	 * Data must be passed to send in a custom SwingWorker.
	 * This only links the protocol and this command's code to the worker
	 * and executes it.
	 */
	protected class DataSendCommand extends Command {
		
		protected DataSendCommand(String name, String code) {
			super(name, code);
		}

		/**
		 * Data send workers must implement the functionality for their specific kind of
		 * data or file.
		 * @param worker to link
		 * @throws IOException
		 */
		public void Process(DataSendCommandSwingWorker worker) throws IOException {
			// Protocol and code must be set before execute() so the background task sees them.
			worker.setClientProtocol(protocol);
			worker.setCode(getCode());
			// execute() returns at once and the send runs on the worker's thread, so errors from
			// the transfer do not surface from this method.
			worker.execute();
		}
	}

	/**
	 * Simple receive command.
	 */
	protected class DataReceiveCommand extends Command {
		
		protected DataReceiveCommand(String name, String code) {
			super(name, code);
		}

		/**
		 * Send this command and place packet data into given OutputStream
		 * @param out stream for data
		 * @throws IOException
		 */
		public void Process(OutputStream out) throws IOException {
			protocol.dataReceiveCommand(this.getCode(), out);
		}
		
		/**
		 * Send this command and place packet data into given File
		 * @param file output file path and name
		 * @throws IOException
		 */
		public void Process(File file) throws IOException {
			// Opening the file creates or truncates it before the command is sent, so a failed
			// request leaves it empty or partial.
			OutputStream out = new FileOutputStream(file);
			try {
				this.Process(out);
			} finally {
				out.close();
			}
		}
	}
	
	// - Command List - 
	// All commands defined here.
	
	public final DataReceiveCommand DownloadSoftwareVersions =
			new DataReceiveCommand("Download software versions", "02");
	public final DataReceiveCommand DownloadJobLog =
			new DataReceiveCommand("Download job log", "03");
	public final DataReceiveCommand DownloadErrorLog =
			new DataReceiveCommand("Download error log", "04");
	public final DataReceiveCommand DownloadSetupValues =
			new DataReceiveCommand("Download setup values", "05");
	public final DataReceiveCommand DownloadMaterialUsage =
			new DataReceiveCommand("Download material usage report", "06");
	public final DataSendCommand RestoreSetupValues =
			new DataSendCommand("Restore setup values", "07");
	public final SimpleCommand ClearJobLog =
			new SimpleCommand("Clear job log", "08");
	public final SimpleCommand ClearErrorLog =
			new SimpleCommand("Clear error log", "09");
	public final SimpleCommand ClearMaterialUsage =
			new SimpleCommand("Clear material usage report", "10");
	public final SimpleCommand EndCurrentJob =
			new SimpleCommand("End current job", "11");
	public final SimpleCommand ResetDefaultSettings =
			new SimpleCommand("Reset settings to factory defaults", "12");
	public final SimpleCommand ResetPassword =
			new SimpleCommand("Reset password", "13");
	public final DataSendCommand RestoreCustomLanguage =
			new DataSendCommand("Restore custom language", "14");
	public final DataReceiveCommand DownloadCustomLanguage =
			new DataReceiveCommand("Download custom language", "15");
	/**
	 * Sends the EasyKey™ install command, waits 2 seconds,
	 * then installs to bootloader.
	 */
	public final DataSendCommand InstallEasyKeySoftware = new DataSendCommand("Install EasyKey™ software", "01") {
		@Override
		public void Process(DataSendCommandSwingWorker worker) throws IOException {
			try {
				// Only SyncFailedException is ignored; any other IOException propagates and the
				// bootloader step is skipped.
				protocol.simpleCommand(this.getCode());
				// The sleep also gives way to an interrupt, which cuts the 2 second wait short but
				// still goes on to install.
				Thread.sleep(2000);
			} catch (SyncFailedException e) {
				// Proceed to the bootloader install regardless
			} catch (InterruptedException e) {
				// Proceed to the bootloader install regardless
			}
			// InstallToBootloader is read when Process runs, not at construction, so declaring it
			// below this field still works.
			InstallToBootloader.Process(worker);
		}
	};
	/**
	 * Follow-up step of InstallEasyKeySoftware.
	 */
	public final DataSendCommand InstallToBootloader =
			new DataSendCommand("Install to bootloader", "99");
}
