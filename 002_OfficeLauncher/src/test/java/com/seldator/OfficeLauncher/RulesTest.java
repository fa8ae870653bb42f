/*
 * Checks the static rules under OfficeLauncher: which type index an extension gets, how an
 * extension is read from a URL, how deep the file search reaches, and that settings create their
 * file.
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
		// docx and pdf both give 0, while upper-case XLSX gives 1, so the lookup ignores case.
		assertEquals(0, OfficeLauncher.getOfficeTypeIndex("docx"));
		assertEquals(0, OfficeLauncher.getOfficeTypeIndex("pdf"));
		assertEquals(1, OfficeLauncher.getOfficeTypeIndex("XLSX"));
		assertEquals(4, OfficeLauncher.getOfficeTypeIndex("accdb"));
		assertEquals(6, OfficeLauncher.getOfficeTypeIndex("pub"));
		assertEquals(-1, OfficeLauncher.getOfficeTypeIndex("zip"));
	}

	@Test
	public void fileExtension() {
		assertEquals("docx", SystemUtils.getFileExtension("file:/docs/report.v2.docx"));
		// The query string is not taken as part of the name: report.doc?v=1.5 gives doc, not 5.
		assertEquals("doc", SystemUtils.getFileExtension("file:/docs/report.doc?v=1.5"));
		assertEquals("", SystemUtils.getFileExtension("file:/docs/report"));
	}

	@Test
	public void searchGoesThreeFoldersDeep() throws Exception {
		File exe = new File(tmp.newFolder("a", "b", "c"), "soffice");
		exe.createNewFile();
		FilenameFilter filter = new ExactNameFilter(null, "SOFFICE");
		// soffice sits in a/b/c, so depth 3 finds it, depth 2 finds nothing, and -1 still finds
		// it; upper-case SOFFICE matches the lower-case name.
		assertArrayEquals(new File[] {exe}, SystemUtils.listFilesRecursive(tmp.getRoot(), filter, 3));
		assertEquals(0, SystemUtils.listFilesRecursive(tmp.getRoot(), filter, 2).length);
		assertEquals(1, SystemUtils.listFilesRecursive(tmp.getRoot(), filter, -1).length);
	}

	@Test
	public void missingSettingsFileStartsEmpty() {
		System.setProperty("user.home", tmp.getRoot().getPath());
		assertNull(new LocalSettings().getProperty("userSelectedPath"));
		// Reading a home without the file leaves the property null but creates the file.
		assertTrue(new File(tmp.getRoot(), ".officeLauncher.properties").exists());
	}
}
