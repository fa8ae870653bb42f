/*
 * Accepts only the entry whose name equals the expected name, ignoring case, so a search can find
 * one executable such as soffice.exe.
 */
package com.seldator.OfficeLauncher;

import java.io.File;
import java.io.FilenameFilter;

final class ExactNameFilter implements FilenameFilter {
	private final String expectedName;

	ExactNameFilter(OfficeLauncher launcher, String expectedName) {
		this.expectedName = expectedName;
	}

	public final boolean accept(File dir, String name) {
		return name.equalsIgnoreCase(this.expectedName);
	}
}
