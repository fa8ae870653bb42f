/*
 * Accepts directory entries whose lowercased name contains the fragment, so the fragment has to be
 * lowercase to match. It finds program folders such as those containing "openoffice".
 */
package com.seldator.OfficeLauncher;

import java.io.File;
import java.io.FilenameFilter;

final class SubstringDirFilter implements FilenameFilter {
	private final String nameFragment;

	SubstringDirFilter(OfficeLauncher launcher, String nameFragment) {
		this.nameFragment = nameFragment;
	}

	public final boolean accept(File dir, String name) {
		// Only regular files are rejected, so directories pass this check.
		if (new File(dir, name).isFile()) {
			return false;
		}
		if (name.toLowerCase().indexOf(this.nameFragment) >= 0) {
			return true;
		} else {
			return false;
		}
	}
}
