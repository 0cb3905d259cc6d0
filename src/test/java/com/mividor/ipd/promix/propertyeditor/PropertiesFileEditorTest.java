/*
 * Runs PropertiesFileEditor.main in its one-shot form against a copy of promix.properties, then
 * checks the copy. Before each test, copySettings copies the working directory's file into a
 * temporary folder. Each test then calls main with the copy's path, a key and a value, and reloads
 * or rereads the copy to compare it with what it held before.
 */
package com.mividor.ipd.promix.propertyeditor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.Properties;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The one-shot form "PropertiesFileEditor FILE NAME VALUE" on a copy of the settings file.
 */
public class PropertiesFileEditorTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private File file;

	@Before
	public void copySettings() throws IOException {
		file = new File(folder.getRoot(), "promix.properties");
		// Copying leaves the working directory's file unchanged. The copy throws when the tests
		// run from a directory that has no promix.properties.
		Files.copy(new File("promix.properties").toPath(), file.toPath());
	}

	private Properties load(File f) throws IOException {
		Properties props = new Properties();
		InputStream in = new FileInputStream(f);
		props.load(in);
		in.close();
		return props;
	}

	@Test
	public void setsAnExistingSettingAndKeepsTheRest() throws IOException {
		// Properties objects compare by their entries, ignoring order and comments, so this checks
		// that only xport.timeout changed and every other key kept its value.
		Properties expected = load(file);
		expected.setProperty("xport.timeout", "9");
		PropertiesFileEditor.main(new String[] { file.getPath(), "xport.timeout", "9" });
		assertEquals(expected, load(file));
	}

	@Test
	public void nullBecomesThisMachinesHostName() throws IOException {
		PropertiesFileEditor.main(new String[] { file.getPath(), "xport.hostname", "null" });
		assertEquals(InetAddress.getLocalHost().getHostName(), load(file).getProperty("xport.hostname"));
	}

	@Test
	public void unknownSettingLeavesTheFileAsItWas() throws IOException {
		// Raw bytes are compared here, so even the order, comments and spacing of the file must
		// stay as they were.
		byte[] before = Files.readAllBytes(file.toPath());
		PropertiesFileEditor.main(new String[] { file.getPath(), "no.such.setting", "1" });
		assertArrayEquals(before, Files.readAllBytes(file.toPath()));
	}
}
