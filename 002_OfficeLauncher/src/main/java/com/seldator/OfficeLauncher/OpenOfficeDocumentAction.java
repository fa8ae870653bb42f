/*
 * Privileged action that launches the detected soffice executable with the document path,
 * returning true when the launcher gives a non-negative code and false when no soffice was found.
 */
package com.seldator.OfficeLauncher;

import java.security.PrivilegedAction;

final class OpenOfficeDocumentAction implements PrivilegedAction {

	private final String documentPath;
	private OfficeLauncher launcher;
	
	OpenOfficeDocumentAction(OfficeLauncher launcher, String documentPath) {
		this.launcher = launcher;
		this.documentPath = documentPath;
	}

	public final Object run() {
		boolean opened = false;
		if (launcher.openOfficeFile != null) {
			Log.log("Trying open document in open office");
			if (SystemUtils.launchProgram(launcher.openOfficeFile.toString(),
					this.documentPath) >= 0) {
				opened = true;
			}
		}
		return opened;
	}
}
