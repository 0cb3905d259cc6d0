/*
 * STAND-IN for the ProMix 2KS controller behind its XPort module: a device, which is not rebuilt
 * here. It listens on this machine and speaks the frames that ClientProtocol writes and reads,
 * one command per connection, and keeps its data in files of one folder.
 *
 * From the project's root, after "mvn package":
 *   java -cp "target/classes:target/lib/*" stubs/PromixController.java [-bootloader] [PORT [FOLDER]]
 * PORT defaults to z.xport.port of promix.properties, FOLDER to promix-controller in the temp folder.
 */
package com.mividor.ipd.promix.stubs;

import static com.mividor.ipd.promix.comm.ClientProtocol.ACK;
import static com.mividor.ipd.promix.comm.ClientProtocol.EOT;
import static com.mividor.ipd.promix.comm.ClientProtocol.ETX;
import static com.mividor.ipd.promix.comm.ClientProtocol.NAK;

import com.mividor.ipd.promix.comm.Checksum;
import com.mividor.ipd.promix.comm.ChecksumCrc16;
import com.mividor.ipd.promix.utility.PromixProperties;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class PromixController implements Runnable {

	static Logger logger = Logger.getLogger(PromixController.class);

	private static final List<String> DOWNLOADS = Arrays.asList("02", "03", "04", "05", "06", "15");
	private static final List<String> UPLOADS = Arrays.asList("07", "14");
	private static final List<String> CLEARS = Arrays.asList("08", "09", "10");
	private static final List<String> OTHERS = Arrays.asList("01", "11", "12", "13");

	// The data file of each command, with what a new folder starts with
	private static final Map<String, String> FILES = new HashMap<String, String>();
	private static final Map<String, String> FIRST_DATA = new HashMap<String, String>();
	static {
		FILES.put("02", "versions.txt");
		FILES.put("03", "joblog.txt");
		FILES.put("08", "joblog.txt");
		FILES.put("04", "errorlog.txt");
		FILES.put("09", "errorlog.txt");
		FILES.put("05", "setup.txt");
		FILES.put("07", "setup.txt");
		FILES.put("06", "materialusage.txt");
		FILES.put("10", "materialusage.txt");
		FILES.put("14", "language.txt");
		FILES.put("15", "language.txt");
		FILES.put("99", "firmware.srec");
		FIRST_DATA.put("versions.txt", "ProMix 2KS stand-in firmware 1.00, bootloader 1.00");
		FIRST_DATA.put("joblog.txt", "Job\tStart\tEnd\tVolume\r\n1\t2026-12-01 08:00\t2026-12-01 09:30\t12.5 L\r\n");
		FIRST_DATA.put("errorlog.txt", "Error\tTime\r\nE-21 ratio low\t2026-12-01 08:42\r\n");
		FIRST_DATA.put("setup.txt", "ratio=1.00\r\npot life=30\r\n");
		FIRST_DATA.put("materialusage.txt", "Material\tVolume\r\nA\t10.0 L\r\nB\t2.5 L\r\n");
		FIRST_DATA.put("language.txt", "language=custom\r\n");
		FIRST_DATA.put("firmware.srec", "");
	}

	private final ServerSocket server;
	private final File folder;
	private boolean bootloader;

	public PromixController(int port, File folder, boolean bootloader) throws IOException {
		this.folder = folder;
		this.bootloader = bootloader;
		folder.mkdirs();
		for (Map.Entry<String, String> e : FIRST_DATA.entrySet()) {
			File file = new File(folder, e.getKey());
			if (!file.exists()) {
				Files.write(file.toPath(), e.getValue().getBytes("ISO-8859-1"));
			}
		}
		server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
	}

	public static void main(String[] args) throws IOException {
		boolean bootloader = args.length > 0 && args[0].equals("-bootloader");
		int first = bootloader ? 1 : 0;
		String port = args.length > first ? args[first] : PromixProperties.getXportPort();
		File folder = args.length > first + 1 ? new File(args[first + 1]) : new File(System.getProperty("java.io.tmpdir"), "promix-controller");
		PromixController controller = new PromixController(Integer.parseInt(port), folder, bootloader);
		logger.info("ProMix 2KS stand-in listening on 127.0.0.1:" + controller.getPort() + ", data in " + folder);
		controller.run();
	}

	public int getPort() {
		return server.getLocalPort();
	}

	public void close() throws IOException {
		server.close();
	}

	public void run() {
		while (!server.isClosed()) {
			try {
				Socket socket = server.accept();
				try {
					serve(socket.getInputStream(), socket.getOutputStream());
				} finally {
					socket.close();
				}
			} catch (IOException e) {
				logger.info(e);
			}
		}
	}

	private void serve(InputStream in, OutputStream out) throws IOException {
		// STX DC2 code ETX, then the four hex digits of the CRC of all before them
		Checksum crc = new ChecksumCrc16();
		String frame = new String(readUntil(in, ETX, crc), "ISO-8859-1");
		if (!crc.getHexValue().equals(readDigits(in))) {
			answer(out, NAK, '1');
			return;
		}
		String code = frame.substring(2);
		logger.info("Command " + code + (bootloader ? " in bootloader mode" : ""));
		boolean known = bootloader ? code.equals("99") : DOWNLOADS.contains(code) || UPLOADS.contains(code) || CLEARS.contains(code) || OTHERS.contains(code);
		if (!known) {
			answer(out, NAK, bootloader ? '3' : '2');
			return;
		}
		answer(out, ACK);
		File file = new File(folder, String.valueOf(FILES.get(code)));
		if (DOWNLOADS.contains(code)) {
			// The client's ACK starts the transfer: data, EOT and the CRC of both
			in.read();
			crc.reset();
			byte[] data = Files.readAllBytes(file.toPath());
			for (byte b : data) {
				crc.update(b);
			}
			crc.update(EOT);
			out.write(data);
			out.write(EOT);
			out.write(crc.getHexValue().getBytes());
			out.flush();
			logger.info("Sent " + data.length + " bytes of " + file.getName() + ", client answered " + in.read());
		} else if (UPLOADS.contains(code) || code.equals("99")) {
			crc.reset();
			byte[] data = readUntil(in, EOT, crc);
			if (!crc.getHexValue().equals(readDigits(in))) {
				answer(out, NAK, '1');
				return;
			}
			Files.write(file.toPath(), data);
			bootloader = false;
			answer(out, ACK);
			logger.info("Kept " + data.length + " bytes in " + file.getName());
		} else if (CLEARS.contains(code)) {
			Files.write(file.toPath(), new byte[0]);
		} else if (code.equals("01")) {
			bootloader = true;
		}
	}

	// The bytes before the end byte; the CRC takes them and the end byte
	private static byte[] readUntil(InputStream in, int end, Checksum crc) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		int b;
		while ((b = in.read()) != end) {
			if (b == -1) {
				throw new EOFException("Connection closed before the end of the frame");
			}
			crc.update(b);
			bytes.write(b);
		}
		crc.update(b);
		return bytes.toByteArray();
	}

	private static String readDigits(InputStream in) throws IOException {
		byte[] digits = new byte[4];
		for (int i = 0; i < digits.length; i++) {
			digits[i] = (byte) in.read();
		}
		return new String(digits, "ISO-8859-1");
	}

	private static void answer(OutputStream out, int... bytes) throws IOException {
		for (int b : bytes) {
			out.write(b);
		}
		out.flush();
	}
}
