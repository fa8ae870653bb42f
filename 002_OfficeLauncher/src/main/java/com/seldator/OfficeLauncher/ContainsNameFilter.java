/*
 * Accepts entries that are not regular files and whose lower-cased name contains any one of the
 * keywords.
 */
package com.seldator.OfficeLauncher;

import java.io.File;
import java.io.FilenameFilter;

final class ContainsNameFilter implements FilenameFilter {
	private final String[] keywords;

	ContainsNameFilter(OfficeLauncher launcher, String[] keywords) {
		this.keywords = keywords;
	}

	public final boolean accept(File dir, String name) {
		if (new File(dir, name).isFile()) {
			return false;
		}

		for (int i = 0; i < keywords.length; i++) {
			// Keywords are not lower-cased here, so they must already be lower case, e.g.
			// "openoffice" matches a folder "OpenOffice 4".
			if (name.toLowerCase().indexOf(keywords[i]) >= 0) {
				return true;
			}
		}
		return false;
	}
}
