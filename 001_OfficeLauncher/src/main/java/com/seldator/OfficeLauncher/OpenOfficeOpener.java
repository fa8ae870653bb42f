/*
 * Privileged action that starts the detected OpenOffice executable with the document path. The
 * result is Boolean true when the launch returned a non-negative code.
 */
package com.seldator.OfficeLauncher;

import java.security.PrivilegedAction;

final class OpenOfficeOpener implements PrivilegedAction {
	private OfficeLauncher launcher;
	private final String documentPath;

	OpenOfficeOpener(OfficeLauncher launcher, String documentPath) {
		this.launcher = launcher;
		this.documentPath = documentPath;
	}

	public final Object run() {
		if (this.launcher.officePath != null) {
			Logger.log("Trying open document in open office");
			if (LauncherUtil.launchProgram(this.launcher.officePath.toString(),
					this.documentPath) >= 0) {
				return Boolean.valueOf(true);
			}
		}
		return Boolean.valueOf(false);
	}
}
