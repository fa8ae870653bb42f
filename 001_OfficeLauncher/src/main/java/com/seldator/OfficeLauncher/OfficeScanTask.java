/*
 * Privileged action that reruns OfficeLauncher.detectOffice, which searches the selected folder;
 * it returns null.
 */
package com.seldator.OfficeLauncher;

import java.security.PrivilegedAction;

final class OfficeScanTask implements PrivilegedAction {
	private OfficeLauncher launcher;

	OfficeScanTask(OfficeLauncher launcher) {
		this.launcher = launcher;
	}

	public final Object run() {
		this.launcher.detectOffice();
		return null;
	}
}
