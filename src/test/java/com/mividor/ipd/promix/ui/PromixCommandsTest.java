/*
 * Drives the client's command layer end to end over loopback TCP. Before each test, a
 * PromixController starts on a free port in a daemon thread, and a ClientCommunicationTcpip is
 * connected to it and wrapped in ClientProtocol and PromixCommands. The controller keeps its data
 * as files in a temporary folder, so tests read those files to know what a download should give,
 * and one command changes what a later one sees. Two tests build their own link instead: a
 * hand-written slow server and a line that alters bytes.
 */
package com.mividor.ipd.promix.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.mividor.ipd.promix.comm.Checksum;
import com.mividor.ipd.promix.comm.ChecksumCrc16;
import com.mividor.ipd.promix.comm.ClientCommunication;
import com.mividor.ipd.promix.comm.ClientProtocol;
import com.mividor.ipd.promix.stubs.PromixController;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StreamCorruptedException;
import java.io.SyncFailedException;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The XPort link through ClientCommunicationTcpip, ClientProtocol and PromixCommands, against
 * the controller stand-in.
 */
public class PromixCommandsTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private PromixController controller;
	private ClientCommunication comm;
	private PromixCommands commands;

	@Before
	public void startController() throws IOException {
		// Port 0 lets the system pick a free port, which getPort reads back. The constructor
		// writes the initial data files into the folder before any command arrives.
		controller = new PromixController(0, folder.getRoot(), false);
		Thread thread = new Thread(controller);
		// The accept loop ends once stopController closes the server socket, because accept then
		// throws and isClosed is true. Being a daemon, the thread cannot keep the JVM alive in the
		// meantime.
		thread.setDaemon(true);
		thread.start();
		comm = new ClientCommunication.ClientCommunicationTcpip(InetAddress.getLoopbackAddress(), controller.getPort());
		commands = new PromixCommands(new ClientProtocol(comm));
	}

	@After
	public void stopController() throws IOException {
		controller.close();
	}

	private String download(PromixCommands.DataReceiveCommand command) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		command.Process(out);
		// ISO-8859-1 maps each byte to one char, so the text compares byte for byte with the
		// controller's files read the same way.
		return out.toString("ISO-8859-1");
	}

	@Test
	public void downloadGivesTheControllersData() throws Exception {
		// The controller's constructor wrote setup.txt, so the file holds exactly the data a
		// download is expected to return.
		String setup = new String(Files.readAllBytes(new File(folder.getRoot(), "setup.txt").toPath()), "ISO-8859-1");
		assertEquals(setup, download(commands.DownloadSetupValues));
	}

	@Test
	public void downloadToAFileLeavesItClosed() throws Exception {
		File file = folder.newFile("setup-copy.txt");
		commands.DownloadSetupValues.Process(file);
		assertEquals(download(commands.DownloadSetupValues), new String(Files.readAllBytes(file.toPath()), "ISO-8859-1"));
		// Each entry of /proc/self/fd is a link to a file this process holds open, so the test
		// needs Linux. No link may still resolve to the downloaded file.
		for (File fd : new File("/proc/self/fd").listFiles()) {
			assertNotEquals(file.getCanonicalPath(), fd.getCanonicalPath());
		}
	}

	@Test
	public void restoreShowsInTheNextDownload() throws Exception {
		DataSendCommandSwingWorker worker = new DataSendCommandSwingWorker(new ByteArrayInputStream("ratio=2.50\r\n".getBytes()));
		commands.RestoreSetupValues.Process(worker);
		// get waits for the worker before the download starts, so the restore has reached the
		// controller, which writes the received data over setup.txt.
		worker.get();
		assertEquals("ratio=2.50\r\n", download(commands.DownloadSetupValues));
	}

	@Test
	public void clearEmptiesTheNextDownload() throws Exception {
		// The controller answers a clear by emptying the log file, so the following download
		// carries no data bytes and decodes to an empty string.
		commands.ClearJobLog.Process();
		assertEquals("", download(commands.DownloadJobLog));
	}

	@Test
	public void slowAckAfterALargeRestoreIsWaitedFor() throws Exception {
		// A controller that takes 1.5 s to take in the data, against a 1 s read timeout
		final ServerSocket slow = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		// This server reads the command frame up to ETX, skips the four CRC digits and answers ACK
		// at once. It then reads the data up to EOT, skips its digits and waits 1.5 s before the
		// last ACK. The restore can therefore only end normally if the client goes on waiting past
		// its 1 s timeout.
		new Thread() {
			public void run() {
				try {
					Socket socket = slow.accept();
					DataInputStream in = new DataInputStream(socket.getInputStream());
					for (int end : new int[] { ClientProtocol.ETX, ClientProtocol.EOT }) {
						while (in.read() != end) {
						}
						in.readFully(new byte[4]);
						Thread.sleep(end == ClientProtocol.EOT ? 1500 : 0);
						socket.getOutputStream().write(ClientProtocol.ACK);
					}
					socket.close();
				} catch (Exception e) {
				}
			}
		}.start();
		ClientCommunication slowComm = new ClientCommunication.ClientCommunicationTcpip(InetAddress.getLoopbackAddress(), slow.getLocalPort());
		slowComm.setDefaultTimeout(1);
		// 2000 bytes at 960 bytes a second allow two more reads of the ACK
		byte[] setup = new byte[2000];
		Arrays.fill(setup, (byte) 'a');
		DataSendCommandSwingWorker worker = new DataSendCommandSwingWorker(new ByteArrayInputStream(setup));
		new PromixCommands(new ClientProtocol(slowComm)).RestoreSetupValues.Process(worker);
		worker.get();
		slow.close();
	}

	@Test(expected = SyncFailedException.class)
	public void unknownCommandIsNakedAsSyncFailure() throws Exception {
		// 77 is in none of the controller's command lists, so it answers NAK with '2'.
		// ClientProtocol has to report that as SyncFailedException.
		new ClientProtocol(comm).simpleCommand("77");
	}

	@Test(expected = StreamCorruptedException.class)
	public void corruptedDownloadFailsItsCrc() throws Exception {
		// A noisy line that turns lower case letters into upper case
		ClientCommunication noisy = new ClientCommunication.ClientCommunicationTcpip(InetAddress.getLoopbackAddress(), controller.getPort()) {
			@Override
			public InputStream getInputStream() throws IOException {
				// Only the single-byte read is changed; FilterInputStream's array reads go
				// straight to the wrapped stream, so data is altered only where it is read one
				// byte at a time. 'a' (97) becomes 'A' (65), while control bytes, digits, upper
				// case letters and -1 pass unchanged. The lower case letters of setup.txt arrive
				// altered but the CRC digits do not, so the client's CRC no longer matches.
				return new FilterInputStream(super.getInputStream()) {
					@Override
					public int read() throws IOException {
						int b = super.read();
						return b >= 'a' && b <= 'z' ? b - 32 : b;
					}
				};
			}
		};
		new PromixCommands(new ClientProtocol(noisy)).DownloadSetupValues.Process(new ByteArrayOutputStream());
	}

	@Test(expected = ConnectException.class)
	public void noControllerListeningIsAConnectFailure() throws Exception {
		// A stand-in closed before any thread accepts on it: a close while one does lets a last
		// connection through
		PromixController closed = new PromixController(0, folder.newFolder(), false);
		closed.close();
		new PromixCommands(new ClientProtocol(new ClientCommunication.ClientCommunicationTcpip(InetAddress.getLoopbackAddress(), closed.getPort())))
				.DownloadSoftwareVersions.Process(new ByteArrayOutputStream());
	}

	@Test
	public void crcIsArcAsFourUpperCaseDigits() {
		Checksum crc = new ChecksumCrc16();
		// A new checksum starts at 0, which %04X pads to four digits.
		assertEquals("0000", crc.getHexValue());
		for (byte b : "123456789".getBytes()) {
			crc.update(b);
		}
		assertEquals("BB3D", crc.getHexValue());
	}
}
