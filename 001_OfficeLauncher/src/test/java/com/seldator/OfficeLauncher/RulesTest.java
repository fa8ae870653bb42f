/*
 * Checks the static rules OfficeLauncher relies on: extension-to-group lookup, extension parsing,
 * depth-limited file search, and creation of the settings file.
 */
package com.seldator.OfficeLauncher;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FilenameFilter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The rules the jobs rest on: which program an extension picks, how deep the search goes, and the settings file.
 */
public class RulesTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void extensionPicksFirstProgramListingIt() {
		assertEquals(0, OfficeLauncher.getFormatGroup("accdb"));
		// Upper-case XLSX still maps to 1, so the lookup ignores case.
		assertEquals(1, OfficeLauncher.getFormatGroup("XLSX"));
		assertEquals(1, OfficeLauncher.getFormatGroup("pdf"));
		assertEquals(4, OfficeLauncher.getFormatGroup("docx"));
		assertEquals(-1, OfficeLauncher.getFormatGroup("zip"));
		assertFalse(OfficeLauncher.isInstalled(-1));
	}

	@Test
	public void fileExtension() {
		// Only the text after the last dot counts, so report.v2.docx gives docx; no dot or null
		// gives an empty string.
		assertEquals("docx", LauncherUtil.getFileExtension("file:/docs/report.v2.docx"));
		assertEquals("", LauncherUtil.getFileExtension("file:/docs/report"));
		assertEquals("", LauncherUtil.getFileExtension(null));
	}

	@Test
	public void searchGoesThreeFoldersDeep() throws Exception {
		File exe = new File(tmp.newFolder("a", "b", "c"), "soffice");
		exe.createNewFile();
		FilenameFilter filter = new ExactNameFilter(null, "SOFFICE");
		// soffice sits in a/b/c, so depth 3 finds it, depth 2 finds nothing, and -1 still finds
		// it; upper-case SOFFICE matches the lower-case name.
		assertArrayEquals(new File[] {exe}, LauncherUtil.findFiles(tmp.getRoot(), filter, 3));
		assertEquals(0, LauncherUtil.findFiles(tmp.getRoot(), filter, 2).length);
		assertEquals(1, LauncherUtil.findFiles(tmp.getRoot(), filter, -1).length);
	}

	@Test
	public void missingSettingsFileStartsEmpty() {
		System.setProperty("user.home", tmp.getRoot().getPath());
		assertNull(new LocalSettings().getProperty("userSelectedPath"));
		// Reading a home without the file leaves the property null but creates the file.
		assertTrue(new File(tmp.getRoot(), ".officeLauncher.properties").exists());
	}
}
