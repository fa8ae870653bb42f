/*
 * Privileged action that runs the folder chooser on the calling thread. It returns the chosen
 * absolute path, or null on cancel or error.
 */
package com.seldator.OfficeLauncher;

import java.security.PrivilegedAction;

final class PathSelectAction implements PrivilegedAction {
	final OfficeLauncher launcher;

	PathSelectAction(OfficeLauncher launcher) {
		this.launcher = launcher;
	}

	public final Object run() {
		ChooserTask fcTask = new PathChooserTask(this);
		try {
			fcTask.run();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return fcTask.selectedPath;
	}
}
