package com.seldator.OfficeLauncher;

import java.security.PrivilegedAction;

final class PrivilegedLauncherAction implements PrivilegedAction {

	final OfficeLauncher launcher;

	PrivilegedLauncherAction(OfficeLauncher _launher) {
		launcher = _launher;
	}
	
	/**
	 * Runs the file chooser task.
	 * @return path held by the task after it ran
	 */
	@Override
	public final Object run() {
		SelectedPathTask fileChooserTask = new FileChooserTask(this);
		try {
			// Any exception is only printed, and the path the task holds is returned even then.
			fileChooserTask.run();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return fileChooserTask.path;
	}
	
	
}
