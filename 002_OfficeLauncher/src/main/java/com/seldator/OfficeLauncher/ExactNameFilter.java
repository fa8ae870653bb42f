/*
 * Accepts any entry, file or directory, whose name equals the target ignoring case, e.g.
 * "winword.exe" matches "Winword.exe".
 */
package com.seldator.OfficeLauncher;

import java.io.File;
import java.io.FilenameFilter;

final class ExactNameFilter implements FilenameFilter {
	private final String name;

	ExactNameFilter(OfficeLauncher launcher, String name) {
		this.name = name;
	}

	public final boolean accept(File dir, String name) {
		return name.equalsIgnoreCase(this.name);
	}

}
